/*
 * Pull-to-refresh list shown as a two-column contacts grid. It supplies an AppGridLayoutManager as
 * its layout manager. In initAppRecyclerView it adds card spacing and, unless the tab is Visitors,
 * attaches the drag callback, which reads the list and tab type back from this view. The tab type
 * therefore has to be set before initAppRecyclerView runs.
 */
package com.zentafen.contacts.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.utils.AppGridLayoutManager;
import com.zentafen.contacts.utils.ItemTouchHelper;
import com.zentafen.contacts.utils.RecyclerItemTouchHelperCallback;
import com.zentafen.contacts.utils.SpaceItemDecoration;
import com.zentafen.library.application.App;
import com.zentafen.library.view.GeneralRefreshView;

public class GeneralGridRefreshView extends GeneralRefreshView {

    /**
     * This stays null until setContactsTabType is called. A null value is not Visitors, so in that
     * case the drag helper is attached.
     */
    private ContactsTabType contactsTabType;

    public GeneralGridRefreshView(Context context) {
        super(context);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setContactsTabType(ContactsTabType contactsTabType){
        this.contactsTabType = contactsTabType;
    }

    public ContactsTabType getContactsTabType(){
        return this.contactsTabType;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Two spans, matching SpaceItemDecoration's even and odd column logic; the manager is
        // built on the application context.
        return new AppGridLayoutManager(App.mContext, 2);
    }

    @Override
    public void initAppRecyclerView() {
        super.initAppRecyclerView();

        appRecyclerView.addItemDecoration(new SpaceItemDecoration());
        // The check reads contactsTabType at this moment, so a tab type set later does not add or
        // remove the drag helper.
        if (contactsTabType != ContactsTabType.Visitors) {
            RecyclerItemTouchHelperCallback recyclerItemTouchHelperCallback = new RecyclerItemTouchHelperCallback(this);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(recyclerItemTouchHelperCallback);
            itemTouchHelper.attachToRecyclerView(appRecyclerView);
        }
    }
}
