/*
 * Crops a picture into a fixed-ratio icon tied to an IMEI value. The image path and IMEI come from
 * the intent extras, and an empty path falls back to the IMEI-named png in
 * BaseApplication.getDir(). The file is decoded at reduced scale, turned upright from its EXIF
 * orientation and shown in a CropImageView. The OK button, or back, runs doOK. doOK shrinks the
 * crop, writes it as that png off the main thread, toasts the outcome, broadcasts a local
 * icon-change action on success and closes the screen.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.edmodo.cropper.CropImageView;
import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.PhotoCommon;
import com.oblaro.customized.yjgps3gplus.common.StaticValues;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class cropper_activity extends Activity {
	/**
	 * Replaced in onCreate by the intent extras, which supply PATH and IMEI.
	 */
	Bundle bundle = new Bundle();
		
	private Activity activity;
	

	private CropImageView cropImageView;
	private Button okCrop;
	private View.OnClickListener okCropperOnClickListener;
	private String displayBitmap_path = "";
	private String IMEI = "";

	private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropper_activity);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), RECEIVER_EXPORTED);
		} else {
			registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
		}
		
		bundle = getIntent().getExtras();
		// Missing extras keys give empty strings, so the checks in initViews compare against "".
		displayBitmap_path = bundle.getString("PATH","");	
		IMEI = bundle.getString("IMEI","");
		activity = this;
		
		initCV();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(m_close_all_activity_BroadcastReceiver);
	}

	private void initViews(){
		cropImageView = (CropImageView) findViewById(R.id.CropImageView2);
		okCrop = (Button) findViewById(R.id.ok_crop2);

		// With no path supplied, the screen crops the existing IMEI-named icon in the app
		// directory.
		if(displayBitmap_path.equals("")){
			displayBitmap_path = BaseApplication.getDir() + IMEI + ".png";
		}
				
		if (displayBitmap_path.equals("")) {
			finish();
		}
		else {
			Bitmap bitmap = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 8;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = BitmapFactory.decodeFile(displayBitmap_path,options);
				
				// decodeFile supplies the bitmap that is shown. The EXIF tag is then read from the
				// same path to turn it upright.
				bitmap = decodeFile(new File(displayBitmap_path));
				ExifInterface exif = new ExifInterface(displayBitmap_path);
				int orientation = exif.getAttributeInt(
				        ExifInterface.TAG_ORIENTATION,
				        ExifInterface.ORIENTATION_UNDEFINED);
				// Only the three rotation tags change the bitmap. Undefined, normal and mirrored
				// orientations leave it as decoded.
				switch (orientation) {
				    case ExifInterface.ORIENTATION_ROTATE_90:
				        bitmap = rotateImage(bitmap, 90);
				        break;
				        
				    case ExifInterface.ORIENTATION_ROTATE_180:
				        bitmap = rotateImage(bitmap, 180);
				        break;
				        
				    case ExifInterface.ORIENTATION_ROTATE_270:
				        bitmap = rotateImage(bitmap, 270);
				        break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				bitmap = null;
			}	
			// A missing or unreadable picture leaves nothing to crop, so the screen closes as it
			// does without a path.
			if (bitmap == null) {
				finish();
				return;
			}
			
			cropImageView.setImageBitmap(bitmap);
			// setFixedAspectRatio(true) keeps the crop box at a fixed ratio; the OK handler is
			// attached only once an image is loaded.
			cropImageView.setFixedAspectRatio(true);
			okCrop.setOnClickListener(okCropperOnClickListener);
		}
	}
	
	private void initCV(){
		okCropperOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				doOK();
			}
		};
	}
	
	public void doOK(){
		new AsyncTask<String, String, String>() {
            private ProgressDialog myDialog = null;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                myDialog = ProgressDialog.show(activity, null, getResources().getString(R.string.croppering), true);
            }

            @Override
            protected String doInBackground(String... arg0) {
                // The icon is saved as a png named after the IMEI, passed 250 by 250 through
                // PhotoCommon before writing. An IOException is turned into a result string for
                // onPostExecute.
                File file = new File(StaticValues.appDir + IMEI + ".png");
       	 		try {
					file.createNewFile();
					
				       Bitmap bitmap = PhotoCommon.fromBigBitmapToSmallBitmap(cropImageView.getCroppedImage(),250,250);
				       
				       PhotoCommon.bitmapToFile(bitmap, BaseApplication.getDir()+IMEI+".png");
				       // The scaled bitmap is recycled once written, because nothing else holds
				       // it.
				       bitmap.recycle();
				       
				} catch (IOException e) {
					e.printStackTrace();
					return e.toString();
				}
                return null;
            }

            @Override
            protected void onPostExecute(String resultStr) {
                super.onPostExecute(resultStr);
                // resultStr is null when the icon file was written, else it holds the error.
                Toast.makeText(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(resultStr == null ? R.string.setting_success : R.string.error), Toast.LENGTH_SHORT).show();
                System.gc();   		 								
				if (resultStr == null)
					sendRefrashIconBroadcast();
                try {
                    // Dismissal is wrapped in a try so a failure while closing the dialog cannot
                    // stop finish from running.
                    if (myDialog!=null) myDialog.dismiss();
                }
                catch (Exception e) {}
                finish();
            }
        }.execute();
	}
	
    private void sendRefrashIconBroadcast(){
    	// Only receivers registered with LocalBroadcastManager in this process get this action.
    	Intent intent = new Intent(StaticValues.BroacastChangeIcon.action);
    	LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
    
	@Override
    public void onBackPressed() {
		super.onBackPressed();
		// Back saves the current crop through doOK after the default back handling has run.
		doOK();
    }
	    
	/**
	 * postRotate turns the bitmap by the given degrees around its origin, and createBitmap builds
	 * a new filtered copy with the rotated size.
	 */
	public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
	
	/**
	 * Reads only the bounds first, then decodes again with a power-of-two sample size. Any
	 * IOException gives null.
	 */
	private Bitmap decodeFile(File f) {
		final int REQUIRED_SIZE = 1080;
		int width_tmp = 0;
		int height_tmp = 0;
		int scale = 1;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			width_tmp = o.outWidth;
			height_tmp = o.outHeight;

			// Example: for 4000 by 3000, 4000/1/2 = 2000 and 3000/1/2 = 1500 both reach 1080, so
			// scale becomes 2. Then 4000/2/2 = 1000 falls short, so the image decodes at 2000 by
			// 1500. A 1920 by 1080 image stays at scale 1.
			while ((width_tmp / scale / 2 >= REQUIRED_SIZE)&&(height_tmp / scale / 2 >= REQUIRED_SIZE)) {
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
