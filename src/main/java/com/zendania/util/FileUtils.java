/*
 * Extracts the extension from a path string.
 */
package com.zendania.util;

/** File name helpers. */
public class FileUtils {

    /** The extension without the dot ("jpg" for /a/b.jpg); "" when the name has none. */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot in a directory name, as in /a.b/c, lies before the last slash and gives "".
        return dot <= path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }
}
