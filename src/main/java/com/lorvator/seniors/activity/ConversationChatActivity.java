/*
 * Specialises the shared conversation chat screen with this app's values: the
 * SDItemDictionaryTypeGENDER id as gender parameters, and a PlayEventNameIndex of 2 with the
 * "Message_upgrade_success" event name.
 */
package com.lorvator.seniors.activity;

import com.zentafen.library.entity.PlayEventNameIndex;
import com.lorvator.seniors.data.SMMDataID;

public class ConversationChatActivity extends com.zentafen.message.activity.ConversationChatActivity {
    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected PlayEventNameIndex getPlayEventNameIndex() {
        return new PlayEventNameIndex(2, "Message_upgrade_success");
    }

}
