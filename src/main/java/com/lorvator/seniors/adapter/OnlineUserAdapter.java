/*
 * Online user adapter whose only change is to return a one-element array holding the gender
 * dictionary id.
 */
package com.lorvator.seniors.adapter;

import android.content.Context;

import com.lorvator.seniors.data.SMMDataID;

public class OnlineUserAdapter extends com.zentafen.main.adapter.OnlineUserAdapter {
    public OnlineUserAdapter(Context context) {
        super(context);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
