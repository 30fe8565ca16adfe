/*
 * Shows a dialog in which the user crops the stored picture for one device, identified by IMEI,
 * with a fixed aspect ratio, then saves it back to the same file. The image is read from
 * BaseApplication.getDir()+IMEI+".png", rotated upright according to its EXIF orientation, and
 * shown in the CropImageView. Tapping OK or cancelling the dialog both run doOK. doOK passes the
 * crop with 250, 250 through PhotoCommon.fromBigBitmapToSmallBitmap, writes the result over the
 * file, and on success sends a local broadcast so listeners can reload the icon. The IMEI travels
 * in the arguments Bundle and onCreate reads it back, so a re-created fragment still finds its
 * file.
 */
package com.oblaro.customized.yjgps3gplus.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.edmodo.cropper.CropImageView;
import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.PhotoCommon;
import com.oblaro.customized.yjgps3gplus.common.StaticValues;

import java.io.File;
import java.io.IOException;

public class CropperFragment extends DialogFragment {
    private View view;
    private CropImageView cropImageView;
    private Button okCrop;
    /**
     * Defaults to empty; onCreate replaces it from the arguments and keeps the current value when
     * the key is absent.
     */
    private String IMEI = "";

    /**
     * For the system, which re-creates a shown dialog (rotation, process restore) with its
     * arguments.
     */
    public CropperFragment(){
    }

    /**
     * Stores the IMEI both in the field and in a fresh arguments Bundle.
     */
    public CropperFragment(Bitmap displayBitmap,String IMEI){
        this.displayBitmap = displayBitmap;
        this.IMEI = IMEI;
        Bundle args = new Bundle();
        args.putString("IMEI", IMEI);
        setArguments(args);
    }
    private View.OnClickListener okCropperOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doOK();
        }
    };


    /**
     * "id" and the IMEI go into the arguments Bundle. The bitmap is kept as a field through the
     * constructor.
     */
    public static CropperFragment newInstance(String id,Bitmap bitmap,String IMEI) {
        // The Bundle set here replaces the one the constructor set, so "id" is only present when
        // the fragment is built through newInstance.
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("IMEI", IMEI);
        CropperFragment fragment = new CropperFragment(bitmap,IMEI);
        fragment.setArguments(args);
        return fragment;
    }
    Thread ReSizePictureThread = new Thread(new Runnable() {
        @Override
        public void run() {
        }
    });
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /*-------加上這一段 會讓螢幕固定直式-----------*/
        Activity activity = getActivity();
        if (null != activity) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        /*-------加上這一段 會讓螢幕固定直式-----------*/

        Log.v("CropperFragment", "onActivityCreated");
        findviews();
        // These calls run after onCreateDialog, so they override its setCancelable(false): touches
        // outside are ignored, but the back key cancels, and onCancel turns that into a save.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(true);
        String filename = BaseApplication.getDir()+this.IMEI+".png";
        Bitmap bitmap = null;
        if(!filename.equals("")) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 keeps an alpha channel and full colour depth for the PNG.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(filename,options);
                //讀取角度
                ExifInterface exif = new ExifInterface(filename);
                // A missing orientation tag falls back to ORIENTATION_UNDEFINED, which hits the
                // default branch and leaves the bitmap as decoded.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                // Example: with ROTATE_90, a 300x400 decode becomes a 400x300 bitmap turned 90
                // degrees clockwise.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateImage(bitmap,90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateImage(bitmap,180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateImage(bitmap,270);
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // If the EXIF read fails, even a successfully decoded image is dropped, so
                // setImageBitmap below receives null.
                bitmap = null;
            }
        }
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setFixedAspectRatio(true);
        okCrop.setOnClickListener(okCropperOnClickListener);
    }
    private void findviews(){
        cropImageView = (CropImageView)view.findViewById(R.id.CropImageView);
        okCrop = (Button)view.findViewById(R.id.ok_crop);
    }
    public void doOK() {
        new AsyncTask<String, String, String>() {
            ProgressDialog myDialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // An indeterminate progress dialog is shown on the UI thread before the background
                // work starts.
                myDialog = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.croppering), true);
            }

            @Override
            protected String doInBackground(String... params) {
                // createNewFile only creates the file when it is absent; bitmapToFile then writes
                // the scaled crop over the same path the dialog read from.
                File mFile = new File(BaseApplication.getDir() + IMEI + ".png");
                try {
                    mFile.createNewFile();
                    PhotoCommon.bitmapToFile(PhotoCommon.fromBigBitmapToSmallBitmap(cropImageView.getCroppedImage(),250,250),BaseApplication.getDir()+IMEI+".png");
                } catch (IOException e) {
                    e.printStackTrace();
                    // The error text becomes the result, so onPostExecute shows the generic error
                    // and sends no broadcast.
                    return e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // s is null when the file was written, else it holds the error.
                Toast.makeText(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(s == null ? R.string.setting_success : R.string.error), Toast.LENGTH_SHORT).show();
                if (s == null)
                    sendRefrashIconBroadcast();
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                // Closes the crop dialog itself after the progress dialog; getDialog() is null
                // once the fragment's dialog is gone.
                if (getDialog() != null)
                    getDialog().dismiss();
            }
        }.execute();
    }

    private Bitmap displayBitmap;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The inflated view is kept in a field because findviews looks the widgets up in it rather
        // than in getView().
        view = getActivity().getLayoutInflater().inflate(R.layout.cropper_fragment, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        return alertDialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IMEI = getArguments().getString("IMEI", IMEI);
    }
    private void sendRefrashIconBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers in this process registered for
        // that action get it.
        Intent intent = new Intent(StaticValues.BroacastChangeIcon.action);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling still saves: the current crop is written exactly as an OK tap would write it.
        doOK();
    }
    public static  Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The filter flag smooths the pixels when the rotation is applied.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }
}
