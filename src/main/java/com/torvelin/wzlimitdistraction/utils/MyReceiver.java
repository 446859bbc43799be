/*
 * Broadcast receiver that polls the foreground app every second once the screen comes on, and
 * opens BlockedView when one hard-coded package comes to the front. Screen off cancels the timer
 * held by this receiver instance, and an intent whose run_timer extra is "start" only logs. The
 * last package seen is kept in default SharedPreferences under last_app, the same key
 * MonitorService uses.
 */
package com.torvelin.wzlimitdistraction.utils;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.torvelin.wzlimitdistraction.BlockedView;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class MyReceiver extends BroadcastReceiver {
    boolean pressed = false;
    /**
     * Only a timer started by this same instance can be cancelled here; otherwise it is null.
     */
    Timer timer;
    TimerTask refresher;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String clickedApp = "test";

    @Override
    public void onReceive(final Context context, Intent intent) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        String action = intent.getAction();

        if(action.equals(Intent.ACTION_SCREEN_OFF)) {
            if(timer != null) {
                timer.cancel();
            }
            System.out.println("Screen off");

        }
        else if(action.equals(Intent.ACTION_SCREEN_ON)) {

            System.out.println("Screen onn");
            // A new Timer is created on each screen-on broadcast.
            timer = new Timer();
            refresher = new TimerTask() {
                @Override
                public void run() {
                    clickedApp = getForegroundProcess(context);
                    if (clickedApp != null) {
                        // Acts only when the foreground package changes, so the block screen opens
                        // once per switch to that package.
                        if (!preferences.getString("last_app", "test").trim().equals(clickedApp.trim())) {
                            System.out.println("New app: " + clickedApp);
                            editor.putString("last_app", clickedApp);
                            editor.commit();
                            // The single package blocked here is fixed in code and no database is
                            // read.
                            if (clickedApp.trim().equals("com.facebook.katana")) {
                                Intent intent = new Intent(context, BlockedView.class);
                                // A receiver context is not an activity, so FLAG_ACTIVITY_NEW_TASK
                                // is required.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            };
            timer.scheduleAtFixedRate(refresher, 1000,1000);
        }
        else if("start".equals(intent.getStringExtra("run_timer"))) {

            System.out.println("Start timer");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getForegroundProcess(Context context) {
        String currentApp = null;
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
        if (appList != null) {
            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
            for (UsageStats usageStats : appList) {
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (mySortedMap.isEmpty()) {
                return null;
            }
            currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
        }

        if(currentApp == null) {
            context.startActivity(new Intent( android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
        return currentApp;
    }


}
