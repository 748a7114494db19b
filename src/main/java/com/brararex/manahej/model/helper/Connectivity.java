/*
 * Reports whether the active network of the context from AppApplication.getContext() exists and is
 * connected; with no active network it returns false.
 */
package com.brararex.manahej.model.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the application context that AppApplication holds.
 */
public class Connectivity {

    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
