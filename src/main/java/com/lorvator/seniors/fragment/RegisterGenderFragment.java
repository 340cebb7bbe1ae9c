/*
 * Supplies the gender dictionary id as the only gender parameter for the registration gender step.
 */
package com.lorvator.seniors.fragment;

import com.lorvator.seniors.data.SMMDataID;

public class RegisterGenderFragment extends com.zentafen.sign.fragment.RegisterGenderFragment {

    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
