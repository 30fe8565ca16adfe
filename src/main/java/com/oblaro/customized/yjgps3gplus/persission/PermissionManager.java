/*
 * Checks Android runtime permissions for an Activity. When some are missing, it either asks for
 * them with PERMISSION_RESULT as the request code or sends the user to the app's page in system
 * settings. One process-wide instance from getInst holds the startup permission list, two text
 * maps used in dialogs, and the last SimpleDialog_1Button it built. Flags read from
 * SettingAppPreferencesCommon and DevicePreferencesCommon separate a first request from a later
 * one, so a missing permission with no rationale is treated as refused for good only after the app
 * has asked before. A false result means the grant is pending or refused, and the outcome of a
 * request reaches the Activity through its permission-result callback.
 */
package com.oblaro.customized.yjgps3gplus.persission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.SettingAppPreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.SimpleDialog_1Button;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionManager {
    /**
     * Filled once by the constructor and read only by checkPermision(Activity). On API 33 and
     * above it holds READ_MEDIA_IMAGES, POST_NOTIFICATIONS and the fine and coarse location
     * permissions (four entries); below that it holds WRITE_EXTERNAL_STORAGE plus the two location
     * permissions (three).
     */
    private ArrayList<String> initPermission = new ArrayList<>();

    /**
     * Keyed by permission name; this class only reads the two maps. permissionExplain supplies the
     * text joined into the request dialog, and permissionSettingExplain supplies the
     * settings-dialog text. A missing key makes get return null, which string concatenation turns
     * into the text null.
     */
    public HashMap<String, String> permissionExplain = new HashMap<>();
    public HashMap<String, String> permissionSettingExplain = new HashMap<>();

    private static PermissionManager singleton;

    /**
     * Holds the dialog most recently built by the list check; dismissDialog runs before each
     * replacement so only one is kept.
     */
    private Dialog mDialog;

    /**
     * Double-checked creation under the class lock: the first caller's Context goes to the
     * constructor, and contexts passed on later calls have no effect.
     */
    public static PermissionManager getInst(Context ct) {
        if (singleton == null) {
            synchronized (PermissionManager.class) {
                if (singleton == null) {
                    singleton = new PermissionManager(ct);
                }
            }
        }

        return singleton;
    }

    private PermissionManager(Context ct) {
        if (initPermission.size() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                initPermission.add(Manifest.permission.READ_MEDIA_IMAGES);
                initPermission.add(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                initPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            initPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            initPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }


    //檢查權限
    public boolean checkPermision(Activity activity, String permissionKey) {
        // Wraps the single permission in a one-item list so it follows exactly the same flow as
        // the list version below.
        ArrayList<String> permissionArrayList = new ArrayList<>();

        permissionArrayList.add(permissionKey);

        return checkPermision(activity, permissionArrayList);
    }

    //檢查權限 Return true is allowed
    public boolean checkPermision(Activity activity, ArrayList<String> _permissionArrayList) {
        // Below API 23 permissions are granted at install time, so the list counts as allowed
        // without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean ret = true;

        // One permission in the list with its first flag still set makes isFirst true for the
        // whole list, which keeps every entry out of the settings path below.
        boolean isFirst = false;
        SettingAppPreferencesCommon sac = new SettingAppPreferencesCommon(BaseApplication.getContext());
        for (String s : _permissionArrayList) {
            if (sac.getIsFirstPermission(s) == true) {
                isFirst = true;
            }
        }

        ArrayList<String> permissionArrayList = new ArrayList<>();

        // Each missing permission is collected. If nothing in the list is first-time and the
        // system gives no rationale, a settings dialog is built and false is returned at once, so
        // later entries are not examined and no request is made.
        for (String s : _permissionArrayList) {
            if (ActivityCompat.checkSelfPermission(activity, s) != PackageManager.PERMISSION_GRANTED) {
                permissionArrayList.add(s);

                ret = false;
                if (isFirst == false && ActivityCompat.shouldShowRequestPermissionRationale(activity, s) == false) {
                    String message = permissionSettingExplain.get(s);

                    dismissDialog();
                    // OK on this dialog opens the app's details page in system settings, addressed
                    // by a package: URI built from the application's package name.
                    mDialog = new SimpleDialog_1Button(activity, "", message) {
                        @Override
                        public void okInstance() {
                            super.okInstance();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    };

                    return false;
                }
            }
        }

        if (ret == false) {
            // Joins the explanations of the missing permissions, each followed by a blank line;
            // e.g. two missing entries explained as A and B give A\n\nB\n\n.
            String message = "";
            for (String s : permissionArrayList) {
                String msg = permissionExplain.get(s);
                message += (msg + "\n\n");
            }

            // Copied into an array here because the dialog's handler needs a fixed value when it
            // runs later.
            String[] permissions = permissionArrayList.toArray(new String[0]);

            dismissDialog();
            mDialog = new SimpleDialog_1Button(activity, "", message) {
                @Override
                public void okInstance() {
                    super.okInstance();
                }

                // okInstance adds nothing to the base behaviour; the system request and the
                // clearing of the first flags happen only from cancelInstance.
                @Override
                public void cancelInstance() {
                    super.cancelInstance();
                    ActivityCompat.requestPermissions(activity, permissions, PERMISSION_RESULT);
                    for (String p : permissions) sac.setIsFirstPermission(p, false); // asked once: a later denial without rationale means "don't ask again"
                }
            };

        }

        // True only when every listed permission was already granted; a missing one yields false
        // even though the request may still succeed later.
        return ret;
    }

    /**
     * Request code passed to every requestPermissions call in this class; the Activity matches it
     * in its permission-result callback.
     */
    public static final int PERMISSION_RESULT = 200;

    /**
     * Startup check over initPermission. It relies on one app-wide first-open flag from
     * DevicePreferencesCommon instead of per-permission flags, and it shows toasts rather than a
     * SimpleDialog_1Button.
     */
    public boolean checkPermision(Activity activity) {
        boolean isFirstOpenApp = new DevicePreferencesCommon(BaseApplication.getContext()).getFirstOpenApp();

        boolean ret = true;
        ArrayList<String> permissionArrayList = new ArrayList<>();
        for (String permission : initPermission) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionArrayList.add(permission);

                ret = false;
                if (isFirstOpenApp == false && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) == false) {//同意過但有按下拒絕
                    // Opens the app's settings page directly, with no dialog, and returns at the
                    // first such permission. The toast text is the notification string for
                    // POST_NOTIFICATIONS and the general text for every other permission.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null));
                    activity.startActivity(intent);

                    int strId = R.string.plz_allow_permission_to_app;
                    if (permission.equalsIgnoreCase(Manifest.permission.POST_NOTIFICATIONS)) {
                        strId = R.string.push_notification;
                    }

                    Toast.makeText(activity.getApplicationContext(), strId, Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }

        // Otherwise a single toast and one system request cover all missing permissions together.
        if (ret == false) {
            Toast.makeText(activity.getApplicationContext(), R.string.plz_allow_permission_to_app, Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(activity, permissionArrayList.toArray(new String[0]), PERMISSION_RESULT);
        }

        return ret;
    }

    /**
     * Uses its own local list of CAMERA plus the SDK-dependent storage permission, which shadows
     * the field, and the first-use flag from DevicePreferencesCommon.
     */
    public boolean checkCAMERA_and_STOREGE_Permission(Activity activity) {
        final ArrayList<String> initPermission = new ArrayList<>();

        if (initPermission.size() == 0) {
            initPermission.add(Manifest.permission.CAMERA);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                initPermission.add(Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                initPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        boolean isFirstUseApp = new DevicePreferencesCommon(BaseApplication.getContext()).getFirstUseApp();

        boolean ret = true;
        ArrayList<String> permissionArrayList = new ArrayList<>();
        for (String permission : initPermission) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionArrayList.add(permission);

                ret = false;
                // A toast is queued for each missing permission here and once more before the
                // request; with both missing, three are queued.
                Toast.makeText(activity.getApplicationContext(), R.string.plz_allow_permission_to_app, Toast.LENGTH_LONG).show();

                if (isFirstUseApp == false && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) == false) {//同意過但有按下拒絕
                    // OK opens the app's settings page and Cancel only closes the dialog. The
                    // method returns false before any system request is made.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.plz_allow_camera_permission);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();

                    return false;
                }
            }
        }

        if (ret == false) {
            Toast.makeText(activity.getApplicationContext(), R.string.plz_allow_permission_to_app, Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(activity, permissionArrayList.toArray(new String[0]), PERMISSION_RESULT);
        }

        return ret;
    }

    public boolean checkCAMERAPermission(Activity activity) {
        boolean ret = false;
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {

            ret = true;
        }

        // The first flag is read before the request below clears it, so the rationale check in the
        // second block sees the state from before this call.
        SettingAppPreferencesCommon sac = new SettingAppPreferencesCommon(BaseApplication.getContext());
        boolean isFirst = sac.getIsFirstPermission(Manifest.permission.CAMERA);
        if (ret == false) {
            Toast.makeText(activity.getApplicationContext(), R.string.plz_allow_permission_to_app, Toast.LENGTH_LONG).show();
            // The request is issued before the rationale check. On the first request there is no
            // rationale yet, so the settings dialog below waits for a later refusal.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSION_RESULT);
            sac.setIsFirstPermission(Manifest.permission.CAMERA, false);
        }

        if (ret == false) {
            // When this dialog is shown, the system request from the block above has already been
            // issued in the same call.
            if (!isFirst && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.plz_allow_camera_permission);
                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null));
                        activity.startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
                return false;
            }
        }

        return ret;
    }

    //檢查StoragePermission
    public boolean checkStorgePermission(Activity activity) {
        // The storage permission is READ_MEDIA_IMAGES on API 33 and above and
        // WRITE_EXTERNAL_STORAGE below that. Otherwise the flow matches checkCAMERAPermission,
        // including the flag order, but with the storage message.
        boolean ret = false;
        if ((ContextCompat.checkSelfPermission(activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            ret = true;
        }

        SettingAppPreferencesCommon sac = new SettingAppPreferencesCommon(BaseApplication.getContext());
        String storage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        boolean isFirst = sac.getIsFirstPermission(storage);
        if (ret == false) {
            Toast.makeText(activity.getApplicationContext(), R.string.plz_allow_permission_to_app, Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(activity, new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_RESULT);
            sac.setIsFirstPermission(storage, false);
        }

        // As for the camera, the settings dialog is kept for a refusal after the first request.
        if (ret == false) {
            // Names the same permission as storage, with the SDK condition written the other way
            // round.
            if (!isFirst && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.plz_allow_storage_permission);
                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null));
                        activity.startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
                return false;
            }
        }

        return ret;
    }

    /**
     * Returns the library's answer unchanged, e.g. true after one plain refusal and false once the
     * user has chosen not to be asked again.
     */
    public boolean shouldShowRationale(Activity activity, String permission) {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return false;
        }
        return true;
    }


    /**
     * Only a dialog still showing is dismissed and cleared; one already closed stays referenced
     * until the next replacement.
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
