/*
 * Time and permission helpers for the blocking logic. Times travel as "H:m" strings from
 * get24Time, and string2Time parses them into java.sql.Time values on the epoch day. timeBetween
 * compares those values. currentDay gives the uppercase English weekday that profile days are
 * matched against.
 */
package com.torvelin.wzlimitdistraction.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OtherTools {
    public OtherTools() {
    }

    /**
     * Current time shifted by i minutes, without zero padding: at 9:05, i = 10 gives "9:15" and i
     * = 0 gives "9:5".
     */
    public String get24Time(int i) {
        Date now = new Date();
        Calendar then = Calendar.getInstance();
        then.setTime(now);
        then.add(Calendar.MINUTE, i);
        return then.get(Calendar.HOUR_OF_DAY) + ":" + then.get(Calendar.MINUTE);
    }

    /**
     * Kept between calls: string2Time returns the last parsed value for null, empty or unparsable
     * input, or null if nothing has been parsed yet.
     */
    Date date;
    Time parsedTime;
    public Time string2Time(String dateTime){

        if(dateTime != null && !dateTime.equals("")){
            // kk is the 1-24 hour field, and only hours and minutes are read, so the result is
            // that time on the epoch day and times compare by time of day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("kk:mm");

            try{
                date = dateFormat.parse(dateTime);
                parsedTime = new Time(date.getTime());
            }catch (ParseException e){
                e.printStackTrace();
            }
        }
        return parsedTime;
    }


    /**
     * Adds i minutes to a parsed time and wraps past midnight: incTime(30, "23:45") gives "0:15".
     */
    public String incTime(int i, String time) {
        Calendar then = Calendar.getInstance();
        then.setTime(string2Time(time));
        then.add(Calendar.MINUTE, i);
        return then.get(Calendar.HOUR_OF_DAY) + ":" + then.get(Calendar.MINUTE);
    }

    public Boolean permCheck(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            // True only when the usage stats app-op is MODE_ALLOWED for this app's uid; failing to
            // look up its own package gives false.
            return appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName) == AppOpsManager.MODE_ALLOWED;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Converts 24-hour "H:mm" to 12-hour "K:mm a", for example "13:05" becomes "1:05 PM" in an
     * English locale; K runs 0-11, so "12:30" becomes "0:30 PM".
     */
    public String twelveHourTime(String time){
        /* Date/time pattern of input date */
        SimpleDateFormat sdf = new SimpleDateFormat("H:mm");

        /* Date/time pattern of desired output date */
        SimpleDateFormat df = new SimpleDateFormat("K:mm a");

        Date date;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }

        return df.format(date);
    }

    public Boolean timeBetween(String startTime, String endTime) {
        // get24Time drops seconds, and all three values share the epoch day, so only hours and
        // minutes are compared.
        Time now = string2Time(get24Time(0));
        Date start = string2Time(startTime);
        Date end = string2Time(endTime);
        // A window that ends before it starts runs past midnight.
        if (end.before(start)) {
            // Overnight example, start 22:00 and end 6:00: at 23:00 start is before now, giving
            // true; at 7:00 neither holds, giving false.
            return start.before(now) || end.after(now);
        }
        // Both bounds are exclusive, so exactly at the start or the end minute the result is
        // false.
        if (start.before(now) && end.after(now)) {
            return true;
        }
        return false;
    }

    private Date parseDate(String date) {
        final String inputFormat = "HH:mm";
        SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat, Locale.US);
        try {
            return inputParser.parse(date);
        }
            catch (java.text.ParseException e) {
            return new Date(0);
        }
    }

    public String currentDay(){
        final Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        // Locale.ENGLISH keeps the name independent of device language, for example "MONDAY".
        return formatter.format(date).toUpperCase();
    }

}
