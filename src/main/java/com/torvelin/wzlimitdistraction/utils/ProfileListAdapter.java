/*
 * Renders each Profile in a list as a card row for a ListView-style adapter, with positions
 * indexing the backing list directly. getView builds a fresh row every call and fills in the
 * profile name, its start and end times in 12-hour form, and the number of apps the Dao reports
 * for that profile id. It also shows a disabled marker and selects weekdays parsed from the stored
 * blocked-days text. Tapping a card swaps the host activity's fragment container for a Profiles
 * fragment carrying that profile's id.
 */
package com.torvelin.wzlimitdistraction.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ca.antonious.materialdaypicker.MaterialDayPicker;

import com.torvelin.wzlimitdistraction.MainActivity;
import com.torvelin.wzlimitdistraction.R;
import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.fragments.Profiles;
import com.torvelin.wzlimitdistraction.model.Profile;
import com.torvelin.wzlimitdistraction.model.UserApps;

import java.util.ArrayList;
import java.util.List;

public class ProfileListAdapter extends BaseAdapter {

    /**
     * Both appsDb and tools are recreated on every getView call rather than at construction.
     */
    Dao appsDb;
    Context context;
    /**
     * Backing list; getCount, getItem and getView all index it by position.
     */
    ArrayList<Profile> form;
    Drawable icon;
    OtherTools tools;

    public ProfileListAdapter(Context context, ArrayList<Profile> form) {
        this.context = context;
        this.form = form;
    }

    @Override
    public int getCount() {
        return form.size();
    }

    @Override
    public Object getItem(int position) {
        return form.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the list order rather than the profile's own
        // id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        appsDb = new Dao(context, new UserApps());
        tools = new OtherTools();
        Holder holder = new Holder();
        View rowView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused, so each row starts from
        // the layout's defaults.
        rowView = inflater.inflate(R.layout.profiles_layout_single, null);

        holder.cardView = rowView.findViewById(R.id.card_view);
        holder.profile_time = rowView.findViewById(R.id.profile_time);
        holder.profile_name = rowView.findViewById(R.id.profile_name);
        holder.blocked_apps = rowView.findViewById(R.id.blocked_app_count);
        holder.materialDayPicker = rowView.findViewById(R.id.day_picker);
        holder.profile_disable = rowView.findViewById(R.id.profile_disable);

        // Only the value 1 makes the marker visible; any other value leaves the layout's default
        // visibility.
        if (form.get(position).getDisable_profile() == 1) {
            holder.profile_disable.setVisibility(TextView.VISIBLE);
        }
        holder.profile_name.setText(" " + form.get(position).getName());
        holder.profile_time.setText(tools.twelveHourTime(form.get(position).getStartTime()) + " To " + tools.twelveHourTime(form.get(position).getEndTime()));
        // Runs one database read per row shown to count the apps tied to this profile.
        holder.blocked_apps.setText(appsDb.readAppsByProfile(form.get(position).getId()).size() + " Apps Disabled");
        String blocked_days = form.get(position).getBlocked_days();
        // Example: "[MONDAY, FRIDAY]" becomes " MONDAY, FRIDAY ", splits into " MONDAY" and "
        // FRIDAY ", and the loop trims them. An empty string yields one empty entry and no
        // selected days.
        String[] daysArray = blocked_days.replace('[', ' ').replace(']', ' ').split(",");
        ArrayList<String> daysList = new ArrayList<>();
        List<MaterialDayPicker.Weekday> selectedDays = new ArrayList<>();
        for (String s : daysArray) {
            s = s.trim();
            daysList.add(s);
        }
        // Checks run in a fixed Monday-to-Sunday order, so the stored order does not matter and
        // repeated names add a day once. Only exact uppercase names match.
        if (daysList.contains("MONDAY"))
            selectedDays.add(MaterialDayPicker.Weekday.MONDAY);
        if (daysList.contains("TUESDAY"))
            selectedDays.add(MaterialDayPicker.Weekday.TUESDAY);
        if (daysList.contains("WEDNESDAY"))
            selectedDays.add(MaterialDayPicker.Weekday.WEDNESDAY);
        if (daysList.contains("THURSDAY"))
            selectedDays.add(MaterialDayPicker.Weekday.THURSDAY);
        if (daysList.contains("FRIDAY"))
            selectedDays.add(MaterialDayPicker.Weekday.FRIDAY);
        if (daysList.contains("SATURDAY"))
            selectedDays.add(MaterialDayPicker.Weekday.SATURDAY);
        if (daysList.contains("SUNDAY"))
            selectedDays.add(MaterialDayPicker.Weekday.SUNDAY);

        holder.materialDayPicker.setSelectedDays(selectedDays);

        // The handler reads the row's position when tapped, and the cast below requires context to
        // be a MainActivity.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Profiles fragment = new Profiles();
                Bundle bundle = new Bundle();
                bundle.putInt("profile_id", form.get(position).getId());
                fragment.setArguments(bundle);
                ((MainActivity) context).getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commit();
            }
        });

        return rowView;
    }

    /**
     * Groups one row's views only while getView runs; it is never attached to the row.
     */
    public class Holder {
        TextView profile_time;
        TextView profile_name;
        TextView blocked_apps;
        CardView cardView;
        MaterialDayPicker materialDayPicker;
        TextView profile_disable;

    }
}
