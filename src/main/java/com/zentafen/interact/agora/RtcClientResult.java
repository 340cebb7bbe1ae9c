/*
 * Receives Agora RTC engine callbacks and turns channel events into app events. Joining the
 * channel, a remote user joining and a remote user going offline are each posted on the shared
 * event bus. Connection-state changes and leaving the channel are only logged. Two private lookups
 * turn the SDK's state and reason codes into Chinese log text, falling back to
 * StringUtils.emptyFormat() for codes they don't list.
 */
package com.zentafen.interact.agora;

import com.zentafen.interact.event.JoinChannelEvent;
import com.zentafen.interact.event.UserJoinedEvent;
import com.zentafen.interact.event.UserOfflineEvent;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;

public class RtcClientResult extends IRtcEngineEventHandler {


    @Override
    public void onConnectionStateChanged(int state, int reason) {
        // Both codes are translated before logging, so an unlisted state or reason shows as the
        // empty-format text instead of its number.
        UIHelper.log("agora-->Rtc-->onConnectionStateChanged:"+getAgoraStateChangeValue
                (state)+":"+getAgoraStateChangeReason(reason));
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Subscribers get the channel name, uid and elapsed value exactly as the SDK passed them.
        EventBusManager.Instance().post(new JoinChannelEvent(channel,uid,elapsed));
        UIHelper.log("agora-->Rtc-->onJoinChannelSuccess");
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        // stats.totalDuration is logged as the seconds spent in the channel.
        UIHelper.log("agora-->Rtc-->离开频道,加入房间时长:"+stats.totalDuration+"秒");
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        UIHelper.log("agora-->Rtc-->远端用户离开频道或掉线时.");
        // The uid and reason are forwarded unchanged, so subscribers can tell which remote user
        // left and why.
        EventBusManager.Instance().post(new UserOfflineEvent(uid,reason));
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        UIHelper.log("agora-->Rtc-->远端用户加入当前频道回调。");
        // Forwards the joining user's uid and elapsed value unchanged.
        EventBusManager.Instance().post(new UserJoinedEvent(uid,elapsed));
    }


    /**
     * agora 服务器和客户端连接状态对应的中文名称（String）。
     */
    private String getAgoraStateChangeValue(int state) {
        // Each case maps one SDK connection-state constant to a short Chinese description for the
        // log.
        switch (state) {
            case Constants.CONNECTION_STATE_CONNECTING:
                return "建立网络连接中.";
            case Constants.CONNECTION_STATE_CONNECTED:
                return "网络已连接.";
            case Constants.CONNECTION_STATE_DISCONNECTED:
                return "网络连接断开.";
            case Constants.CONNECTION_STATE_FAILED:
                return "网络连接失败.";
            case Constants.CONNECTION_STATE_RECONNECTING:
                return "重新建立网络连接中.";
            default:
                return StringUtils.emptyFormat();
        }
    }

    private String getAgoraStateChangeReason(int reason) {
        // Maps the SDK's reason for a connection change to a Chinese description; cases such as
        // invalid or expired token and server ban explain why a join fails or drops.
        switch (reason) {
            case Constants.CONNECTION_CHANGED_CONNECTING:
                return "建立网络连接中.";
            case Constants.CONNECTION_CHANGED_JOIN_SUCCESS:
                return "成功加入频道.";
            case Constants.CONNECTION_CHANGED_INTERRUPTED:
                return "网络连接中断.";
            case Constants.CONNECTION_CHANGED_BANNED_BY_SERVER:
                return "网络连接被服务器禁止。可能服务端踢人场景时会报这个错.";
            case Constants.CONNECTION_CHANGED_JOIN_FAILED:
                return "加入频道失败.";
            case Constants.CONNECTION_CHANGED_LEAVE_CHANNEL:
                return "离开频道.";
            case Constants.CONNECTION_CHANGED_INVALID_APP_ID:
                return "不是有效的 APP ID。请更换有效的 APP ID 重新加入频道.";
            case Constants.CONNECTION_CHANGED_INVALID_CHANNEL_NAME:
                return "不是有效的频道名。请更换有效的频道名重新加入频道.";
            case Constants.CONNECTION_CHANGED_INVALID_TOKEN:
                return "生成的 Token 无效.";
            case Constants.CONNECTION_CHANGED_TOKEN_EXPIRED:
                return "当前使用的 Token 过期，不再有效，需要重新在你的服务端申请生成 Token.";
            case Constants.CONNECTION_CHANGED_REJECTED_BY_SERVER:
                return "此用户被服务器禁止.";
            case Constants.CONNECTION_CHANGED_SETTING_PROXY_SERVER:
                return "由于设置了代理服务器，SDK 尝试重连.";
            case Constants.CONNECTION_CHANGED_RENEW_TOKEN:
                return "更新 Token 引发网络连接状态改变.";
            case Constants.CONNECTION_CHANGED_CLIENT_IP_ADDRESS_CHANGED:
                return "客户端 IP 地址变更，可能是由于网络类型，或网络运营商的 IP 或端口发生改变引起.";
            case Constants.CONNECTION_CHANGED_KEEP_ALIVE_TIMEOUT:
                return "SDK 和服务器连接保活超时，进入自动重连状态.";
            default:
                return StringUtils.emptyFormat();
        }
    }
}
