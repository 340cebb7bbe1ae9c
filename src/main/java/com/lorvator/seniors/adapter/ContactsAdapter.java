/*
 * Contacts adapter that supplies the gender dictionary id and chooses an upgrade event for each
 * tab.
 */
package com.lorvator.seniors.adapter;

import android.content.Context;

import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.lorvator.seniors.data.SMMDataID;

public class ContactsAdapter extends com.zentafen.contacts.adapter.ContactsAdapter {


    public ContactsAdapter(Context context, ContactsTabType type) {
        super(context, type);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{SMMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected PlayEventNameIndex getPlayEventNameIndex(ContactsTabType type) {
        // LikedMe maps to index 4 with its own event name; every other tab, and also a null type,
        // falls through to index 5 with the visitors event.
        if (type == ContactsTabType.LikedMe) {
            return new PlayEventNameIndex(4, "Contacts_likedMe_upgrade_success");
        }

        return new PlayEventNameIndex(5, "Contacts_visitors_upgrade_success");
    }
}
