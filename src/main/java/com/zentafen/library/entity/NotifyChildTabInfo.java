/*
 * Carries a child tab index and the main tab type it belongs to, used to notify a home page
 * section.
 */
package com.zentafen.library.entity;

/**
 * 主页的子页信息通知
 */
public class NotifyChildTabInfo {
    private int childTab;

    private MainTabType tabType;

    public NotifyChildTabInfo(int childTab) {
        this.childTab = childTab;
    }

    public NotifyChildTabInfo(int childTab, MainTabType tabType) {
        this.childTab = childTab;
        this.tabType = tabType;
    }

    public int getChildTab() {
        return childTab;
    }

    public void setChildTab(int childTab) {
        this.childTab = childTab;
    }

    /**
     * Falls back to Contacts when no type was given, which is the case with the one-argument
     * constructor.
     */
    public MainTabType getTabType() {
        return tabType == null ? MainTabType.Contacts : tabType;
    }

    public void setTabType(MainTabType tabType) {
        this.tabType = tabType;
    }
}
