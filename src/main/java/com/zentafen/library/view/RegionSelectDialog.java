/*
 * Lets the user pick a country, then a state, then a city, across three tabs that share one list
 * and adapter. Picking an item records it and its row, clears every lower level and moves to the
 * next tab. Selecting a tab loads that level's list from LocationHelper, using the key of the
 * level above. A country name passed in the locationInfo argument preselects the matching country,
 * and confirm hands all three picks to the listener.
 */
package com.zentafen.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.zentafen.library.R;
import com.zentafen.library.adapter.RegionAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.data.LocationHelper;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.LocationInfo;
import com.zentafen.library.listener.NoDoubleClickListener;

import java.util.List;

/**
 * 国家州城市选择
 */
public class RegionSelectDialog extends DialogFragment implements TabLayout.OnTabSelectedListener, AdapterView.OnItemClickListener {

    private TabLayout tabView;
    private ListView listView;
    private Button confirmBt;
    private View emptyView;

    private RegionAdapter regionAdapter;

    private OnRegionSelectListener regionSelectListener;

    /**
     * Holds the current pick per level, with null meaning nothing chosen. A lower level is cleared
     * whenever a higher one changes.
     */
    private KeyValue mSelectCountry, mSelectState, mSelectCity;

    /**
     * Row indexes of the picks, -1 for none. They are passed to the adapter so a revisited tab
     * marks its earlier pick.
     */
    private int mSelectCountryPosition = -1, mSelectStatePosition = -1, mSelectCityPosition = -1;

    private LocationInfo locationInfo = null;

    public void setRegionSelectListener(OnRegionSelectListener regionSelectListener) {
        this.regionSelectListener = regionSelectListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_region_select, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle bundle = super.getArguments();
        if(bundle != null){
            // Optional. When present, only its country name is used, for preselection.
            locationInfo = bundle.getParcelable("locationInfo");
        }
        tabView = view.findViewById(R.id.dialog_region_select_tab_view);
        listView = view.findViewById(R.id.dialog_region_select_list_view);
        confirmBt = view.findViewById(R.id.dialog_region_select_confirm_bt);
        emptyView = view.findViewById(R.id.dialog_region_select_empty_view);
        regionAdapter = new RegionAdapter(App.mContext);
        //添加Tab
        tabView.addTab(getNewTab(R.string.country));
        tabView.addTab(getNewTab(R.string.state));
        tabView.addTab(getNewTab(R.string.city));
        listView.setAdapter(regionAdapter);
        // Tabs are added before the tab listener is attached, so the automatic selection of the
        // first tab raises no callback. The country list is therefore loaded here directly.
        findAllCountry();
        initListener();
    }

    /**
     * 查询所有国家
     */
    private void findAllCountry(){
        List<KeyValue> keyValueList = new LocationHelper().queryAllCountry();
        if(locationInfo != null){
            // Matching runs only while no country row is set, so after the user's own pick the
            // argument no longer overrides it. The country's display value must equal the name
            // exactly; with no match the position stays -1 and nothing is preselected.
            if(mSelectCountryPosition == -1){
                for (int index = 0; index < keyValueList.size(); index++){
                    if(keyValueList.get(index).getValue().equals(locationInfo.getCountryName())){
                        mSelectCountryPosition = index;
                        mSelectCountry = keyValueList.get(index);
                        break;
                    }
                }
            }
        }
        regionAdapter.onRefresh(keyValueList, mSelectCountryPosition);
        listView.setSelection(mSelectCountryPosition);
    }

    /**
     * 查询所有州/region
     */
    private void findStatesByCountryID(String countryID){
        List<KeyValue> keyValueList = new LocationHelper().queryStatesByCountryID(countryID);
        regionAdapter.onRefresh(keyValueList, mSelectStatePosition);
        listView.setSelection(mSelectStatePosition);
    }

    /**
     * 查询所有城市
     */
    private void findCitiesByStateID(String stateID){
        List<KeyValue> keyValueList = new LocationHelper().queryCitiesByStateID(stateID);
        regionAdapter.onRefresh(keyValueList, mSelectCityPosition);
        listView.setSelection(mSelectCityPosition);
    }

    private TabLayout.Tab getNewTab(int resID){
        TabLayout.Tab tab =  tabView.newTab().setText(resID);
        // Gives each tab the ripple background.
        tab.view.setBackgroundResource(R.drawable.android_ripple_style);
        return tab;
    }

    private void initListener(){
        listView.setOnItemClickListener(this);
        tabView.addOnTabSelectedListener(this);
        emptyView.setOnClickListener(new ClickListener());
        confirmBt.setOnClickListener(new ClickListener());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
        int tabPosition = tabView.getSelectedTabPosition();
        // The selected tab index decides the level: 0 is country, 1 is state, 2 is city.
        if(tabPosition == 0){
            mSelectCountry = keyValue;
            mSelectCountryPosition = position;
            String tabText = getString(R.string.country) + "\n" + keyValue.getValue();
            tabView.getTabAt(0).setText(tabText);

            // A new country invalidates the state and city, so both picks and their tab labels are
            // reset.
            mSelectState = null;
            mSelectStatePosition = -1;
            tabView.getTabAt(1).setText(R.string.state);

            mSelectCity = null;
            mSelectCityPosition = -1;
            tabView.getTabAt(2).setText(R.string.city);

            // Selecting the state tab fires onTabSelected, which loads the states of the chosen
            // country.
            tabView.getTabAt(1).select();
        }else if(tabPosition == 1){
            mSelectState = keyValue;
            mSelectStatePosition = position;
            String tabText = getString(R.string.state) + "\n" + keyValue.getValue();
            tabView.getTabAt(1).setText(tabText);

            mSelectCity = null;
            mSelectCityPosition = -1;
            tabView.getTabAt(2).setText(R.string.city);

            // Selecting the city tab likewise loads the cities of the chosen state.
            tabView.getTabAt(2).select();

        }else if(tabPosition == 2){
            mSelectCity = keyValue;
            mSelectCityPosition = position;
            String tabText = getString(R.string.city) + "\n" + keyValue.getValue();
            // The city tab does not move on, so the adapter is told the new row to mark in place.
            regionAdapter.onRefresh(mSelectCityPosition);
            tabView.getTabAt(2).setText(tabText);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tabView.getSelectedTabPosition();
        if(position == 0){
            findAllCountry();
        }else if(position == 1){
            // Without a chosen country, the ID is the decimal form of Integer.MAX_VALUE,
            // "2147483647", so the query never receives null.
            String countryID = String.valueOf(Integer.MAX_VALUE);
            if(mSelectCountry != null){
                countryID = mSelectCountry.getKey();
            }
            findStatesByCountryID(countryID);
        }else if(position == 2){
            // The same fallback ID applies when no state has been chosen.
            String stateID = String.valueOf(Integer.MAX_VALUE);
            if(mSelectState != null){
                stateID = mSelectState.getKey();
            }
            findCitiesByStateID(stateID);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View view) {
            // The empty view closes without reporting. Confirm reports the current picks, which
            // may be partial, such as a country with no state or city.
            if(view.getId() == R.id.dialog_region_select_empty_view){
                dismissAllowingStateLoss();
            }else if(view.getId() == R.id.dialog_region_select_confirm_bt){
                if(regionSelectListener != null){
                    regionSelectListener.regionSelect(mSelectCountry, mSelectState, mSelectCity);
                }
                dismissAllowingStateLoss();
            }
        }
    }

    public interface OnRegionSelectListener {
        /**
         * country, state and city are each null when that level was not chosen.
         */
        void regionSelect(KeyValue country, KeyValue state, KeyValue city);
    }

}
