/*
 * Hands each message-screen action on to one MessageModel created in the constructor. Each call
 * supplies the activity of the attached view, a tag named after the action, and the presenter
 * itself as the ResultCallBack that gets the reply. Every method first checks that wef.get()
 * returns a view. When it returns null the call does nothing, so no request is sent once the view
 * is gone.
 */
package com.zentafen.message.presenter;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.message.model.MessageModel;

public class MessagePresenter extends BasePresenter<IBaseView> {

    /**
     * Keeps no per-call state, so one instance serves every request.
     */
    private MessageModel model;

    public MessagePresenter() {
        model = new MessageModel();
    }

    public void findRongUser(String userId){
        if(wef.get() != null){
            FragmentActivity activity = wef.get().getMyActivity();
            // The literal tag goes into RequestManager. Views tell replies apart by comparing
            // result.getTag() with such strings, as CoinsPayActivity does for its own presenter.
            model.findRongUser("findRongUser", userId, activity, this);
        }
    }

    public void chatFlagUpdate(boolean chatFlag, String userId, boolean isShowDialog){
        if(wef.get() != null){
            FragmentActivity activity = wef.get().getMyActivity();
            // The argument order differs from this method's own: the model takes chatFlag before
            // userId.
            model.chatFlagUpdate("chatFlagUpdate", chatFlag, userId, isShowDialog, activity, this);
        }
    }

    public void newMatchesLists(){
        if(wef.get() != null){
            FragmentActivity activity = wef.get().getMyActivity();
            model.newMatchesLists("newMatchesLists", activity, this);
        }
    }

    public void findPraiseInfo(){
        if(wef.get() != null){
            FragmentActivity activity = wef.get().getMyActivity();
            model.findPraiseInfo("findPraiseInfo", activity, this);
        }
    }

    public void deleteUserMatch(String userId, boolean isShowDialog){
        if(wef.get() != null){
            FragmentActivity activity = wef.get().getMyActivity();
            model.deleteUserMatch("deleteUserMatch", userId, isShowDialog, activity, this);
        }
    }

    public void readNewMatch(String matchIdsJson){
        if(wef.get() != null){
            FragmentActivity activity = wef.get().getMyActivity();
            model.readNewMatch("readNewMatch", matchIdsJson, activity, this);
        }
    }

    public void automaticResponse(String message, String userId){
        if(wef.get() != null){
            FragmentActivity activity = wef.get().getMyActivity();
            model.automaticResponse("automaticResponse", message, userId, activity, this);
        }
    }

    public void nearByStatusBar(boolean isShowDialog){
        if(wef.get() != null){
            FragmentActivity activity = wef.get().getMyActivity();
            model.nearByStatusBar("nearByStatusBar", activity, isShowDialog, this);
        }
    }

    public void findNearUser(Location location, boolean isShowDialog){
        if(wef.get() != null){
            FragmentActivity activity = wef.get().getMyActivity();
            // location may be null, and the model then posts no coordinates.
            model.findNearUser("findNearUser", location, activity, isShowDialog, this);
        }
    }

    public void findVideoCall(int page, int pageSize){
        if(wef.get() != null){
            FragmentActivity activity = wef.get().getMyActivity();
            model.findVideoCall("findVideoCall", activity, page, pageSize, this);
        }
    }

}
