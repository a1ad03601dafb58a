/*
 * Response result carrying a download's url string and Android Uri; the Uri can be passed to the
 * constructor.
 */
package com.zendania.dataprovider;

import android.net.Uri;

public class DownloadResult extends ResponseResult {

    private static final long serialVersionUID = 1L;
    public String url;
    public Uri uri;
    public DownloadResult(){

    }
    public DownloadResult(Uri uri){
        this.uri = uri;
    }
}
