/*
 * Grid adapter for choosing the apps of one profile. Each row's checkbox starts ticked when the
 * package is among the profile's stored apps. A click only broadcasts the package under the action
 * send_pkg, and the receiver of that broadcast decides whether to add or remove it. The adapter
 * itself never writes to the database.
 */
package com.torvelin.wzlimitdistraction.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelin.wzlimitdistraction.R;
import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.model.UserApps;

import java.util.ArrayList;
import java.util.List;

public class ProfileGridAdapter extends BaseAdapter {
    private Context context;
    private List<UserApps> userAppsList;
    UserApps apps;
    String appName;
    Dao db;
    Dao db2;
    Holder holder;
    LayoutInflater layoutInflater;
    View rowView;
    ArrayList<String> appsToBlock;
    ArrayList<String> appsToCheck;
    ArrayList appCheck;
    /**
     * Profile whose stored apps decide which boxes start ticked.
     */
    int profileId;

    public ProfileGridAdapter(Context context,List<UserApps> userAppsList,int profileId) {
        this.context = context;
        this.userAppsList = userAppsList;
        this.profileId = profileId;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new Dao and a fresh row are made on every call, and convertView is not reused.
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

        // Position stored as the checkbox id and read back in the click listener.
        holder.app_checkbox.setId(position); //set checkbox id

        // Both lists are rebuilt per row, so the profile's apps are read from the database once
        // for every row shown.
        appsToBlock = new ArrayList<>(); // stores apps that will be blocked
        appsToCheck = new ArrayList<>(); // stores apps that will be checked if selected

        for(UserApps apps : db2.readAppsByProfileId(profileId)){
            appsToCheck.add(apps.getPkg());
        }

        // Only the grid package is trimmed before the lookup, so stored package names must already
        // be trimmed to match.
        if(appsToCheck.contains(userAppsList.get(position).getPkg().trim())){
            holder.app_checkbox.setChecked(true); //check item if app exists DB
        }

        holder.app_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast carries only the package as app_pkg; the box toggles its own tick
                // whatever the receiver then does.
                Intent i = new Intent("send_pkg");
                i.putExtra("app_pkg",userAppsList.get(v.getId()).getPkg());
                context.sendBroadcast(i);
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
