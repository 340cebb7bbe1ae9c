package com.zentafen.message.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;
import com.zentafen.message.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

/**
 * 聊天列表
 * The "Chats" child tab of MessageFragment: the IM conversation list. Each change of the unread
 * total is cached per user, for the tab badge's first value, and posted as MainNotifyInfo for the
 * chats tab badge and the main tab badge.
 */
public class ChatsFragment extends NormalBaseFragment implements IUnReadMessageObserver {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chats, container, false);
    }

    @Override
    protected void initViews(View view) {
        if (getChildFragmentManager().findFragmentById(R.id.fragment_chats_content_view) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_chats_content_view, new ConversationListFragment())
                    .commitAllowingStateLoss();
        }
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this,
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.SYSTEM);
    }

    @Override
    public void onDestroyView() {
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onCountChanged(int count) {
        Tools.updateDataSp(Tools.getCacheKey(Constants.Cache.MESSAGE_UNREAD_COUNT_KEY), String.valueOf(count));
        EventBusManager.Instance().post(new MainNotifyInfo(MainTabType.Message, count));
    }
}
