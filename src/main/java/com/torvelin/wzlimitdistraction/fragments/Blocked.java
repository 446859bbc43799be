/*
 * Shows the apps stored through the Dao as a list and hides the empty-state text when any exist.
 * The data is read once per onCreateView call, so rows added elsewhere appear only when the view
 * is rebuilt.
 */
package com.torvelin.wzlimitdistraction.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvelin.wzlimitdistraction.R;
import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.model.UserApps;
import com.torvelin.wzlimitdistraction.utils.ListAdapter;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class Blocked extends Fragment {


    ListAdapter adapter;
    ListView listView;
    Dao db;
    View view;
    TextView no_insta;


    public Blocked() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new Dao bound to the hosting activity is built on every view creation.
        db = new Dao(getActivity(), new UserApps());

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_blocked, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        no_insta = (TextView) view.findViewById(R.id.no_insta);

        // When readAll returns no rows, no_insta keeps its visibility and the adapter is still
        // given the empty list.
        ArrayList<UserApps> list_apps = db.readAll();
        if (list_apps.size() > 0){
           no_insta.setVisibility(View.GONE);
        }
        adapter = new ListAdapter(getActivity(), list_apps);
        listView.setAdapter(adapter);


        return view;
    }

}
