/*
 * Acts as the main screen: lists saved profiles, links to the new-profile and instant-lock
 * screens, manages an optional app password, and starts the monitor and timer services. Password
 * state lives in the "myPref" shared preferences under three keys: "appm_pwd" holds the password,
 * "switchPos" whether protection is on, and "isPwdCorrect" whether the password was accepted
 * during this fragment's life. The getPwd field caches "appm_pwd" and decides whether toggling the
 * switch creates a password or only flips protection. onDestroy clears "isPwdCorrect", so the
 * prompt returns on the next creation while protection stays on.
 */
package com.torvelin.wzlimitdistraction.fragments;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelin.wzlimitdistraction.R;
import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.dao.ProfileDao;
import com.torvelin.wzlimitdistraction.model.Profile;
import com.torvelin.wzlimitdistraction.model.UserApps;
import com.torvelin.wzlimitdistraction.utils.MonitorService;
import com.torvelin.wzlimitdistraction.utils.OtherTools;
import com.torvelin.wzlimitdistraction.utils.ProfileListAdapter;
import com.torvelin.wzlimitdistraction.utils.TimerService;

import java.util.ArrayList;

public class Home extends Fragment {

    Dao db;
    ProfileDao dao;
    ListView lv;
    ProfileListAdapter adapter;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    /**
     * Cached password, where empty means none. It is updated after a save so that later toggles
     * take the flip-only branch.
     */
    String getPwd;
    EditText setPwd;
    OtherTools tools;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        //get the password set by user and assign to temp variable.
        sharedpreferences = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // One editor is shared by every listener and by onDestroy. Each change is written with
        // commit, which saves synchronously.
        editor = sharedpreferences.edit();
        dao = new ProfileDao(new Profile(), getActivity());
        db = new Dao(getActivity(), new UserApps());
        // An empty string means no password has been set. Saving a password below sets it too.
        getPwd = sharedpreferences.getString("appm_pwd", "");
        final TextView noProfileText = (TextView) view.findViewById(R.id.no_profile_tv);


        //Initialize db and list profiles
        ArrayList<Profile> profs = dao.read();
        lv = (ListView) view.findViewById(R.id.listView);
        adapter = new ProfileListAdapter(getActivity(), profs);
        lv.setAdapter(adapter);
        // With no profiles, the no-profile hint stays visible above an empty list.
        if (profs.size() > 0){
            noProfileText.setVisibility(View.GONE);
        }

        //Initialize a few main components
        CardView instant_cv = (CardView) view.findViewById(R.id.instant);
        CardView profile_cv = (CardView) view.findViewById(R.id.new_profile);
        final Switch pwd_switch = (Switch) view.findViewById(R.id.password_switch);


        //Set password switch position on open
        if (!getPwd.isEmpty()){
            // The stored state is applied before the change listener is attached below, so
            // restoring it neither opens the password dialog nor flips the stored value.
            pwd_switch.setChecked(sharedpreferences.getBoolean("switchPos", false));

            //Show prompt if user already set a password and left the app before turning off the password switch
            if (sharedpreferences.getBoolean("switchPos", false) && !sharedpreferences.getBoolean("isPwdCorrect", false)){
                System.out.println("IS set? " + sharedpreferences.getBoolean("isPwdCorrect", false) + " - " + sharedpreferences.getBoolean("switchPos", false));
                // Example: the password is "abc" and switchPos is true, and the previous instance
                // ran onDestroy and set isPwdCorrect to false. This new instance must therefore
                // ask for "abc" before the screen can be used.
                AlertDialog.Builder alert =  new AlertDialog.Builder(getActivity());


                final EditText input = new EditText(getActivity());
                alert.setTitle("Enter your password:");
                alert.setView(input);
                // The dialog cannot be cancelled, so back presses and outside taps do nothing and
                // Ok is the only exit.
                alert.setCancelable(false);

                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {


                        // The entry must match the cached password exactly, case included. Any
                        // other input closes the whole activity instead of asking again.
                        if (input.getText().toString().equals(getPwd)){
                            editor.putBoolean("isPwdCorrect", true);
                            editor.commit();

                        }else{

                            getActivity().finish();
                        }
                    }
                });





                alert.show();
            }
        }

        final Switch delete_switch = (Switch) view.findViewById(R.id.delete_switch);


        //Delete switch is a premium feature; toggling it only shows a notice.
        delete_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Toast.makeText(getActivity(),"Purchase premium version",Toast.LENGTH_LONG).show();
            }
        });


        //Password switch on toggle creates password dialog or turns off protection.
        pwd_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // While no password exists, any toggle, on or off, opens the create dialog.
                if (getPwd.isEmpty()){
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    final View customPopupView = inflater.inflate(R.layout.setpwd_switch, null);
                    setPwd= (EditText)customPopupView.findViewById(R.id.setpwd_edt);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(customPopupView);

                    builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            //check if password is empty < 3 no password is saved
                            String get_pwd = setPwd.getText().toString();
                            // Input shorter than three characters is refused with a toast and
                            // nothing is stored. For example, "ab" has length 2 and is refused,
                            // while "abc" is saved.
                            if (get_pwd.isEmpty() || get_pwd.length() < 3){
                                Toast.makeText(getActivity(),"Password field should not be left blank or password should be 3 or more characters.",Toast.LENGTH_LONG).show();

                            } else{
                                // Saving also turns protection on and marks the password as
                                // entered, so the user is not prompted again in this fragment's
                                // life.
                                editor.putString("appm_pwd", get_pwd);
                                editor.putBoolean("switchPos", true);
                                editor.putBoolean("isPwdCorrect", true);
                                editor.commit();
                                // Updating the cache sends the next toggle to the else branch
                                // below.
                                getPwd = get_pwd;
                                Toast.makeText(getActivity(),"Password created: " + get_pwd,Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                } else{
                    // With a password set, each toggle inverts the stored switchPos; isChecked
                    // itself is not read.
                    if (sharedpreferences.getBoolean("switchPos", false)){
                        editor.putBoolean("switchPos", false);

                    } else{
                        editor.putBoolean("switchPos", true);
                    }
                    editor.commit();

                    Toast.makeText(getActivity(),"You already have a password set",Toast.LENGTH_LONG).show();
                }
            }
        });


        //Intent to new profile card view
        profile_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("profile_id", 0);

                Profiles ct = new Profiles();
                ct.setArguments(bundle);
                // replace is called without addToBackStack, so this fragment is removed and
                // destroyed. That clears isPwdCorrect and brings back the prompt when Home is
                // shown again with protection on.
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, ct).commit();
            }
        });


        //Intent to instant lock card view
        instant_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the profile card, this replacement destroys the fragment and resets
                // isPwdCorrect.
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, new Instant()).commit();
            }
        });


        tools = new OtherTools();
        // Without usage access, a dialog that cannot be cancelled offers only Grant. Grant starts
        // both services and then opens the system usage-access settings screen.
        if (!tools.permCheck(getActivity())){
            AlertDialog.Builder alert =  new AlertDialog.Builder(getActivity());
            alert.setCancelable(false);
            alert.setMessage("The app will need usage access in order to work. Click Grant > Limit Distraction > Enable: Allow Usage Tracking");

            alert.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    getActivity().startService(new Intent(getActivity().getApplicationContext(), MonitorService.class));
                    getActivity().startService(new Intent(getActivity().getApplicationContext(), TimerService.class));


                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);

                    dialog.dismiss();
                }
            });

            AlertDialog usageAccessDialog = alert.create();

            usageAccessDialog.show();

        } else{
            // Only MonitorService is checked, and both services are started together when it is
            // not found.
            if (!isMyServiceRunning(MonitorService.class)){
                getActivity().startService(new Intent(getActivity().getApplicationContext(), MonitorService.class));
                getActivity().startService(new Intent(getActivity().getApplicationContext(), TimerService.class));
            }
        }

        return view;
    }

    //Function to check if a service is running
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Each running service the system reports is matched by fully qualified class name, and
        // Integer.MAX_VALUE removes the count limit. Since Android 8.0 this call reports only the
        // caller's own services, which covers these two.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag makes the next creation of this fragment ask for the password whenever
        // switchPos is still true.
        editor.putBoolean("isPwdCorrect", false);
        editor.commit();
        System.out.println("destroyed");
        super.onDestroy();
    }
}
