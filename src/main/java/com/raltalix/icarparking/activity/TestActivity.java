/*
 * Starts MainService with startService when it is not already running, then finishes at once, so
 * launching it shows no screen of its own.
 */
package com.raltalix.icarparking.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.raltalix.icarparking.service.MainService;

public class TestActivity extends Activity {
    private boolean isboundService = false;

    private MainService mainService;

    private float kichthuoc;
    private int vitri;
    private boolean isFirst;

    private int firstCount;
    private int secondCount;
    private int thirdCount;
    private int fourthCount;
    private int fifthCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intentService = new Intent(TestActivity.this, MainService.class);
        // Same running-service check by class name as the settings screen; the intent carries no
        // extras.
        if (!isMyServiceRunning(MainService.class)) {
            startService(intentService);
        }
        finish();
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * isboundService turns true on connect and false in onServiceDisconnected, which runs when the
     * service's process is lost rather than on unbind.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Cast the binder and keep the bound MainService instance
            MainService.BoundExample binder = (MainService.BoundExample) service;
            mainService = binder.getService();
            isboundService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isboundService = false;
        }
    };
}
