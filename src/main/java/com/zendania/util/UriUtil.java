/*
 * Turns a local path into a file URI string with percent-escapes decoded.
 */
package com.zendania.util;

import android.net.Uri;

import java.io.File;
import java.net.URLDecoder;

public class UriUtil {

    public static String CheckUri(String localpath) {
        return URLDecoder.decode(Uri.fromFile(new File(localpath)).toString());
    }
}
