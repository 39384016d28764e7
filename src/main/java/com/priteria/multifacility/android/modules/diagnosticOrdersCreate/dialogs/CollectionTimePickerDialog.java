/*
 * Tracks the shown time in currentHour and currentMinute, and compares it with the minimum after
 * every change and whenever a minimum is set; a time below the minimum is pushed back with
 * updateTime().
 */
package com.priteria.multifacility.android.modules.diagnosticOrdersCreate.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A time picker for the sample collection time that keeps a minimum time: a time before it is
 * turned back to the minimum, so OK can only hand on the minimum or later.
 */
public class CollectionTimePickerDialog extends TimePickerDialog {

    /**
     * -1 means no minimum: every hour from 0 to 23 is above -1, so keepMin never acts until setMin
     * is called.
     */
    private int minHour = -1;
    private int minMinute = -1;
    private int currentHour;
    private int currentMinute;

    public CollectionTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
        currentHour = hourOfDay;
        currentMinute = minute;
    }

    public void setMin(int hourOfDay, int minute) {
        minHour = hourOfDay;
        minMinute = minute;
        keepMin();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        currentHour = hourOfDay;
        currentMinute = minute;
        keepMin();
    }

    private void keepMin() {
        // Example: with a minimum of 10:30, picking 10:15 has the same hour and 15 < 30, so the
        // picker is set to 10:30; 11:05 passes because 11 > 10.
        if (currentHour < minHour || (currentHour == minHour && currentMinute < minMinute)) {
            currentHour = minHour;
            currentMinute = minMinute;
            // If updateTime() leads back into onTimeChanged, the minimum then passes this check,
            // so it cannot loop.
            updateTime(minHour, minMinute);
        }
    }
}
