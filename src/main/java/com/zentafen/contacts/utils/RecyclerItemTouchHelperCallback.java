/*
 * Drives long-press drag on contact grid cards as a like or dislike gesture rather than a reorder.
 * While a card is held, onSelectedChanged enlarges it and freezes grid scrolling and
 * pull-to-refresh. onChildDraw tilts the card and fades in the left or right overlay in proportion
 * to horizontal drag, and clearView undoes all of that when the gesture ends. onSwiped turns a
 * left or right swipe into a like choice sent to MatchService. The list is reached through the
 * GeneralGridRefreshView passed in, whose RecyclerView must use an AppGridLayoutManager and a
 * GeneralRecyclerAdapter.
 */
package com.zentafen.contacts.utils;

import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.view.GeneralGridRefreshView;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ContactsInfo;
import com.zentafen.library.entity.LikeChooseInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.service.MatchService;
import com.zentafen.library.view.AppRecyclerView;

/**
 * 说明：通讯录的拖动的 ItemTouchHelper.Callback
 */
public class RecyclerItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * 最大的旋转角度
     */
    private static final float DEFAULT_ROTATE_DEGREE = 15f;

    /**
     * Source of the RecyclerView and the current tab type; the helpers below read both from it on
     * demand rather than caching them.
     */
    private GeneralGridRefreshView gridRefreshView;

    public RecyclerItemTouchHelperCallback(GeneralGridRefreshView gridRefreshView){
        this.gridRefreshView = gridRefreshView;
    }

    public AppRecyclerView getRecyclerView(){
        return gridRefreshView.getAppRecyclerView();
    }

    @Override
    public ContactsTabType getContactsTabType(){
        return gridRefreshView.getContactsTabType();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press starts a drag, and drag is the state in which onChildDraw applies the tilt
        // and overlay effects.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        //这里不设置侧滑，直接返回false
        return false;
    }

    /**
     * Because this returns false, a dragged card is never swapped with the card under it, so the
     * grid order stays as the adapter has it.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        //不交换位置，返回false
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        // A grid layout gets drag in all four directions and no swipe; any other layout manager
        // gets vertical drag and horizontal swipe.
        int dragFlags;
        int swipeFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // The adapter item is read one slot before the adapter position. For example, a card at
        // adapter position 3 maps to item index 2.
        final int adapterPosition = viewHolder.getAdapterPosition();

        GeneralRecyclerAdapter recyclerAdapter = getRecyclerAdapter();
        ContactsInfo contactsInfo = (ContactsInfo)recyclerAdapter.getItemObj(adapterPosition - 1);
        // The adapter is told of the swipe before any choice is sent.
        recyclerAdapter.onSwiped(contactsInfo, adapterPosition);

        // LEFT or START submits a dislike, and RIGHT or END submits a like. Any other direction
        // value still reaches the adapter but starts no service.
        if(i == ItemTouchHelper.LEFT  || i == ItemTouchHelper.START){
            ObjectUserInfo userInfo = contactsInfo.getUserInfo();
            // 提交不喜欢的选择
            Intent intent = new Intent(App.mContext, MatchService.class);
            // The choice carries the user's id, nickname, avatar, VIP flag and gender, and
            // MatchService receives it under the extra key likeChooseInfo.
            LikeChooseInfo likeChooseInfo = new LikeChooseInfo(userInfo.getUserId(), false);
            likeChooseInfo.setNickName(userInfo.getNickName());
            likeChooseInfo.setAvatarUrl(userInfo.getAvatar());
            likeChooseInfo.setVipFlag(userInfo.isVipFlag());
            likeChooseInfo.setGender(userInfo.getGender());
            intent.putExtra("likeChooseInfo", likeChooseInfo);
            App.mContext.startService(intent);
        }else if(i == ItemTouchHelper.RIGHT  || i == ItemTouchHelper.END){
            ObjectUserInfo userInfo = contactsInfo.getUserInfo();
            // 提交喜欢的选择
            Intent intent = new Intent(App.mContext, MatchService.class);
            // This is the same payload as the dislike branch, with the like flag set to true.
            LikeChooseInfo likeChooseInfo = new LikeChooseInfo(userInfo.getUserId(), true);
            likeChooseInfo.setNickName(userInfo.getNickName());
            likeChooseInfo.setAvatarUrl(userInfo.getAvatar());
            likeChooseInfo.setVipFlag(userInfo.isVipFlag());
            likeChooseInfo.setGender(userInfo.getGender());
            intent.putExtra("likeChooseInfo", likeChooseInfo);
            App.mContext.startService(intent);
        }
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        /*
         * 被 ItemTouchHelper 触碰到的 ViewHolder 改变时调用。
         * 触发 ItemTouchHelper 动作的三个方法：
         * ACTION_STATE_IDLE：静止（默认值）
         * ACTION_STATE_DRAG：拖动
         * ACTION_STATE_SWIPE：滑动
         * */
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            //手指触摸到View的时候 放大View并设置指定图标
            View rightView = viewHolder.itemView.findViewById(R.id.contacts_grid_child_item_right_iv);
            // The card is scaled up by 12% around its centre. The animation keeps its end state,
            // so clearView can shrink it back from 1.12.
            startScaleAnimation(1.0f, 1.12f, viewHolder.itemView);
            // The right overlay image is swapped to the match icon only on the LikedMe tab.
            if(rightView != null && getContactsTabType() == ContactsTabType.LikedMe) {
                ((ImageView) rightView).setImageResource(R.mipmap.contacts_match);
            }

            // List scrolling and pull-to-refresh are frozen while a card is held, so vertical
            // finger movement drags the card instead of scrolling or refreshing the list.
            getGridLayoutManager().setScrollEnabled(false);
            getRecyclerView().setPullRefreshEnabled(false);
        }else{
            // The idle state restores both, as clearView also does.
            getGridLayoutManager().setScrollEnabled(true);
            getRecyclerView().setPullRefreshEnabled(true);
        }

        // The superclass is called last, after the scale, icon and scroll locks have been set.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        /*
        * 由用户交互或活动本身完成后调用此方法。
        * 每次 ItemTouchHelper 触摸了一个 ViewHolder，即使它没有执行有效的
        *   拖动或滑出（可能第一次点击但没有移动），也会调用此方法。
        * */
        View rightView = viewHolder.itemView.findViewById(R.id.contacts_grid_child_item_right_iv);
        // This runs for every touched card even without movement, so the reverse scale, hidden
        // overlays and zero rotation always return the card to its resting look.
        View leftView = viewHolder.itemView.findViewById(R.id.contacts_grid_child_item_left_iv);

        startScaleAnimation(1.12f, 1.0f, viewHolder.itemView);

        getGridLayoutManager().setScrollEnabled(true);
        getRecyclerView().setPullRefreshEnabled(true);

        if(rightView != null){
            rightView.setAlpha(0);
        }

        if(leftView != null){
            leftView.setAlpha(0);
        }

        super.clearView(recyclerView, viewHolder);
        // Rotation is reset after the superclass call, clearing the tilt that onChildDraw applied.
        viewHolder.itemView.setRotation(0);
    }

    /**
     * Animates both axes from fromScale to toScale about the view's centre over 120 ms with
     * ease-in-out. setFillAfter keeps the final scale on screen after the animation ends, because
     * a view animation does not change the view's real scale.
     */
    private void startScaleAnimation(float fromScale, float toScale, View view){
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                fromScale, toScale,   //水平方向拉伸或压缩
                fromScale, toScale,   //垂直方向拉伸或压缩
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet as = new AnimationSet(true);
        as.addAnimation(scaleAnimation);
        as.setDuration(120);
        as.setInterpolator(new AccelerateDecelerateInterpolator());
        as.setFillAfter(true);

        view.startAnimation(as);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        /*
        * 拖动时刻。
        * ViewHolder 被交互（比如拖动或滑动）时调用。
        * */
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            View rightView = viewHolder.itemView.findViewById(R.id.contacts_grid_child_item_right_iv);
            View leftView = viewHolder.itemView.findViewById(R.id.contacts_grid_child_item_left_iv);

            // The horizontal offset is normalised against the swipe distance and clamped to -1..1.
            // For example, with a 540 px threshold and dX of 270 px, ratio is 0.5, the card tilts
            // -7.5 degrees, and the right overlay shows at alpha 0.5 while the left one stays
            // hidden.
            float threshold = getThreshold(recyclerView, viewHolder);
            float ratio = dX / threshold;
            ratio = ratio > 1 ? 1 : (ratio < -1 ? -1 : ratio);
            //设置 itemview 的旋转摇摆
            viewHolder.itemView.setRotation(-ratio * DEFAULT_ROTATE_DEGREE);
            //拖动时逐渐显示相应的浮层
            if(leftView != null) {
                // A negative ratio (dragging left) reveals only the left overlay and a positive
                // ratio only the right one, so at most one overlay is visible.
                leftView.setAlpha(ratio < 0 ? Math.abs(ratio) : 0);
            }
            if(rightView != null) {
                rightView.setAlpha(ratio > 0 ? Math.abs(ratio) : 0);
            }
        }

        // This runs for every action state, so non-drag states get only the superclass drawing.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    private float getThreshold(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // The threshold in pixels is the RecyclerView width times the swipe threshold fraction for
        // this holder.
        return recyclerView.getWidth() * super.getSwipeThreshold(viewHolder);
    }

    private GeneralRecyclerAdapter getRecyclerAdapter(){
        return (GeneralRecyclerAdapter)getRecyclerView().getAdapter();
    }

    private AppGridLayoutManager getGridLayoutManager(){
        // The cast throws ClassCastException unless the list's layout manager is an
        // AppGridLayoutManager, which is what GeneralGridRefreshView.getLayoutManager creates.
        return (AppGridLayoutManager)getRecyclerView().getLayoutManager();
    }
}
