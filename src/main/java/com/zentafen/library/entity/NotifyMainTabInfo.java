/*
 * Adds a main tab index to the child tab notice. The fallback of getTabType to Contacts still
 * applies when the first constructor is used.
 */
package com.zentafen.library.entity;

public class NotifyMainTabInfo extends NotifyChildTabInfo {
    private int mainTab;

    public NotifyMainTabInfo(int childTab, int mainTab) {
        super(childTab);
        this.mainTab = mainTab;
    }

    public NotifyMainTabInfo(int childTab, MainTabType tabType, int mainTab) {
        super(childTab, tabType);
        this.mainTab = mainTab;
    }

    public int getMainTab() {
        return mainTab;
    }

    public void setMainTab(int mainTab) {
        this.mainTab = mainTab;
    }
}
