// Stand-in for the RongCloud IM kit (not served): told the unread total of the observed
// conversation types, at once and after each change (RongIM.addUnReadMessageCountChangedObserver).
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
