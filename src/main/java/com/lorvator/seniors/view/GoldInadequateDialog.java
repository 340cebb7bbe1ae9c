/*
 * Registers the library's insufficient-gold dialog at ARouter path /app/GoldInadequateDialog and
 * supplies the gender dictionary type id as its parameter.
 */
package com.lorvator.seniors.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvator.seniors.data.SMMDataID;

@Route(path = "/app/GoldInadequateDialog")
public class GoldInadequateDialog extends com.zentafen.interact.view.GoldInadequateDialog {

    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

}
