/*
 * Finds the external storage root, and lists the files in a directory whose names end with given
 * extensions. The listing uses a FilenameFilter that checks both the parent directory and the
 * lowercased name.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

    public static final String TAG = FileUtils.class.getSimpleName();
    public static String getExternalStoragePath(Context context){

        File sdFile = null;

        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);

        if (sdCardExist) {
            sdFile = Environment.getExternalStorageDirectory();//获取根目录
        }

        // Null when external storage is not mounted.
        return sdFile != null? sdFile.getAbsolutePath():null;
    }


    /**
     * directory must be in the form File.getAbsolutePath returns, because the filter compares it
     * as a string: '/sdcard/Music/' keeps a trailing slash that getAbsolutePath drops, so nothing
     * matches.
     */
    public static List<File> listFilesByExtension(String directory,
                                                  final String[] extensions) {
        File[] allFiles = new File(directory).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                boolean result = false;

                if (dir != null && dir.getAbsolutePath().equals(directory)) {
                    result = true;
                }

                LogUtils.printDebugLog(TAG, "dir: " + dir
                        + " directory: " + directory + " result: "+result);

                if (result) {
                    result = false;
                    for (String extensionName : extensions) {
                        LogUtils.printDebugLog(TAG, " name: " + name + " extensionName: "
                                + extensionName);

                        // Only the name is lowercased, so extensions must be lowercase: '.mp3'
                        // matches 'SONG.MP3' but '.MP3' matches nothing. Subdirectories with
                        // matching names are returned too.
                        if (name.toLowerCase().endsWith(extensionName)) {
                            result = true;
                            break;
                        } else {
                            result = false;
                            continue;
                        }

                    }
                }

                return result;
            }
        });

        // Null when directory does not exist, is not a directory, or cannot be read.
        return allFiles != null ? Arrays.asList(allFiles) : null;
    }
}
