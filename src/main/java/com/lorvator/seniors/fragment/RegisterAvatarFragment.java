/*
 * Supplies the gender dictionary id as the only gender parameter for the registration avatar step.
 */
package com.lorvator.seniors.fragment;

import com.lorvator.seniors.data.SMMDataID;

public class RegisterAvatarFragment extends com.zentafen.sign.fragment.RegisterAvatarFragment {


    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
