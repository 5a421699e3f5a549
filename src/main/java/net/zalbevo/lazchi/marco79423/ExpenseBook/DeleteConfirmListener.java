/*
 * Runs the confirmed delete: it reads the id of the row selected at click time from BrowseActivity
 * and passes it to deleteExpense, which updates both the list and the selection.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.content.DialogInterface;

import java.util.HashMap;

class DeleteConfirmListener
	implements DialogInterface.OnClickListener
{
	final BrowseActivity activity;
	
	DeleteConfirmListener( BrowseActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		// 確認刪除選取的項目
		long item_id = (Long) ((HashMap) activity.expenses.get( activity.selectedPosition )).get( ColumnNames.idColumn );
		activity.deleteExpense( item_id );
	}
}
