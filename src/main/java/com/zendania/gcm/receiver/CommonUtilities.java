package com.zendania.gcm.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * Static helpers for GCM; the broadcast below carries a text message to any receiver in this app
 * registered for DISPLAY_MESSAGE_ACTION.
 */
public final class CommonUtilities {

	//The sender_id 
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";  
    
    /**
     * Tag used on log messages.
     */
    public static final String TAG = "GCMDemo";  
    
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.zendania.kline.DISPLAY_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";
    
	/**
	 * Receivers read the text from the EXTRA_MESSAGE extra of the broadcast intent.
	 */
	public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
