/*
 * Holds an Agora RtcEngine together with a calling flag and hands the manager out through a lazily
 * created, double-checked shared instance. The first Instance() call runs the constructor, which
 * creates and configures the engine once for that manager, so later Instance() calls reach the
 * same engine through getRtcEngine(), or null if setup failed.
 */
package com.zentafen.interact.manager;

import com.zentafen.interact.agora.RtcClientResult;
import com.zentafen.library.application.App;
import com.zentafen.library.utils.SDCard;
import com.zentafen.library.utils.UIHelper;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class AgoraEngineManager {

    /**
     * volatile so a thread that sees a non-null instance in the unsynchronized first check also
     * sees a fully constructed manager.
     */
    private static volatile AgoraEngineManager instance;
    private RtcEngine mRtcEngine;

    private boolean isCalling;//标记是否正在通话中

    public static AgoraEngineManager Instance() {
        if (instance == null) {
            synchronized (AgoraEngineManager.class) {
                if (instance == null) {
                    instance = new AgoraEngineManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every construction calls initRtcEngine, so each manager built directly rather than through
     * Instance() creates its own engine.
     */
    public AgoraEngineManager() {
        initRtcEngine();
    }

    /**
     * Any exception is logged and swallowed, so mRtcEngine may remain null or partly configured;
     * callers of getRtcEngine() must handle null.
     */
    private void initRtcEngine() {
        try {
            mRtcEngine = RtcEngine.create(App.mContext, "YOUR_AGORA_APP_ID", new RtcClientResult());
            mRtcEngine.enableVideo();//开启视频功能
            mRtcEngine.adjustPlaybackSignalVolume(200);
            mRtcEngine.adjustRecordingSignalVolume(200);
            // Encoder set to 640x360 at 15 fps with orientation fixed to portrait; applied right
            // after enableVideo so the first video sent already uses it.
            VideoEncoderConfiguration videoEncoderConfiguration = new VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_640x360,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
            mRtcEngine.setVideoEncoderConfiguration(videoEncoderConfiguration);

            //log文件路径配置
            mRtcEngine.setLogFile(SDCard.rtcLogFilePath());

            UIHelper.log("agora-->初始化RtcEngine成功.");
        } catch (Exception e) {
            UIHelper.log("agora-->初始化RtcEngine异常:" + e.getMessage());
        }
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public boolean isCalling() {
        return isCalling;
    }

    /**
     * Only stores the flag; nothing on the engine changes, so callers must keep it in step with
     * their own join and leave calls.
     */
    public void setCalling(boolean calling) {
        isCalling = calling;
    }
}
