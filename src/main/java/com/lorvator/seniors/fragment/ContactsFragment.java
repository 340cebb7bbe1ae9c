/*
 * Makes the contacts screen build this package's ContactsChildFragment for its child tabs.
 */
package com.lorvator.seniors.fragment;

public class ContactsFragment extends com.zentafen.contacts.fragment.ContactsFragment {

    @Override
    protected com.zentafen.contacts.fragment.ContactsChildFragment getContactsChildFragment() {
        return new ContactsChildFragment();
    }
}
