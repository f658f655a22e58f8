package com.braletor.ad.utils;

import com.braletor.ad.YTAdSdk;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * A new empty file named name in the app's external files download/ folder, replacing any
     * earlier one; null when it cannot be made.
     */
    public static File changeApkFile(String name) {
        File dir = YTAdSdk.sContext.getExternalFilesDir("download");
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        File file = new File(dir, name);
        try {
            if (file.exists() && !file.delete()) {
                return null;
            }
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }
}
