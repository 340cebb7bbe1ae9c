/*
 * Library say-hi dialog whose gender parameter is just the gender dictionary type id.
 */
package com.lorvator.seniors.view;

import com.lorvator.seniors.data.SMMDataID;

public class SayHiCommunicationDialog extends com.zentafen.interact.view.SayHiCommunicationDialog {
    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
