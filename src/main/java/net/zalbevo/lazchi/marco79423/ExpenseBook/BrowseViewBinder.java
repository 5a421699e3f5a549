/*
 * Binds one value of an expense map to a list row view for BrowseActivity's SimpleAdapter: byte
 * arrays are decoded into bitmaps for image views, and other values go to the adapter's default
 * binding.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

class BrowseViewBinder
	implements SimpleAdapter.ViewBinder
{
	final BrowseActivity activity;
	
	BrowseViewBinder( BrowseActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public boolean setViewValue( View view, Object data, String text_representation )
	{
		// 若view是ImageView，將byte[]轉為Bitmap後設給View
		if ( view instanceof ImageView && data instanceof byte[] ) {
			byte[] bytes = (byte[]) data;
			// decodeByteArray returns null for bytes it cannot decode, which leaves the image view
			// empty.
			Bitmap bitmap = BitmapFactory.decodeByteArray( bytes, 0, bytes.length );
			((ImageView) view).setImageBitmap( bitmap );
			return true;
		}
		// 若view是TextView，將String直接設給view
		if ( view instanceof TextView && data instanceof String ) {
			((TextView) view).setText( (String) data);
			// Returning false lets SimpleAdapter bind the view itself; non-string values such as
			// the Long spend reach that default through the last return.
			return false;
		}
		
		return false;
	}
	
}
