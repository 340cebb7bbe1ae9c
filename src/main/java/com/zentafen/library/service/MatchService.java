/*
 * Takes one like-or-pass record from each intent, turns it into JSON with Gson and posts it
 * synchronously, then logs the outcome. Intents are handled one after another, and nothing is sent
 * back to the caller.
 */
package com.zentafen.library.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zentafen.library.entity.LikeChooseInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.network.OkHttpManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

/**
 * Sends each like or pass (the "likeChooseInfo" extra) to USER_LIKE_CHOOSE on the IntentService
 * worker thread, one intent after another, so a choice is not lost when its screen closes.
 */
public class MatchService extends IntentService {

    public MatchService() {
        super("MatchService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A missing intent or a missing extra ends the call without any request.
        LikeChooseInfo likeChooseInfo = intent != null ? intent.getParcelableExtra("likeChooseInfo") : null;
        if (likeChooseInfo == null) {
            return;
        }
        String url = Tools.getCompleteUrl(Constants.USER_LIKE_CHOOSE_URL);
        // postSync blocks this worker thread until the answer comes; the result is only logged.
        Result result = new OkHttpManager().postSync(url, new Gson().toJson(likeChooseInfo));
        UIHelper.log("tag：likeChoose--" + likeChooseInfo + "--success：" + result.isSuccess() + "--code：" + result.getCode());
    }
}
