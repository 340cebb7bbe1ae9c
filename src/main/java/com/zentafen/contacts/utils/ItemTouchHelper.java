/*
 * Turns a drag release into a swipe. During an active drag, onChildDraw tracks whether the dragged
 * card is past the threshold and in which direction, and onSelectedChanged turns the release into
 * a call to onSwiped. The two fields are shared between these callbacks and are cleared on every
 * new drag and every release.
 */
package com.zentafen.contacts.utils;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.contacts.entity.ContactsTabType;

/**
 * ItemTouchHelper for the contacts grid, where cards are dragged rather than swiped: a drag
 * released past the swipe threshold to the left or right reaches Callback.onSwiped with LEFT or
 * RIGHT, except on the Visitors tab.
 */
public class ItemTouchHelper extends androidx.recyclerview.widget.ItemTouchHelper {

    public ItemTouchHelper(@NonNull Callback callback) {
        super(callback);
    }

    public abstract static class Callback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {
        /**
         * The holder picked up by the current drag, or null when no drag is in progress.
         */
        private RecyclerView.ViewHolder draggedHolder;
        /**
         * LEFT or RIGHT while the dragged card is past the threshold, otherwise 0.
         */
        private int dragDirection;

        public abstract ContactsTabType getContactsTabType();

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Only the holder that started the drag, and only while the finger is down, updates
            // the direction; other draw calls, such as the settle animation after release, leave
            // the direction as it was.
            if (actionState == ACTION_STATE_DRAG && isCurrentlyActive && viewHolder == draggedHolder) {
                // For example, a width of 1000 px with a threshold of 0.5 gives 500: a dX of -600
                // is LEFT, 600 is RIGHT and 300 leaves 0.
                float threshold = recyclerView.getWidth() * getSwipeThreshold(viewHolder);
                dragDirection = Math.abs(dX) < threshold ? 0 : (dX < 0 ? LEFT : RIGHT);
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // A new drag forgets any direction left over from an earlier one.
            if (actionState == ACTION_STATE_DRAG) {
                draggedHolder = viewHolder;
                dragDirection = 0;
            } else if (actionState == ACTION_STATE_IDLE && draggedHolder != null) {
                // The state is copied and cleared before onSwiped runs, so the next drag never
                // sees this drag's holder or direction.
                RecyclerView.ViewHolder released = draggedHolder;
                int direction = dragDirection;
                draggedHolder = null;
                dragDirection = 0;
                if (direction != 0 && getContactsTabType() != ContactsTabType.Visitors) {
                    onSwiped(released, direction);
                }
            }
        }
    }
}
