/*
 * Dialog that lists installed non-system apps in a grid, so the user can pick apps for the profile
 * whose id arrives in the "profile_id" argument. Only packages for which db.read returns no rows
 * are listed, and the id is handed to the grid adapter. Next dismisses whatever fragment holds the
 * "dialog" tag, which is the tag Profiles uses when it shows this popup.
 */
package com.torvelin.wzlimitdistraction.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.torvelin.wzlimitdistraction.R;
import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.model.UserApps;
import com.torvelin.wzlimitdistraction.utils.ProfileGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProfilesPopup extends DialogFragment	 {

    ArrayList<UserApps> apps;
    Dao db;
    String appName = "NA";
    GridView grid;
    Drawable icon;
    ProfileGridAdapter adapter;
    Button btn;


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        // The Dao is created here because onViewCreated uses it to filter the app list.
        db = new Dao(getActivity(),new UserApps());
            return inflater.inflate(R.layout.profile_app_popup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        apps = new ArrayList<>();
        List<PackageInfo> pInfos = getActivity().getPackageManager().getInstalledPackages(0);
        for(int i = 0; i < pInfos.size(); i++){
            PackageInfo packageInfo = pInfos.get(i);
            // Keeps only apps whose FLAG_SYSTEM bit is clear, leaving out system apps.
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
                appName = packageInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();

                // Labels are cut to 11 characters and every label then gets "..", e.g. "Calculator
                // Pro" becomes "Calculator ..", while a short label like "Maps" becomes "Maps..".
                if(appName.length() > 11){
                    appName = appName.substring(0,11);
                }

                String pkgname= packageInfo.applicationInfo.packageName;
                try {
                    icon = getActivity().getPackageManager().getApplicationIcon(pkgname);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if(db.read(pkgname).size() < 1){
                    UserApps userApps = new UserApps();
                    userApps.setName(appName+"..");
                    userApps.setIcon(icon);
                    userApps.setPkg(pkgname.trim());
                    apps.add(userApps);
                }
            }
        }

        // Reads the id without a default, so a missing argument gives 0.
        int profile_id = getArguments().getInt("profile_id");

        btn = (Button)view.findViewById(R.id.next_btn);
        grid = (GridView)view.findViewById(R.id.grid_view);
        adapter = new ProfileGridAdapter(getActivity(),apps,profile_id);
        grid.setAdapter(adapter);


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment prev = getActivity().getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    DialogFragment df = (DialogFragment) prev;
                    df.dismiss();
                }
            }
        });

    }



}
