/*
 * Checks that dragging a contact in "Liked me" to the right likes it back. One member likes the
 * other, who opens the Contacts tab and waits for the single entry. Touch events are then sent
 * straight to the RecyclerView: a down, a long pause so the card is picked up, and moves across
 * 60% of the width before the up. Between events, frames are drawn so the drag animation advances.
 * Afterwards the list must be empty and the server must push a match.
 */
package com.lorvator.seniors.fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvator.seniors.R;
import com.lorvator.seniors.activity.MainActivity;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.view.GeneralGridRefreshView;

import org.junit.Test;

/** J16: a contact dragged to the right past the threshold is liked. */
public class ContactsDragTest extends TabServerTest {

    @Test
    public void dragPastThresholdLikes() {
        String me = member("Arthur", MAN);
        String liker = member("Beatrice", WOMAN);
        // This like is what puts Beatrice into Arthur's "Liked me" list.
        server.like(liker, me);
        MainActivity main = logIn(email("Arthur"), PASSWORD);
        selectTab(main, 2);
        GeneralGridRefreshView likedMe = ContactsFragmentTest.contactsPage(main, ContactsTabType.LikedMe)
                .findViewById(R.id.general_refresh_content_view);
        waitFor("the like", () -> likedMe.getBaseAdapter().getObjCount() == 1);
        // Frames are drawn so the cell is laid out before its bounds are read.
        frames(main, 100);

        RecyclerView list = likedMe.getAppRecyclerView();
        View cell = ContactsFragmentTest.cell(likedMe);
        // The drag starts at the cell's centre, taken in the list's coordinates, since events go
        // to the list.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        // Every event of the gesture shares this down time, which is how MotionEvent ties the
        // moves and the up to the same press.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(main, 800); // the long press picks the card up
        // The drag ends 60% of the list's width to the right of the start, past the like
        // threshold.
        float end = x + list.getWidth() * 0.6f;
        // The drag moves in steps of a tenth of the width. With a width of 1000 it goes from x to
        // x+600 in 100-pixel steps, which is seven moves.
        for (float at = x; at <= end; at += list.getWidth() / 10f) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at, y, 0));
            frames(main, 32);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, end, y, 0));
        frames(main, 300);
        runServices();

        // The liked-back contact leaves "Liked me".
        assertEquals(0, likedMe.getBaseAdapter().getObjCount());
        // The match is confirmed by a likeEachOther push to Arthur that names the liker's id.
        waitFor("the match", () -> server.pushes(me).stream().anyMatch(p -> String.valueOf(p.get("likeEachOther")).contains("userId=" + liker)));
    }
}
