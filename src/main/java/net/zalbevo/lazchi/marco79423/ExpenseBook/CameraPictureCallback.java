package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.content.Intent;
import android.hardware.Camera;

/**
 * Routes the captured JPEG by CameraActivity.saveDirectly. It is either stored at once before
 * opening the browse list, or passed to ExpenseActivity through a file, without an id, which makes
 * that screen insert a new expense.
 */
class CameraPictureCallback
	implements Camera.PictureCallback
{
	final CameraActivity activity;
	
	CameraPictureCallback( CameraActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onPictureTaken( byte[] data, Camera camera )
	{
		Intent intent = new Intent();
		
		if ( activity.saveDirectly ) {
			activity.saveImage( data );
			intent.setClass( activity, BrowseActivity.class );
		} else {
			intent.setClass( activity, ExpenseActivity.class );
			intent.putExtra( ColumnNames.pictureBytesColumn, ExpenseActivity.writePicture( activity, data ) );
		}

		activity.startActivity( intent );
		activity.finish();
	}
	
}
