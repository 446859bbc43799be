/*
 * Stand-in for DatePickerDialog of the material date range picker library, which no registry here
 * serves: only the listener type that the app implements.
 */
package com.borax12.materialdaterangepicker.date;

public class DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }
}
