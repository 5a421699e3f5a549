/*
 * Holds the SQL that creates the categories table, taking the category column name from
 * ColumnNames.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

public class CategoryTable {//資料表類別

    public static final String categoryColumn = ColumnNames.categoryColumn;

    public static final String createCategoriesTableSql =
            "CREATE TABLE IF NOT EXISTS categories(" +
                    "_id INTEGER NOT NULL PRIMARY KEY," +
                    categoryColumn + " TEXT,order_id NUMERIC" +
                    ");";
}
