/*
 * Runs the chat screen for one conversation: it reads the conversation type and peer id from the
 * launch URI, asks the presenter for the peer's profile, and decides which outgoing messages may
 * be sent. After initViews parses the URI, the input bar stays hidden until findDataCallBack
 * answers. That callback sets the shared chatFlag and isAllowChat fields, refreshes the header and
 * avatar, and then getLatestMessages computes remainingNum and may insert a profile card. onSend
 * reads remainingNum, isAllowChat, chatFlag and the VIP flag to let a message go, cancel it or
 * show an upgrade dialog. Subclasses supply the payment-page settings.
 */
package com.zentafen.message.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseCallPermissionMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.rong.CommandMessage;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.message.R;
import com.zentafen.message.entity.RongUserInfo;
import com.zentafen.message.presenter.MessagePresenter;
import com.zentafen.message.view.AlertMessageDialog;

import io.rong.imkit.InputBar;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.Locale;

/**
 * Abstract base for the chat screen; subclasses provide getPlayEventNameIndex and getGenderParams.
 * It registers itself with the RongIM singleton as both the send listener and the conversation
 * click listener.
 */
public abstract class ConversationChatActivity extends BaseCallPermissionMvpActivity<IBaseView, MessagePresenter> implements RongIM.ConversationClickListener, RongIM.OnSendMessageListener, IBaseView {
    private RongExtension rongExtension;
    /**
     * Stays null until a successful findRongUser response; the call tile and automaticResponse
     * both check for null before using it.
     */
    private RongUserInfo rongUserInfo;
    private LottieAnimationView progressBar;
    private Button feedbackBt;
    private View bottomView;

    private ImageView avatarIv;
    private TextView headerTv;

    /**
     * Both values are parsed from the intent URI in findUriParam and replaced whenever a new
     * intent arrives.
     */
    private Conversation.ConversationType conversationType;
    private String targetId;
    /**
     * chatFlag first copies the user's VIP flag, then takes the server's value from the profile,
     * and becomes true once chatFlagUpdate succeeds; isAllowChat turns false only when the profile
     * reports a block flag.
     */
    private boolean chatFlag, isAllowChat = true; //是否允许聊天
    /**
     * While this is positive, each send skips every check in onSend and lowers it by one; a
     * negative value acts like zero.
     */
    private int remainingNum = 0;   //剩余可直接发送的消息数量

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_conversation_chat);
        // Registering the send listener routes every outgoing message through onSend while this
        // listener is set.
        RongIM.getInstance().setSendMessageListener(this);
        return true;
    }

    @Override
    protected void initViews() {
        progressBar = super.findViewById(R.id.activity_conversation_chat_progress_view);
        feedbackBt = super.findViewById(R.id.activity_conversation_chat_feed_back_bt);
        bottomView = super.findViewById(R.id.activity_conversation_chat_bottom_view);
        avatarIv = super.findViewById(R.id.activity_conversation_chat_avatar_iv);
        headerTv = super.findViewById(R.id.header_layout_content_tv);
        rongExtension = super.findViewById(R.id.rc_extension);
        // Must run after the lookups above, because findUriParam writes to bottomView, headerTv
        // and rongExtension.
        findUriParam(super.getIntent());

        // Both helpers find their views inside rongExtension and do nothing when the extension
        // layout lacks them.
        initCommentWords(); //常用语
        initGiftEntrance(); //发送礼物进入
    }

    /**
     * 初始化送礼物按钮
     */
    private void initGiftEntrance() {
        View view = rongExtension.findViewById(R.id.rc_gift_toggle);
        if (view != null) {
            // The animation repeats forever, so the gift button keeps swinging for as long as it
            // is shown.
            view.startAnimation(shakeAnimation(2));
            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    onGiftClick();
                }
            });
        }
    }

    /**
     * 弹出选择礼物窗口
     */
    private void onGiftClick() {
        // The route's navigation result is cast straight to DialogFragment; targetId is passed so
        // the dialog knows who receives the gift.
        DialogFragment giftFragment = (DialogFragment) ARouter.getInstance().build("/interact/GiftsDialog").withString("targetId", targetId).navigation();
        FragmentManager fm = super.getSupportFragmentManager();
        FragmentTransaction making = fm.beginTransaction();
        making.add(giftFragment, "GiftsDialog");
        // commitAllowingStateLoss lets the dialog open even after the activity state has been
        // saved, but that transaction is lost if the state is restored.
        making.commitAllowingStateLoss();
    }

    /**
     * 按钮的摇摆
     */
    private Animation shakeAnimation(int time) {
        // Rotates up to 20 degrees about the view's centre.
        Animation rotate = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // CycleInterpolator swings the angle back and forth between -20 and +20 degrees; with time
        // 2 and a 3000 ms duration, each swing cycle takes 1500 ms.
        rotate.setInterpolator(new CycleInterpolator(time));
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(3000);
        return rotate;
    }

    /**
     * The entries "-1" and "-2" are markers for the call tile and the gift tile; every other entry
     * is shown and sent as literal text.
     */
    private String[] findCommentWords() {
        return new String[]{"-1", "-2", "\ud83e\udd17\ufe0f", "\uD83D\uDE0D", "\uD83D\uDE09", "(\u0b68\u0b67\u2022\u0348\u1d17\u2022\u0348)\u25de\ufe0e\u1dab\u1d52\u1d5b\u1d49 \u2661", UIHelper.getString(R.string.lab_good_to_see_you), UIHelper.getString(R.string.lab_hi_there)};
    }

    private void initCommentWords() {
        LinearLayout commentContentView = rongExtension.findViewById(R.id.common_words_content_view);
        if (commentContentView != null) {
            String[] commentWords = findCommentWords();
            // Inflates one tile per entry and appends the tiles in array order.
            for (int i = 0; i < commentWords.length; i++) {
                final String commentWord = commentWords[i];
                // Because the item is inflated with no root, its layout params come from addView,
                // so the cast to LinearLayout.LayoutParams only works after the view is added.
                View contentView = LayoutInflater.from(App.mContext).inflate(R.layout.comment_word_item, null);
                ImageView iconIv = contentView.findViewById(R.id.comment_word_item_msg_iv);
                TextView msgTV = contentView.findViewById(R.id.comment_word_item_msg_tv);
                if ("-1".equals(commentWord)) {
                    //电话
                    contentView.setBackgroundResource(R.drawable.android_white_hollow_ripple_circle_style);
                    iconIv.setImageResource(R.mipmap.icon_small_call);
                    msgTV.setVisibility(View.GONE);
                } else if ("-2".equals(commentWord)) {
                    //礼物
                    contentView.setBackgroundResource(R.drawable.android_gift_hollow_circle_style);
                    iconIv.startAnimation(shakeAnimation(2));
                    iconIv.setImageResource(R.mipmap.icon_msg_gift);
                    msgTV.setVisibility(View.GONE);
                } else {
                    iconIv.setVisibility(View.GONE);
                    msgTV.setText(commentWord);
                }
                commentContentView.addView(contentView);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                int margins = super.getResources().getDimensionPixelSize(R.dimen.item_16);
                // Every tile gets a left margin of item_16, and only the last tile also gets a
                // right margin; with 8 entries, only i = 7 has both.
                layoutParams.setMargins(margins, 0, (i + 1) == commentWords.length ? super.getResources().getDimensionPixelSize(R.dimen.item_16) : 0, 0);
                contentView.setLayoutParams(layoutParams);
                contentView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View clickView) {
                        if ("-1".equals(commentWord)) {
                            // The call tile does nothing until the peer profile has loaded.
                            if (rongUserInfo != null) {
                                requestCallPermission(rongUserInfo);
                            }
                        } else if ("-2".equals(commentWord)) {
                            onGiftClick();
                        } else if (!StringUtils.isEmpty(commentWord)) {
                            // false: the quick phrase goes without the "HighestPass" tag, so
                            // onSend applies its usual checks to it.
                            Tools.sendHighestPassMsg(commentWord, targetId, false);
                        }

                    }
                });
            }
        }
    }

    @Override
    public void requestCallPermission(Object object) {
        super.requestCallPermission(object);
        // Calling needs camera, microphone and storage permissions; if any one is missing, only
        // the base-class permission request runs.
        String[] permissionList = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!UIHelper.isHasPermission(App.mContext, permissionList)) {
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        } else {
            UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
            // When there is no coin or minute record, both values count as 0, which leads to the
            // buy-coins dialog.
            int minutes = coinsMinutes != null ? coinsMinutes.getMinutes() : 0;
            int coins = coinsMinutes != null ? coinsMinutes.getCoins() : 0;

            RongUserInfo userInfo = (RongUserInfo) object;
            // A call goes ahead when coins are at least 100 or minutes are above 0; for example,
            // 80 coins and 0 minutes opens the dialog, while 80 coins and 3 minutes starts the
            // call.
            if (coins < 100 && minutes <= 0) {
                showBuyCoinsDialog(userInfo);
            } else {
                UIHelper.startVideoCallActivity(userInfo, true);
            }
        }
    }

    /**
     * Passes the callee to the insufficient-coins dialog as the parcelable "userInfo".
     */
    private void showBuyCoinsDialog(BaseUserInfo userInfo) {
        //弹出金币不足窗口
        FragmentManager fm = super.getSupportFragmentManager();
        DialogFragment newFragment = (DialogFragment) ARouter.getInstance().build("/app/GoldInadequateDialog").navigation();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", userInfo);
        newFragment.setArguments(bundle);
        // Because the dialog is not cancelable, the back key and outside taps cannot close it.
        newFragment.setCancelable(false);
        FragmentTransaction making = fm.beginTransaction();
        making.add(newFragment, "goldInadequateDialog");
        making.commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reparses the URI so the same activity instance switches to the new conversation and
        // fetches that peer's profile.
        findUriParam(intent);
    }

    /**
     * 查找uri参数
     */
    private void findUriParam(Intent intent) {
        Uri uri = intent.getData();
        //聊天类型 ，单聊、群聊
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");

        boolean vipFlag = AppUserManager.Instance().isVipFlag();

        // Acts as a provisional value until findDataCallBack replaces it with the server's chat
        // flag.
        chatFlag = vipFlag;

        // The bottom area, which holds the feedback button, is shown only in SYSTEM conversations.
        bottomView.setVisibility(conversationType == Conversation.ConversationType.SYSTEM ? View.VISIBLE : View.GONE);

        rongExtension.setInputBarStyle(InputBar.Style.STYLE_SWITCH_CONTAINER);
        headerTv.setText(uri.getQueryParameter("title"));
        // The input bar stays hidden until findDataCallBack runs and shows it again for
        // conversations that are not SYSTEM.
        rongExtension.setVisibility(View.GONE);

        // The response comes back asynchronously in findDataCallBack tagged "findRongUser"; the
        // avatar is set now from the local cache and set again after that response refreshes the
        // cache.
        mPresenter.findRongUser(targetId);
        setUserAvatar(targetId);
    }

    private void setUserAvatar(String userId) {
        // Reads the local user-info cache; when there is no entry or no portrait, avatarIv keeps
        // whatever it already shows.
        UserInfo avatarUri = RongUserInfoManager.getInstance().getUserInfo(userId);

        if (avatarUri != null && avatarUri.getPortraitUri() != null) {
            Uri loadUrl = avatarUri.getPortraitUri();
            int placeHolderResId = R.drawable.svg_man_avatar_nor;
            Transformation<Bitmap> circleCrop = new CircleCrop();
            Transformation<Bitmap> centerCrop = new CenterCrop();
            // Shows the placeholder while loading and applies both the circle and centre crops to
            // the loaded portrait.
            RequestOptions options = new RequestOptions().placeholder(placeHolderResId).transform(circleCrop, centerCrop);
            Glide.with(App.mContext).load(loadUrl).apply(options).into(avatarIv);
        }
    }

    @Override
    protected void initListener() {
        // This is a static setter, so the click listener applies to RongIM as a whole rather than
        // to one view.
        RongIM.setConversationClickListener(this);
        feedbackBt.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        //反馈
        if (v.getId() == R.id.activity_conversation_chat_feed_back_bt) {
            ARouter.getInstance().build("/main/FeedbackActivity").navigation();
        }
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
        // For ids that Tools.isNotFindUserDetail flags, the tap is consumed and nothing opens.
        if (!Tools.isNotFindUserDetail(userInfo.getUserId())) {
            //判断用户
            BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
            // A tap on the user's own portrait is consumed and ignored.
            if (userInfo.getUserId().equals(basicInfo.getUserId())) {
                return true;
            }
            // VIP users open the peer's detail page through a deep link that carries userId and
            // nickName; other users are sent to the payment page.
            if (AppUserManager.Instance().isVipFlag()) {
                Uri uri = Uri.parse("senior://" + App.mContext.getApplicationInfo().processName)
                        .buildUpon()
                        .appendPath("UserDetail")
                        .appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("userId", userInfo.getUserId())
                        .appendQueryParameter("nickName", userInfo.getName())
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                super.startActivity(intent);
            } else {
                startPlayActivity();
            }
        }
        // Returning true marks the tap as handled, so the kit's default portrait action does not
        // run.
        return true;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s, Message message) {
        // Links open in the in-app web page: a WebInfo holding the detail title and the URL is
        // serialized to JSON and passed as the webInfoJson query parameter.
        WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_detail), s);
        Uri uri = Uri.parse("senior://" + this.getApplicationInfo().processName)
                .buildUpon()
                .appendPath("NetWeb")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo))
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        super.startActivity(intent);
        return true;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public Message onSend(Message message) {
        // For example, with remainingNum 2 the next two messages are sent even if the peer is
        // blocked, leaving remainingNum at 0.
        if (remainingNum > 0) {
            automaticResponse(message); //自动回复
            remainingNum--;
            return message;
        } else {
            boolean vipFlag = AppUserManager.Instance().isVipFlag();
            // When the peer is blocked, a non-VIP user sees the upgrade dialog and a VIP user sees
            // a toast; either way the message is dropped.
            if (!isAllowChat) {
                //不允许聊天
                if (!vipFlag) {
                    alertUpgradeDialog();
                } else {
                    UIHelper.showToast(R.string.lab_no_allow_chat);
                }
                return null;
            }
            //非VIP、并且也是不活跃用户
            if (!chatFlag && !vipFlag) {
                Class<? extends MessageContent> msgClass = message.getContent().getClass();
                if (msgClass.isAssignableFrom(TextMessage.class) && "HighestPass".equals(((TextMessage) message.getContent()).getExtra())) {
                    automaticResponse(message); //自动回复
                    return message;
                } else if (!msgClass.isAssignableFrom(CommandMessage.class) && !msgClass.isAssignableFrom(CustomizeMessage.class)) {
                    if (!vipFlag) {
                        alertUpgradeDialog();
                        return null;
                    } else {
                        automaticResponse(message); //自动回复
                    }
                }
            } else {
                // A VIP chatting while chatFlag is false asks the server to mark the chat active;
                // its success sets chatFlag, so later sends stop asking.
                if (vipFlag && !chatFlag) {
                    //更新活跃标示
                    mPresenter.chatFlagUpdate(true, targetId, false);
                }
                automaticResponse(message); //自动回复
            }
        }
        return message;
    }

    /**
     * 自动回复
     */
    private void automaticResponse(Message message) {
        // Requests an automatic reply only when the peer is loaded, its state is 1, and the
        // content class is assignable from TextMessage; the presenter gets the message text and
        // the peer id.
        if (rongUserInfo != null && rongUserInfo.getState() == 1 && message.getContent().getClass().isAssignableFrom(TextMessage.class)) {
            String msgTxt = ((TextMessage) message.getContent()).getContent();
            mPresenter.automaticResponse(msgTxt, rongUserInfo.getUserId());
        }
    }

    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode e) {
        // Reports success only when the kit gave no error code.
        return e == null;
    }


    /**
     * Opens a dialog with an upgrade button whose confirm action leads to the payment page.
     */
    private void alertUpgradeDialog() {
        //弹出升级窗口
        AlertMessageDialog newFragment = new AlertMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("confirmTxt", UIHelper.getString(R.string.lab_upgrade));
        bundle.putString("content", UIHelper.getString(R.string.lab_upgrade_message_content));
        newFragment.setOnButtonClickListener(new AlertMessageDialog.OnButtonClickListener() {
            @Override
            public void onConfirmClick() {
                startPlayActivity();
            }
        });
        newFragment.setArguments(bundle);
        FragmentManager fm = super.getSupportFragmentManager();
        FragmentTransaction making = fm.beginTransaction();
        making.add(newFragment, "alertMessageDialog");
        making.commitAllowingStateLoss();
    }

    /**
     * 跳转到支付页面
     */
    private void startPlayActivity() {
        // The subclass decides the event name and index passed to the payment page.
        PlayEventNameIndex eventNameIndex = getPlayEventNameIndex();
        UIHelper.startPlayActivity(eventNameIndex.getEventName(), eventNameIndex.getIndex());
    }

    /**
     * 获取跳转配置
     */
    protected abstract PlayEventNameIndex getPlayEventNameIndex();

    protected abstract int[] getGenderParams();

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object param) {
        // Only a successful result with code 200 is processed, and it is routed by its tag.
        if (result.isSuccess() && result.getCode() == 200) {
            if ("findRongUser".equals(result.getTag())) {
                rongUserInfo = new Gson().fromJson(result.getData(), RongUserInfo.class);
                if (rongUserInfo != null && !StringUtils.isEmpty(rongUserInfo.getUserId())) {
                    // The server's values replace the provisional chat flag and decide whether
                    // chatting is allowed at all.
                    chatFlag = rongUserInfo.isChatFlag();
                    isAllowChat = !rongUserInfo.isBlockFlag();
                    String cropUrl = rongUserInfo.getCropUrl(80);
                    // Requests an 80-size crop URL; when it is empty, the cached portrait is set
                    // to null.
                    Uri uriPath = StringUtils.isEmpty(cropUrl) ? null : Uri.parse(cropUrl);
                    //更新聊天对象信息
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(rongUserInfo.getUserId(), rongUserInfo.getNickName(), uriPath));
                    headerTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, rongUserInfo.isVipFlag() ? R.mipmap.icon_vip_small : 0, 0);
                    headerTv.setText(rongUserInfo.getNickName());
                    setUserAvatar(rongUserInfo.getUserId());
                    getLatestMessages(rongUserInfo);
                }
            } else if ("chatFlagUpdate".equals(result.getTag())) {
                // Once the server confirms the update, onSend stops requesting it.
                chatFlag = true;
            }
        }
        // Runs after every callback, including failed ones, so the spinner always stops and the
        // input bar appears for every conversation except SYSTEM.
        rongExtension.setVisibility(conversationType == Conversation.ConversationType.SYSTEM ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressBar.cancelAnimation();
    }

    /**
     * 获取聊天信息
     */
    private void getLatestMessages(final RongUserInfo rongUserInfo) {
        // For ids that Tools.isNotFindUserDetail flags, nothing is fetched and remainingNum is
        // left unchanged.
        if (!Tools.isNotFindUserDetail(rongUserInfo.getUserId())) {
            final String targetId = rongUserInfo.getUserId();
            // Fetches up to 15 of the latest private messages with the peer.
            RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, targetId, 15, new RongIMClient.ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messageList) {
                    int size = messageList.size();
                    //消息少于15条时，计算剩余可直接发送的消息数量
                    if (size < 15) {
                        // For example, with a server allowance of 5 and 12 fetched messages of
                        // which 3 are mine, remainingNum becomes 2; it can go below zero.
                        remainingNum = rongUserInfo.getRemainingNum() - getMeSendMsgCount(messageList, targetId);

                        //如果消息为空、或者还没有插入用户卡片
                        if (size <= 0 || checkInsertUserCard(messageList)) {
                            String userId = rongUserInfo.getUserId();
                            // Uses the sent time of the list's last message, or the current time
                            // when the list is empty, then subtracts 86,400,000 ms (one day), so
                            // the card is dated before that point.
                            long sentTime = size == 0 ? System.currentTimeMillis() : messageList.get(size - 1).getSentTime();
                            //在聊天头部插入一个用户名片（时间提前一天）
                            insertIncomingMessage(rongUserInfo, userId, sentTime - 24 * 60 * 60 * 1000);
                        }
                    } else {
                        // Once there are 15 or more messages, the free-message allowance no longer
                        // applies.
                        remainingNum = 0;
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    UIHelper.log("检查聊天消息失败.");
                }

                // Returns true when none of the fetched messages is a CustomizeMessage with extra
                // "userCard", meaning a card still has to be inserted.
                private boolean checkInsertUserCard(List<Message> messageList) {
                    for (Message message : messageList) {
                        if (message.getContent().getClass().isAssignableFrom(CustomizeMessage.class)) {
                            CustomizeMessage customizeMessage = (CustomizeMessage) message.getContent();
                            if ("userCard".equals(customizeMessage.getExtra())) {
                                return false;
                            }
                        }
                    }
                    return true;
                }

                // Counts the messages whose sender is not the peer, which are the ones the current
                // user sent.
                private int getMeSendMsgCount(List<Message> messageList, String targetId) {
                    int count = 0;
                    for (Message message : messageList) {
                        if (!message.getSenderUserId().equals(targetId)) {
                            count++;
                        }
                    }
                    return count;
                }
            });
        }
    }

    /**
     * 插入一个用户名片
     */
    private void insertIncomingMessage(RongUserInfo rongUserInfo, String userId, long sentTime) {
        // The age is filled in before serializing, so the card's JSON includes it.
        rongUserInfo.setUserAge(Tools.getAgeByBirth(rongUserInfo.getBirthday()));
        String json = new Gson().toJson(rongUserInfo);
        // Stored as an incoming message from the peer; its "userCard" extra is what
        // checkInsertUserCard looks for, which stops later visits from inserting the card again.
        RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, rongUserInfo.getUserId(), userId, new Message.ReceivedStatus(1), new CustomizeMessage(1, json, "userCard"), sentTime, new RongIMClient.ResultCallback<Message>() {

            @Override
            public void onSuccess(Message message) {
                UIHelper.log("插入用户名片成功.");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                UIHelper.log("插入用户名片消息失败." + errorCode);
            }
        });
    }


}
