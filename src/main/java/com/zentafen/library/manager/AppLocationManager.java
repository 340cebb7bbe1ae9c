/*
 * Registers itself for coarse location updates from the best enabled provider and uploads a
 * received position for the current user at most once per five hours. startLocation registers the
 * listener; getLastKnownLocation calls it and then picks the most accurate cached fix across
 * enabled providers. onLocationChanged checks the user through AppUserManager and keeps the last
 * upload time in memory only, so it starts at zero each process.
 */
package com.zentafen.library.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zentafen.library.application.App;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.utils.AsyncUploadLocation;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import java.util.List;

/**
 * 定位服务管理
 */
public class AppLocationManager implements LocationListener {

    private static volatile AppLocationManager instance;

    /**
     * Lazily creates the shared instance; App.mContext must be set before the first call because
     * the constructor reads it.
     */
    public static AppLocationManager Instance() {
        if (instance == null) {
            synchronized (AppLocationManager.class) {
                instance = new AppLocationManager();
            }
        }
        return instance;
    }

    /**
     * Fetched once from the application context.
     */
    private LocationManager locationManager;
    /**
     * 上一次上传定位完成的时间
     */
    private long lastUploadTime;

    public AppLocationManager() {
        locationManager = (LocationManager) App.mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 开启定位
     */
    @SuppressLint("MissingPermission")
    public void startLocation() {
        Criteria criteria = new Criteria();
        //查询精度:粗略
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        //是否查询速度、海拔:否
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        //是否查询方位角:否
        criteria.setBearingRequired(false);
        // 是否允许付费
        criteria.setCostAllowed(true);
        //设置电量消耗等级：高
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        //返回最合适的符合条件的provider，第2个参数为true说明只返回当前可用的provider
        String provider = locationManager.getBestProvider(criteria, true);
        // getBestProvider may return null or an empty name when nothing enabled fits the criteria;
        // checkLocation then confirms the name is among all providers known to the location
        // service.
        if (!StringUtils.isEmpty(provider) && checkLocation(provider)) {
            //服务提供者、更新频率10000毫秒=10秒、位置间隔:10米
            locationManager.requestLocationUpdates(provider, 10 * 1000, 10, this);
        }
    }

    /**
     * 获取最后一次定位的经纬度信息
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        // Each call registers this listener again before reading cached fixes.
        startLocation();
        Location location = null;
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // A smaller accuracy value is a tighter radius, so a 20 m fix replaces a 50 m one;
            // null is returned when no provider has a cached fix.
            if (location == null || l.getAccuracy() < location.getAccuracy()) {
                location = l;
            }
        }
        return location;
    }

    /**
     * Linear search of every provider name for an exact match.
     */
    private boolean checkLocation(String provider) {
        boolean enable = false;
        List<String> locationPOI = locationManager.getAllProviders();
        for (String locat : locationPOI) {
            if (locat.equals(provider)) {
                enable = true;
                break;
            }
        }
        return enable;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            //获取用户信息
            BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo();
            // No logged-in user, or a user excluded by Tools.filterLocationUser, means no upload.
            if (basicInfo == null || Tools.filterLocationUser(basicInfo.getUserId())) {
                return;
            }
            long currentMills = System.currentTimeMillis();
            //上一次上传时间跟当前时间相比是否超过5小时
            if (currentMills - lastUploadTime >= 60 * 60 * 5 * 1000) {
                AsyncUploadLocation asyncUploadLocation = new AsyncUploadLocation();
                asyncUploadLocation.execute(location);
                lastUploadTime = currentMills;
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // The status and provider callbacks only log the provider name.
        UIHelper.log("定位服务:onStatusChanged-->" + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        UIHelper.log("定位服务:onProviderEnabled-->" + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        UIHelper.log("定位服务:onProviderDisabled-->" + provider);
    }
}
