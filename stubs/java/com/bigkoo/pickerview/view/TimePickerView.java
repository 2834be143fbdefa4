// Stand-in for Android-PickerView's TimePickerView (the library is not served by any registry; the app
// imports it under the obfuscated name b.a.a.h.TimePickerView): one wheel per field switched on by the
// type (year, month, day, hours, minutes, seconds), kept inside the range date.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final NumberPicker[] wheelOf = new NumberPicker[FIELDS.length];
    private final Calendar selected = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options);
        if (options.date != null) {
            selected.setTimeInMillis(options.date.getTimeInMillis());
        }
        for (int i = 0; i < FIELDS.length; i++) {
            if (i < options.type.length && options.type[i]) {
                wheelOf[i] = addWheel();
                wheelOf[i].setOnValueChangedListener((picker, oldVal, newVal) -> readWheels());
            }
        }
        updateWheels();
    }

    /** Takes the wheels' values, keeps the day inside its month and the date inside the range. */
    private void readWheels() {
        Calendar read = (Calendar) selected.clone();
        read.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheelOf[i] != null && FIELDS[i] != Calendar.DAY_OF_MONTH) {
                read.set(FIELDS[i], wheelOf[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            }
        }
        int day = wheelOf[2] != null ? wheelOf[2].getValue() : selected.get(Calendar.DAY_OF_MONTH);
        read.set(Calendar.DAY_OF_MONTH, Math.min(day, read.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (options.startDate != null && read.before(options.startDate)) {
            read.setTimeInMillis(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null && read.after(options.endDate)) {
            read.setTimeInMillis(options.endDate.getTimeInMillis());
        }
        selected.setTimeInMillis(read.getTimeInMillis());
        updateWheels();
    }

    private void updateWheels() {
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = wheelOf[i];
            if (wheel == null) {
                continue;
            }
            int min;
            int max;
            if (FIELDS[i] == Calendar.YEAR) {
                min = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
                max = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
            } else {
                // Wheels other than the year always list the field's whole span (all twelve
                // months, every day of the month), and a pick outside startDate..endDate is pulled
                // back in readWheels afterwards, whereas the library's wheels list only the
                // months, days and times that fall inside the range.
                min = selected.getActualMinimum(FIELDS[i]);
                max = selected.getActualMaximum(FIELDS[i]);
            }
            int offset = FIELDS[i] == Calendar.MONTH ? 1 : 0;
            wheel.setMinValue(min + offset);
            wheel.setMaxValue(max + offset);
            wheel.setValue(selected.get(FIELDS[i]) + offset);
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(selected.getTime(), v);
        }
    }
}
