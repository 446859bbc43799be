/*
 * Grid adapter that shows installed apps with checkboxes and collects the ones chosen for an
 * immediate timed block. Ticking an app that is neither pending nor stored adds its package to
 * appsToBlock, and ticking a stored app deletes it from the database. When the block-length
 * broadcast arrives, broadcastReceiver turns every pending package into a UserApps record with its
 * label, duration and start time. It saves that record unless the package is already stored. The
 * receiver is registered on the context passed to the constructor.
 */
package com.torvelin.wzlimitdistraction.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelin.wzlimitdistraction.R;
import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.model.UserApps;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {
    private Context context;
    private List<UserApps> userAppsList;
    UserApps apps;
    String appName;
    Dao db;
    Dao db2;
    Holder holder;
    LayoutInflater layoutInflater;
    View rowView;
    /**
     * Pending packages, shared between the checkbox listeners made in getView and the broadcast
     * receiver.
     */
    ArrayList<String> appsToBlock;
    ArrayList appCheck;

    public GridAdapter(Context context,List<UserApps> userAppsList) {
        this.context = context;
        this.userAppsList = userAppsList;
        appsToBlock = new ArrayList<>(); // stores apps that will be blocked
        // Intents with this action must carry the string extras block_time (minutes) and
        // block_time_hour.
        context.registerReceiver(broadcastReceiver, new IntentFilter("broadCastName"));
    }

    @Override
    public int getCount() {
        return userAppsList.size();
    }

    @Override
    public Object getItem(int position) {
        return userAppsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Saves each pending package as a timed block; with an empty list it only shows a toast and
     * writes nothing.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String blockTime = extras.getString("block_time");
            String blockTimeHour = extras.getString("block_time_hour");
            if (appsToBlock.size() < 1) {
                Toast.makeText(context, "You need to check at least one app from the grid", Toast.LENGTH_LONG).show();
            } else {
                for (String appPkg : appsToBlock) {
                    final PackageManager pm = context.getPackageManager();
                    ApplicationInfo ai;
                    try {
                        ai = pm.getApplicationInfo(appPkg, PackageManager.GET_META_DATA);
                        appName = pm.getApplicationLabel(ai).toString(); //App Name
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        continue; // uninstalled since it was checked: nothing to lock
                    }
                    apps = new UserApps();
                    apps.setPkg(appPkg);
                    apps.setName(appName);
                    // Worked example: block_time_hour "1" and block_time "30" give 1*60+30 = 90
                    // minutes; a non-numeric string makes parseInt throw NumberFormatException.
                    int totalBlockTime = ((Integer.parseInt(blockTimeHour)*60)+Integer.parseInt(blockTime)); //convert blocktime to minutes
                    apps.setStartDuration(totalBlockTime);
                    apps.setActiveDuration(totalBlockTime); //Active time to block the app
                    // Start time is the current time as "H:m" from get24Time, for example 9:05
                    // becomes "9:5".
                    apps.setStartTime(new OtherTools().get24Time(0));

                    db = new Dao(context, apps);
                    // Only packages with no stored row are saved, so a repeated broadcast still
                    // leaves one record per app.
                    if (db.read(appPkg).size() < 1) {
                        db.saveApp();
                    }
                }
            }


        }
    };
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row gets
        // its own holder and listener.
        db2 = new Dao(context, new UserApps());
        holder = new Holder();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = layoutInflater.inflate(R.layout.single_app_layout, null);
        holder.instant = (CardView) rowView.findViewById(R.id.instant);
        holder.app_icon = (ImageView) rowView.findViewById(R.id.app_icon_iv);
        holder.app_title = (TextView) rowView.findViewById(R.id.app_title_tv);
        holder.app_checkbox = (CheckBox) rowView.findViewById(R.id.checkBox);

        holder.app_icon.setImageDrawable(userAppsList.get(position).getIcon());
        holder.app_title.setText(userAppsList.get(position).getName());

        // The checkbox id doubles as the row position; the click listener reads it back with
        // v.getId() to find the app.
        holder.app_checkbox.setId(position); //set checkbox id

        // Rows are rebuilt on scroll, so the tick is recomputed from the database and from
        // appsToBlock each time rather than kept in the view.
        if(db2.read(userAppsList.get(holder.app_checkbox.getId()).getPkg()).size() > 0 || appsToBlock.contains(userAppsList.get(position).getPkg())){
            holder.app_checkbox.setChecked(true); //check item if app exists DB or is checked to block
        }

        holder.app_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three-way toggle: a pending app is dropped from the list, a stored app is
                // deleted from the database at once, and any other app becomes pending until the
                // receiver saves it.
                if(appsToBlock.contains(userAppsList.get(v.getId()).getPkg())){
                    appsToBlock.remove(userAppsList.get(v.getId()).getPkg());
                }else{
                    if(db2.read(userAppsList.get(v.getId()).getPkg()).size() > 0){
                        db2.deleteApp(userAppsList.get(v.getId()).getPkg());
                        System.out.println("Exists in DB");
                    }else{
                        // Add to app array
                        appsToBlock.add(userAppsList.get(v.getId()).getPkg());
                    }

                }
            }
        });

        return rowView;
    }



    public class Holder{
        CardView instant;
        TextView app_title;
        ImageView app_icon;
        CheckBox app_checkbox;


    }
}
