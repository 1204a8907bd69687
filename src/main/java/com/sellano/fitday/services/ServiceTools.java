/*
 * Answers whether a service class is running by scanning the services reported by the application
 * context's ActivityManager.
 */
package com.sellano.fitday.services;

import android.app.ActivityManager;
import android.content.Context;

import com.sellano.fitday.FitdayApplication;

/**
 * helper methods used by all services
 */
public class ServiceTools {

    /**
     * Check if service is running
     */
    public static boolean isServiceRunning(String serviceClassName) {
        ActivityManager manager = (ActivityManager) FitdayApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matching is by exact fully qualified class name, so a simple name never matches.
            if (service.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }
}
