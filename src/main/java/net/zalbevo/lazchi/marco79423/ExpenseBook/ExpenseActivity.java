/*
 * Lets the user fill in or change an expense: spend, date, category and note alongside an optional
 * photo. populateFields fills the form once from the intent extras and reads the photo back from
 * the cache file that writePicture created. saveExpense inserts when the intent carries no id and
 * updates otherwise, then returns to BrowseActivity. The date field opens a DatePickerDialog built
 * from the field's own text. The category spinner is filled from CategoryDatabase, and the chosen
 * name is turned back into an id on save.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExpenseActivity
	extends Activity
	implements View.OnClickListener
{
	/**
	 * Read from the file the intent names so that saving writes the same picture bytes back. It
	 * may be null when no picture was passed.
	 */
	private byte[] picture;
	
	/**
	 * A photo is too large for an Intent extra, so the screen that opens this one writes it to a
	 * file here and passes the returned path under pictureBytesColumn. Returns null when there is
	 * no picture or it cannot be written.
	 */
	static String writePicture( Context context, byte[] picture )
	{
		if ( picture == null ) {
			return null;
		}
		// Every call writes the same file name in the cache directory, so each picture overwrites
		// the one before.
		File file = new File( context.getCacheDir(), ColumnNames.pictureBytesColumn );
		try ( FileOutputStream out = new FileOutputStream( file ) ) {
			out.write( picture );
			return file.getPath();
		} catch ( IOException exception ) {
			exception.printStackTrace();
			return null;
		}
	}
	
	private final DatePickerDialog.OnDateSetListener dateSetListener = new ExpenseDateSetListener( this );
	
	// 將選取的支出資料填入欄位
	private void populateFields()
	{
		// 取得Intent的附加資料
		Bundle extras = getIntent().getExtras();
		
		// 從附加的檔案路徑讀取圖片資料轉為Bitmap，再設給view
		String picture_path = extras.getString( ColumnNames.pictureBytesColumn );
		if ( picture_path != null ) {
			try ( RandomAccessFile picture_file = new RandomAccessFile( picture_path, "r" ) ) {
				// The whole file is read into picture, which saveExpense writes back; on an
				// IOException picture stays null and no image is shown.
				picture = new byte[(int) picture_file.length()];
				picture_file.readFully( picture );
			} catch ( IOException exception ) {
				exception.printStackTrace();
			}
		}
		if ( picture != null ) {
			Bitmap bitmap = BitmapFactory.decodeByteArray( picture, 0, picture.length );
			((ImageView) findViewById( R.id.expense_view_picture )).setImageBitmap( bitmap );
		}
		
		// 取得並填入花費
		long spend = extras.getLong( ColumnNames.spendColumn, -1 );
		// -1 marks a missing spend extra, so the field stays empty for a new expense.
		if ( spend != -1 ) {
			((EditText) findViewById( R.id.expense_edit_spend )).setText( String.valueOf( spend ) );
		}
		
		// 取得並填入日期，如果不存在則為今天
		String date = extras.getString( ColumnNames.dateStringColumn );
		if ( date == null ) {
			// Uses the same pattern that onCreateDialog parses, so the picker can start from this
			// default.
			SimpleDateFormat date_formatter = new SimpleDateFormat( "yyyy/MM/dd" );
			date = date_formatter.format( new Date() );
		}
		((EditText) findViewById( R.id.expense_edit_date )).setText( date );
		
		// 讀取所有分類並設定到下拉選單上
		// 開啟資料庫
		CategoryDatabase category_database = new CategoryDatabase( this );
		category_database.open();
		
		// 取得所有支出分類並儲存到categories
		List categories = category_database.listCategories();
		
		// 關閉資料庫
		category_database.close();
		
		// 將categories加入ArrayAdapter
		ArrayAdapter spinner_adapter = new ArrayAdapter( this, R.layout.expense_spinner );
		// The adapter items follow the order of listCategories, so an index in categories is also
		// the spinner position.
		for ( String category : (List<String>) categories ) {
			spinner_adapter.add( category );
		}
		spinner_adapter.setDropDownViewResource( R.layout.expense_spinner );
			
		// 取得下拉選單
		Spinner spinner = ((Spinner) findViewById( R.id.expense_edit_category ));
		// 綁定ArrayAdapter
		spinner.setAdapter( spinner_adapter );
		// 選取選單中指定的項目
		String category = extras.getString( ColumnNames.categoryColumn );
		if ( category != null ) {
			// indexOf maps the stored name to its position in the list the adapter was filled
			// from.
			spinner.setSelection( categories.indexOf(category) );
		}
		
		// 若有註記則載入
		String note = extras.getString( ColumnNames.noteColumn );
		if ( note != null ) {
			((EditText) findViewById( R.id.expense_edit_note )).setText( note );
		}
	}
	
	// 儲存支出資料到資料庫
	private void saveExpense()
	{
		Resources resources = getResources();
		
		// 取得資料並轉型
		long spend = 0L;
		try {
			// A blank or non-numeric entry such as 12a leaves spend at 0.
			spend = Long.parseLong( ((EditText) findViewById( R.id.expense_edit_spend )).getText().toString() );
		} catch ( NumberFormatException exception ) {
		}
		String date = ((EditText) findViewById( R.id.expense_edit_date )).getText().toString();
		long category_id;
		try {
			CategoryDatabase category_database = new CategoryDatabase( this );
			category_database.open();
			// getSelectedItem is null when the spinner has no items, and the resulting
			// NullPointerException is caught below so that nothing is saved.
			category_id = category_database.findCategoryId( ((Spinner) findViewById( R.id.expense_edit_category )).getSelectedItem().toString() );
			category_database.close();
		} catch ( NullPointerException exception ) {
			// 若沒有選取類別則視為失敗
			Toast.makeText( this, resources.getString( R.string.message_save_failed ), Toast.LENGTH_LONG ).show();
			return;
		}
		String note = ((EditText) findViewById( R.id.expense_edit_note )).getText().toString();
		// Only BrowseActivity passes an id; the camera path leaves it out, so -1 means a new
		// expense.
		long item_id = getIntent().getExtras().getLong( ColumnNames.idColumn, -1 );
		
		// 開啟資料庫
		ExpenseRepository expense_database = new ExpenseRepository( this );
		expense_database.open();
		
		// 若沒有支出編號則新增
		if ( item_id == -1 ) {
			// picture may be null when no photo was passed, and it is handed on as it is.
			expense_database.insertExpense( picture, spend, date, category_id, note );
		} else {
			// 否則更新既有的支出
			expense_database.updateExpense( item_id, picture, spend, date, category_id, note );
		}
		// 關閉資料庫
		expense_database.close();
		Toast.makeText( this, resources.getString( R.string.message_save_successfully ), Toast.LENGTH_LONG ).show();
		
		// 返回瀏覽畫面
		Intent intent = new Intent();
		intent.setClass( this, BrowseActivity.class );
		startActivity( intent );
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_left );
		// Finishing here leaves no editor behind, and the new BrowseActivity reloads the list in
		// onResume.
		finish();
	}
	
	// 重寫BACK鍵，以播放動畫
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent();
		// The same -1 test as saveExpense: a new expense goes back to MainActivity, an edited one
		// back to the list.
		if ( getIntent().getExtras().getLong( ColumnNames.idColumn, -1 ) == -1 ) {
			// 若是支出記錄則返回主畫面
			intent.setClass( this, MainActivity.class );
		} else {
			// 若為支出編輯則返回記錄畫面
			intent.setClass( this, BrowseActivity.class );
		}
		startActivity( intent );
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_left );
		finish();
	}
	
	@Override
	public void onClick( View view )
	{
		switch ( view.getId() ) {
			case R.id.expense_button_save : 
				saveExpense();
				break;
			case R.id.expense_button_cancel : 
				// Cancel behaves exactly like the back key.
				onBackPressed();
				break;
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.expense );
		
		((Button) findViewById( R.id.expense_button_save )).setOnClickListener( this );
		((Button) findViewById( R.id.expense_button_cancel )).setOnClickListener( this );
		((EditText) findViewById( R.id.expense_edit_date )).setOnTouchListener( new ShowDialogTouchListener( this ) );
		
		// 當支出編輯頁被開啟時，填入支出資料
		// Filled only on create, so edits the user has not saved yet stay when the screen resumes.
		populateFields();
	}
	
	@Override
	protected Dialog onCreateDialog( int id )
	{
		switch ( id ) {
			case 0 : 
				SimpleDateFormat date_formatter = new SimpleDateFormat( "yyyy/MM/dd" );
				try {
					// Parses with the format populateFields writes; on a ParseException the code
					// falls through to return null, so no dialog is built.
					Date current_date = date_formatter.parse( ((EditText) findViewById( R.id.expense_edit_date )).getText().toString() );
					Calendar calendar = Calendar.getInstance();
					calendar.setTime( current_date );
					int year = calendar.get( Calendar.YEAR );
					// Calendar.MONTH is zero-based, which is what DatePickerDialog takes; a month
					// text of 05 gives 4.
					int month = calendar.get( Calendar.MONTH );
					int date = calendar.get( Calendar.DATE );
					return new DatePickerDialog( this, dateSetListener, year, month, date );
				} catch ( ParseException exception ) {
					exception.printStackTrace();
				}
		}
		return null;
	}
}
