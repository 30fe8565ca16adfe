/*
 * Builds a display string of the app's version name and version code from the package manager,
 * falling back to a fixed label when the lookup fails.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.oblaro.customized.yjgps3gplus.BaseApplication;

public class AndroidCommon {

    /**
     * 取得程式版本代號供顯示於UI
     *
     * @return String
     */
    private String getVersionCodeName() {
        String versionName = null;
        try {
            PackageInfo packageInfo = BaseApplication.getContext().getPackageManager()
                    .getPackageInfo(BaseApplication.getContext().getPackageName(), 0);

            // For example, version name 1.2 with version code 34 gives "1.2 build 34".
            versionName = packageInfo.versionName + " build " + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionName == null) {
            versionName = "Build version";
        }
        return versionName;
    }
}
