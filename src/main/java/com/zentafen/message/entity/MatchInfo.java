/*
 * A contact entry that can also stand in as an empty placeholder slot, marked by a flag set at
 * construction.
 */
package com.zentafen.message.entity;

import com.zentafen.library.entity.ContactsInfo;

public class MatchInfo extends ContactsInfo {
    // true = 整个item为占位item
    private boolean placeFlag;

    public MatchInfo(boolean placeFlag) {
        this.placeFlag = placeFlag;
    }

    public boolean isPlaceFlag() {
        return placeFlag;
    }

    public void setPlaceFlag(boolean placeFlag) {
        this.placeFlag = placeFlag;
    }
}
