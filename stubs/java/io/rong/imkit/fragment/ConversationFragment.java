// Stand-in for the RongCloud IM kit (not served): the conversation screen a host activity embeds.
// The conversation comes from the activity's link rong://<package>/conversation/<type>?targetId=..
// Messages are drawn by the item providers registered with RongIM (by @ProviderTag type); taps
// go to the conversation click listener first. Opening the conversation clears its unread count.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvator.seniors.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class ConversationFragment extends Fragment {
    private final List<Message> messages = new ArrayList<>();
    private final List<Class<?>> viewTypes = new ArrayList<>();
    private final RongIMClient.MessageObserver observer = received -> reload();
    private Conversation.ConversationType conversationType;
    private String targetId;
    private RecyclerView listView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        Uri uri = requireActivity().getIntent().getData();
        if (uri != null && uri.getLastPathSegment() != null) {
            conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
            targetId = uri.getQueryParameter("targetId");
        }
        ((RongExtension) root.findViewById(R.id.rc_extension)).setConversation(conversationType, targetId);
        listView = root.findViewById(R.id.rc_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setStackFromEnd(true);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(new MessageAdapter());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addObserver(observer);
        reload();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeObserver(observer);
        super.onPause();
    }

    private void reload() {
        if (conversationType == null || listView == null) {
            return;
        }
        // The whole conversation is loaded at once here, while the kit loads history in pages as
        // the user scrolls up.
        RongIM.getInstance().getLatestMessages(conversationType, targetId, Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> list) {
                messages.clear();
                messages.addAll(list);
                Collections.reverse(messages);
                listView.getAdapter().notifyDataSetChanged();
                if (!messages.isEmpty()) {
                    listView.scrollToPosition(messages.size() - 1);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
    }

    private class MessageAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemViewType(int position) {
            Class<?> type = messages.get(position).getContent().getClass();
            if (!viewTypes.contains(type)) {
                viewTypes.add(type);
            }
            return viewTypes.indexOf(type);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_message, parent, false);
            FrameLayout container = row.findViewById(R.id.rc_content);
            IContainerItemProvider.MessageProvider<MessageContent> provider = RongIM.getInstance().getMessageProvider(viewTypes.get(viewType));
            View content;
            if (provider != null) {
                content = provider.newView(parent.getContext(), container);
            } else {
                TextView unknown = new TextView(parent.getContext());
                unknown.setText(R.string.rc_message_unknown);
                content = unknown;
            }
            container.addView(content);
            return new Holder(row, content, provider);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final Message message = messages.get(position);
            final UIMessage uiMessage = new UIMessage(message);
            String sender = message.getSenderUserId();
            boolean mine = sender != null && sender.equals(RongIMClient.getInstance().getCurrentUserId());
            UserInfo known = RongUserInfoManager.getInstance().getUserInfo(sender);
            final UserInfo user = known != null ? known : new UserInfo(sender, null, null);
            ((LinearLayout) holder.itemView).setGravity(mine ? Gravity.END : Gravity.START);
            ImageView portrait = mine ? holder.rightPortrait : holder.leftPortrait;
            holder.leftPortrait.setVisibility(mine ? View.GONE : View.VISIBLE);
            holder.rightPortrait.setVisibility(mine ? View.VISIBLE : View.GONE);
            Glide.with(portrait).load(user.getPortraitUri()).placeholder(R.drawable.rc_default_portrait).circleCrop().into(portrait);
            portrait.setOnClickListener(v -> {
                RongIM.ConversationClickListener l = RongIM.getConversationClickListener();
                if (l != null) {
                    l.onUserPortraitClick(v.getContext(), conversationType, user, targetId);
                }
            });
            portrait.setOnLongClickListener(v -> {
                RongIM.ConversationClickListener l = RongIM.getConversationClickListener();
                return l != null && l.onUserPortraitLongClick(v.getContext(), conversationType, user, targetId);
            });
            final int at = position;
            if (holder.provider != null) {
                holder.provider.bindView(holder.content, position, message.getContent(), uiMessage);
            }
            holder.content.setOnClickListener(v -> {
                Context context = v.getContext();
                RongIM.ConversationClickListener l = RongIM.getConversationClickListener();
                if ((l == null || !l.onMessageClick(context, v, message)) && holder.provider != null) {
                    holder.provider.onItemClick(v, at, message.getContent(), uiMessage);
                }
            });
            holder.content.setOnLongClickListener(v -> {
                RongIM.ConversationClickListener l = RongIM.getConversationClickListener();
                // If the listener does not consume the long press, nothing happens in this stub,
                // whereas the kit then shows its own menu of message actions.
                return l != null && l.onMessageLongClick(v.getContext(), v, message);
            });
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final View content;
        final ImageView leftPortrait;
        final ImageView rightPortrait;
        final IContainerItemProvider.MessageProvider<MessageContent> provider;

        Holder(View row, View content, IContainerItemProvider.MessageProvider<MessageContent> provider) {
            super(row);
            this.content = content;
            this.provider = provider;
            leftPortrait = row.findViewById(R.id.rc_left_portrait);
            rightPortrait = row.findViewById(R.id.rc_right_portrait);
        }
    }
}
