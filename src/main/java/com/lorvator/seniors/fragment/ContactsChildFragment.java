/*
 * Supplies the contacts tabs with ContactsTwinAdapter and with the event index and name used after
 * an upgrade. The LikedMe tab gets its own pair, and every other tab type falls back to the
 * visitors pair.
 */
package com.lorvator.seniors.fragment;

import android.content.Context;

import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.lorvator.seniors.adapter.ContactsTwinAdapter;

public class ContactsChildFragment extends com.zentafen.contacts.fragment.ContactsChildFragment {

    @Override
    protected PlayEventNameIndex getPlayEventNameIndex(ContactsTabType tabType) {
        if (tabType == ContactsTabType.LikedMe)
            return new PlayEventNameIndex(4, "Contacts_likedMe_upgrade_success");

        return new PlayEventNameIndex(5, "Contacts_visitors_upgrade_success");
    }

    @Override
    protected GeneralRecyclerAdapter getContactsAdapter(Context context, ContactsTabType type) {
        return new ContactsTwinAdapter(context, type);
    }
}
