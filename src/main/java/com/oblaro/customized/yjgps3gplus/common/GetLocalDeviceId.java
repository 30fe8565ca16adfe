/*
 * Returns a per-install identifier: a random UUID without dashes, made once and kept in
 * SharedPreferences. One instance is created lazily with double-checked locking and keeps the
 * Context of the first caller. start makes sure the app folder exists, then caches the ID in
 * memory after the first lookup. A second routine keeps a file-based ID in the app folder under
 * the app's label plus ".cid".
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.oblaro.customized.yjgps3gplus.BaseApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class GetLocalDeviceId {
    private static GetLocalDeviceId instance;
    private Context context;
    /**
     * In-memory copy; empty means not yet loaded, so getUUID runs only once for each instance.
     */
    private String cid = "";
    private static final String DATA_PREFERENCES_NAME = "DATA_PREFERENCES_NAME";
    private static final String DATA_UUID = "UUID";

    public static GetLocalDeviceId getInstance(Context context) {
        if (instance == null) {
            synchronized (GetLocalDeviceId .class) {
                if (instance == null) {
                    // Later calls get this instance even if they pass a different Context.
                    instance = new GetLocalDeviceId (context);
                }
            }
        }
        return instance;
    }

    private GetLocalDeviceId (Context context) {
        this.context = context;
    }

    public String start(){
        BaseApplication.CreateAppDir();

        if (cid.isEmpty()) {
            cid = getUUID();
        }


        return cid;
    }

    private String getUUID(){

        SharedPreferences preferences = context.getSharedPreferences(DATA_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String cid = preferences.getString(DATA_UUID, "");

        if (cid.isEmpty()) {
            // A UUID string is 36 characters with four dashes, so this leaves 32 hex characters.
            String newUUidString = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences(DATA_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                    .putString(DATA_UUID, newUUidString)
                    .apply();

            cid = newUUidString;
        }

        return cid;
    }

    /**
     * Reads the ID from the file, writing a new one first if the file is absent.
     */
    private String getUUid(){
        String UUidString ="";
        try {
            StringBuffer sb = new StringBuffer();
            File file = new File(BaseApplication.getTrDir() + getApplicationName() + ".cid");

            //如果沒有此檔案 寫入全新的UUID
            if(!file.exists()){
                String newUUidString = UUID.randomUUID().toString();
                FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(newUUidString.replace("-", ""));
                bufferedWriter.close();
            }

            //讀取原有的UUID
            FileReader fr= new FileReader(file.getAbsoluteFile());
            BufferedReader br= new BufferedReader(fr);
            String line= UUidString;

            // All lines are joined, so a file split over lines still yields one ID.
            while((line=br.readLine())!=null){
                sb.append(line);
            }

            UUidString = sb.toString().replace("-", "");

            br.close();


            //如果UUID的長度錯誤 產生新的UUID
            if(UUidString.length() < 32){
                String newUUidString = UUID.randomUUID().toString();
                FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                UUidString = newUUidString.replace("-", "");
                bufferedWriter.write(UUidString);
                bufferedWriter.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return UUidString;
    }

    public String getApplicationName() {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        // Returns the label shown for the app, used as the ID file's name.
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }


}
