/*
 * Carries a numeric uid and an integer reason code for a user going offline, and turns that code
 * into a Chinese description on request.
 */
package com.zentafen.interact.event;

import com.zentafen.library.utils.StringUtils;

public class UserOfflineEvent {

    private int uid;
    private int reason;

    public UserOfflineEvent(int uid, int reason) {
        this.uid = uid;
        this.reason = reason;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    /**
     * Codes 0, 1 and 2 map to fixed messages for leaving on purpose, dropping after a
     * packet-receive timeout, and switching from broadcaster to audience; any other code, e.g. 5
     * or -1, falls through to StringUtils.emptyFormat().
     */
    public String getOfflineReason() {
        String offlineReason;
        switch (reason) {
            case 0:
                offlineReason = "用户主动离开.";
                break;
            case 1:
                offlineReason = "因过长时间收不到对方数据包，超时掉线.";
                break;
            case 2:
                offlineReason = "直播场景下，用户身份从主播切换为观众.";
                break;
            default:
                offlineReason = StringUtils.emptyFormat();
                break;
        }
        return offlineReason;
    }
}
