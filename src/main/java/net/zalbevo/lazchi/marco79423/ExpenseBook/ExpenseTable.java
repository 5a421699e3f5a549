/*
 * Builds the SQL that creates the expenses table from the ColumnNames values; category_id is
 * written as a literal name.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

public class ExpenseTable {//資料表類別

    /**
     * These copies are taken once, when ExpenseTable is initialized, because the ColumnNames
     * fields are not compile-time constants.
     */
    public static final String expenseIdColumn = ColumnNames.idColumn;
    public static final String expensePictureColumn = ColumnNames.pictureBytesColumn;
    public static final String expenseSpendColumn = ColumnNames.spendColumn;
    public static final String expenseDateColumn = ColumnNames.dateStringColumn;
    public static final String expenseNoteColumn = ColumnNames.noteColumn;

    public static final String createExpensesTableSql =//建立資料表新增指令的字串(SQL語法的句子)
            "CREATE TABLE IF NOT EXISTS expenses(" +
                    expenseIdColumn + " INTEGER NOT NULL PRIMARY KEY," +
                    expensePictureColumn + " BLOB," +
                    expenseSpendColumn + " NUMERIC," +
                    expenseDateColumn + " DATE,category_id NUMERIC," +
                    expenseNoteColumn + " TEXT" +
                    ");";
}
