/*
 * Holds one shared page of gift data in memory; the setter replaces it and the getter returns null
 * until something has been set.
 */
package com.zentafen.library.manager;

import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.PageDates;

/**
 * 礼物的管理
 */

public class GiftsManager {

    private volatile static GiftsManager instance;

    public static GiftsManager Instance() {
        if (instance == null) {
            synchronized (GiftsManager.class) {
                if (instance == null) {
                    instance = new GiftsManager();
                }
            }
        }
        return instance;
    }

    private PageDates<GiftInfo> pageDates;

    public PageDates<GiftInfo> getPageDateGifts() {
        return pageDates;
    }

    public void setPageDateGifts(PageDates<GiftInfo> pageDates) {
        this.pageDates = pageDates;
    }
}
