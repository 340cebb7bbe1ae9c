/*
 * Room user adapter that passes the room name and coin count to its base class and returns a
 * one-element array holding the gender dictionary id.
 */
package com.lorvator.seniors.adapter;

import android.content.Context;

import com.lorvator.seniors.data.SMMDataID;

public class RoomUserAdapter extends com.zentafen.room.adapter.RoomUserAdapter {
    public RoomUserAdapter(Context context, String roomName, int roomCoins) {
        super(context, roomName, roomCoins);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
