/*
 * Shows installed non-system apps that are not yet in the lock list as a grid. A floating button
 * opens a dialog with two seek bars, and Save broadcasts their values as a lock duration. The
 * dialog and its seek bars are built once per onCreateView, but the labels and seek bar listeners
 * are wired only when the button is pressed, just before the dialog shows. The grid adapter holds
 * a broadcast receiver that onDestroy unregisters from the activity.
 */
package com.torvelin.wzlimitdistraction.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvelin.wzlimitdistraction.R;
import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.model.UserApps;
import com.torvelin.wzlimitdistraction.utils.GridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class Instant extends Fragment {


    /**
     * Holds the label of the app being scanned. "NA" is only its starting value and is overwritten
     * for every listed app.
     */
    String appName = "NA";
    View view, save_view;

    GridView grid;
    Dao db;
    GridAdapter adapter;
    ArrayList<UserApps> apps;
    /**
     * Reused across the scan loop. When an icon cannot be loaded, the field keeps the previous
     * app's icon, or null for the first app.
     */
    Drawable icon;
    SeekBar seekBar, seekbarHours;
    TextView tvProgressLabel, progressHour;

    public Instant() {
        // Required empty public constructor
    }

    /**
     * Copies the first seek bar's value into tvProgressLabel while it is dragged. It is attached
     * in the button handler, right after that label is looked up.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            tvProgressLabel.setText(String.valueOf(i));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Does the same for the hours seek bar and its label.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListenerHours = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            progressHour.setText(String.valueOf(i));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.instant_fragment, container, false);
        // Inflated with a null parent because it becomes the dialog's content. The dialog is
        // created once, so the seek bars keep their positions between openings during this view's
        // life.
        save_view = getActivity().getLayoutInflater().inflate(R.layout.save_popup, null, false);
        db = new Dao(getActivity(), new UserApps());


        seekBar = (SeekBar) save_view.findViewById(R.id.seekBar);
        seekbarHours = (SeekBar) save_view.findViewById(R.id.seekBar_hours);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(save_view);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The values are sent as label text, not as numbers, with the action
                // "broadCastName". Any receiver registered for that action gets both extras.
                Intent intent = new Intent("broadCastName");
                intent.putExtra("block_time", tvProgressLabel.getText().toString());
                intent.putExtra("block_time_hour", progressHour.getText().toString());
                getActivity().sendBroadcast(intent);

                dialog.dismiss();
                Snackbar.make(view, "Apps Locked!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();


        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
                seekbarHours.setOnSeekBarChangeListener(seekBarChangeListenerHours);


                // Labels are looked up and filled from the current seek bar positions on every
                // press, so the dialog opens showing exactly the values Save will send.
                int progress = seekBar.getProgress();
                tvProgressLabel = (TextView) save_view.findViewById(R.id.textView);
                tvProgressLabel.setText(String.valueOf(progress));

                int hrs = seekbarHours.getProgress();
                progressHour = (TextView) save_view.findViewById(R.id.textViewhrs);
                progressHour.setText(String.valueOf(hrs));


                alertDialog.show();

            }
        });




        apps = new ArrayList<>();

        // Flag 0 asks only for basic package data, but applicationInfo is still filled in, and it
        // is the only part the loop reads.
        List<PackageInfo> packList = getActivity().getPackageManager().getInstalledPackages(0);
        for (int i=0; i < packList.size(); i++)
        {
            PackageInfo packInfo = packList.get(i);
            // Only packages without the FLAG_SYSTEM bit are kept, which drops preinstalled system
            // apps.
            if (  (packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
            {
                appName = packInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
                // Labels longer than 11 characters are cut to 11, and ".." is added below for
                // every app. For example, "Calculator Plus" becomes "Calculator " and then
                // "Calculator ..", while "Notes" becomes "Notes..".
                if (appName.length() > 11){
                    appName = appName.substring(0, 11);
                }
                String pkg = packInfo.applicationInfo.packageName;

                try {
                    icon = getActivity().getPackageManager().getApplicationIcon(pkg);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Only list apps that are not already in the lock list.
                if (db.read(pkg).size() < 1){
                    UserApps user_app = new UserApps();
                    user_app.setName(appName + "..");
                    user_app.setIcon(icon);
                    user_app.setPkg(pkg);

                    apps.add(user_app);
                }



            }
        }

        // initialise the view and pass adapter to the grid view to display the data.
        grid = (GridView) view.findViewById(R.id.grid_view);
        adapter = new GridAdapter( getActivity(), apps);
        grid.setAdapter(adapter);



        return view;
    }

    @Override
    public void onDestroy() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the adapter's receiver must already be registered on this activity when
        // the fragment is destroyed.
        getActivity().unregisterReceiver(adapter.broadcastReceiver);
        super.onDestroy();
    }
}
