/*
 * Writes debug messages to logcat under one configurable tag, optionally prefixed with the calling
 * class, method, file and line, and optionally appended to a text file per day in the app's cache.
 * The single static Config is shared by every call, and a change to it takes effect on the next
 * call to d. Its setters return the same Config, so calls can be chained. File logging also needs
 * YTAdSdk.sContext to be set; without it the line goes to logcat only.
 */
package com.braletor.ad;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The ad library's log: a switch, a global tag, an optional caller head and an optional copy in a
 * file under the app's cache dir (log/ad_yyyy-MM-dd.txt).
 */
public class LogUtils {

    /**
     * One instance for the whole process; getConfig hands out this same object, so changes made
     * through it reach every later call.
     */
    private static final Config CONFIG = new Config();

    public static Config getConfig() {
        return CONFIG;
    }

    public static void d(Object msg) {
        if (!CONFIG.logSwitch) {
            return;
        }
        // A Throwable becomes its full stack trace; anything else goes through String.valueOf, so
        // a null msg logs as "null".
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        if (CONFIG.logHeadSwitch) {
            // Index 0 is d itself, so index 1 is the method that called d; calling d through a
            // wrapper would name the wrapper instead.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            text = caller.getClassName() + "." + caller.getMethodName() + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ") " + text;
        }
        Log.d(CONFIG.globalTag, text);
        if (CONFIG.log2FileSwitch && YTAdSdk.sContext != null) {
            Date now = new Date();
            File dir = new File(YTAdSdk.sContext.getCacheDir(), "log");
            dir.mkdirs();
            // One Date gives both the file name and the time stamp, so a line and its file always
            // agree on the day. The writer opens in append mode, and try-with-resources closes it
            // even when the write fails.
            try (FileWriter writer = new FileWriter(new File(dir, "ad_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt"), true)) {
                writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + text + "\n");
            } catch (IOException e) {
                // A failed write reaches logcat only; the caller never sees the exception.
                Log.e(CONFIG.globalTag, "log file: " + e);
            }
        }
    }

    public static class Config {
        private boolean logSwitch = true;
        private String globalTag = "LogUtils";
        private boolean log2FileSwitch;
        private boolean logHeadSwitch = true;

        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public Config setGlobalTag(String globalTag) {
            this.globalTag = globalTag;
            return this;
        }

        public Config setLog2FileSwitch(boolean log2FileSwitch) {
            this.log2FileSwitch = log2FileSwitch;
            return this;
        }

        public Config setLogHeadSwitch(boolean logHeadSwitch) {
            this.logHeadSwitch = logHeadSwitch;
            return this;
        }
    }
}
