/*
 * Reads and writes the categories table over the connection that DatabaseAccess opens. Each open
 * fills in a default set when the table is empty, so callers that open it see categories. Names
 * and ids are translated both ways for ExpenseActivity and BrowseActivity.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class CategoryDatabase
	extends DatabaseAccess
{
	public CategoryDatabase( Context context )
	{
		super( context );
	}

	// 依據category名字找到對應的id
	public long findCategoryId( String category )
	{
		// 準備查詢條件
		String[] columns = {
			ColumnNames.idColumn
		};
		String selection = CategoryTable.categoryColumn + " = ?";
		String[] selection_args = {
			category
		};
		Cursor cursor = database.query( "categories", columns, selection, selection_args, null, null, null, null );

		// 移動至第一筆資料
		cursor.moveToFirst();

		// The name has to exist in the table; when several rows share it, the first row the query
		// returns wins.
		long category_id = cursor.getLong( 0 );
		cursor.close();
		return category_id;
	}

	// 新增類別
	long insertCategory( String category, long order_id )
	{
		// Returns -1 without touching the table when the connection is closed; otherwise it
		// returns insert's result, which is the new row id or -1 on error.
		if ( !database.isOpen() ) {
			return -1L;
		}

		// 準備資料
		ContentValues category_values = new ContentValues();
		category_values.put( CategoryTable.categoryColumn, category );
		category_values.put( "order_id", order_id );

		return database.insert( "categories", null, category_values );
	}

	// 以Category id找到對應的名字
	public String findCategoryName( long category_id )
	{
		String[] columns = {
			CategoryTable.categoryColumn
		};
		String selection = ColumnNames.idColumn + " = ?";
		String[] selection_args = {
			String.valueOf( category_id )
		};
		Cursor cursor = database.query( "categories", columns, selection, selection_args, null, null, null, null );

		// 移動至第一筆資料
		cursor.moveToFirst();

		// The id has to exist; loadExpenses calls this once for each expense row.
		String category = cursor.getString( 0 );
		cursor.close();
		return category;
	}

	// 開啟資料庫
	@Override
	public void open()
	{
		super.open();
		// 若沒有分類，則填入預設分類
		if ( listCategories().isEmpty() ) {
			populateDefaults();
		}
	}

	// 列出所有支出分類
	public List listCategories()
	{
		// No ordering is requested, so the order is whatever SQLite returns; ExpenseActivity
		// relies on this list and its spinner holding the same order.
		List categories = new ArrayList();
		// 指定所需欄位
		String[] columns = {
			CategoryTable.categoryColumn
		};

		// 查詢
		Cursor cursor = database.query( "categories", columns, null, null, null, null, null );

		// 取得所有筆資料加入categories中
		cursor.moveToFirst();
		while ( !cursor.isAfterLast() ) {
			categories.add( cursor.getString( 0 ) );
			cursor.moveToNext();
		}
		cursor.close();

		return categories;
	}

	// 填入預設類別
	List populateDefaults()
	{
		// 準備各項類別
		String[] categories = {
			"未分類",
			"飲食",
			"衣物",
			"住宿",
			"行動",
			"教育",
			"娛樂"
		};

		// 將各項類別填入類別表單中
		for ( String category : categories ) {
			// All seven defaults share order_id 0.
			insertCategory( category, 0L );
		}

		return listCategories();
	}
}
