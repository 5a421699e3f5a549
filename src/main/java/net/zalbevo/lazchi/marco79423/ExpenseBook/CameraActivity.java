/*
 * Shows a live camera preview and takes a photo when either of two buttons is pressed.
 * CameraSurfaceCallback opens and releases the camera along with the preview surface. Both buttons
 * call takePicture with the same CameraPictureCallback, and only saveDirectly, set just before,
 * tells that callback whether to store the photo at once or hand it to ExpenseActivity for
 * details.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

public class CameraActivity
	extends Activity
	implements
	View.OnClickListener
{
	/**
	 * Set by CameraSurfaceCallback when the surface is created and cleared when it is destroyed,
	 * so taking a picture needs a live surface.
	 */
	Camera camera;
	SurfaceHolder surfaceHolder;
	/**
	 * Read by CameraPictureCallback when the picture arrives, so it has to be set before
	 * takePicture is called.
	 */
	boolean saveDirectly = false;
	
	private final SurfaceHolder.Callback surfaceCallback = new CameraSurfaceCallback( this );
	final Camera.PictureCallback pictureCallback = new CameraPictureCallback( this );
	
	private void savePicture()
	{
		// 標記照片直接儲存
		saveDirectly = true;
		camera.takePicture( null, null, pictureCallback );
	}
	
	final void saveImage( byte[] data )
	{
		ExpenseRepository repository = new ExpenseRepository( this );
		repository.open();
		// Stores the photo through addExpenseToday; the repository is opened for this one call and
		// closed right after.
		repository.addExpenseToday( data );
		repository.close();
	}
	
	private void takePictureForExpense()
	{
		// 標記照片為過程資料
		saveDirectly = false;
		camera.takePicture( null, null, pictureCallback );
	}
	
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent();
		intent.setClass( this, MainActivity.class );
		startActivity( intent );
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_left );
		finish();
	}
	
	@Override
	public void onClick( View view )
	{
		switch ( view.getId() ) {
			case R.id.camera_button_save : 
				savePicture();
				break;
			case R.id.camera_button_continue : 
				takePictureForExpense();
				break;
		}
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.camera );
		
		// 綁定按鈕事件
		Button camera_button_save = (Button) findViewById( R.id.camera_button_save );
		Button camera_button_continue = (Button) findViewById( R.id.camera_button_continue );
		SurfaceView camera_surface = (SurfaceView) findViewById( R.id.camera_surface );
		
		camera_button_save.setOnClickListener( this );
		camera_button_continue.setOnClickListener( this );
		
		surfaceHolder = camera_surface.getHolder();
		// The camera is not opened here but in the callback, once the surface exists.
		surfaceHolder.addCallback( surfaceCallback );
	}
}
