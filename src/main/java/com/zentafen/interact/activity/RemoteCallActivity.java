/*
 * Screen for receiving a video call. initViews marks the engine as in a call, reads the
 * invitation, fills the caller's avatar and the user's own avatar, and starts a looping ringtone.
 * The answer click asks the presenter first, and the reply in findDataCallBack joins the channel.
 * From then on, Agora events arrive through the onEventMainThread methods, which show the videos
 * and start the time limit. Every exit releases the ringtone and the timer, leaves the channel and
 * clears the calling flag, and most exits send a status to CallReportService.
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
 * The called side of a video call, the counterpart of LocalCallActivity. The "dataJson" extra is
 * the caller's invitation (VideoCallInfo: the caller and the channel). Answering asks the server
 * (BEFORE_CONNECT) and joins the channel with the answer token; declining sends command 2 back.
 * Reported events: 3 answered, 4 declined, 6 hung up, 8 time used up, 9 the caller went offline.
 */
public abstract class RemoteCallActivity extends BaseMvpActivity<IBaseView, InteractPresenter> implements IBaseView {

    /**
     * The caller from the invitation; its id is matched against incoming cancel events and used as
     * the target of command messages.
     */
    protected BaseUserInfo objUserInfo;
    /**
     * Starts as the invitation's channel and is replaced by the server's reply in
     * findDataCallBack, which is where the answer token, answer uid and answer time limit are read
     * from.
     */
    private ChannelInfo channelInfo;
    private FrameLayout mRemoteContainer, mLocalContainer;
    private View inDeclineView, answerView, turnDeclineView, inGroup, turnGroup;
    private TextView downTimeTv;
    /**
     * Exists only after the channel is joined; it is null before that and again after release.
     */
    private CountDownTimer countDownTimer;
    /**
     * The looping ringtone; it is set to null once released, so release can be called more than
     * once.
     */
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
        super.setContentView(R.layout.activity_remote_call);
        return true;
    }

    @Override
    protected void initViews() {
        // Set before anything else, and cleared on every exit path and again in onDestroy.
        AgoraEngineManager.Instance().setCalling(true);
        // Requires the "dataJson" extra, because the caller and the channel are read from it
        // straight away.
        VideoCallInfo videoCallInfo = new Gson().fromJson(super.getIntent().getStringExtra("dataJson"), VideoCallInfo.class);
        objUserInfo = videoCallInfo.getUser();
        channelInfo = videoCallInfo.getItem();
        mRemoteContainer = super.findViewById(R.id.activity_local_call_remote_frame_view);
        mLocalContainer = super.findViewById(R.id.activity_local_call_local_frame_view);
        turnDeclineView = super.findViewById(R.id.activity_local_call_turn_decline_view);
        turnGroup = super.findViewById(R.id.activity_local_call_turn_group_view);
        downTimeTv = super.findViewById(R.id.activity_local_call_down_time_tv);
        inDeclineView = super.findViewById(R.id.activity_remote_call_decline_view);
        answerView = super.findViewById(R.id.activity_remote_call_answer_view);
        inGroup = super.findViewById(R.id.activity_remote_call_in_group_view);
        initUserView();
        playCallAudio();
    }

    private void initUserView() {
        int[] defaultImages = getGenderParams();
        ImageView objAvatarIv = super.findViewById(R.id.activity_local_call_obj_avatar_iv);
        ImageView meAvatarIv = super.findViewById(R.id.activity_remote_call_me_avatar_iv);
        TextView objNameTv = super.findViewById(R.id.activity_local_call_obj_name_tv);
        // The placeholder drawable is chosen from the caller's gender and the images the subclass
        // supplies.
        int url = Tools.getUserGenderAvatarSvgCircleImg(objUserInfo.getGender(), defaultImages);
        RequestOptions requestOptions = new RequestOptions().placeholder(url).transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext).load(objUserInfo.getCropUrl(80)).apply(requestOptions).into(objAvatarIv);
        objNameTv.setText(objUserInfo.getNickName());

        BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
        int imageUrl = Tools.getUserGenderAvatarBigImg(objUserInfo.getGender(), defaultImages);
        RequestOptions requestOption = new RequestOptions().placeholder(imageUrl).transform(new CenterCrop());
        Glide.with(App.mContext).load(basicInfo.getCropUrl(150)).apply(requestOption).into(meAvatarIv);
    }

    private void playCallAudio() {
        // MediaPlayer.create returns a prepared player, so start can follow directly; looping
        // keeps it ringing until a click or a cancel releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.call);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // release frees the native player, and the field is set to null so a later call does
            // nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void releaseDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void initListener() {
        inDeclineView.setOnClickListener(new ClickListener());
        answerView.setOnClickListener(new ClickListener());
        turnDeclineView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        // Answer: the ringtone stops now, but the channel is only joined once the server's reply
        // reaches findDataCallBack.
        if (view.getId() == R.id.activity_remote_call_answer_view) {
            releaseMediaPlayer();
            mPresenter.beforeConnect(channelInfo.getChannelId(), true);
        } else if (view.getId() == R.id.activity_remote_call_decline_view) {
            // The caller closes its screen when the declined channel and user match its own.
            callStatusReport(4);
            // Sent with the current channelInfo, which before an answer is still the invitation's
            // channel.
            sendCommandMessage(2);
            declineClick(view);
        } else if (view.getId() == R.id.activity_local_call_turn_decline_view) {
            // Hang-up during a call: only status 6 is reported, and no command message goes to the
            // caller.
            callStatusReport(6);
            declineClick(view);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Both the success flag and code 200 are needed to join; anything else goes to the else
        // branch.
        if (result.isSuccess() && result.getCode() == 200) {
            channelInfo = new Gson().fromJson(result.getData(), ChannelInfo.class);
            // Disabled so that a second tap cannot start a second join while the first is pending.
            answerView.setEnabled(false);
            RtcEngine engine = AgoraEngineManager.Instance().getRtcEngine();
            // Joining completes later; success is reported through JoinChannelEvent.
            engine.joinChannel(channelInfo.getAnswerToken(), channelInfo.getChannelId(), null, channelInfo.getAnswerUid());
        } else {
            // The call can no longer be answered (it ended or was refused): offer a text chat.
            releaseDownTimer();
            // With false nothing is finished, so the screen stays open under the dialog.
            leaveChannel(false);
            showAlertSayHiDialog(result.getMessage());
        }
    }

    private void sendCommandMessage(int targetCode) {
        BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
        // The payload is the user's own basic info together with the channel, in the same
        // VideoCallInfo shape the invitation used.
        String jsonString = new Gson().toJson(new VideoCallInfo(basicInfo, channelInfo));
        CommandMessage commandMessage = new CommandMessage(targetCode, jsonString);
        // Sent as a private message to the caller's user id.
        Message message = Message.obtain(objUserInfo.getUserId(), Conversation.ConversationType.PRIVATE, commandMessage);
        // The callbacks only log, so a failed send does not change the screen.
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

    private void declineClick(View view) {
        // The rotating animation plays on the pressed button during the one-second delay before
        // finish.
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(loadingAnimation);
        releaseMediaPlayer();
        releaseDownTimer();
        // true closes the screen after one second, while the engine leaves the channel at once.
        leaveChannel(true);
        // Disabled so the same button cannot send a second report.
        view.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // 什么都不做，不让用户点击返回键退出
    }

    private void leaveChannel(boolean isDelay) {
        //显示动画一秒后退出
        if (isDelay) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RemoteCallActivity.super.finish();
                }
            }, 1000);
        }
        // The engine may be null, in which case leaving is skipped; setCalling(false) still runs.
        RtcEngine engine = AgoraEngineManager.Instance().getRtcEngine();
        if (engine != null) {
            engine.leaveChannel();
        }
        AgoraEngineManager.Instance().setCalling(false);
    }

    /**
     * Joined the channel: the call is answered. The answer time limit starts, and the local
     * preview shows.
     */
    public void onEventMainThread(@NonNull JoinChannelEvent event) {
        // Swaps the incoming-call buttons for the in-call group that holds the hang-up button.
        inGroup.setVisibility(View.GONE);
        turnGroup.setVisibility(View.VISIBLE);
        callStatusReport(3);
        // The local preview is drawn over the remote video, hence setZOrderMediaOverlay(true); uid
        // 0 in the VideoCanvas stands for the local user.
        SurfaceView surface = RtcEngine.CreateRendererView(super.getBaseContext());
        surface.setZOrderMediaOverlay(true);
        mLocalContainer.addView(surface);
        AgoraEngineManager.Instance().getRtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        // The timer starts only now, so the limit counts call time and not ringing time.
        startCallingDownTime();
    }

    public void onEventMainThread(@NonNull UserJoinedEvent event) {
        SurfaceView surface = RtcEngine.CreateRendererView(super.getBaseContext());
        // false keeps the remote view below the local preview.
        surface.setZOrderMediaOverlay(false);
        mRemoteContainer.addView(surface);
        // Bound to the uid from the event, so the video drawn is that of the user who joined.
        AgoraEngineManager.Instance().getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, event.getUid()));
    }

    /**
     * The caller left: status 9 is reported and the screen closes as if the hang-up button were
     * pressed, which also disables that button.
     */
    public void onEventMainThread(@NonNull UserOfflineEvent event) {
        callStatusReport(9);
        declineClick(turnDeclineView);
    }

    /**
     * The caller cancelled (command 2) before the answer: only its own channel closes this screen.
     */
    public void onEventMainThread(@NonNull DeclineEvent event) {
        VideoCallInfo videoCallInfo = new Gson().fromJson(event.getDataJson(), VideoCallInfo.class);
        // Both the user id and the channel id must match; an event for any other call returns with
        // nothing changed.
        if (!objUserInfo.getUserId().equals(videoCallInfo.getUser().getUserId()) || !channelInfo.getChannelId().equals(videoCallInfo.getItem().getChannelId())) {
            return;
        }
        UIHelper.showToast(R.string.lab_call_ended);
        releaseMediaPlayer();
        releaseDownTimer();
        // No status is reported on this path, unlike the other exits.
        leaveChannel(true);
    }

    private void startCallingDownTime() {
        // For example, an answer limit of 300 seconds gives 300000 ms with a tick every second;
        // multiplying by 1000L keeps the product a long.
        countDownTimer = new CountDownTimer(channelInfo.getAnswerMaxSeconds() * 1000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Dividing by 1000 drops the fraction, so 299600 ms shows as 299 seconds.
                String timeString = Tools.formatDateTime(millisUntilFinished / 1000);
                downTimeTv.setText(UIHelper.getString(R.string.lab_remaining_time, timeString));
            }

            @Override
            public void onFinish() {
                // false keeps the screen open so the dialog can show.
                leaveChannel(false);
                callStatusReport(8);
                showBuyCoinsDialog();
            }
        };
        countDownTimer.start();
    }

    private void callStatusReport(int stateTip) {
        // Each report starts CallReportService once, carrying the current channel id and the event
        // code.
        CallStatusInfo callStatusInfo = new CallStatusInfo();
        callStatusInfo.setChannelId(channelInfo.getChannelId());
        callStatusInfo.setEvent(stateTip);
        Intent intent = new Intent(this, CallReportService.class);
        intent.putExtra("callStatusInfo", callStatusInfo);
        super.startService(intent);
    }

    @Override
    protected void onDestroy() {
        // Repeats the release steps so that leaving the screen by any route stops the ringtone and
        // the timer and clears the flag; both release methods allow a second call.
        releaseMediaPlayer();
        releaseDownTimer();
        AgoraEngineManager.Instance().setCalling(false);
        super.onDestroy();
    }

    /**
     * Placeholder images passed to Tools, which picks one by the caller's gender.
     */
    protected abstract int[] getGenderParams();

    /**
     * Shown when the server refuses the answer, with the server's message as the title.
     */
    protected abstract void showAlertSayHiDialog(String title);

    /**
     * Shown when the answer time limit runs out.
     */
    protected abstract void showBuyCoinsDialog();
}
