/*
 * Holds one profile as it is read from or written to the database: a name, start and end times as
 * text such as "09:00", the blocked days as one string, a quote and a status flag. The fields are
 * package-private, so code in this package can set them without the setters. totalTime is the only
 * field meant for the editor alone.
 */
package com.torvelin.wzlimitdistraction.model;

/**
 * One row of user_profile. totalTime is the editor's "start/end" pair and is not stored.
 */
public class Profile {
    int id;
    String name;
    String startTime;
    String endTime;
    /**
     * One string for all days, e.g. "[MONDAY, FRIDAY]", the form ProfilesTest saves and reads
     * back.
     */
    String blocked_days;
    String moti_quote;
    String totalTime;
    /**
     * Tests expect 0 for a newly saved profile, and the disable button switches it between 0 and
     * 1.
     */
    int pstatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBlocked_days() {
        return blocked_days;
    }

    public void setBlocked_days(String blocked_days) {
        this.blocked_days = blocked_days;
    }

    public String getMoti_quote() {
        return moti_quote;
    }

    public void setMoti_quote(String moti_quote) {
        this.moti_quote = moti_quote;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public int getPstatus() {
        return pstatus;
    }

    public void setPstatus(int pstatus) {
        this.pstatus = pstatus;
    }

    /**
     * The same pro_status value as getPstatus: 1 when the profile is disabled.
     */
    public int getDisable_profile() {
        // Reads the same field as getPstatus, so setPstatus changes both results.
        return pstatus;
    }
}
