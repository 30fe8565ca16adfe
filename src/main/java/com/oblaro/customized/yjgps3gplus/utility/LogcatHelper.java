/*
 * Copies the logcat lines of this process into a dated file on a background daemon thread.
 * getInstance builds one shared helper, whose constructor creates the log directory. start() names
 * the file after today's date and launches a LogDumper, and does nothing while the current dumper
 * is still alive. stop() tells that dumper to end and kills its logcat process so that a blocked
 * read returns.
 */
package com.oblaro.customized.yjgps3gplus.utility;

import android.content.Context;

import com.oblaro.customized.yjgps3gplus.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies this process's logcat output into a file, one file per day:
 * BaseApplication.getDir() + "log/logcat-yyyyMMdd.log" (appended). Used only in debuggable builds.
 */
public class LogcatHelper {
    private static LogcatHelper instance;
    private String logDir;
    private LogDumper logDumper;

    /**
     * Synchronized on the class, so two first callers cannot each build a helper. The context is
     * not read; the directory comes from BaseApplication.getDir().
     */
    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    private LogcatHelper(Context context) {
        logDir = BaseApplication.getDir() + "log/";
        File dir = new File(logDir);
        // The result of mkdirs is not checked here; run() creates the file's parent again before
        // it opens the file.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Starts copying on a background thread; does nothing while a copy is already running.
     */
    public synchronized void start() {
        // A dumper that has already ended, for example because exec failed, is not alive, so the
        // next start() replaces it.
        if (logDumper != null && logDumper.isAlive()) {
            return;
        }
        // The date is read only once, at start. A copy started at 23:59 keeps writing to that
        // day's file after midnight until it is started again. Locale.US keeps the digits ASCII.
        String fileName = "logcat-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log";
        logDumper = new LogDumper(String.valueOf(android.os.Process.myPid()), new File(logDir, fileName));
        logDumper.start();
    }

    /**
     * Stops the copy and the logcat process; the file keeps what was written.
     */
    public synchronized void stop() {
        if (logDumper != null) {
            logDumper.stopLogs();
            // Clearing the field lets the next start() make a new dumper, even while the old
            // thread is still finishing.
            logDumper = null;
        }
    }

    private static class LogDumper extends Thread {
        private String pid;
        private File file;
        /**
         * Volatile because stopLogs sets it on the caller's thread while the loop in run() reads
         * it on the dumper thread.
         */
        private volatile boolean running = true;
        private Process logcatProc;

        LogDumper(String pid, File file) {
            this.pid = pid;
            this.file = file;
            setDaemon(true);
        }

        /**
         * The flag ends the loop after the current line. destroy() closes logcat's output, so a
         * readLine blocked on it returns.
         */
        void stopLogs() {
            running = false;
            if (logcatProc != null) {
                logcatProc.destroy();
            }
            interrupt();
        }

        @Override
        public void run() {
            BufferedReader reader = null;
            FileOutputStream out = null;
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                out = new FileOutputStream(file, true);
                logcatProc = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + pid});
                reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line;
                while (running && (line = reader.readLine()) != null) {
                    if (line.length() == 0) {
                        continue;
                    }
                    // readLine strips the line end, so one is added. FileOutputStream is
                    // unbuffered, so each line reaches the file as soon as it is read.
                    out.write((line + "\n").getBytes("UTF-8"));
                }
            } catch (IOException e) {
                // No logcat binary (not on a device) or no storage: nothing is copied.
                e.printStackTrace();
            } finally {
                // Also runs when exec or a write throws, so logcat never outlives the thread.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
