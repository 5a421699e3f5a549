/*
 * Column names shared by the table classes and the repository; the fields are static but not
 * final, so their values are read at runtime.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

public class ColumnNames {//資料庫共用欄位名稱類別

    public static String idColumn = "_id";
    public static String pictureBytesColumn = "picture_bytes";
    public static String spendColumn = "spend";
    public static String dateStringColumn = "date_string";
    public static String categoryColumn = "category";
    public static String noteColumn = "note";
}
