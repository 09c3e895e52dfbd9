/*
 * Receives the date chosen in the check screen's date picker and stores it on the owner.
 */
package com.calderio.tax.info.modules;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class CheckDateSetListener implements DatePickerDialog.OnDateSetListener {
    final MCheck owner;

    CheckDateSetListener(MCheck owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // All three fields are set before updateDateText runs, so it reads a complete date.
        // monthOfYear stays zero-based as the picker gives it, with January as 0.
        this.owner.currentYear = year;
        this.owner.monthOfYear = monthOfYear;
        this.owner.dayOfMonth = dayOfMonth;
        this.owner.updateDateText();
    }
}
