package com.telvivan.wizlearnapp.Fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import com.telvivan.wizlearnapp.Activities.StudReportDesActivity;

import java.util.Calendar;

/**
 * Date picker that writes the chosen date into StudReportDesActivity.calendarText. It must be
 * shown from that activity, or the cast fails.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        Context dialogContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        DatePickerDialog dateDialog = new DatePickerDialog(dialogContext, this, year, month, day);
        // Only the spinner picker is shown; the calendar view is hidden.
        dateDialog.getDatePicker().setCalendarViewShown(false);

        dateDialog.setCancelable(true);
        dateDialog.setCanceledOnTouchOutside(true);
        return dateDialog;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        String s_month;
        String s_day;
        // monthOfYear runs from 0 to 11, so 1 is added. Months and days are padded to two digits,
        // for example 2024, month 2, day 5 gives "2024-03-05".
        if ((monthOfYear+1)<10) {
            s_month="0"+(monthOfYear+1);
        }else{
            s_month=""+(monthOfYear+1);
        }

        if (dayOfMonth<10) {
            s_day="0"+dayOfMonth;
        }else{
            s_day=""+dayOfMonth;
        }

        final String dateInString = year + "-" + (s_month) + "-"
                + s_day;

        // The text is set only if the field exists, so a missing field leaves nothing written.
        if (((StudReportDesActivity) getActivity()).calendarText != null) {

            ((StudReportDesActivity) getActivity()).calendarText
                    .setText(dateInString);
        }

    }
    
}
