/*
 * Routed activity that hosts the search screen as a fragment. onMyCreate sets the layout.
 * initViews fetches the fragment at /app/SearchFragment through ARouter, passes isShowBack as true
 * and places it in the content container.
 */
package com.zentafen.search.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.search.R;

// 在支持路由的页面上添加注解(必选)
@Route(path = "/search/SearchActivity")
public class SearchActivity extends BaseActivity {
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);

        return true;
    }

    @Override
    protected void initViews() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // navigation() returns Object, so the cast relies on the route resolving to a Fragment. A
        // null result fails at setArguments below.
        Fragment contentFragment = (Fragment) ARouter.getInstance().build("/app/SearchFragment").navigation();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowBack", true);
        contentFragment.setArguments(bundle);
        // replace swaps out any fragment already in the container. commitAllowingStateLoss commits
        // even after the state has been saved, in which case the change may not survive a restore.
        fragmentTransaction.replace(R.id.activity_search_content_fragment, contentFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDelayClick(View v) {

    }

    @Override
    protected void initListener() {

    }
}
