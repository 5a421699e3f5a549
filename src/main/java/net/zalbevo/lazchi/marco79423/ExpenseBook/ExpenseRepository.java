/*
 * Reads and writes rows of the expenses table through the database handle inherited from
 * DatabaseAccess. Inserts and updates share toContentValues. listExpenses returns each row as a
 * map keyed by column name, newest first. getCurrentMonthTotal sums spend over the rows whose
 * yyyy/MM/dd date falls in the current year and month.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

class ExpenseRepository extends DatabaseAccess { // Repository Pattern

    public ExpenseRepository(Context context) {
        super(context);
    }

    /**
     * Empty date or note strings are left out: an insert then stores NULL in that column, while an
     * update keeps the row's existing value. A null date or note throws NullPointerException from
     * length().
     */
    private ContentValues toContentValues(byte[] pictureBytes, long spend, String date, long category, String note){
        ContentValues values = new ContentValues();
        values.put(ExpenseTable.expensePictureColumn, pictureBytes);
        values.put(ExpenseTable.expenseSpendColumn, spend);
        if(date.length() != 0){
            values.put(ExpenseTable.expenseDateColumn, date);
        }
        values.put("category_id", category);
        if(note.length() != 0){
            values.put(ExpenseTable.expenseNoteColumn, note);
        }
        return values;
    }

    public int deleteExpense(long expense_id) {
        // Deletes by primary key and returns the number of rows removed, which is 0 when no row
        // has that id.
        return database.delete(
                "expenses",
                ExpenseTable.expenseIdColumn + "=" + expense_id,
                null
        );
    }

    public int updateExpense(
            long expense_id,
            byte[] pictureBytes,
            long spend,
            String date,
            long category,
            String note
    ) {
        ContentValues values = toContentValues(pictureBytes, spend, date, category, note);
        // Returns the number of rows changed; the picture, spend and category are always
        // overwritten.
        return database.update(
                "expenses",
                values,
                ExpenseTable.expenseIdColumn + "=" + expense_id,
                null
        );
    }

    public long addExpenseToday(byte[] picture){
        // Today's date in the zero-padded yyyy/MM/dd form that getCurrentMonthTotal parses.
        String date = new SimpleDateFormat("yyyy/MM/dd").format(new Date());// 取得日期字串
        // A new entry starts with spend 0, category 1 and no note.
        return insertExpense(picture, 0, date, 1, "");
    }

    public long insertExpense(
            byte[] pictureBytes,
            long spend,
            String date,
            long category,
            String note
    ) {// 實體新增方法

        ContentValues values = toContentValues(pictureBytes, spend, date, category, note);
        // Returns the new row id, or -1 if the insert fails.
        return database.insert(
                "expenses",
                null,
                values
        );// 新增一筆資料並取得編號
    }

    public List listExpenses() {// 取全部資料

        List results = new ArrayList();// 實體建立結果的串列
        // This column order fixes the indexes 0 to 5 read in the loop. Because the date strings
        // are zero-padded yyyy/MM/dd, sorting them as text descending matches newest-first
        // calendar order, and equal dates fall back to the higher id first.
        String[] columns = {
                ExpenseTable.expenseIdColumn,
                ExpenseTable.expensePictureColumn,
                ExpenseTable.expenseSpendColumn,
                ExpenseTable.expenseDateColumn,
                "category_id",
                ExpenseTable.expenseNoteColumn
        };
        // 要包含的欄位
        Cursor cursor = database.query(
                "expenses",
                columns,
                null,
                null,
                null,
                null,
                ExpenseTable.expenseDateColumn + " DESC, " + ExpenseTable.expenseIdColumn + " DESC"
        );
        // 取回全部資料

        cursor.moveToFirst();// 移到第一筆資料

        while (!cursor.isAfterLast()) {// 重複直到超過最後一筆資料為止

            // The raw map holds boxed Long, byte[] and String values; the picture and the note
            // come back null when the column is NULL.
            HashMap hash = new HashMap(); // 實體創建雜湊表物件
            // 把各欄位值放入雜湊表中
            hash.put(ExpenseTable.expenseIdColumn, cursor.getLong(0));
            hash.put(ExpenseTable.expensePictureColumn, cursor.getBlob(1));
            hash.put(ExpenseTable.expenseSpendColumn, cursor.getLong(2));
            hash.put(ExpenseTable.expenseDateColumn, cursor.getString(3));
            hash.put("category_id", cursor.getLong(4));
            hash.put(ExpenseTable.expenseNoteColumn, cursor.getString(5));
            // 把雜湊表物件放入串列中
            results.add(hash);
            // 移到下一筆資料
            cursor.moveToNext();
        }

        cursor.close();// 關閉指標物件
        return results;// 回傳資料結果串列
    }

    public long getCurrentMonthTotal(){
        String[] columns = {
                ExpenseTable.expenseSpendColumn,
                ExpenseTable.expenseDateColumn
        };
        // The current year and month are read before the loop because checkCalendar is then reused
        // to hold each row's date.
        Calendar checkCalendar = Calendar.getInstance();
        int currentYear = checkCalendar.get(Calendar.YEAR);
        int currentMonth = checkCalendar.get(Calendar.MONTH);
        // No selection is passed, so every row is fetched and the month filter runs in Java.
        Cursor cursor = database.query(
                "expenses",
                columns,
                null,
                null,
                null,
                null,
                null
        );
        cursor.moveToFirst();
        long total = 0;
        while (!cursor.isAfterLast()) {
            try {
                Date expenseDate = new SimpleDateFormat("yyyy/MM/dd").parse(cursor.getString(1));
                checkCalendar.setTime(expenseDate);
                // Calendar.MONTH counts from 0 on both sides, so the two values compare directly.
                // For example, rows from this month with spend 120 and 30, plus one from last
                // month with spend 50, give a total of 150.
                if (currentYear == checkCalendar.get(Calendar.YEAR) && currentMonth == checkCalendar.get(Calendar.MONTH))
                    total += cursor.getLong(0);
            } catch (ParseException | NullPointerException ex) {
                // A date that is missing or fails to parse is logged, and that row is left out of the total.
                ex.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        return total;
    }
}
