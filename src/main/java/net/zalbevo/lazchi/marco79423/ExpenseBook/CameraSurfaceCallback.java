/*
 * Ties the camera's life to the preview surface. It opens the camera and starts the preview when
 * the surface is created, picks a preview size and restarts the preview when the surface changes,
 * and stops and releases the camera when it is destroyed. The camera lives in
 * CameraActivity.camera, which the button handlers share.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

class CameraSurfaceCallback
	implements SurfaceHolder.Callback
{
	final CameraActivity activity;
	
	CameraSurfaceCallback( CameraActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
	{
		if ( holder.getSurface() == null ) {
			return;
		}
		
		try {
			// The preview may not be running yet, so any failure from stopping it is ignored
			// before the parameters change.
			activity.camera.stopPreview();
		} catch ( Exception exception ) {
		}
		
		Camera.Parameters parameters = activity.camera.getParameters();
		// The camera accepts only one of its supported preview sizes, so the one closest in area to
		// the surface is taken.
		List<Camera.Size> preview_sizes = parameters.getSupportedPreviewSizes();
		Camera.Size preview_size = preview_sizes.get( 0 );
		for ( Camera.Size size : preview_sizes ) {
			// Strict less-than keeps the earlier size on a tie. For a 1080 by 1920 surface
			// (2,073,600 pixels), 1920 by 1080 differs by 0 and 1280 by 720 differs by 1,152,000,
			// so 1920 by 1080 wins.
			if ( Math.abs( size.width * size.height - width * height ) < Math.abs( preview_size.width * preview_size.height - width * height ) ) {
				preview_size = size;
			}
		}
		parameters.setPreviewSize( preview_size.width, preview_size.height );
		// Captured pictures come back as JPEG bytes, which the rest of the app decodes with
		// BitmapFactory.
		parameters.setPictureFormat( ImageFormat.JPEG );
		activity.camera.setParameters( parameters );
		
		try {
			activity.camera.setPreviewDisplay( holder );
			activity.camera.startPreview();
		} catch ( IOException exception ) {
			exception.printStackTrace();
		}
	}
	
	@Override
	public void surfaceCreated( SurfaceHolder holder )
	{
		activity.camera = Camera.open();
		try {
			activity.camera.setPreviewDisplay(activity.surfaceHolder);
			activity.camera.startPreview();
		} catch ( IOException exception ) {
			exception.printStackTrace();
		}
	}
	
	@Override
	public void surfaceDestroyed( SurfaceHolder holder )
	{
		activity.camera.stopPreview();
		activity.camera.release();
		activity.camera = null;
	}
}
