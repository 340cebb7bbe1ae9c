// Replacement for XRecyclerView (not served): the pull-to-refresh header, an arrow and a status
// text whose visible height follows the pull.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvator.seniors.R;

public class ArrowRefreshHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    private final ImageView arrow;
    private final TextView status;
    private final int refreshingHeight;
    private int state = STATE_NORMAL;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        refreshingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());
        arrow = new ImageView(context);
        status = new TextView(context);
        status.setText(R.string.xr_pull_to_refresh);
        addView(arrow);
        addView(status);
        setVisibleHeight(0);
    }

    public void setArrowImageView(int resId) {
        arrow.setImageResource(resId);
    }

    public int getState() {
        return state;
    }

    /**
     * The arrow turns and the height changes here at once; XRecyclerView's own header animates the
     * arrow's turn and shows a spinner while refreshing, where this one only hides the arrow.
     */
    public void setState(int state) {
        this.state = state;
        if (state == STATE_REFRESHING) {
            setVisibleHeight(refreshingHeight);
            status.setText(R.string.xr_refreshing);
            arrow.setVisibility(GONE);
        } else if (state == STATE_RELEASE_TO_REFRESH) {
            status.setText(R.string.xr_release_to_refresh);
            arrow.setRotation(180);
        } else {
            status.setText(R.string.xr_pull_to_refresh);
            arrow.setRotation(0);
            arrow.setVisibility(VISIBLE);
            if (state == STATE_DONE) {
                setVisibleHeight(0);
            }
        }
    }

    public int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? 0 : lp.height;
    }

    /** Follows a pull of delta pixels while not refreshing. */
    public void onMove(float delta) {
        if (state >= STATE_REFRESHING || (getVisibleHeight() <= 0 && delta <= 0)) {
            return;
        }
        setVisibleHeight(Math.max(0, (int) (getVisibleHeight() + delta)));
        setState(getVisibleHeight() > refreshingHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
    }

    /** At release: true when the pull went far enough to refresh. */
    public boolean releaseAction() {
        boolean refresh = state == STATE_RELEASE_TO_REFRESH;
        if (refresh) {
            setState(STATE_REFRESHING);
        } else if (state != STATE_REFRESHING) {
            setVisibleHeight(0);
        }
        return refresh;
    }

    /**
     * The header drops to zero height at once; XRecyclerView's own header first shows a done text
     * and then slides back up.
     */
    public void refreshComplete() {
        setState(STATE_DONE);
        state = STATE_NORMAL;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        setLayoutParams(lp);
    }
}
