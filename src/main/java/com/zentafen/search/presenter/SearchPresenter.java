/*
 * Forwards paged searches from the attached view to SearchModel under the tag "searchPaging",
 * passing itself as the result callback.
 */
package com.zentafen.search.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.search.entity.SearchParamInfo;
import com.zentafen.search.model.SearchModel;

public class SearchPresenter extends BasePresenter<IBaseView> {

    private SearchModel model = new SearchModel();

    public SearchPresenter() {
    }

    public void searchPaging(SearchParamInfo searchParamInfo, boolean isShowDialog) {

        // With no view attached there is no activity to host the request, so nothing is sent.
        if (wef.get() != null) {
            FragmentActivity mContext = wef.get().getMyActivity();
            model.searchPaging("searchPaging", searchParamInfo, mContext, isShowDialog, this);
        }
    }

}
