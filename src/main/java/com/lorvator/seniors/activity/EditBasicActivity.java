/*
 * Adapts the shared basic-info editing screen by supplying this app's gender dictionary type id as
 * its only parameter.
 */
package com.lorvator.seniors.activity;

import com.lorvator.seniors.data.SMMDataID;

public class EditBasicActivity extends com.zentafen.main.activity.EditBasicActivity {
    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
