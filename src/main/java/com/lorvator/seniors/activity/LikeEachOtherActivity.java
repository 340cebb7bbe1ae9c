/*
 * Supplies the gender dictionary id to the shared mutual-match screen as its one-element gender
 * parameter array.
 */
package com.lorvator.seniors.activity;

import com.zentafen.main.activity.MutualMatchActivity;
import com.lorvator.seniors.data.SMMDataID;

public class LikeEachOtherActivity extends MutualMatchActivity {

    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
