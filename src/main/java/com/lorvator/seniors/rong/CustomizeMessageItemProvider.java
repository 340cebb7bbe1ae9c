/*
 * Registers the library's message renderer for CustomizeMessage in Rong IM, passing the gender
 * dictionary type id as its only gender parameter.
 */
package com.lorvator.seniors.rong;

import com.zentafen.library.rong.CustomizeMessage;
import com.lorvator.seniors.data.SMMDataID;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = CustomizeMessage.class)
public class CustomizeMessageItemProvider extends com.zentafen.library.rong.CustomizeMessageItemProvider {


    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
