/*
 * Forwards paging requests from the attached view to RoomModel. Each request is tagged with its
 * method name, and the presenter itself is passed in as the callback.
 */
package com.zentafen.room.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.room.model.RoomModel;

public class RoomPresenter extends BasePresenter<IBaseView> {

    private RoomModel model = new RoomModel();

    /**
     * 获取视频聊天室列表
     */
    public void getVideoRooms(int pageNum, int pageSize) {
        // When wef.get() yields null, no request is made and nothing is called back.
        if (null != wef.get()) {
            FragmentActivity mFragmentActivity = wef.get().getMyActivity();
            // This tag string reaches RequestManager as its TAG.
            model.getVideoRooms("getVideoRooms", mFragmentActivity, pageNum, pageSize, this);
        }
    }

    /**
     * 获取视频聊天室成员列表
     */
    public void getVideoRoomUsers(int pageNum, int pageSize, int roomId) {
        if (null != wef.get()) {
            FragmentActivity mFragmentActivity = wef.get().getMyActivity();
            model.getVideoRoomUsers("getVideoRoomUsers", mFragmentActivity, pageNum, pageSize, roomId, this);
        }
    }
}
