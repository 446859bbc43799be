/*
 * Foreground service that polls once a second for the app in front and opens BlockedView when that
 * app is blocked. Blocking follows one of two paths. An instant block is found by Dao.read on the
 * package. A profile block goes through the app's row to a profile that holds a daily time window
 * and a list of weekdays. Polling runs on a java.util.Timer started by checkDaemon; the screen
 * receiver cancels it when the screen goes off and starts a new one when it comes on. The last
 * package seen is kept in default SharedPreferences under last_app, so each change of app is
 * handled once.
 */
package com.torvelin.wzlimitdistraction.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import com.torvelin.wzlimitdistraction.BlockedView;
import com.torvelin.wzlimitdistraction.MainActivity;
import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.model.Profile;
import com.torvelin.wzlimitdistraction.model.UserApps;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class MonitorService extends Service {
    boolean pressed = false;
    Timer timer;
    TimerTask refresher;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Boolean IsOn = false;
    String clickedApp = "test";
    Bundle bundle;
    OtherTools tools;

    Dao db;
    public MonitorService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built once with an empty UserApps; the timer task only reads through it.
        db = new Dao(this, new UserApps());
        tools = new OtherTools();
        IntentFilter intentFilter = new IntentFilter("com.torvelin.wzlimitdistraction.BroadcastReceiver");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // One receiver handles screen on, screen off and the custom action; the custom action
        // matches neither branch of onReceive and is ignored there.
        registerReceiver(screenReceiver, intentFilter);
        sendBroadcast(new Intent());

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        if(!IsOn) {
            System.out.println("Start timer");
            checkDaemon(timer);
            IsOn = false;
        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle("WZLimitDistraction")
                .setContentText("WZLimitDistraction is currently active.")
                .setContentIntent(pendingIntent).build();

        // Running in the foreground with notification id 1 keeps the service and its timer alive;
        // tapping the notification opens MainActivity.
        startForeground(1,
                notification);
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // Only the started form of the service is supported; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Toast.makeText(this, "Service Started", Toast.LENGTH_LONG).show();
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate and starts polling again.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        // Cancels the timer last stored by checkDaemon, which onCreate always calls before this
        // can run.
        timer.cancel();

        Toast.makeText(this, "Service Destroyed", Toast.LENGTH_LONG).show();
    }

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // With the screen off no foreground checks run at all.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if(timer != null) {
                    timer.cancel();
                }
                System.out.println("Screen off");

            }
            else if (action.equals(Intent.ACTION_SCREEN_ON)) {

                System.out.println("Screen onn");
                // Screen on starts a fresh timer, since the earlier one was cancelled at screen
                // off.
                checkDaemon(timer);
            }
        }
    };


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getForegroundProcess(Context context) {
        String currentApp = null;
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
        if (appList != null) {
            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
            for (UsageStats usageStats : appList) {
                // Keys are last-use times, so the greatest key is the most recently used app;
                // entries with equal times keep the one later in the list.
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (mySortedMap.isEmpty()) {
                // An empty result returns null without opening the settings screen.
                return null;
            }
            currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
        }

        if(currentApp == null) {
            context.startActivity(new Intent( android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
        return currentApp;
    }


    /**
     * Schedules the check every 1000 ms after a first delay of 1000 ms, on the new Timer's own
     * thread.
     */
    public void checkDaemon(Timer timer){
        Timer timer2 = new Timer();
        // keep a reference so the screen-off handler can cancel it
        this.timer = timer2;
        bundle = new Bundle();

        refresher = new TimerTask() {
            @Override
            public void run() {
                clickedApp = getForegroundProcess(getApplicationContext());
                if (clickedApp != null) {
                    // Work happens only when the foreground package differs from last_app (default
                    // "test"), so staying in one app does not relaunch the block screen every
                    // second.
                    if (!preferences.getString("last_app", "test").trim().equals(clickedApp.trim())) {
                        ArrayList<UserApps> profileApp = db.readProfileApp(clickedApp.trim()); //Check if Profile
                        IsOn = true;
                        editor.putString("last_app", clickedApp);
                        // commit writes synchronously, so the next tick already sees the new
                        // last_app.
                        editor.commit();
                        bundle = new Bundle(); // no quote of an earlier block is carried over
                        // Instant blocks come first: a stored row for the package blocks it at any
                        // time, and profiles are not consulted.
                        if(db.read(clickedApp.trim()).size() > 0) { //Check if Instant
                            Intent intent2 = new Intent(MonitorService.this, BlockedView.class);
                            bundle.putString("app_pkg", clickedApp); //always send pkg to blockedview
                            intent2.putExtras(bundle);
                            intent2.setAction(Intent.ACTION_VIEW);
                            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                            // context.
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            getApplicationContext().startActivity(intent2);
                            System.out.println("Instant App: " + clickedApp);
                        } else if(profileApp.size() > 0 ){
                            // Only the first profile linked to the package is checked.
                            ArrayList<Profile> isProfileTime = db.readProfile(profileApp.get(0).getProfileID());
                            if(isProfileTime.size() > 0){
                                // blocked_days is a bracketed list string; "[MONDAY, TUESDAY]"
                                // becomes " MONDAY" and " TUESDAY " after replacing brackets and
                                // splitting, and trimming leaves MONDAY and TUESDAY for comparison
                                // with currentDay().
                                String[] myDays = isProfileTime.get(0).getBlocked_days().replace('[', ' ')
                                        .replace(']', ' ').split(",");
                                ArrayList<String> myList = new ArrayList<>();
                                ArrayList<String> collection = new ArrayList<>();
                                for(String day : myDays){
                                    myList.add(day.trim());
                                }
                                // Both must hold: the current time lies strictly inside the
                                // profile window, which may run past midnight, and today's
                                // uppercase English weekday is in the list.
                                if(tools.timeBetween(isProfileTime.get(0).getStartTime(),isProfileTime.get(0).getEndTime())
                                        && myList.contains(tools.currentDay())) {
                                    Intent intent2 = new Intent(MonitorService.this, BlockedView.class);
                                    // The quote is added only when the profile has one; app_pkg is
                                    // sent in every case.
                                    if(isProfileTime.get(0).getMoti_quote() != null){
                                        bundle.putString("custom_quote", isProfileTime.get(0).getMoti_quote());
                                    }
                                    bundle.putString("app_pkg", clickedApp); //always send pkg to blockedview
                                    intent2.putExtras(bundle);
                                    intent2.setAction(Intent.ACTION_VIEW);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    getApplicationContext().startActivity(intent2);
                                    System.out.println("Profile App: " + clickedApp);

                                }
                            }

                        }
                    }
                }
            }
        };
        timer2.scheduleAtFixedRate(refresher, 1000, 1000);
    }
}
