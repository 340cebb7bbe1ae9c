/*
 * Fills the country, state and city of the shared basicInfo, either from the device's last known
 * position or by manual choice. loadData shows a location that is already stored, or calls
 * requestLocationData. That method checks three gates in turn: location services on, location
 * permission granted, and a last known fix available. A fix is reverse-geocoded in
 * AsyncLocationTask, and the result is written into basicInfo when the task posts back. A missing
 * fix, a failed lookup and a declined settings prompt all lead to onRationaleDenied, which offers
 * a retry or a RegionSelectDialog.
 */
package com.zentafen.sign.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.LocationInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.RegionSelectDialog;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.List;
import java.util.Locale;

public class RegisterLocationFragment extends BaseRegisterPermissionFragment<IBaseView, SignPresenter> implements IBaseView {

    protected Button locationBt;
    private LottieAnimationView loadingView;
    private TextView hintTv;
    /**
     * Optional observer. It receives true when a location is set and false when loadData finds
     * none stored; it may stay null.
     */
    protected LocationInputListener locationInputListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_location, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        loadingView = view.findViewById(R.id.fragment_register_location_loading_iv);
        locationBt = view.findViewById(R.id.fragment_register_location_bt);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);
        hintTv.setText(null);
        initListener();
        loadData();
    }

    @Override
    protected void initListener() {
        locationBt.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    @Override
    protected void loadData() {
        // A location counts as present when any one of country, state or city is non-empty; the
        // device is asked only when all three are empty or basicInfo is null.
        if (basicInfo == null || (StringUtils.isEmpty(basicInfo.getCountryName()) && StringUtils.isEmpty(basicInfo.getStateName()) && StringUtils.isEmpty(basicInfo.getCityName()))) {
            onLocationInput(false);
            requestLocationData();
        } else {
            String location = UIHelper.getLocationParallelStr(basicInfo.getCountryName(), basicInfo.getStateName(), basicInfo.getCityName());
            this.locationBt.setText(location);
            onLocationInput(true);
        }
    }

    private void onLocationInput(boolean isSuccess) {
        if (locationInputListener != null) {
            locationInputListener.onLocationInput(isSuccess);
        }
    }

    @Override
    public void requestLocationData() {
        // Gates in order: location services (otherwise the settings prompt), then both fine and
        // coarse permission (otherwise requestPermission with the location request code), and only
        // then the last known fix.
        if (UIHelper.isLocationEnabled(App.mContext)) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            boolean hasPermission = UIHelper.isHasPermission(App.mContext, permissions);
            if (hasPermission) {
                // Starts the loading animation only if it is not already visible, so repeated taps
                // do not restart it.
                if (loadingView.getVisibility() == View.GONE) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.playAnimation();
                }
                // Uses the fix AppLocationManager already holds instead of waiting for a new one;
                // a null fix goes straight to the fallback dialog.
                Location lastLocation = AppLocationManager.Instance().getLastKnownLocation();
                onLocationChanged(lastLocation);
            } else {
                requestPermission(PERMISSION_REQUEST_LOCATION_CODE);
            }
        } else {
            goToStartLocation();
        }
    }

    private void goToStartLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(super.mActivity);
        builder.setMessage(R.string.location_open_gps_tips);
        builder.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageManager pm = App.mContext.getPackageManager();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Starts the settings screen only when some activity resolves the intent;
                // startActivityForResult would throw ActivityNotFoundException otherwise.
                List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    startActivityForResult(intent, PERMISSION_REQUEST_LOCATION_CODE);
                }
            }
        });
        builder.setNegativeButton(R.string.lab_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining leads to the same retry-or-choose dialog as a failed fix.
                onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
            }
        });
        // The prompt is shown only while the fragment is attached.
        if (!isDetached())
            builder.show();
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_location_bt) {
            requestLocationData();
        }
    }

    @Override
    public String getMessage() {
        String message = null;
        // The step passes when at least one of the three names is set; for example, a manual
        // choice of country alone is enough.
        if (StringUtils.isEmpty(basicInfo.getCountryName()) && StringUtils.isEmpty(basicInfo.getStateName()) && StringUtils.isEmpty(basicInfo.getCityName())) {
            message = UIHelper.getString(R.string.please_choose_a_location);
        }
        hintTv.setText(message);
        return message;
    }

    @Override
    public BasicInfo getBasicInfo() {
        // The location is written into basicInfo directly by the geocoding task and the region
        // dialog, so no view is read here.
        return basicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        return false;
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {

    }

    private boolean isCurrPage() {
        // Compares the simple class name of this fragment with that of the page RegisterActivity
        // reports as current.
        return super.getRegisterActivity().getCurrPageFragment().getClass().getSimpleName().equals(getClass().getSimpleName());
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Nothing is shown when this step is not the current page, so a failure that arrives after
        // the user moves on does not open a dialog over another step.
        if (!isCurrPage()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.failed_to_get_location_content);
        builder.setNegativeButton(R.string.select_Manually, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RegionSelectDialog regionSelectDialog = new RegionSelectDialog();
                regionSelectDialog.setRegionSelectListener(new RegionSelectDialog.OnRegionSelectListener() {
                    @Override
                    public void regionSelect(KeyValue country, KeyValue state, KeyValue city) {
                        // Any level may be null, for example a country with no state or city; the
                        // matching name is then stored as null.
                        String countryName = country != null ? country.getValue() : null;
                        basicInfo.setCountryName(countryName);
                        String stateName = state != null ? state.getValue() : null;
                        basicInfo.setStateName(stateName);
                        String cityName = city != null ? city.getValue() : null;
                        basicInfo.setCityName(cityName);
                        String location = UIHelper.getLocationParallelStr(basicInfo.getCountryName(), basicInfo.getStateName(), basicInfo.getCityName());
                        loadingView.setVisibility(View.GONE);
                        locationBt.setText(location);
                        loadingView.cancelAnimation();
                        onLocationInput(true);
                        hintTv.setText(null);
                    }
                });
                FragmentManager supportFragmentManager = mActivity.getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.add(regionSelectDialog, "regionSelectDialog");
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state.
                transaction.commitAllowingStateLoss();
            }
        });
        builder.setPositiveButton(R.string.locate_Again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationData();
            }
        });
        // Skipped when there is no activity or it is already finishing.
        if (mActivity != null && !mActivity.isFinishing()) {
            builder.show();
        }
    }

    private void onLocationChanged(Location location) {
        // No known fix: the loading view is hidden and the retry-or-manual choice is offered.
        if (location == null) {
            loadingView.cancelAnimation();
            loadingView.setVisibility(View.GONE);
            onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
        } else {
            new AsyncLocationTask().execute(location);
        }
    }

    public interface LocationInputListener {
        void onLocationInput(boolean isSuccess);
    }

    public class AsyncLocationTask extends AsyncTask<Location, Integer, LocationInfo> {
        @Override
        protected LocationInfo doInBackground(Location... params) {
            LocationInfo info = null;
            try {
                Location location = params[0];
                // Locale.US sets the language of the returned address names whatever the device
                // locale is; up to 10 candidates are requested, but only the first is used.
                Geocoder gc = new Geocoder(mActivity, Locale.US);
                List<Address> locationAddress = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                if (locationAddress != null && locationAddress.size() > 0) {
                    Address address = locationAddress.get(0);
                    String country = address.getCountryName();
                    String state = address.getAdminArea();
                    String city = address.getLocality();
                    // LocationInfo takes state, city and country, then longitude and latitude, in
                    // that order.
                    info = new LocationInfo(state, city, country, location.getLongitude(), location.getLatitude());
                }
            } catch (Exception e) {
                // Geocoder errors, such as an IOException when no network is available, are logged
                // and leave info null; onPostExecute treats that the same way as a missing fix.
                UIHelper.log(e.getMessage());
            }
            return info;
        }

        @Override
        protected void onPostExecute(LocationInfo locationInfo) {
            // Runs on the main thread, which is why the views and basicInfo are updated here and
            // not in doInBackground.
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
            if (locationInfo == null) {
                onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
            } else {
                // This path stores the coordinates along with the names; the manual region path
                // sets only the names.
                basicInfo.setLatitude(locationInfo.getLatitude());
                basicInfo.setLongitude(locationInfo.getLongitude());
                basicInfo.setCityName(locationInfo.getCityName());
                basicInfo.setStateName(locationInfo.getStateName());
                basicInfo.setCountryName(locationInfo.getCountryName());
                String location = UIHelper.getLocationParallelStr(basicInfo.getCountryName(), basicInfo.getStateName(), basicInfo.getCityName());
                locationBt.setText(location);
                onLocationInput(true);
                hintTv.setText(null);
            }
            super.onPostExecute(locationInfo);
        }
    }

}
