/*
 * Stand-in for the MaterialDayPicker view of ca.antonious:materialdaypicker, which no registry here
 * serves: seven day toggles, Monday to Sunday, with only the members this app calls.
 */
package ca.antonious.materialdaypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out seven equal-width toggles indexed by Weekday ordinal, labelled with the first two
 * letters of each constant name; a click passes the checked days, Monday first, to the listener,
 * while setSelectedDays notifies nobody.
 */
public class MaterialDayPicker extends LinearLayout {

    public enum Weekday { MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY }

    public interface DaySelectionChangedListener {
        void onDaySelectionChanged(List<Weekday> selectedDays);
    }

    private final ToggleButton[] toggles = new ToggleButton[Weekday.values().length];
    private DaySelectionChangedListener listener;

    public MaterialDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Weekday day : Weekday.values()) {
            ToggleButton toggle = new ToggleButton(context);
            String label = day.name().substring(0, 2);
            toggle.setTextOn(label);
            toggle.setTextOff(label);
            toggle.setChecked(false);
            toggle.setMinWidth(0);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDaySelectionChanged(getSelectedDays());
                    }
                }
            });
            toggles[day.ordinal()] = toggle;
            addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setSelectedDays(List<Weekday> days) {
        for (Weekday day : Weekday.values()) {
            toggles[day.ordinal()].setChecked(days.contains(day));
        }
    }

    public void setDaySelectionChangedListener(DaySelectionChangedListener listener) {
        this.listener = listener;
    }

    private List<Weekday> getSelectedDays() {
        List<Weekday> days = new ArrayList<>();
        for (Weekday day : Weekday.values()) {
            if (toggles[day.ordinal()].isChecked()) {
                days.add(day);
            }
        }
        return days;
    }
}
