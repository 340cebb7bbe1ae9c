/*
 * Blocked members adapter whose only change is to return a one-element array holding the gender
 * dictionary id.
 */
package com.lorvator.seniors.adapter;

import android.content.Context;

import com.lorvator.seniors.data.SMMDataID;

public class BlockedMembersAdapter extends com.zentafen.main.adapter.BlockedMembersAdapter {
    public BlockedMembersAdapter(Context context) {
        super(context);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
