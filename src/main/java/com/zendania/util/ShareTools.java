/*
 * Turns an incoming share Intent into a ShareObject holding text, subject and local file paths, or
 * returns null. getShareObject reads the standard extras and resolves each stream URI through
 * getRealPath. getRealPath accepts only paths with an image extension and shows a toast for
 * anything else. The result is null when it ends up with neither text nor files.
 */
package com.zendania.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendania.dataprovider.ShareObject;
import com.zendania.securecall.R;

import java.util.ArrayList;
import java.util.List;

public class ShareTools {
    public static ShareObject getShareObject(Context context,Intent inent) {
	ShareObject shareOBJ = null;
	String uriStr = null;
	if (inent == null)
	    return null;
	Intent intent = (Intent) inent;
	String action = intent.getAction();
	if (TextUtils.isEmpty(action))
	    return null;
	String content = intent
		.getStringExtra("android.intent.extra.TEXT");
	// 标题
	String title = intent
		.getStringExtra("android.intent.extra.SUBJECT");
	// 附件
	Uri imageUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
	// The STREAM extra is read as a list for multi-file shares; the single-Uri form is handled
	// under ACTION_SEND below.
	ArrayList<Uri> fileNameUris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
	List<String> files = new ArrayList<String>();
	if (fileNameUris != null) {
	    for (Uri u : fileNameUris) {
		// getRealPath runs twice for each URI, once to test it and once to store it, so a rejected
		// URI is queried twice and shows its toast twice.
		if(TextUtils.isEmpty(getRealPath(context,u))){
		    continue;
		}else{
		files.add(getRealPath(context,u));
		}
	    }
	}

	shareOBJ = new ShareObject();
	shareOBJ.title = title;
	shareOBJ.content = content;
	shareOBJ.files = files;

	// For ACTION_SEND the single stream path is appended to the same list that already holds any
	// list entries; other actions keep only the list and the text.
	if (Intent.ACTION_SEND.equals(action)) {
	    if (imageUri != null) {
		uriStr = getRealPath(context,imageUri);
		if(!TextUtils.isEmpty(uriStr)){
		    shareOBJ.files.add(uriStr);
		}
	    }
	} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
	    shareOBJ.files = files;
	}

	// A share with only a subject and no text or usable file yields null.
	if (TextUtils.isEmpty(shareOBJ.content)
		&& (shareOBJ.files == null || shareOBJ.files.size() < 1)) {
	    shareOBJ = null;
	}

	return shareOBJ;
    }
    
    
    /**
     * file: URIs give their path directly; others are looked up in the MediaStore DATA column. It
     * returns "" when there is no cursor, no row or a null value.
     */
    private static String getRealPath(Context context,Uri uri){ 
	   String img_path = "";
	   if(uri.toString().startsWith("file:")){
	   img_path = uri.getPath();   
	   }else{
	   String[] proj = { MediaStore.Images.Media.DATA};  
	   Cursor actualimagecursor = context.getContentResolver().query(uri,proj,null,null,null);  
	   if (actualimagecursor == null) {
	       return "";
	   }
	   int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
	   if (!actualimagecursor.moveToFirst()) {
	       return "";
	   }
	   img_path = actualimagecursor.getString(actual_image_column_index);  
	   if (img_path == null) {
	       return "";
	   }
	   }	   
	   // The extension match is case-sensitive, so "photo.JPG" or "a.PNG" is rejected.
	   if(img_path.endsWith(".jpg") 
               || img_path.endsWith(".bmp") 
               || img_path.endsWith(".pcx")
               || img_path.endsWith(".tiff")
               || img_path.endsWith(".gif")
               || img_path.endsWith(".jpeg")
               || img_path.endsWith(".tga")
               || img_path.endsWith(".exif")
               || img_path.endsWith(".fpx")
               || img_path.endsWith(".svg")
               || img_path.endsWith(".psd")
               || img_path.endsWith(".cdr")
               || img_path.endsWith(".pcd")
               || img_path.endsWith(".dxf")
               || img_path.endsWith(".ufo")
               || img_path.endsWith(".eps")
               || img_path.endsWith(".ai")
               || img_path.endsWith(".png")
               || img_path.endsWith(".hdri")
               || img_path.endsWith(".raw")){
	       return img_path;
	   } else {
	       // A rejected path is reported with a toast and returned as "", which callers treat as
	       // skip.
	       Toast.makeText(
			context, context.getString(R.string.ShareListActivity_not_video), Toast.LENGTH_SHORT)
			.show();
	       return "";
	   }
    }  
}
