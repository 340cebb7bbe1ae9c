/*
 * Runs the caller side of a one-to-one video call. After a 500 ms delay the presenter is asked for
 * channel data for the callee, and on success the activity joins the channel with the returned
 * caller token. The join event starts a 30-second ringing countdown, sends an invitation command
 * message, shows local video and loops a ringtone. When the remote user joins, the second view
 * group replaces the first and a timer bounded by the caller's allowed seconds starts. Decline
 * taps, timer expiry, a matching decline event or the remote going offline tear down audio, timer
 * and channel, reporting numeric status codes to a service.
 */
package com.zentafen.interact.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zentafen.interact.R;
import com.zentafen.interact.entity.CallStatusInfo;
import com.zentafen.interact.entity.ChannelInfo;
import com.zentafen.interact.entity.VideoCallInfo;
import com.zentafen.interact.event.JoinChannelEvent;
import com.zentafen.interact.event.UserJoinedEvent;
import com.zentafen.interact.event.UserOfflineEvent;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.interact.presenter.InteractPresenter;
import com.zentafen.interact.service.CallReportService;
import com.zentafen.interact.view.CircleProgressBar;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.DeclineEvent;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.rong.CommandMessage;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Subclasses supply the gender avatar images and the two dialogs; the onEventMainThread methods
 * receive the call-engine and decline events.
 */
public abstract class LocalCallActivity extends BaseMvpActivity<IBaseView, InteractPresenter> implements IBaseView {

    /**
     * The callee, read from the "objUserInfo" intent extra; its id addresses command messages and
     * filters decline events.
     */
    protected BaseUserInfo objUserInfo;
    /**
     * Chooses the failure path: true finishes the screen with a toast, false (the default) keeps
     * it open and shows the say-hi dialog.
     */
    private boolean isFromMsg;
    private FrameLayout mRemoteContainer, mLocalContainer;
    private View turnDeclineView, outDeclineView, turnGroup, outGroup;
    private TextView connectingTv, downTimeTv, paidDescTv, progressTv, objNameTv;
    /**
     * Ringing timeout in seconds; the countdown converts it to milliseconds for the progress bar.
     */
    private int maxProgress;
    /**
     * Stays null until findDataCallBack succeeds, so callStatusReport does nothing before that
     * point.
     */
    private ChannelInfo channelInfo;
    private CircleProgressBar circleProgressBar;
    private ImageView objAvatarIv, meAvatarIv;
    /**
     * Holds either the ringing timer or the call timer, never both, so releaseDownTimer cancels
     * whichever is current.
     */
    private CountDownTimer countDownTimer;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(false);
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_local_call);
        return true;
    }

    @Override
    protected void initViews() {
        // The calling flag is set before anything else and cleared again in leaveChannel, the
        // failure path and onDestroy.
        AgoraEngineManager.Instance().setCalling(true);
        objUserInfo = super.getIntent().getParcelableExtra("objUserInfo");
        isFromMsg = super.getIntent().getBooleanExtra("isFromMsg", false);
        mRemoteContainer = super.findViewById(R.id.activity_local_call_remote_frame_view);
        turnDeclineView = super.findViewById(R.id.activity_local_call_turn_decline_view);
        mLocalContainer = super.findViewById(R.id.activity_local_call_local_frame_view);
        outDeclineView = super.findViewById(R.id.activity_local_call_out_decline_view);
        circleProgressBar = super.findViewById(R.id.activity_local_call_progress_bar);
        connectingTv = super.findViewById(R.id.activity_local_call_connecting_tv);
        objAvatarIv = super.findViewById(R.id.activity_local_call_obj_avatar_iv);
        turnGroup = super.findViewById(R.id.activity_local_call_turn_group_view);
        meAvatarIv = super.findViewById(R.id.activity_remote_call_me_avatar_iv);
        downTimeTv = super.findViewById(R.id.activity_local_call_down_time_tv);
        paidDescTv = super.findViewById(R.id.activity_local_call_paid_desc_tv);
        outGroup = super.findViewById(R.id.activity_local_call_out_group_view);
        progressTv = super.findViewById(R.id.activity_local_call_progress_tv);
        objNameTv = super.findViewById(R.id.activity_local_call_obj_name_tv);

        maxProgress = 30;
        progressTv.setText(String.valueOf(maxProgress));

        // The tick handler cycles the dots by reading this label's length, so the starting text
        // sets the first step of the cycle.
        connectingTv.setText(UIHelper.getString(R.string.lab_connecting, "..."));

        // Only the channel request is delayed; the avatars and name load at once.
        delayLoadingChannel();
        initUserView();
    }

    private void delayLoadingChannel() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.findChannelInfo(objUserInfo.getUserId(), true);
            }
        }, 500);
    }

    /**
     * Called from the join event; uid 0 binds the local stream, and the overlay flag keeps this
     * surface above the remote one, which is added without it.
     */
    private void setupLocalVideo() {
        // Render local video view.
        SurfaceView surface = RtcEngine.CreateRendererView(super.getBaseContext());
        surface.setZOrderMediaOverlay(true);
        mLocalContainer.addView(surface);
        VideoCanvas localVideoCanvas = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        AgoraEngineManager.Instance().getRtcEngine().setupLocalVideo(localVideoCanvas);
    }

    /**
     * Takes seconds, not milliseconds, as passed from the call timer's tick.
     */
    private void setRemainingTime(long remainingTime) {
        String timeString = Tools.formatDateTime(remainingTime);
        downTimeTv.setText(UIHelper.getString(R.string.lab_remaining_time, timeString));
    }

    private void initUserView() {
        // Both placeholders come from the subclass images picked by the callee's gender; the
        // callee avatar is circle-cropped from an 80 crop and the own avatar uses a 150 crop.
        int[] defaultImages = getGenderParams();
        int url = Tools.getUserGenderAvatarSvgCircleImg(objUserInfo.getGender(), defaultImages);
        RequestOptions requestOptions = new RequestOptions().placeholder(url).transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext).load(objUserInfo.getCropUrl(80)).apply(requestOptions).into(objAvatarIv);
        objNameTv.setText(objUserInfo.getNickName());

        BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
        int imageUrl = Tools.getUserGenderAvatarBigImg(objUserInfo.getGender(), defaultImages);
        RequestOptions requestOption = new RequestOptions().placeholder(imageUrl).transform(new CenterCrop());
        Glide.with(App.mContext).load(basicInfo.getCropUrl(150)).apply(requestOption).into(meAvatarIv);
    }

    private void setPaidConsumeCoinsMin(int consumeCoinsMin) {
        // A value of zero or less clears both the text and the background, since resource 0
        // removes it.
        String paidDesc = consumeCoinsMin <= 0 ? null : UIHelper.getString(R.string.lab_local_call_charged_coins, consumeCoinsMin);
        paidDescTv.setText(paidDesc);
        int background = consumeCoinsMin > 0 ? R.drawable.android_2c212f_ripple_circle_style : 0;
        paidDescTv.setBackgroundResource(background);
    }

    private void playCallAudio() {
        mediaPlayer = MediaPlayer.create(this, R.raw.call);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Loops until releaseMediaPlayer stops it when the call is answered or ended.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    private void releaseMediaPlayer() {
        // Stops, releases and clears the player only while it is playing; otherwise the field is
        // left as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        //如果通话接口调用成功，则直接通话
        if (result.isSuccess() && result.getCode() == 200) {
            channelInfo = new Gson().fromJson(result.getData(), ChannelInfo.class);
            setPaidConsumeCoinsMin(channelInfo.getConsumeCoins());
            joinVideoChannel(channelInfo);
        } else {
            //如果通话接口调用失败，如果页面是私聊页面过来的，退回页面，如果页面是非私聊页面，显示文字聊天提示框。
            if (!isFromMsg) {
                showAlertSayHiDialog();
                return;
            }
            String number = UIHelper.getString(R.string.lab_sayhi_communication_title, objUserInfo.getNickName());
            AgoraEngineManager.Instance().setCalling(false);
            releaseMediaPlayer();
            releaseDownTimer();
            UIHelper.showToast(number);
            super.finish();
        }
    }

    /**
     * Packs the own basic info and the current channel into JSON inside a command message with the
     * given code and sends it privately to the callee; the callbacks only log.
     */
    private void sendCommandMessage(int targetCode) {
        BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
        VideoCallInfo videoCallInfo = new VideoCallInfo(basicInfo, channelInfo);
        String jsonString = new Gson().toJson(videoCallInfo);
        CommandMessage commandMessage = new CommandMessage(targetCode, jsonString);
        Message message = Message.obtain(objUserInfo.getUserId(), Conversation.ConversationType.PRIVATE, commandMessage);
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {

            @Override
            public void onAttached(Message message) {
                UIHelper.log("sendMsg -> onAttached");
            }

            @Override
            public void onSuccess(Message message) {
                UIHelper.log("sendMsg -> onSuccess");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                UIHelper.log("sendMsg -> onError");
            }

        });
    }

    private void sendCallLocalInvitation() {
        //1. 向远端发送呼叫邀请
        sendCommandMessage(1);
    }

    private void cancelLocalInvitation() {
        // 向远端发送取消呼叫
        sendCommandMessage(2);
    }

    /**
     * Example: 30 seconds gives 30000 ms, which becomes the bar maximum, with a tick every 50 ms.
     */
    private void startConnectionDownTime() {
        long millisInFuture = maxProgress * 1000;
        circleProgressBar.setMax((int) millisInFuture);
        countDownTimer = new CountDownTimer(millisInFuture, 50) {
            @Override
            public void onTick(long remainingTime) {
                // The current label length picks the next dot suffix, so each update moves the
                // text one step through the cycle.
                String proStr = connectingTv.getText().toString();
                String pro;
                int length = proStr.length();
                if (length == 13) {
                    pro = ".";
                } else if (length == 12) {
                    pro = "...";
                } else {
                    pro = "..";
                }
                // Example: 12345 ms remaining shows 12 seconds, and progress is the elapsed 30000
                // - 12345 = 17655 ms.
                int time = (int) Math.floor(remainingTime / 1000f);
                int progress = (int) (millisInFuture - remainingTime);
                setConnectingValue(progress, pro);
                progressTv.setText(String.valueOf(time));
                circleProgressBar.setProgress(progress);
            }

            private void setConnectingValue(int progress, String proTemp) {
                int proTag = getProTag();
                // The label changes at most once per 500 ms: 17655 ms is bucket 35, and the view
                // tag stores the last bucket written, starting at 0 when unset.
                int curProTag = (int) (progress / 500f);
                if (curProTag > proTag) {
                    connectingTv.setText(UIHelper.getString(R.string.lab_connecting, proTemp));
                    connectingTv.setTag(curProTag);
                }
            }

            private int getProTag() {
                Object proTag = connectingTv.getTag();
                if (null == proTag) {
                    return 0;
                }
                return Integer.parseInt(proTag.toString());
            }

            @Override
            public void onFinish() {
                // Nobody answered in time. Only calls started from messages finish after the
                // delay; others stay open behind the dialog.
                if (!isFromMsg) {
                    showAlertSayHiDialog();
                }
                callStatusReport(2);
                cancelLocalInvitation();
                releaseMediaPlayer();
                releaseDownTimer();
                leaveChannel(isFromMsg);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void initListener() {
        // Both views share one listener type; onDelayClick tells them apart by id.
        turnDeclineView.setOnClickListener(new ClickListener());
        outDeclineView.setOnClickListener(new ClickListener());
    }

    /**
     * Spins the tapped view, stops audio and timer, and leaves with a finish after one second;
     * disabling the view blocks repeat taps during that second.
     */
    private void declineClick(View view) {
        final Animation loadingAnimation = getLoadingAnimation();
        view.startAnimation(loadingAnimation);// 开始动画
        releaseMediaPlayer();
        releaseDownTimer();
        leaveChannel(true);
        view.setEnabled(false);
    }

    @Override
    protected void onDelayClick(View view) {
        // The out view cancels an unanswered call, so it reports 2 and tells the callee; the turn
        // view hangs up a connected call, reporting 5 without a command message.
        if (view.getId() == R.id.activity_local_call_out_decline_view) {
            callStatusReport(2);
            cancelLocalInvitation();
            declineClick(view);
        } else if (view.getId() == R.id.activity_local_call_turn_decline_view) {
            callStatusReport(5);
            declineClick(view);
        }
    }

    @Override
    public void onBackPressed() {
        // 什么都不做，不让用户点击返回键退出
    }

    private Animation getLoadingAnimation() {
        // 从 xml 文件中加载动画
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        // 设置插值器
        rotateAnim.setInterpolator(new LinearInterpolator());
        return rotateAnim;
    }

    /**
     * With isDelay the finish is posted for one second later; the channel is left and the calling
     * flag cleared at once either way, with a null engine skipped.
     */
    private void leaveChannel(boolean isDelay) {
        //显示动画一秒后退出
        if (isDelay) {
            new Handler().postDelayed(delay1S, 1000);
        }
        RtcEngine engine = AgoraEngineManager.Instance().getRtcEngine();
        if (engine != null) {
            engine.leaveChannel();
        }
        AgoraEngineManager.Instance().setCalling(false);
    }

    /**
     * Finishes through the superclass once the one-second decline animation has had time to show.
     */
    private Runnable delay1S = new Runnable() {
        @Override
        public void run() {
            LocalCallActivity.super.finish();
        }
    };

    /**
     * The callee answered. The ringing timer must be cancelled before startCallingDownTime
     * replaces the field, or its onFinish would still fire and cancel the call.
     */
    public void onEventMainThread(@NonNull UserJoinedEvent event) {
        turnGroup.setVisibility(View.VISIBLE);
        outGroup.setVisibility(View.GONE);
        releaseMediaPlayer();
        releaseDownTimer();
        startCallingDownTime();
        // Create render view by RtcEngine
        SurfaceView surface = RtcEngine.CreateRendererView(super.getBaseContext());
        // Without the overlay flag this surface stays beneath the local preview; the canvas is
        // bound to the uid carried by the event.
        surface.setZOrderMediaOverlay(false);
        mRemoteContainer.addView(surface);
        // Setup remote video to render
        VideoCanvas videoCanvas = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, event.getUid());
        AgoraEngineManager.Instance().getRtcEngine().setupRemoteVideo(videoCanvas);
    }

    private void startCallingDownTime() {
        // The long multiplication keeps large limits from overflowing int; for example 600 seconds
        // becomes 600000 ms, ticking once a second.
        long millisInFuture = channelInfo.getCallerMaxSeconds() * 1000L;
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                setRemainingTime(millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // Time ran out: the channel is left without finishing, status 7 is reported and
                // the buy-coins dialog is shown on this screen.
                leaveChannel(false);
                callStatusReport(7);
                showBuyCoinsDialog();
            }
        };
        countDownTimer.start();
    }

    /**
     * The array is handed to Tools to choose avatar placeholders by gender.
     */
    protected abstract int[] getGenderParams();

    public void onEventMainThread(@NonNull DeclineEvent event) {
        String dataJson = event.getDataJson();
        VideoCallInfo videoCallInfo = new Gson().fromJson(dataJson, VideoCallInfo.class);
        BaseUserInfo basicInfo = videoCallInfo.getUser();
        ChannelInfo channelInfo1 = videoCallInfo.getItem();
        // The event is ignored unless both the sender id matches the callee and its channel id
        // matches the current channel, so a decline meant for another call cannot end this one.
        if (!objUserInfo.getUserId().equals(basicInfo.getUserId()) || !channelInfo.getChannelId().equals(channelInfo1.getChannelId())) {
            return;
        }
        UIHelper.showToast(R.string.lab_call_ended);
        releaseMediaPlayer();
        releaseDownTimer();
        leaveChannel(true);
    }

    private void releaseDownTimer() {
        // Cancelling and nulling makes repeated calls from the many teardown paths no-ops.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void onEventMainThread(@NonNull UserOfflineEvent event) {
        // Reports 9, then reuses the decline path on the turn view, which spins, disables it and
        // finishes after one second.
        callStatusReport(9);
        declineClick(turnDeclineView);
    }

    public void onEventMainThread(@NonNull JoinChannelEvent event) {
        // Order matters: the ringing timeout starts first, then the invitation and status 1 go
        // out, and only then do the preview and ringtone begin.
        startConnectionDownTime();
        sendCallLocalInvitation();
        callStatusReport(1);
        setupLocalVideo();
        playCallAudio();
    }

    /**
     * Joins the channel; on -5 it leaves the channel and tries again.
     */
    private void joinVideoChannel(ChannelInfo channelInfo) {
        RtcEngine mRtcEngine = AgoraEngineManager.Instance().getRtcEngine();
        // Joins with the caller token, channel id and caller uid taken from the server data,
        // passing null for the optional info.
        int intt = mRtcEngine.joinChannel(channelInfo.getCallerToken(), channelInfo.getChannelId(), null, channelInfo.getCallerUid());
        if (intt == -5) {
            int flag = mRtcEngine.leaveChannel();
            // Retries only when leaving succeeded; the recursion repeats as long as join keeps
            // returning -5 and leave keeps returning 0.
            if (flag == 0) {
                joinVideoChannel(channelInfo);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the flag, audio and timer but does not leave the channel.
        AgoraEngineManager.Instance().setCalling(false);
        releaseMediaPlayer();
        releaseDownTimer();
        super.onDestroy();
    }

    /**
     * Sends the channel id and event code to CallReportService; the codes used here are 1 invited,
     * 2 cancelled or unanswered, 5 hung up, 7 time used up and 9 remote offline.
     */
    private void callStatusReport(int stateTip) {
        if (channelInfo != null) {
            CallStatusInfo callStatusInfo = new CallStatusInfo();
            callStatusInfo.setChannelId(channelInfo.getChannelId());
            callStatusInfo.setEvent(stateTip);
            Intent intent = new Intent(this, CallReportService.class);
            intent.putExtra("callStatusInfo", callStatusInfo);
            super.startService(intent);
        }
    }

    /**
     * Called when the channel request fails or ringing times out, but only for calls not started
     * from messages.
     */
    protected abstract void showAlertSayHiDialog();

    /**
     * Called after the call timer expires and the channel has been left.
     */
    protected abstract void showBuyCoinsDialog();

}
