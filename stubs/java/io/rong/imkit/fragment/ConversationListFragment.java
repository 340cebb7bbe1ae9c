// Stand-in for the RongCloud IM kit (not served): the list of the signed-in user's conversations,
// newest first, with name, portrait, last message summary and unread count. A tap opens the chat
// through rong://<package>/conversation/<type>?targetId=..&title=..; a long press offers to delete
// the conversation (RongIM.removeConversation).
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvator.seniors.R;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {
    private final List<Conversation> conversations = new ArrayList<>();
    private final RongIMClient.MessageObserver observer = received -> reload();
    private RecyclerView listView;
    private View emptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rc_fr_conversation_list, container, false);
        emptyView = root.findViewById(R.id.rc_conversation_list_empty);
        listView = root.findViewById(R.id.rc_conversation_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(new ConversationAdapter());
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
        if (listView == null) {
            return;
        }
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                conversations.clear();
                conversations.addAll(list);
                listView.getAdapter().notifyDataSetChanged();
                emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private void open(Conversation c, String title) {
        Uri uri = Uri.parse("rong://" + requireContext().getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(c.getConversationType().getName())
                .appendQueryParameter("targetId", c.getTargetId())
                .appendQueryParameter("title", title)
                .build();
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void confirmRemove(final Conversation c) {
        // Only removal is offered here, while the kit's long-press menu also lets the user pin the
        // conversation to the top.
        new AlertDialog.Builder(requireContext())
                .setItems(new CharSequence[]{getString(R.string.rc_conversation_remove)},
                        (dialog, which) -> RongIM.getInstance().removeConversation(c.getConversationType(), c.getTargetId(), null))
                .show();
    }

    private class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_conversation, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Conversation c = conversations.get(position);
            View row = holder.itemView;
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(c.getTargetId());
            final String title = user != null && user.getName() != null ? user.getName() : c.getTargetId();
            ((TextView) row.findViewById(R.id.rc_conversation_title)).setText(title);
            ((TextView) row.findViewById(R.id.rc_conversation_content)).setText(summary(c));
            TextView unread = row.findViewById(R.id.rc_unread_count);
            unread.setVisibility(c.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
            unread.setText(c.getUnreadMessageCount() > 99 ? "99+" : String.valueOf(c.getUnreadMessageCount()));
            ImageView portrait = row.findViewById(R.id.rc_conversation_portrait);
            Glide.with(portrait).load(user == null ? null : user.getPortraitUri())
                    .placeholder(R.drawable.rc_default_portrait).circleCrop().into(portrait);
            row.setOnClickListener(v -> open(c, title));
            row.setOnLongClickListener(v -> {
                confirmRemove(c);
                return true;
            });
        }

        private CharSequence summary(Conversation c) {
            if (c.getLatestMessage() == null) {
                return "";
            }
            MessageContent content = c.getLatestMessage().getContent();
            IContainerItemProvider.MessageProvider<MessageContent> provider = RongIM.getInstance().getMessageProvider(content.getClass());
            return provider != null ? provider.getContentSummary(content) : getString(R.string.rc_message_unknown);
        }

        @Override
        public int getItemCount() {
            return conversations.size();
        }
    }
}
