/*
 * Pages through a list of resource URIs, one ImageCheckFragment per entry, starting at a given
 * index. The list and start index come from the "resourceUris" and "position" intent extras. A
 * button shows a 1-based "current/total" counter that onPageSelected updates on each page change.
 * That counter button and the header's left button both close the screen. The delete button is
 * hidden, so this screen only views.
 */
package com.zentafen.library.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zentafen.library.R;
import com.zentafen.library.adapter.BasePagerAdapter;
import com.zentafen.library.fragment.ImageCheckFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Caption：网络资源查看
 */
public class NetWorkResourceCheckActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private ArrayList<String> resourceUris;
    private Button finishBt;
    private ImageButton leftIb;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_resource_check);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStatusBarStyle(false);
    }

    @Override
    protected void initViews() {
        resourceUris = super.getIntent().getStringArrayListExtra("resourceUris");
        // Defaults to 0, so the first page opens when no position is passed.
        int position = super.getIntent().getIntExtra("position", 0);
        ImageButton deleteIb = super.findViewById(R.id.activity_image_check_delete_ib);
        finishBt = super.findViewById(R.id.activity_image_check_finish_bt);
        leftIb = super.findViewById(R.id.header_layout_left_operate_view);
        viewPager = super.findViewById(R.id.activity_image_check_vp);
        // Integer addition runs before the string join: position 2 with 5 URIs gives 3 then "3/5".
        finishBt.setText(position + 1 + "/" + resourceUris.size());
        List<Fragment> resourceViews = getViews(this.resourceUris);
        pagerAdapter = new BasePagerAdapter(super.getSupportFragmentManager(), resourceViews);
        // Using the page count as the limit keeps every page's fragment alive once created, so
        // swiping back does not rebuild them.
        viewPager.setOffscreenPageLimit(resourceViews.size());
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter, since the pager has no pages to select before an adapter is set.
        viewPager.setCurrentItem(position);
        deleteIb.setVisibility(View.GONE);
    }

    @SuppressLint("InflateParams")
    private List<Fragment> getViews(ArrayList<String> resourceUris) {
        List<Fragment> resourceViews = new ArrayList<>();
        for (String resourceUri : resourceUris) {
            resourceViews.add(ImageCheckFragment.newInstance(resourceUri));
        }
        return resourceViews;
    }

    @Override
    protected void initListener() {
        finishBt.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        // Both the counter button and the header's left button close the screen; clicks on any
        // other view are ignored.
        if (v.getId() == R.id.activity_image_check_finish_bt || v.getId() == R.id.header_layout_left_operate_view) {
            super.finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Uses the same 1-based format as initViews, so the counter stays in step with swipes.
        finishBt.setText(position + 1 + "/" + resourceUris.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
