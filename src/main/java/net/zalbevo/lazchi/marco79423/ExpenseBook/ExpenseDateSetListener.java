/*
 * Writes the date chosen in a date picker into the expense screen's date field as yyyy/MM/dd text,
 * the same form the repository stores and parses.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

class ExpenseDateSetListener implements DatePickerDialog.OnDateSetListener {
    final ExpenseActivity activity;
    ExpenseDateSetListener(ExpenseActivity activity){
        this.activity = activity;
    }
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker reports months counting from 0 and GregorianCalendar also takes them from 0,
        // so the value passes straight through and month 0 is written as "01".
        GregorianCalendar dateTime = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        EditText dateEditText = (EditText) activity.findViewById(R.id.expense_edit_date);
        String dateText = formatter.format(dateTime.getTime());
        dateEditText.setText(dateText);
    }
}
