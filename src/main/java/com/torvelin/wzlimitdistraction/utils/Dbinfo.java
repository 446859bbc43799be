/*
 * Constant names for the fields of the stored app and profile records, in two groups, with
 * disable_profile after both.
 */
package com.torvelin.wzlimitdistraction.utils;

public enum Dbinfo {
    //UserApps DB info
    app,
    pro_status,
    start_duration,
    active_duration,
    profile_id,
    app_name,

    //Profile DB info
    id,
    name,
    start_time,
    end_time,
    blocked_days,
    moti_quote,

    disable_profile,
}
