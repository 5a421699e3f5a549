/*
 * Opens the app's SQLite database file and builds its schema: onCreate runs the expenses and
 * categories SQL from the table classes and also creates an info table, while onUpgrade drops all
 * three tables and calls onCreate again, so every stored row is lost.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//這是資料庫的輔助類別
class AccountBookDbHelper extends SQLiteOpenHelper {
    public AccountBookDbHelper(Context context) {
        // Version 2 means a database file saved under an older version number gets onUpgrade the
        // next time it is opened.
        super(context, "accountbook.db", null, 2);//資料庫檔案名稱與版本
    }

    @Override
    public void onCreate(SQLiteDatabase db) {//資料庫第一次建立時呼叫，建立各資料表
        db.execSQL(ExpenseTable.createExpensesTableSql);
        db.execSQL(CategoryTable.createCategoriesTableSql);
        db.execSQL("CREATE TABLE IF NOT EXISTS info(_id _id INTEGER NOT NULL PRIMARY KEY,"
                + "app_version" + " TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("累死雞記帳", "更新資料庫檔案，從版本" + oldVersion + "更新至" + newVersion + "注意，這會清除資料庫檔案");
        db.execSQL("DROP TABLE IF EXISTS expenses");
        db.execSQL("DROP TABLE IF EXISTS categories");
        db.execSQL("DROP TABLE IF EXISTS info");
        onCreate(db);
    }
}
