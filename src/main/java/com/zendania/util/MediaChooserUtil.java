package com.zendania.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Shared constants and mutable static settings for the media chooser; changing a static field
 * affects every screen that uses it.
 */
public class MediaChooserUtil {
	public static final String IMG_LIST = "img_list";
	
	//request codes
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int BUCKET_SELECT_IMAGE_CODE = 1000;
	public static final int BUCKET_SELECT_VIDEO_CODE = 2000;
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	public static final int REQUEST_GET_IMG_LIST = 36;	
	
	//select types
	public static final int SELECT_TYPE_SINGLE_CHOICE = 18;
	public static final int SELECT_TYPE_MUTI_CHOICE = 20;
	
	//select type
	public static String SELECT_TYPE = "select_type";

	//folder name where last video recorded
	public static String folderName = "learnNcode";

	public static int MAX_MEDIA_LIMIT = 100;
	
	/**
	 * Mutable global counter that callers update; nothing here resets it.
	 */
	public static int SELECTED_MEDIA_COUNT = 0;

	//enable camera preview
	public static boolean showCameraVideo=true;

	//enable video preview
	public static boolean showVideo=true;

	//enable image preview
	public static boolean showImage=true;

	//20 MB in MegaBytes for image size
	public static int SELECTED_IMAGE_SIZE_IN_MB = 20;

	//20 MB in MegaBytes for video size
	public static int SELECTED_VIDEO_SIZE_IN_MB = 20;
	
	//check whether file size above threshold limit. pass true for video check and false for image
	public static long ChekcMediaFileSize(File mediaFile, boolean isVideoCheck)
	{

		long mediaLengthInMB=0;

		// File.length() returns 0 for a missing file, so a missing file always passes.
		long fileSizeInBytes = mediaFile.length();
		// Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
		long fileSizeInKB = fileSizeInBytes / 1024;
		// Convert the KB to MegaBytes (1 MB = 1024 KBytes)
		mediaLengthInMB = fileSizeInKB / 1024;

		int desiredMediaSizeInMB  = (isVideoCheck) ? SELECTED_VIDEO_SIZE_IN_MB : SELECTED_IMAGE_SIZE_IN_MB;

		if (mediaLengthInMB<=desiredMediaSizeInMB)
		{
			mediaLengthInMB=0;
		}

		return mediaLengthInMB;

	}	
	
	/**
	 * Lists images in the named bucket, newest first by DATE_TAKEN; the caller must close the
	 * cursor.
	 */
	public static Cursor createImgsCursor(Context mContext, String bucketName) {
		
		final String  searchParams = "bucket_display_name = ?";
		final String[] searchArgs = { String.valueOf(bucketName) };
		final String[] columns = { MediaStore.Images.Media.DATA , MediaStore.Images.Media._ID };
		return mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, searchParams, searchArgs, MediaStore.Images.Media.DATE_TAKEN +" DESC");
	}
	
	public static int getImagesCount(Context mContext, String bucketName) {
		Cursor tmpCursor = createImgsCursor(mContext, bucketName);
		// The cursor is closed here, and query may return null.
		if (tmpCursor == null) {
			return 0;
		}
		try {
			return tmpCursor.getCount();
		} finally {
			tmpCursor.close();
		}
	}
}
