/*
 * List adapter that renders stored blocked apps, one row each, with the label, the remaining
 * minutes and an icon looked up by package name.
 */
package com.torvelin.wzlimitdistraction.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelin.wzlimitdistraction.R;
import com.torvelin.wzlimitdistraction.model.UserApps;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
    ArrayList<UserApps> form;
    Context context;
    /**
     * Shared across rows; every getView call overwrites it before the row uses it.
     */
    Drawable icon;

    public ListAdapter(Context context, ArrayList<UserApps> form) {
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
        // Row ids are list positions, so an id identifies an app only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = layoutInflater.inflate(R.layout.singleblocked_app_layout, null);

        PackageManager pm = context.getPackageManager();
        try {
            // For an uninstalled package, getApplicationIcon throws NameNotFoundException and the
            // row then shows no icon.
            icon=pm.getApplicationIcon(form.get(position).getPkg());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            icon = null; // not the icon of an earlier row
        }
        holder.blocked_time = (TextView) rowView.findViewById(R.id.blocked_timer);
        holder.app_title = (TextView) rowView.findViewById(R.id.app_title);
        holder.app_icon = (ImageView) rowView.findViewById(R.id.app_icon);

        holder.app_title.setText(form.get(position).getName());
        holder.blocked_time.setText(String.valueOf(form.get(position).getActiveDuration()) + " mins remaining");
        holder.app_icon.setImageDrawable(icon);
        return rowView;
    }

    public class Holder{
        TextView app_title;
        TextView blocked_time;
        ImageView app_icon;
        TextView app_profile;
    }



}
