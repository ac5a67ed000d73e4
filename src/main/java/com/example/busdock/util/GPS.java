/*
 * Static helpers that read location state through Android's LocationManager. They report whether
 * the GPS provider is enabled, return the last known fix from the best enabled provider, and
 * return that fix as an AMap LatLonPoint. getLatLonPoint builds on getLocation, and each method
 * takes a Context only to reach the location system service.
 */
package com.example.busdock.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.services.core.LatLonPoint;

public class GPS {
    /**
     * Log2.e is given this class, so messages from getLatLonPoint are tagged with the simple name
     * GPS.
     */
    public static Class cls = GPS.class;
    GPS() {
    }

    /**
     * 判断GPS是否开启
     * @param context 上下文
     * @return true-开启，false-未开启
     */
    public static boolean IsGPSOpen(Context context) {
        LocationManager alm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location being on does not make this
        // return true.
        if (alm.isProviderEnabled(alm.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 取得最后已知的位置坐标。
     *
     * @param context
     * @return 位置坐标，无可用定位方式时为null
     */
    public static Location getLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(true);
        //设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // With enabledOnly true, only enabled providers are considered, and the result is null
        // when none matches.
        String bestProvider = locationManager.getBestProvider(criteria, true); // 获取最合适的定位方式
        if (bestProvider == null) {
            return null;
        }
        // getLastKnownLocation returns a cached fix without requesting a new one, and it returns
        // null when the provider has no fix. This method can therefore return null even when a
        // provider was found.
        Location location = locationManager.getLastKnownLocation(bestProvider);// 获取最后已知的位置
        return location;
    }

    /**
     * 获取经纬度
     * @param context 上下文
     * @return  经纬度
     */
    public static LatLonPoint getLatLonPoint(Context context) {
        LatLonPoint latLonPoint;
        Location location = GPS.getLocation(context);
        if (location == null) {
            // Both branches build a point, so callers never receive null. With no known location
            // they get latitude 1, longitude 1, and an error is logged under the tag GPS.
            latLonPoint = new LatLonPoint(1, 1);
            Log2.e(cls,"对象空");
        } else {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            latLonPoint = new LatLonPoint(latitude, longitude);
        }
        return latLonPoint;
    }
}
