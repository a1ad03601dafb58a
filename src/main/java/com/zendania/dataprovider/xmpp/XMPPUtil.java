/*
 * Translates chat message items to and from the typed string form sent over the wire. On sending,
 * getSendMessagecContent puts a type tag in front of the content. For audio, picture and video it
 * also replaces the local path with a server path built from the sender id, the optional recipient
 * id and the file name. On receipt, getContent and the audio helpers map a server path back to the
 * file name under the matching local storage folder, keeping the '|time:' duration suffix for
 * audio. isFileExist checks whether such a local file is already present.
 */
package com.zendania.dataprovider.xmpp;

import android.text.TextUtils;

import com.zendania.common.GloableConfig;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.MsgType;

import java.io.File;

public class XMPPUtil {
	/**
	 * Type tags put in front of message content; getContent compares against the same literal
	 * texts, not against these fields.
	 */
	public static String AUDI_MESSAGE = "audi_message::";
	public static String CHAT_MESSAGE = "chat_message::";
	public static String IMAG_MESSAGE = "imag_message::";
	public static String LOCA_MESSAGE = "loca_message::";
	public static String CARD_MESSAGE = "card_message::";
	public static String VIDE_MESSAGE = "vide_message::";

	// 获取进行发送消息时添加类型的内容
	public String getSendMessagecContent(Conversation.MsgItem item) {
		// Stays empty for any type the switch does not list, so such items are sent as an empty
		// string.
		String result = "";
		switch (item.getType()) {
		case TEXT:
			result = CHAT_MESSAGE + item.getContent();
			break;
		case AUDIO:
			// Only the last path segment, the file name, is kept; the rest of the local path is
			// replaced by the server folder layout.
			String[] audioPathParts = item.getContent().split("\\/");
			if(TextUtils.isEmpty(item.getRecipienttUId())){
				result =AUDI_MESSAGE+"whisper/messagefile/"+item.getUserId()+"/"+audioPathParts[audioPathParts.length-1];
			}else{
				result =AUDI_MESSAGE+"whisper/messagefile/"+item.getUserId()+"/"+item.getRecipienttUId()+"/"+audioPathParts[audioPathParts.length-1];
			}
			
			break;
		case PICTURE:
			String[] picturePathParts = item.getContent().split("\\/");
			if(TextUtils.isEmpty(item.getRecipienttUId())){
				result = IMAG_MESSAGE+"whisper/messagefile/"+item.getUserId()+"/"+picturePathParts[picturePathParts.length-1];
			}else{
				result = IMAG_MESSAGE+"whisper/messagefile/"+item.getUserId()+"/"+item.getRecipienttUId()+"/"+picturePathParts[picturePathParts.length-1];
			}
			
			
			break;
		case VIDEO:
			String[] videoPathParts = item.getContent().split("\\/");
			if(TextUtils.isEmpty(item.getRecipienttUId())){
				// Video goes out with the video prefix, so on receipt it takes the video branch of
				// getContent.
				result = VIDE_MESSAGE+"whisper/messagefile/"+item.getUserId()+"/"+videoPathParts[videoPathParts.length-1];
			}else{
				result = VIDE_MESSAGE+"whisper/messagefile/"+item.getUserId()+"/"+item.getRecipienttUId()+"/"+videoPathParts[videoPathParts.length-1];
			}
			
			
			break;
		case LOCATION:
			result = LOCA_MESSAGE + item.getContent();
			break;
		case CARD:
			result = CARD_MESSAGE + item.getContent();
			break;
		default:
			break;
		}
	// Spaces are stripped only from media paths; text, location and card content keep theirs. For
	// example, user id u1, no recipient and content /sdcard/rec/a b.amr give
	// audi_message::whisper/messagefile/u1/a b.amr, which becomes
	// audi_message::whisper/messagefile/u1/ab.amr.
	if (item.getType() != MsgType.TEXT && item.getType() != MsgType.LOCATION && item.getType() != MsgType.CARD) {
		result = result.replace(" ", "");
	}
	LxLog.d("PIC", "1-->result:"+result);
	return result;
}
	
	/**
	 *  //接收消息时将其下载路径内容进行转化
	 */
	public static String getContent(String type,String content){
		String contentPath=content;
		if(type.equals("audi_message::")){
//			audioId/audi100.amr|time:10
			String[] pathAndTime= content.split("\\|time:");
			String[]  filenamearray= pathAndTime[0].split("\\/");
			String localPath=GloableConfig.SDCARD_RECORD_PATH+"/"+filenamearray[filenamearray.length-1];
			contentPath=localPath+"|time:"+pathAndTime[1];//就是在收到图片或语音后将其转化为保存在本地的路径；
		}else if(type.equals("imag_message::")){
			// Picture and video keep only the file name after the last '/' under their local
			// folder; any other type is returned unchanged.
			contentPath=GloableConfig.SDCARD_PICTURE_PATH+"/"+content.split("/")[content.split("/").length-1];
		}else if(type.equals("vide_message::")){
			contentPath=GloableConfig.SDCARD_VIDEO_PATH+"/"+content.split("/")[content.split("/").length-1];
		}
		return contentPath;
		
	}
	/**
	 * 获取语音消息转化为本地的路径；
	 */
	public static String getAudioContent(String rawcontent){
		return getContent("audi_message::", rawcontent);
		
	}
	
	 /**
     *audioId/audi100.amr|time:10;根据rawcontent获取后续本地存储语音文件的路径;
     */
    public static String getAudioLocalPath(String rawcontent){
    	
    	   // Builds the same path as getContent does for audio, but without the '|time:' suffix;
    	   // audioId/audi100.amr|time:10 gives SDCARD_RECORD_PATH/audi100.amr.
    	   String[] pathAndTime = rawcontent.split("\\|time:");
           String[] filenamearray = pathAndTime[0].split("\\/");
           String localPath = GloableConfig.SDCARD_RECORD_PATH + "/" + filenamearray[filenamearray.length - 1];

    	   return localPath;  
    }
    
    /**
     *audioId/audi100.amr|time:10;根据rawcontent获音频在服务器上面的路径;
     */
    public static String getAudioServerPath(String rawcontent){
           // Returns everything before '|time:'; if the marker is absent, the whole string comes
           // back.
           return rawcontent.split("\\|time:")[0];  
    }
    
    // Returns true only for a non-empty file; an empty file is deleted.
	public static boolean isFileExist(String filepath)
	{
		boolean isExist = false;
		File file = new File (filepath);
		isExist = file.exists();
		try{
			if(isExist)
			{
				if(file.length()>0){
					isExist = true;
				}
				else{
					file.delete();
					isExist = false;
				}
			}
		}
		catch (Exception e) {
			isExist = false;
		}
		return isExist;
	}
}
