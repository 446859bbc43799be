package com.torvelin.wzlimitdistraction.utils;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.model.UserApps;

import java.sql.Time;

/**
 * Every 10 seconds, this checks the stored apps and counts down their remaining minutes. An app is
 * removed once less than a minute is left.
 */
public class TimerService extends Service {
    CountDownTimer cdt = null;
    Dao db;
    int runCount = 1;
    Handler handler;
    OtherTools tools;
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            if (db.readAll().size() > 0) {
                System.out.println("Running " + db.readAll().get(0).getProfileID());
            }

            for (UserApps userApps : db.readAll()) {
                Time live_time = tools.string2Time(tools.get24Time(0));
                Time start_time = tools.string2Time(userApps.getStartTime());
                Time after_time = tools.string2Time(tools.incTime(userApps.getStartDuration(), userApps.getStartTime()));
                long timeDiff = after_time.getTime() - live_time.getTime();
                // A lock that runs past midnight ends the next day: until midnight, add that day.
                if (after_time.before(start_time) && !live_time.before(start_time)) {
                    timeDiff += 24 * 60 * 60 * 1000;
                }
                // Whole minutes left. A negative gap gives a value below 1.
                long min = timeDiff / (1000 * 60);
                // The counter starts at 1 and is reset to 0 after the loop, so every app gets its
                // minutes left written on every sixth 10-second pass.
                if (runCount >= 6) {
                    db.update(userApps.getPkg(), (int) min);
                }
                if (min < 1) {
                    db.deleteApp(userApps.getPkg());
                }
            }

            if (runCount >= 6) {
                runCount = 0;
            }
            runCount++;
            // The task schedules itself again, which keeps the loop going.
            handler.postDelayed(runnableCode, 10000);
        }
    };

    public TimerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        db = new Dao(this, new UserApps());
        tools = new OtherTools();
        handler = new Handler();
        handler.post(runnableCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnableCode);

        Toast.makeText(this, "Service Destroyed", Toast.LENGTH_LONG).show();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The system restarts a killed service, and onCreate then starts the loop again.
        return START_STICKY;
    }

}
