/*
 * Event whose true flag makes ContactsFragment request fresh new-item counts for its tab badges.
 */
package com.zentafen.contacts.event;

public class RefreshContactsStatisticInfo {
    private boolean refresh;

    public boolean isRefresh() {
        return refresh;
    }

    public RefreshContactsStatisticInfo(boolean refresh) {
        this.refresh = refresh;
    }
}
