/*
 * Turns user-profile actions (extra details, introduction, preferences, reporting, blocking,
 * detail and sign-in lookups) into calls on one UserModel. Every method follows the same steps: it
 * checks that wef.get() is not null, takes that view's activity, and passes a string tag, the
 * dialog flag and this presenter as callback. Results come back through the presenter, not as
 * return values.
 */
package com.lorvator.seniors.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.lorvator.seniors.entitiy.ExtraDetailInfo;
import com.lorvator.seniors.entitiy.PreferenceInfo;
import com.lorvator.seniors.model.UserModel;

public class UserPresenter extends BasePresenter<IBaseView> {
    /**
     * Created with the presenter and shared by every request it makes.
     */
    private UserModel model = new UserModel();

    public void updateExtra(ExtraDetailInfo info, boolean isShowDialog) {
        // When wef.get() returns null the request is dropped silently, so no dialog is shown and
        // no callback reaches the view.
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // This call takes one more boolean than the others, fixed to false here.
            model.updateExtra("updateExtra", info, activity, isShowDialog, false, this);
        }
    }

    public void updateIntroduction(String introduction, boolean isShowDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.updateIntroduction("findUserDetail", introduction, activity, isShowDialog, this);
        }
    }

    /**
     * Report content is passed through unchanged, and the model alone decides how an empty or null
     * content is handled.
     */
    public void reportUser(String userId, String content, boolean isShowDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            // reportUser and blockUser take isShowDialog before the activity, unlike the other model
            // calls.
            model.reportUser("reportUser", userId, content, isShowDialog, activity, this);
        }
    }

    public void blockUser(String userId, boolean isShowDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.blockUser("blockUser", userId, isShowDialog, activity, this);
        }
    }

    public void updatePreference(PreferenceInfo info, boolean isShowDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.updatePreference("updatePreference", info, activity, isShowDialog, this);
        }
    }

    public void findUserDetail(String userId, boolean isShowDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.findUserDetail("findUserDetail", userId, activity, isShowDialog, this);
        }
    }

    /**
     * Takes no user id, unlike the lookups above, so the request carries only the activity, dialog
     * flag and callback.
     */
    public void findSignActivityInfo(boolean isShowDialog) {
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.findSignActivityInfo("findSignActivityInfo", activity, isShowDialog, this);
        }
    }
}
