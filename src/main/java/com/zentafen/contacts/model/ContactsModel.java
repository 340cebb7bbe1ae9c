/*
 * Builds and sends the contacts-screen network requests. Each public method creates its own
 * RequestManager bound to the caller's tag and activity, serializes a body with Gson, and posts it
 * asynchronously to a URL completed by Tools.getCompleteUrl. The Result of every request reaches
 * the supplied ResultCallBack with null as the second argument, so callers get outcomes only
 * through that callback and never through a return value. The tab type picks the endpoint, and for
 * the likes lists it also picks a type code in the body. No state is kept between calls.
 */
package com.zentafen.contacts.model;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class ContactsModel {

    /**
     * Posts an empty JSON object, {}, to the new-flag statistics endpoint. This request never asks
     * the RequestManager for a dialog.
     */
    public void statisticNewFlag(String tag, FragmentActivity context, final ResultCallBack resultCallBack) {
        RequestManager mRequest = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl(Constants.FIND_STATISTIC_NEW_FLAG_URL);

        HashMap<String, Object> map = new HashMap<>();
        String strEntity = new Gson().toJson(map);
        mRequest.postAsync(url, strEntity);
    }

    /**
     * Fetches one page of a contacts list. Visitors uses its own endpoint and leaves type at 0.
     * MyLikes (type 1) and LikedMe (type 2) share the like-person endpoint and differ only in that
     * code.
     */
    public void findContacts(String tag, int pageNum, int pageSize, ContactsTabType tabType, FragmentActivity context, final ResultCallBack resultCallBack) {
        RequestManager mRequest = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        PageParam<ContactsParam> page = new PageParam<>(pageNum, pageSize);
        ContactsParam param = new ContactsParam(page);
        String url = null;
        if (tabType == ContactsTabType.Visitors) {
            url = Constants.LOOK_PERSON_URL;
        } else if (tabType == ContactsTabType.MyLikes) {
            param.setType(1);
            url = Constants.LIKE_PERSON_URL;
        } else if (tabType == ContactsTabType.LikedMe) {
            param.setType(2);
            url = Constants.LIKE_PERSON_URL;
        }
        // Gson writes the private fields of ContactsParam, so the body carries page and type keys,
        // for example type 2 for the LikedMe tab.
        String strEntity = new Gson().toJson(param);
        mRequest.postAsync(Tools.getCompleteUrl(url), strEntity);
    }

    /**
     * Marks a contact entry's flag. Visitors posts to the viewed-me flag endpoint and LikedMe
     * posts to the my-faves endpoint. The id travels in the body, not the URL.
     */
    public void updateContactsFlag(String tag, String contactsId, ContactsTabType tabType, FragmentActivity context, final ResultCallBack resultCallBack) {
        RequestManager mRequest = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        String url = null;
        if (tabType == ContactsTabType.Visitors) {
            url = Constants.UPDATE_VIEWED_ME_FLAG_URL;
        } else if (tabType == ContactsTabType.LikedMe) {
            url = Constants.UPDATE_MY_FAVES_FLAG_URL;
        }

        Map<String, Object> params = new HashMap<>();
        // The contact record's id is sent under the single key "param".
        params.put("param", contactsId);
        String strEntity = new Gson().toJson(params);
        mRequest.postAsync(Tools.getCompleteUrl(url), strEntity);
    }

    public void nearByStatusBar(String tag, FragmentActivity context, boolean showDialog, final ResultCallBack resultCallBack) {
        RequestManager mRequest = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        // The showDialog switch is honoured only here and in findNearUser, and it is applied
        // before postAsync is called.
        if (showDialog) mRequest.showDialog();
        String url = Tools.getCompleteUrl(Constants.FIND_NEARBY_STATUS_BAR_URL);

        HashMap<String, Object> map = new HashMap<>();
        String strEntity = new Gson().toJson(map);
        mRequest.postAsync(url, strEntity);
    }

    /**
     * Requests nearby users for flash chat. Latitude and longitude are added only when a Location
     * is given, so a null location posts {}.
     */
    public void findNearUser(String tag, Location location, FragmentActivity context, boolean showDialog, final ResultCallBack resultCallBack) {
        RequestManager mRequest = new RequestManager(tag, context, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        String url = Tools.getCompleteUrl(Constants.FIND_FLASH_CHAT_USER_URL);

        Map<String, Object> params = new HashMap<>();
        if (location != null) {
            params.put("latitude", location.getLatitude());
            params.put("longitude", location.getLongitude());
        }

        if (showDialog) mRequest.showDialog();
        String strEntity = new Gson().toJson(params);
        mRequest.postAsync(url, strEntity);
    }


    // 请求参数
    private class ContactsParam {

        private PageParam<ContactsParam> page;

        /**
         * Stays at the int default of 0 for Visitors. findContacts sets it to 1 for MyLikes and 2
         * for LikedMe.
         */
        private int type;

        public ContactsParam(PageParam<ContactsParam> page) {
            this.page = page;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

}
