/*
 * Mutable pair of a tab type and a count. Both setters store values unchecked, so a negative count
 * is kept as given, and deciding whether to show it is left to readers.
 */
package com.zentafen.library.event;

import com.zentafen.library.entity.MainTabType;

/**
 * <p>
 * 底部tab红点通知
 */
public class MainNotifyInfo {

    private MainTabType tabType; //标识
    private int count; //红点值，大于0显示

    public MainNotifyInfo(MainTabType tabType, int count) {
        this.tabType = tabType;
        this.count = count;
    }

    public MainTabType getTabType() {
        return tabType;
    }

    public void setTabType(MainTabType tabType) {
        this.tabType = tabType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
