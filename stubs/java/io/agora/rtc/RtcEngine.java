// Stand-in for the Agora RTC 3.x SDK (served only as native code, which cannot run here). No media:
// channel membership is kept by the backend replacement (stubs/server). joinChannel posts rtc/join
// and reports onJoinChannelSuccess; while in the channel the members are polled (rtc/members every
// 500 ms) and reported as onUserJoined / onUserOffline; leaveChannel posts rtc/leave and reports
// onLeaveChannel. Callbacks come on the engine's own thread, as with the SDK.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import stubs.StandInServer;

public class RtcEngine {
    private static final long POLL_MILLIS = 500;
    private static final int ERR_REFUSED = -5;

    private final IRtcEngineEventHandler handler;
    private volatile String channel;
    private volatile int uid;
    private volatile long joinedAt;
    private volatile int generation;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * The context and appId are not used and nothing is checked; the SDK's create starts its
     * native engine for the given App ID.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * This and the setup calls below, up to setupRemoteVideo, change nothing and always return 0;
     * in the SDK they set the engine's video, volumes, logging and render views.
     */
    public int enableVideo() {
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    /** Returns -5 while already in a channel; otherwise 0, and joins on the engine's thread. */
    public synchronized int joinChannel(String token, final String channelName, String optionalInfo, final int uid) {
        if (channel != null) {
            return ERR_REFUSED;
        }
        // The token and optionalInfo are ignored, and uid 0 stays 0; the SDK checks the token and,
        // for uid 0, assigns a uid that it reports in onJoinChannelSuccess.
        this.channel = channelName;
        this.uid = uid;
        this.joinedAt = System.currentTimeMillis();
        final int gen = ++generation;
        new Thread(() -> run(gen, channelName, uid), "rtc-engine").start();
        return 0;
    }

    public synchronized int leaveChannel() {
        final String left = channel;
        if (left == null) {
            return 0;
        }
        final int leftUid = uid;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        channel = null;
        generation++;
        new Thread(() -> {
            try {
                StandInServer.post("rtc/leave", StandInServer.json("channel", left, "uid", leftUid));
            } catch (Exception e) {
                // the server drops nothing it never had
            }
            handler.onLeaveChannel(stats);
            handler.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
        }, "rtc-engine").start();
        return 0;
    }

    private void run(int gen, String channelName, int myUid) {
        handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING);
        Set<Integer> known = new LinkedHashSet<>();
        try {
            JSONObject reply = StandInServer.post("rtc/join", StandInServer.json("channel", channelName, "uid", myUid));
            if (!StandInServer.ok(reply)) {
                throw new IllegalStateException(reply.optString("message"));
            }
            if (gen != generation) {
                return;
            }
            handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
            handler.onJoinChannelSuccess(channelName, myUid, elapsed());
            known.add(myUid);
            report(known, reply.optJSONArray("data"), myUid);
        } catch (Exception e) {
            synchronized (this) {
                if (gen == generation) {
                    channel = null;
                }
            }
            handler.onConnectionStateChanged(Constants.CONNECTION_STATE_FAILED, Constants.CONNECTION_CHANGED_JOIN_FAILED);
            return;
        }
        while (gen == generation) {
            try {
                Thread.sleep(POLL_MILLIS);
                JSONObject reply = StandInServer.post("rtc/members", StandInServer.json("channel", channelName));
                if (gen == generation && StandInServer.ok(reply)) {
                    report(known, reply.optJSONArray("data"), myUid);
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // the next poll tries again
            }
        }
    }

    /** Compares the members with those already known and reports who came and who went. */
    private void report(Set<Integer> known, JSONArray members, int myUid) {
        Set<Integer> now = new LinkedHashSet<>();
        for (int i = 0; members != null && i < members.length(); i++) {
            now.add(members.optInt(i));
        }
        now.add(myUid);
        for (Integer u : now) {
            if (known.add(u)) {
                handler.onUserJoined(u, elapsed());
            }
        }
        for (Integer u : new LinkedHashSet<>(known)) {
            if (!now.contains(u)) {
                known.remove(u);
                // The reason is always 0 (the user quit), even when the member left the server's
                // list some other way; the SDK reports 1 for a user who dropped offline.
                handler.onUserOffline(u, 0);
            }
        }
    }

    private int elapsed() {
        return (int) (System.currentTimeMillis() - joinedAt);
    }
}
