/*
 * Shows the form for creating or editing one blocking profile: name, motivational quote, a
 * start/end time range, blocked weekdays and a set of selected apps. A "profile_id" argument above
 * zero loads that row and its linked apps into the form and reveals the Enable/Disable and Delete
 * buttons; zero means a new profile. Picker callbacks and the app broadcast receiver write into
 * the shared in-memory profile and pending_apps, and Save reads them back. Saving writes the
 * profile, then replaces all of its app links with pending_apps, and returns to Home.
 */
package com.torvelin.wzlimitdistraction.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import ca.antonious.materialdaypicker.MaterialDayPicker;

import com.torvelin.wzlimitdistraction.R;
import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.dao.ProfileDao;
import com.torvelin.wzlimitdistraction.model.Profile;
import com.torvelin.wzlimitdistraction.model.UserApps;
import com.torvelin.wzlimitdistraction.utils.OtherTools;
import com.torvelin.wzlimitdistraction.utils.ProfileGridAdapter;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Profiles extends Fragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    ImageButton btn, btn2;
    Button save_btn,delete_btn,disable_btn;
    /**
     * Package names chosen for this profile; preloaded from the database when editing, so toggles
     * start from the stored set.
     */
    ArrayList<String> pending_apps;
    TextView selected_tv,time_tv;
    EditText profilename_et,motiva_et;
    ProfileDao db;
    Dao appDb;
    long profileId;
    OtherTools tools;
    /**
     * Working copy filled by the time and day pickers and completed on Save; blocked days and
     * total time stay null until set.
     */
    Profile profile;
    LayoutInflater inflater;
    View view,dialogView;
    /**
     * Zero when no "profile_id" argument is given, which the code treats as creating a new
     * profile.
     */
    int dbProfileID;
    /**
     * Start and end parts of the "HH:mm/HH:mm" total time, split on Save.
     */
    String[]startEndTime;
    ArrayList<Profile> dbProfile;
    View save_view,save_view2;
    String appName = "NA";
    GridView grid;
    ArrayList<UserApps> apps;
    ProfileGridAdapter adapter;
    Drawable icon;
    // Toggles an app package in the pending selection each time it is sent from the popup grid
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A package is added on its first broadcast and removed on the next, so two taps on
            // the same app cancel out.
            String pkg = intent.getExtras().getString("app_pkg");
            if(!pending_apps.contains(pkg)){
                pending_apps.add(pkg);
            }else pending_apps.remove(pkg);
            selected_tv.setText(pending_apps.size() + " Apps selected.");
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.profile_fragment, container, false);
        save_view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.profile_app_popup, null);
        dbProfileID = getArguments().getInt("profile_id",0);
        System.out.println("Up Profile: " + dbProfileID);

        // Registered once per view creation and unregistered in onDestroy; pending_apps is only
        // created further down, so it stays null until that line runs.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("send_pkg"));

        //Initialise
        pending_apps = new ArrayList<String>();
        profile = new Profile();
        tools = new OtherTools();
        db = new ProfileDao(profile,getActivity());
        appDb = new Dao(getActivity(), new UserApps());



        save_btn = (Button)view.findViewById(R.id.save_btn);
        delete_btn = (Button)view.findViewById(R.id.delete_btn);
        disable_btn = (Button)view.findViewById(R.id.disable_btn);
        btn = (ImageButton) view.findViewById(R.id.time_btn);
        btn2 = (ImageButton) view.findViewById(R.id.button2);
        selected_tv = (TextView)view.findViewById(R.id.selected_tv);
        time_tv= (TextView)view.findViewById(R.id.time_tv);
        motiva_et = (EditText)view.findViewById(R.id.motiva_et);
        profilename_et = (EditText)view.findViewById(R.id.profilename_et);
        final MaterialDayPicker picker = (MaterialDayPicker) view.findViewById(R.id.day_picker);

        //Read data based on ID
        dbProfile= db.readById(dbProfileID);

        if(dbProfileID > 0){
            disable_btn.setVisibility(View.VISIBLE);
            delete_btn.setVisibility(View.VISIBLE);

            // A stored value of 1 marks the profile as disabled, so the button offers to enable
            // it.
            if(dbProfile.get(0).getDisable_profile() == 1){
                disable_btn.setText("Enable");
            }

          profilename_et.setText(dbProfile.get(0).getName());
                motiva_et.setText(dbProfile.get(0).getMoti_quote());

                time_tv.setText(tools.twelveHourTime(dbProfile.get(0).getStartTime()) + " To " + tools.twelveHourTime(dbProfile.get(0).getEndTime()));
                selected_tv.setText(appDb.readAppsByProfile(dbProfileID).size() + " Apps selected.");
                // Copying blocked days and total time into the working profile lets Save pass
                // validation without the user touching the pickers again.
                profile.setBlocked_days(dbProfile.get(0).getBlocked_days());
                // Rebuilds the "start/end" string that Save splits, e.g. "09:00" and "17:30" give
                // "09:00/17:30".
                profile.setTotalTime(dbProfile.get(0).getStartTime()+"/"+dbProfile.get(0).getEndTime());

                for(UserApps userApps :appDb.readAppsByProfile(dbProfileID)){
                    pending_apps.add(userApps.getPkg());
                }

                // Parses the list text written by the day listener: "[MONDAY, FRIDAY]" becomes "
                // MONDAY" and " FRIDAY ", and both are trimmed below before matching.
                String[] blocked_days_arr = dbProfile.get(0).getBlocked_days().replace('[',' ').replace(']',' ').split(",");
                ArrayList<String> daysList= new ArrayList<>();
                List<MaterialDayPicker.Weekday> selectedDays = new ArrayList<>();

                for (String anArray : blocked_days_arr){
                    daysList.add(anArray.trim());
                }

                // Each weekday is checked by exact name, so only the upper-case names that list
                // text holds will match.
                if(daysList.contains("MONDAY")){
                    selectedDays.add(MaterialDayPicker.Weekday.MONDAY);
                }
                if(daysList.contains("TUESDAY")){
                    selectedDays.add(MaterialDayPicker.Weekday.TUESDAY);
                }
                if(daysList.contains("WEDNESDAY")){
                    selectedDays.add(MaterialDayPicker.Weekday.WEDNESDAY);
                }
                if(daysList.contains("THURSDAY")){
                    selectedDays.add(MaterialDayPicker.Weekday.THURSDAY);
                }
                if(daysList.contains("FRIDAY")){
                    selectedDays.add(MaterialDayPicker.Weekday.FRIDAY);
                }
                if(daysList.contains("SATURDAY")){
                    selectedDays.add(MaterialDayPicker.Weekday.SATURDAY);
                }


                if(daysList.contains("SUNDAY")){
                    selectedDays.add(MaterialDayPicker.Weekday.SUNDAY);
                }

                picker.setSelectedDays(selectedDays);




        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                // Opens at the current time; the false flag asks for a 12-hour clock, and the
                // range dialog reports both start and end through onTimeSet.
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        Profiles.this,
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        false
                );
                tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Log.d("TimePicker", "Dialog was cancelled");
                    }
                });
                tpd.show(getFragmentManager(), "Timepickerdialog");
            }
        });


        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Instantiate DialogFragment


                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Any earlier popup with the same tag is removed in the same transaction, so only
                // one app picker is ever shown.
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                // Putting the transaction on the back stack lets Back close the popup.
                ft.addToBackStack("dialog");

                Bundle bundle = new Bundle();
                // The popup passes this id on to its grid adapter.
                bundle.putInt("profile_id", dbProfileID);

                DialogFragment dialogFragment = new ProfilesPopup();

                dialogFragment.setArguments(bundle);

                dialogFragment.show(ft,"dialog");
            }
        });

        disable_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored flag between 1 and 0, then reads the row again so the label
                // matches what was saved.
                if(dbProfile.get(0).getDisable_profile() == 1){
                    db.disable(dbProfileID,0);
                }else db.disable(dbProfileID,1);
                dbProfile = db.readById(dbProfileID);
                disable_btn.setText(dbProfile.get(0).getDisable_profile() == 1 ? "Enable" : "Disable");

                Snackbar.make(view, "Profile status changed!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                // set dialog message
                alertDialogBuilder
                        .setMessage("Are you sure you want to this delete record");
                alertDialogBuilder.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Both the profile row and its app links are removed before
                                // returning to Home.
                                db.delete(dbProfileID);
                                db.deleteAppsByProfile(dbProfileID);
                                dialog.dismiss();
                                getFragmentManager().beginTransaction().replace(R.id.fragment_container, new Home()).commit();
                            }
                        });

                alertDialogBuilder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.show();
            }
        });

        picker.setDaySelectionChangedListener(new MaterialDayPicker.DaySelectionChangedListener() {
            @Override
            public void onDaySelectionChanged(List<MaterialDayPicker.Weekday> selectedDays) {
                // Stores the List's text form, e.g. "[MONDAY, FRIDAY]", which the edit path above
                // parses back.
                profile.setBlocked_days(selectedDays.toString());

            }
        });

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no time picked, "0/0" still splits into two parts, and the start of "0" is
                // then rejected by validation.
                if(profile.getTotalTime() == null ){
                    profile.setTotalTime("0/0");
                }

                startEndTime = profile.getTotalTime().split("/");


                    profile.setId(dbProfileID);
                    profile.setName(profilename_et.getText().toString());
                    profile.setMoti_quote(motiva_et.getText().toString());
                    profile.setStartTime(startEndTime[0]);
                    profile.setEndTime(startEndTime[1]);
                    profile.setPstatus(0);



                    // Rejects an empty name, a time range never picked (start "0") and days never
                    // picked (null); an emptied day selection still passes, as "[]".
                    if(profile.getName().equals("") || "0".equals(profile.getStartTime()) || profile.getBlocked_days() == null) {
                        Snackbar.make(view, "It is important to fill out all fields!", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }else{

                        // An existing profile is updated in place and keeps its id; a new one
                        // takes the id returned by save().
                        if(dbProfileID > 0){
                              profileId  =  db.update();
                               profileId  = dbProfileID;

                        }else{
                            profileId = db.save();
                        }


                        if(dbProfileID > 0){
                            // Old links are cleared first so the saved set matches pending_apps
                            // exactly, including apps that were deselected.
                            db.deleteAppsByProfile(dbProfileID);
                        }
                        System.out.println("Up Profile: " + dbProfileID);
                        for(String pkg :pending_apps) {
                            UserApps userApps = new UserApps();
                            userApps.setPkg(pkg);
                            // The id is narrowed to int because the app link stores an int profile
                            // id.
                            userApps.setProfileID((int) profileId);

                            // A new Dao is built around each link, since saveApp() takes no
                            // argument and works on the object passed in here.
                            appDb = new Dao(getActivity(), userApps);
                                appDb.saveApp();

                        }

                        getFragmentManager().beginTransaction().replace(R.id.fragment_container, new Home()).commit();
                    }
            }
        });
        return view;
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd) {
        // Pads each part to two digits, e.g. 9:05 to 17:30 gives "09:05/17:30" for storage, while
        // the label shows the twelve-hour form.
        String hourString = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
        String minuteString = minute < 10 ? "0" + minute : "" + minute;
        String hourStringEnd = hourOfDayEnd < 10 ? "0" + hourOfDayEnd : "" + hourOfDayEnd;
        String minuteStringEnd = minuteEnd < 10 ? "0" + minuteEnd : "" + minuteEnd;
        String time = tools.twelveHourTime(hourString + ":" + minuteString) + " To " + tools.twelveHourTime(hourStringEnd + ":" + minuteStringEnd);
        String totalTime = hourString + ":" + minuteString+"/"+ hourStringEnd +":"+ minuteStringEnd;
        profile.setTotalTime(totalTime);

        time_tv.setText(time);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {

        // unregisterReceiver throws if the receiver is not registered, and any such exception is
        // ignored here so that super.onDestroy() still runs.
        try{
            if(broadcastReceiver != null)
                getActivity().unregisterReceiver(broadcastReceiver);
        }catch(Exception ex){

        }

        super.onDestroy();
    }
}
