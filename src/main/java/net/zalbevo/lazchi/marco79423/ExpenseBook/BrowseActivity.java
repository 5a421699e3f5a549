/*
 * Shows every stored expense in a list, lets the user pick one row, then edit it in
 * ExpenseActivity or delete it after a confirmation dialog. Each resume calls loadExpenses, which
 * reads the rows from ExpenseRepository, swaps each category id for its name from
 * CategoryDatabase, and binds the maps through a SimpleAdapter whose picture column
 * BrowseViewBinder decodes. The selection lives in selectedPosition and selectedView, which the
 * click handlers, the adapter's getView, deleteExpense and DeleteConfirmListener all share. Each
 * way out of this screen starts the next activity and finishes this one.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

public class BrowseActivity
	extends Activity
	implements
	View.OnClickListener,
	AdapterView.OnItemClickListener
{
	/**
	 * One HashMap per expense row, keyed by ColumnNames plus the raw category_id. It is also the
	 * adapter's backing list, so removing an entry here removes the row once the adapter is
	 * notified. DeleteConfirmListener reads it directly.
	 */
	List expenses;
	AnimatorSet listAnimator;
	
	private View selectedView;
	/**
	 * Index into expenses of the selected row, or -1 when nothing is selected; the edit and delete
	 * buttons show a message instead of acting on -1.
	 */
	int selectedPosition = -1;
	
	private SimpleAdapter adapter;
	/**
	 * Built during field initialisation with this activity, then attached to each new adapter that
	 * loadExpenses creates.
	 */
	private final SimpleAdapter.ViewBinder viewBinder = new BrowseViewBinder( this );
	
	// 刪除選取的支出
	final void deleteExpense( long item_id )
	{
		Resources resource = getResources();
		
		ExpenseRepository repository = new ExpenseRepository( this );
		repository.open();
		// A zero result from the repository counts as nothing deleted, so the list and the
		// selection are left as they were.
		if ( repository.deleteExpense( item_id ) == 0 ) {
			Toast.makeText( this, resource.getString( R.string.message_delete_item_failed ), Toast.LENGTH_LONG ).show();
			repository.close();
		} else {
			repository.close();
			
			// The table row is gone, so the same index is dropped from the in-memory list and the
			// selection is cleared; doing this only on success keeps the list and the table in
			// step.
			expenses.remove( selectedPosition );
			adapter.notifyDataSetChanged();
			
			selectedView.setBackgroundResource( R.color.background );
			selectedView = null;
			selectedPosition = -1;
			
			Toast.makeText( this, resource.getString( R.string.message_delete_item_successful ), Toast.LENGTH_LONG ).show();
		}
	}
	
	// 開啟編輯器
	private void openEditor()
	{
		Resources resource = getResources();
		if ( selectedPosition == -1 ) {
			Toast.makeText( this, resource.getString( R.string.message_select_item_first ), Toast.LENGTH_LONG ).show();
		} else {
			// 取得選取的支出
			HashMap expense = (HashMap) expenses.get( selectedPosition);
			
			// 將選取的支出傳給支出編輯
			Intent intent = new Intent();
			// Each value is cast to the type ExpenseActivity reads back. The id extra is what
			// makes that screen update instead of insert. The picture goes through a file, see
			// ExpenseActivity.writePicture.
			intent.putExtra( ColumnNames.idColumn,          (Long)   expense.get( ColumnNames.idColumn ) );
			intent.putExtra( ColumnNames.pictureBytesColumn,ExpenseActivity.writePicture( this, (byte[]) expense.get( ColumnNames.pictureBytesColumn ) ) );
			intent.putExtra( ColumnNames.spendColumn,       (Long)   expense.get( ColumnNames.spendColumn ) );
			intent.putExtra( ColumnNames.dateStringColumn,  (String) expense.get( ColumnNames.dateStringColumn ) );
			intent.putExtra( ColumnNames.categoryColumn,    (String) expense.get( ColumnNames.categoryColumn ) );
			intent.putExtra( ColumnNames.noteColumn,        (String) expense.get( ColumnNames.noteColumn ) );
			intent.setClass( this, ExpenseActivity.class );

			startActivity( intent );
			overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_right );
			// This screen is finished, so ExpenseActivity comes back by starting a new
			// BrowseActivity, which reloads the list in onResume.
			finish();
		}
	}
	
	private void confirmDelete()
	{
		Resources resource = getResources();
		if ( selectedPosition == -1 ) {
			Toast.makeText( this, resource.getString( R.string.message_select_item_first ), Toast.LENGTH_LONG ).show();
		} else {
			AlertDialog.Builder dialog_builder = new AlertDialog.Builder( this );
			dialog_builder.setTitle( R.string.browse_dialog_delete_title );
			dialog_builder.setMessage( R.string.browse_dialog_delete_message );

			dialog_builder.setPositiveButton( R.string.browse_dialog_delete_confirm, new DeleteConfirmListener( this ) );
			dialog_builder.setNegativeButton( R.string.browse_dialog_delete_cancel, null );

			// The delete itself runs only when the user confirms, in DeleteConfirmListener, which
			// reads the selected row at that moment.
			dialog_builder.create().show();
		}
	}
	
	// 載入支出到列表
	void loadExpenses()
	{
		// 開啟資料表
		ExpenseRepository expense_database = new ExpenseRepository( this );
		CategoryDatabase category_database = new CategoryDatabase( this );
		expense_database.open();
		category_database.open();
		
		// 取得目前記錄的支出
		expenses = expense_database.listExpenses();

		for ( int i = 0; i < expenses.size(); i++ ) {
			// Rows carry only category_id; the name is looked up row by row and stored under
			// categoryColumn, because both the list and the editor read the name, not the id.
			long category_id = (Long) ((HashMap) expenses.get( i )).get( "category_id" );
			String category = category_database.findCategoryName( category_id );
			((HashMap) expenses.get( i )).put( ColumnNames.categoryColumn, category );
			
		}

		// Both databases are closed before binding; the adapter works only on the maps already in
		// memory.
		expense_database.close();
		category_database.close();
		
		// 指定哪些資料要顯示在listView之中
		adapter = new SimpleAdapter(
			this,
			expenses,
			R.layout.browse_item_expense,
			new String[]{
				ColumnNames.pictureBytesColumn,
				ColumnNames.spendColumn,
				ColumnNames.dateStringColumn,
				ColumnNames.categoryColumn },

			new int[]{
				R.id.browse_item_view_picture,
				R.id.browse_item_view_spend,
				R.id.browse_item_view_date,
				R.id.browse_item_view_category }
		) {
			// 列表捲動時會重複使用列的view，因此每次綁定時依selectedPosition重設底色
			@Override
			public View getView( int position, View convertView, ViewGroup parent )
			{
				View view = super.getView( position, convertView, parent );
				view.setBackgroundResource( position == selectedPosition ? R.color.main : R.color.background );
				return view;
			}
		};
		adapter.setViewBinder( viewBinder );
		((ListView) findViewById( R.id.statistics_list_expense )).setAdapter( adapter );

		// 播放動畫
		listAnimator.start();
	}
	
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent();
		intent.setClass( this, MainActivity.class );
		startActivity( intent );
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_left );
		// Finishing here means the list is built again from the database the next time
		// MainActivity opens it.
		finish();
	}
	
	@Override
	public void onClick( View view )
	{
		switch ( view.getId() ) {
			case R.id.browse_button_edit : 
				openEditor();
				break;
			case R.id.browse_button_delete : 
				confirmDelete();
				break;
		}
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.browse );
		
		// 綁定按鈕事件
		((Button) findViewById( R.id.browse_button_edit )).setOnClickListener( this );
		((Button) findViewById( R.id.browse_button_delete )).setOnClickListener( this );
		
		// 綁定列表選項中點選事件
		ListView expense_list = ((ListView) findViewById( R.id.statistics_list_expense ));
		expense_list.setOnItemClickListener( this );
		
		// 設定加入列表的動畫
		listAnimator = (AnimatorSet) AnimatorInflater.loadAnimator( this, R.animator.browse_list );
		// The animation targets the list view itself, and loadExpenses restarts it on every load.
		listAnimator.setTarget( expense_list );
	}
	
	@Override
	public void onItemClick( AdapterView parent, View view, int position, long id )
	{
		// 若點選當前已選擇的項目，則改為未選擇（以位置比對，因為列的view會被重複使用）
		if ( selectedPosition == position ) {
			// Clicking the selected row again clears the selection.
			view.setBackgroundResource( R.color.background );
			selectedView = null;
			selectedPosition = -1;
		} else {
			// 若選取新的項目，必須先取消前一個項目的選取
			if ( selectedView != null ) {
				// A row view can be reused for another row while scrolling; its background is
				// reset here, and getView repaints rows by position anyway.
				selectedView.setBackgroundResource( R.color.background );
			}
			view.setBackgroundResource( R.color.main );
			
			// 記錄當前選取的項目
			selectedView = view;
			selectedPosition = position;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads from the database every time the screen shows, so changes saved in
		// ExpenseActivity appear. onCreate has already set listAnimator, which loadExpenses
		// starts.
		loadExpenses();
	}
	
}
