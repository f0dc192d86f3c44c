/*
 * Converts a filesystem path string into a file-scheme Uri by wrapping it in a java.io.File.
 */
package com.landatro.chaoyangmrb.common.imagezoomcrop;

import android.net.Uri;

import java.io.File;

public class Utils {

    public static Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
