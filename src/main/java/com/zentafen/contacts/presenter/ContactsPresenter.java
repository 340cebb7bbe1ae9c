/*
 * Turns view-driven contacts requests into calls on one ContactsModel. The presenter passes itself
 * as the result callback and a fixed tag spelled like the calling method. Every method first
 * checks wef.get(). When that returns null the request is dropped without notice; otherwise the
 * activity from getMyActivity() is handed to the model.
 */
package com.zentafen.contacts.presenter;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.model.ContactsModel;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

public class ContactsPresenter extends BasePresenter<IBaseView> {

    private ContactsModel model;

    /**
     * A single model is created per presenter and reused for every request it forwards.
     */
    public ContactsPresenter() {
        model = new ContactsModel();
    }

    public void statisticNewFlag() {
        // This guard, and the tag named after the method, repeat unchanged in each method below,
        // so a new request method should follow the same shape.
        if (wef.get() != null) {
            FragmentActivity context = wef.get().getMyActivity();
            model.statisticNewFlag("statisticNewFlag", context, this);
        }
    }

    public void findContacts(int pageNum, int pageSize, ContactsTabType tabType) {
        if (wef.get() != null) {
            FragmentActivity context = wef.get().getMyActivity();
            model.findContacts("findContacts", pageNum, pageSize, tabType, context, this);
        }
    }

    public void updateContactsFlag(String contactsId, ContactsTabType tabType) {
        if (wef.get() != null) {
            FragmentActivity context = wef.get().getMyActivity();
            model.updateContactsFlag("updateContactsFlag", contactsId, tabType, context, this);
        }
    }

    public void nearByStatusBar(boolean showDialog) {
        if (wef.get() != null) {
            FragmentActivity context = wef.get().getMyActivity();
            model.nearByStatusBar("nearByStatusBar", context, showDialog, this);
        }
    }

    public void findNearUser(Location location, boolean showDialog) {
        if (wef.get() != null) {
            FragmentActivity context = wef.get().getMyActivity();
            model.findNearUser("findNearUser", location, context, showDialog, this);
        }
    }
}
