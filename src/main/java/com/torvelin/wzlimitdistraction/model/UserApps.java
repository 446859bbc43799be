/*
 * Carries one app lock between the screens and the database: its package, its label, the minute
 * counts chosen for the lock, the owning profile id and a start time as text. Fields default to 0
 * and null, so an app built with only setPkg and setProfileID, as Screens.saveProfile does,
 * belongs to that profile with no durations.
 */
package com.torvelin.wzlimitdistraction.model;

import android.graphics.drawable.Drawable;

/**
 * One row of user_apps: an app locked at once (profileID 0) or listed in a profile. The icon is
 * only shown, never stored.
 */
public class UserApps {
    String pkg;
    String name;
    /**
     * Tests set startDuration and activeDuration to the same minute count; a lock of 1 h 5 min
     * stores 65 in each.
     */
    int startDuration;
    int activeDuration;
    int profileID;
    /**
     * Tests fill this from OtherTools.get24Time and compare it as text.
     */
    String startTime;
    Drawable icon;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStartDuration() {
        return startDuration;
    }

    public void setStartDuration(int startDuration) {
        this.startDuration = startDuration;
    }

    public int getActiveDuration() {
        return activeDuration;
    }

    public void setActiveDuration(int activeDuration) {
        this.activeDuration = activeDuration;
    }

    public int getProfileID() {
        return profileID;
    }

    public void setProfileID(int profileID) {
        this.profileID = profileID;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
