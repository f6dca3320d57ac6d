/*
 * Reports whether the device has a connected network, either any network or Wi-Fi only.
 * allowUpload combines the Wi-Fi check with the wifi-only upload preference. API levels below 21
 * enumerate NetworkInfo entries directly; newer ones look up NetworkInfo for each Network. A
 * failure or a missing ConnectivityManager reports no connection.
 */
package com.zenderix.projectpix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import timber.log.Timber;

public class Network {
    /**
     * With wifiConnection true, the result is true only if some connected network has type
     * TYPE_WIFI. With false, any connected network is enough.
     */
    public static Boolean isConnected(Context context, Boolean wifiConnection) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Below API 21, every NetworkInfo entry is read directly instead of going through
                // Network objects.
                if (Build.VERSION.SDK_INT < 21) {

                    //noinspection deprecation
                    NetworkInfo[] netInfoArr = cm.getAllNetworkInfo();
                    if (netInfoArr != null) {
                        for (NetworkInfo netInfo : netInfoArr) {
                            if (wifiConnection && netInfo.isConnected() &&
                                    netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                return true;
                            }

                            if (!wifiConnection && netInfo.isConnected()) {
                                // This branch is entered only when isConnected() is true, so it
                                // returns true.
                                return netInfo.isConnected();
                            }
                        }
                    }
                } else {
                    android.net.Network[] networks = cm.getAllNetworks();
                    if (networks != null) {
                        for (android.net.Network net : networks) {
                            NetworkInfo netInfo = cm.getNetworkInfo(net);
                            // getNetworkInfo may return null for a network, so each check guards
                            // against that before reading it.
                            if (netInfo != null && wifiConnection &&
                                    netInfo.isConnected()) {
                                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                                    return true;
                            }
                            if (netInfo != null && !wifiConnection && netInfo.isConnected()) {
                                return netInfo.isConnected();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.d(e);
        }

        // Reached when no network matches, when no ConnectivityManager is available, or after a
        // logged exception.
        return false;
    }

    /**
     * With wifiOnly true, the result is true only if Wi-Fi is connected. With wifiOnly false, the
     * result is always true, even with no network at all. For example, wifiOnly true on mobile
     * data gives false.
     */
    public static Boolean allowUpload(Context context, Boolean wifiOnly) {
        Boolean isConnected = isConnected(context, true);
        if (wifiOnly && isConnected)
            return true;
        return !wifiOnly;

    }
}
