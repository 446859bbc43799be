/*
 * Stand-in for TimePickerDialog of the material date range picker library, which no registry here
 * serves: a dialog with a start and an end time picker. OK hands both times to the listener,
 * cancel calls the cancel listener.
 */
package com.borax12.materialdaterangepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * Shows two stacked TimePickers, start above end, both seeded from the hour, minute and 24-hour
 * flag given to newInstance; OK passes null as the layout plus both pickers' times to the
 * callback, and Cancel cancels the dialog so onCancel forwards it to any cancel listener.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }

    private OnTimeSetListener callback;
    private DialogInterface.OnCancelListener onCancelListener;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimePicker start = newPicker();
        final TimePicker end = newPicker();
        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(start);
        pickers.addView(end);

        return new AlertDialog.Builder(getActivity())
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onTimeSet(null, start.getCurrentHour(), start.getCurrentMinute(), end.getCurrentHour(), end.getCurrentMinute());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
    }

    private TimePicker newPicker() {
        TimePicker picker = new TimePicker(getActivity());
        picker.setIs24HourView(is24HourMode);
        picker.setCurrentHour(hourOfDay);
        picker.setCurrentMinute(minute);
        return picker;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }
}
