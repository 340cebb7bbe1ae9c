/*
 * Adapts the shared album-editing screen to this app by registering a route path and supplying
 * app-specific gender and placeholder values.
 */
package com.lorvator.seniors.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvator.seniors.R;
import com.lorvator.seniors.data.SMMDataID;

@Route(path = "/app/EditAlbumsActivity")
public class EditAlbumsActivity extends com.zentafen.main.activity.EditAlbumsActivity {
    @Override
    protected int[] getGenderParams() {
        // A one-element array holding only the gender dictionary type id.
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected int placeHolderImgResId() {
        return R.mipmap.app_default_pic;
    }
}
