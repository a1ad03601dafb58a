/*
 * Turns chat packets into stored message items and sends chat messages, read receipts and reports
 * to friends over Linphone SIP chat rooms. parseMessageFromChat decodes an incoming JSON body,
 * decrypting private-space content with the sender's secret from XmlUtil, then fills a MsgItem and
 * starts the download of any attached resource to a path chosen by getnewResLocalPath. Outgoing
 * chat goes through getSingleMessageBody, which mirrors that decoding in reverse, and then a
 * low-level send that needs a live, network-reachable LinphoneCore. Read receipts are first
 * recorded in the read-flag DAO so that ones which fail can be sent again after a later successful
 * send.
 */
package com.zendania.dataprovider.xmpp.android;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.zendania.Application;
import com.zendania.activity.NewSingleChatActivity;
import com.zendania.api.MOTTManager;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.MsgReadStatusResult;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.SipMessageVO;
import com.zendania.dataprovider.SipMessageVO.Body;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.zendania.dataprovider.storage.filesys.VICFileStorage;
import com.zendania.dataprovider.xmpp.Message;
import com.zendania.util.AESCrypt;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;
import com.zendania.util.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatMessage.State;
import org.linphone.core.LinphoneChatMessage.StateListener;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;

public class VICMessageUtil {

	/**
	 * One shared listener for every outgoing SIP message, so that all delivery state changes reach
	 * VICReceiptManager.
	 */
	private static StateListener msgStatusListener = new StateListener() {

		@Override
		public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, State state) {
			VICReceiptManager.parseReceiptStatus(msg, state);
		}
	};
	
	
	/**
	 * The ID is the current time in milliseconds, so two calls within the same millisecond return
	 * the same ID.
	 */
	public static String nextPackageId() {
		return String.valueOf(System.currentTimeMillis());
	}

	
	/**
	 * 解析从聊天中收到消息的对象：文本、语音、视频、图片
	 */
	public static MsgItem parseMessageFromChat(Message message) {
		// Any failure in the parsing block leaves msgItem null (for example, a body missing
		// "type", "content", "url" or "property", since getString throws). The download step then
		// fails inside its own catch, and null is returned.
		MsgItem msgItem = null;
		try {
			// The sender ID is the part of the from address before "@", e.g. "1234@host/res" gives
			// "1234".
			String fromId = message.getFrom().split("@")[0];
			JSONObject jsonBody = new JSONObject(message.getBody());
			String type = jsonBody.getString("type");
			String rawContent = jsonBody.getString("content");
			String url = jsonBody.getString("url");
			String property = jsonBody.getString("property");
			String msgStatus = "";
				// mStatus is optional, so a missing key leaves msgStatus as "" and the message is
				// treated as not private.
				try {
					msgStatus = jsonBody.getString("mStatus");
				}
				catch (Exception e) {
					
				}
			
			MsgType msgtype = MsgType.getType(type);
            
             String content;
             
             String rs1 = XmlUtil.getXmlUtil().readsecret(fromId);
             // 隐私空间消息
         	if ((msgStatus.equals("2") || msgStatus.equals("3")) && rawContent.length() > 1 && rs1 != null && rs1.length() > 8) {
                 if (msgtype != MsgType.AUDIO && msgtype != MsgType.PICTURE ) {
                         content = AESCrypt.decrypt(rs1, rawContent);
                 } else {
                         content = AESCrypt.decrypt64(rs1,rawContent);
                 }
                 // If decryption gives nothing, the raw content is read as ordinary Base64 text
                 // instead.
                 if (content == null || content.length() == 0) {
                	 content =  new String(Base64.decode(rawContent.getBytes("utf-8"),
                			 Base64.DEFAULT), "utf-8");
                 }
         	}
         	else {
         		// Outside private space, text is Base64-decoded, while audio and picture content
         		// is kept exactly as received.
         		if (msgtype != MsgType.AUDIO &&  msgtype != MsgType.PICTURE) {
         			content =  new String(Base64.decode(rawContent.getBytes("utf-8"),
    	            Base64.DEFAULT), "utf-8");
         		}
         		else {
         			content = rawContent;
         		}
         	}
            ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext()
            			, DaoType.CHAT_RECORD_DAO);
            long conversationid = recordDao.getConversationIdByFriendId(fromId);
             
			FriendVO friendVO = AddFriendUtil.getFriendInfoFromUid(fromId);
			msgItem = new MsgItem();
			msgItem.setPackageId(message.getPacketID());
			msgItem.setConversionId(conversationid);
			msgItem.setType(msgtype);
			msgItem.setUrl(url);
			msgItem.setContent(content);
			msgItem.setUserId(fromId);
			msgItem.setRecipienttUId(UserInfoUtil.getUserId(Application.getContext()));
			msgItem.setProperty(property);
			// Audio and video are always stored as unread. Other types count as read only if that
			// friend's chat screen is the one open.
			msgItem.setRead(isMessageRead(msgtype, fromId));
			if (!TextUtils.isEmpty(msgStatus)) {
				msgItem.setMsgState(msgStatus);
			}
			
			// A positive delay time marks an offline (delayed) message and becomes its date.
			// Otherwise the SIP send time is used if positive, else the current time.
			long messagetime = getMessageDelayTime(message);
			if (messagetime <= 0) {
				if(message instanceof SipMessage){
					SipMessage sipMessage = (SipMessage)message;
					long time = sipMessage.getMsgSendtime();
					if(time > 0){
						messagetime = time;
					}else{
						messagetime = System.currentTimeMillis();
					}
				}else{
					messagetime = System.currentTimeMillis();
				}
				msgItem.setOfflineMsg(false);
			}else{
				msgItem.setOfflineMsg(true);
			}
			msgItem.setDate(String.valueOf(messagetime));
			if(friendVO != null){
				msgItem.setUserName(friendVO.getNickname());
			}
			
			// Flags audio and video that arrive while the sender's chat is open.
			msgItem.setIgnoreStatus(isReadStatusIgnore(msgtype, fromId));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Runs in its own try so that a failed download does not discard an item that was
			// parsed successfully.
			downloadResouse(msgItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgItem;
	}

	/**
	 * Returns "" for any non-audio item. For audio it gives a playable file path, built in one of
	 * three ways: inline Base64 content is written to a new record file; private-space audio held
	 * in a local file is decrypted with the private-space password into a new "amr" file;
	 * otherwise the stored local path is used as is.
	 */
	public static String getAudioLoacalPathForPlay(Conversation.MsgItem msgitem) {
            String localPath = "";
            if (msgitem.getType() != MsgType.AUDIO) {
                    return "";
            }
            localPath = msgitem.getResLocalPath();
            String content = msgitem.getContent(); 
            if (TextUtils.isEmpty(content)){
                    if (Integer.parseInt(msgitem.getMsgState()) > 1){
                            // is private-space
                            String Password = UserInfoUtil.getPrivateSpacePwd(Application.getContext());
                            byte[] bcrypt = IOUtils.getBytes(msgitem.getResLocalPath());
                            try {
                                    // An empty or missing local file in private space is
                                    // downloaded again, using the sender's secret and the
                                    // encrypted flag 1.
                                    if (bcrypt == null || bcrypt.length == 0) {
                                            String rs1 = XmlUtil.getXmlUtil().readsecret(msgitem.getUserId());
                                            if (rs1 != null && rs1.length() > 8) {
                                                    VICFileStorage.downloadResourceDirectly(msgitem.getUrl(), localPath, rs1, 1);
                                                    IOUtils.getBytes(localPath);
                                            }
                                    } else {
                                            // A non-empty encrypted local file is decrypted with
                                            // the private-space password rather than the sender's
                                            // secret.
                                            localPath = LinxunUtil.writeBytesToFile(AESCrypt.decryptbb(Password,bcrypt), "amr");
                                    }
                            } catch (Exception e) {
                                    e.printStackTrace();
                            }
                    } else {
                            // not private-space
                            localPath =  msgitem.getResLocalPath();
                    }
            } else {
                    // 直接把bytes写入文件
                    try {
                            byte[] bytes = Base64.decode(content, Base64.DEFAULT);
                            File audiofile = new File(IOUtils.getAudioRecordFilePath());
                            FileOutputStream fos = new FileOutputStream(audiofile);
                            fos.write(bytes);
                            fos.close();
                            localPath = audiofile.getAbsolutePath();
                    } catch (Exception e) {
                    }
            }
            return localPath;
    }
	
	public static String getnewResLocalPath(Conversation.MsgItem msgitem) {
		String localpath;
		if (TextUtils.isEmpty(msgitem.getContent()) || msgitem.getType() != MsgType.AUDIO) {//Content为空或不是语音
		String localBaseResPath = "";
			switch (msgitem.getType()) {
			case PICTURE:
	            localBaseResPath = IOUtils.getImageLoaderCacheDir().getAbsolutePath();
	            break;
	        case AUDIO:
	            localBaseResPath = IOUtils.getAudioRecordDir();
			}
			// A URL with no "/" keeps the whole URL as the file name.
			String[] filenamearray = msgitem.getUrl().split("\\/"); 
			localpath = localBaseResPath + "/" + filenamearray[filenamearray.length - 1].trim();
		}
		else {
			localpath = "";
		}
		return localpath;
	}
	
	/**
	 * Inline content always counts as present. Otherwise only a non-empty local file counts, and a
	 * zero-length file is deleted so it can be downloaded again.
	 */
	public static boolean isResourceExist(Conversation.MsgItem msgitem) {
		if (TextUtils.isEmpty(msgitem.getContent()) ) {//Content为空时检查本地文件
			String path = msgitem.getResLocalPath();
			File file = new File(path);
	        if (!file.exists()) {  
	            return false;
	        }
	        else {
	        	try {
					if (file.length() > 0) {
						return true;
					}else
						file.delete();
					
				} catch (Exception e) {
				}
	        	return false;
	        }
		}
		else
			return true;
		}
	
	/**
	 * Stores the computed local path on the item and then downloads the URL to it. Items without a
	 * URL are skipped.
	 */
	private static void downloadResouse(MsgItem messageItem) throws Exception {
		String url =  messageItem.getUrl();
		if (!TextUtils.isEmpty(url)) {
			// For audio with inline content this path is "", so the substring calls below throw
			// and the caller's catch ends the download.
			String localPath = getnewResLocalPath(messageItem);
			// Swaps the "ase" and "sec" file suffixes for "asl" and "sel" in the saved file name.
			// For example, ".../x.sec" becomes ".../x.sel".
			if (localPath.substring(localPath.length() - 3).equals("ase")) {
				localPath = localPath.substring(0, localPath.length() - 3) + "asl";
			}
			if (localPath.substring(localPath.length() - 3).equals("sec")) {
				localPath = localPath.substring(0, localPath.length() - 3) + "sel";
			}
			messageItem.setResLocalPath(localPath);
			Integer issec = 0;
			// Any state above 1 asks the storage layer to treat the file as encrypted.
			if (Integer.parseInt(messageItem.getMsgState()) > 1){
				issec = 1;
			}
			// A password stored on the item takes priority over the sender's stored secret.
			String rs1 = messageItem.getEncPWD();
			if (TextUtils.isEmpty(rs1)) {
				rs1 = XmlUtil.getXmlUtil().readsecret(messageItem.getUserId());
			}
			VICFileStorage.downloadResourceDirectly(url, localPath, rs1, 
					issec);
		}
	}
	
	private static long getMessageTime(Message message) {
		long messagetime = getMessageDelayTime(message);
		if (messagetime <= 0) {
			messagetime = System.currentTimeMillis();
		}
		
		return messagetime;
	}
	
	/**
	 * Only SipMessage carries a delay time; any other message gives -1, which callers read as "not
	 * delayed".
	 */
	private static long getMessageDelayTime(Message message) {
		long messagetime = -1;
		if (message instanceof SipMessage) {
			SipMessage sipMessage = (SipMessage) message;
			 messagetime = sipMessage.getDelaytime();
		}
		
		return messagetime;
	}
	
	public static boolean  isMessageRead(MsgType type, String msgFromUid){
		if (type == MsgType.AUDIO || type == MsgType.VIDEO) {//语音留言特殊处理
			return false;
		}
	    return isChattingWithFriend(msgFromUid);
	}
	
	/**
	 * Compares the ID with the friend ID of the chat screen that NewSingleChatActivity holds in a
	 * static field.
	 */
	public static boolean isChattingWithFriend(String friend) {
	    if (!TextUtils.isEmpty(friend)  && friend.equals(NewSingleChatActivity.FRIENDID)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * The receipt is stored first, together with whether SIP was available at that moment. After
	 * this send succeeds, every stored receipt that was not sent is retried.
	 */
	public static boolean sendMsgReadStatus(List<String> packageIds, FriendVO friendInfo) {
		DaoFactory.getMessageReadFlagDao().insertMessageReadFlag(packageIds,
				 friendInfo.getUserid(), checkCanSendSip());
		boolean sendStatus = sendSipMsgReadStatus(packageIds, friendInfo);
		if (sendStatus) sendUnSucessMessageReadFlag();
		return sendStatus;
	}
	
	/**
	 * Sends each friend's stored group of unsent receipt IDs as one read-status message.
	 */
	public static void sendUnSucessMessageReadFlag(){
		Map<FriendVO, List<String>> unSendReadMsg = DaoFactory.getMessageReadFlagDao().getUnSendSucessMessageReadStatus();
		Set<Entry<FriendVO, List<String>>> entrySet = unSendReadMsg.entrySet();
		for (Entry<FriendVO, List<String>> entry : entrySet) {
			FriendVO friendVO = entry.getKey();
			List<String> Ids = entry.getValue();
			sendSipMsgReadStatus(Ids, friendVO);
		}
	}
	
	/**
	 * Does its work on a background thread. The local records are marked read only if the receipt
	 * send reports success, and nothing happens if the friend is not in the friend DAO.
	 */
	public static void notifyMsgRead(String packageId, String friendId){
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				List<String> packageIds = new ArrayList<String>();
				packageIds.add(packageId);
				FriendVO friendVO = DaoFactory.getFriendDao().getFriendInfo(friendId);
				if (friendVO != null) {
					boolean sucess = sendMsgReadStatus(packageIds, friendVO);
					if (sucess) {
						//更新这些消息为已读
						DaoFactory.getChatRecordDao().updateFriendMessageReadStatus(packageIds, true);
					}
				}
			}
		});
	}
	
	/**
	 * Wraps an "updateMsgReadStatus" result as {"mid":"","etype":"normal","body":{...}} and sends
	 * it to sip:<userid>@<domain>:443. Any exception gives false.
	 */
	private static boolean sendSipMsgReadStatus(List<String> packageIds, FriendVO friendInfo){
		boolean sent = false;
		try {
			StringBuilder sipStringBuilder = new StringBuilder();
			sipStringBuilder.append("sip:").append(friendInfo.getUserid()).append("@")
					.append(friendInfo.getSipDomain()).append(":443");
			
			MsgReadStatusResult result = new MsgReadStatusResult();
			result.setMethod("updateMsgReadStatus");
			result.setPackageids(MsgReadStatusResult.toString(packageIds));
			
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("mid", "");
			jsonBody.put("etype", "normal");

			JSONObject jsonBodyaa = new JSONObject(result.toString());
			jsonBody.put("body", jsonBodyaa);
			String json = jsonBody.toString();
			// Passing true as the read-state flag keeps the TO_OS header off receipts.
			sent = sendSipMessage(sipStringBuilder.toString(), json,friendInfo.getOs(),true);
		} catch (Exception e) {
		}
		return sent;
	}
	
	public static boolean sendMessage(MsgItem msgItem, FriendVO friendVO){
			return sendSipMessage(msgItem, friendVO);
	}
	
	/**
	 * Any failure, or an empty os or client version, gives false. Any os not starting with
	 * "iphone" or "android" also gives false.
	 */
	public static boolean isSendSipMessage(FriendVO friendVO){
		try {
			boolean result = true;
			String os = friendVO.getOs();
			String clientVer = friendVO.getClientVersion();
			if (TextUtils.isEmpty(os) || TextUtils.isEmpty(clientVer)) {
				return false;
			}
			
			if (os.startsWith("iphone")) {
				try{
					// iPhone versions have their dots removed before comparing. For example,
					// "2.1.0" becomes 210 and passes, while "2.0.9" becomes 209 and fails.
					Long versioncode = Long.parseLong(clientVer.replaceAll("\\.", ""));
					if (versioncode < 210) {
						result = false;
					}
				}catch(Exception e){
					// If that parse fails, the part after the first "_" is compared with 50
					// instead. A version without "_" fails.
					String[] verinfo = clientVer.split("_");
					if(verinfo == null || verinfo.length <= 1){
						result = false;
					}else{
						String version = verinfo[1];
						Long versioncode = Long.parseLong(version);
						if (versioncode < 50) {
								result = false;
						}
					}
				}
			} else if (os.startsWith("android")) {
				// Android versions compare either the whole number, or the part after "_", with
				// 45.
				if (TextUtils.isDigitsOnly(clientVer)) {
					Long versioncode = Long.parseLong(clientVer);
					if (versioncode < 45) {
						result = false;
					}
				} else {
					String[] verinfo = clientVer.split("_");
					if(verinfo == null || verinfo.length <= 1){
						result = false;
					}else{
						String version = verinfo[1];
						Long versioncode = Long.parseLong(version);
						if (versioncode < 45) {
								result = false;
						}
					}
					
				}

			} else {
				result = false;
			}
			return result;
			
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Sends to the item's recipient ID at the friend's SIP domain. The JSON body is read into a
	 * Body and written out again by SipMessageVO. A failed encryption of private text shows up
	 * here as UnsupportedEncodingException and gives false.
	 */
	private static boolean sendSipMessage(MsgItem msgItem, FriendVO friendvo){
		boolean sent = false;
		try {
			String sipdomain = friendvo.getSipDomain();
			StringBuilder sipStringBuilder = new StringBuilder();

			sipStringBuilder.append("sip:").append(msgItem.getRecipienttUId()).append("@")
					.append(sipdomain).append(":443");
			
			SipMessageVO messageVO = new SipMessageVO();
			messageVO.setEtype("chat");
			messageVO.setMid(msgItem.getPackageId());
			
			Gson gson = new Gson();
			Body body = gson.fromJson(getSingleMessageBody(msgItem), Body.class);
			messageVO.setBody(body);
			String jsonMsg = messageVO.toJosnString();
			sent = sendSipMessage(sipStringBuilder.toString(), jsonMsg,friendvo.getOs(),false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sent;
	}
	
	/**
	 * True means the message was handed to a chat room while the network was reachable. Delivery
	 * itself is reported later through msgStatusListener.
	 */
	private static boolean sendSipMessage(String tosipuri, String sendMsg, String os,boolean isReadState){
		boolean sent = false;
		LinphoneCore lc = MOTTManager.getLcIfManagerNotDestroyedOrNull();
		if (!checkCanSendSip()) {
			sent = false;
		}
		else {
			if (lc != null) {
				LinphoneChatRoom chatRoom = lc.getOrCreateChatRoom(tosipuri);
				LinphoneChatMessage meaaage = chatRoom.createLinphoneChatMessage(sendMsg);
				// The recipient's os is added as a TO_OS header only on chat messages, and only
				// when it is known.
				if (!isReadState && os != null) {//已读状态消息不需要带TO_OS头
					meaaage.addCustomHeader("TO_OS", os);
				}
				chatRoom.sendMessage(meaaage, msgStatusListener);
			}
			sent = true;
		}
		
		return sent;
	}
	
    /**
     * SIP counts as usable only when the core manager still exists and reports the network as
     * reachable.
     */
    private static boolean checkCanSendSip() {
        LinphoneCore lc = MOTTManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) return false;
        return lc.isNetworkReachable();
    }
	
	/**
	 * Builds the JSON body that parseMessageFromChat reads: content, type, url, property and
	 * mStatus.
	 */
	private static String getSingleMessageBody(MsgItem msgItem) throws UnsupportedEncodingException{
		JsonObject josnObject = new JsonObject();
		String content = msgItem.getContent();

		MsgType msgType = msgItem.getType();
		String base64Content = "";
		// Private audio and picture content is encrypted with encrypt64, and empty content is sent
		// as is. Private text uses encrypt; on failure no body is built and nothing is sent. Non-private text is
		// Base64-encoded, and non-private audio and picture content is already sent as is.
		if (msgType == MsgType.AUDIO || msgType == MsgType.PICTURE) {
			if (msgItem.getMsgState().equals("2") || msgItem.getMsgState().equals("3")) {
				try {

					if (TextUtils.isEmpty(content))
						base64Content = content;
					else {
						// The key is the secret stored for the recipient, the counterpart of the
						// sender's secret used when decrypting.
						String passcode = XmlUtil.getXmlUtil().readsecret(msgItem.getRecipienttUId());
						base64Content = AESCrypt.encrypt64(
								passcode, content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else
				base64Content = content;
		} else {
			if (msgItem.getMsgState().equals("2") || msgItem.getMsgState().equals("3")) {
				try {
					String passcode = XmlUtil.getXmlUtil().readsecret(msgItem.getRecipienttUId());
					base64Content = AESCrypt.encrypt(passcode,
							content);
				} catch (Exception e) {
					e.printStackTrace();
					// Rethrowing lets sendSipMessage abandon the send instead of sending private
					// text unencrypted.
					throw new UnsupportedEncodingException(e.getMessage());
				}
			}
			else
				
				base64Content =  Base64.encodeToString(content.getBytes("utf-8"), Base64.DEFAULT);
		}

		josnObject.addProperty("content",base64Content);
		josnObject.addProperty("type", msgItem.getType().toString());
		josnObject.addProperty("url", msgItem.getUrl());
		josnObject.addProperty("property", msgItem.getProperty());
		josnObject.addProperty("mStatus", msgItem.getMsgState());
		return josnObject.toString();
	}
	
	/**
	 * Returns true only for audio or video from the friend whose chat is currently open; every
	 * other message gives false.
	 */
	private static boolean isReadStatusIgnore(MsgType type, String msgFromUid){
		if (type == MsgType.AUDIO || type == MsgType.VIDEO) {//语音留言特殊处理
			if (isChattingWithFriend(msgFromUid)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Sends a report as a TEXT chat message to a fixed account on a fixed SIP domain. The content
     * is the feed ID when isContent is true, otherwise the user ID, and the reported user ID is
     * also used as mid.
     */
    public static boolean reportUser(final String userId,final String feedId, boolean isContent){
        boolean sent = false;
        MsgItem item = new MsgItem();
        item.setPackageId(nextPackageId());
        if(isContent){
            item.setContent(feedId);
        }else{
            item.setContent(userId);
        }
        item.setUrl("");
        item.setProperty("");
        item.setRoomId("0");
        item.setRoomName("0");
        item.setDate(String.valueOf(System.currentTimeMillis()));
        item.setType(MsgType.TEXT);
        String sipdomain = "sip.messaging.example";
        StringBuilder sipStringBuilder = new StringBuilder();

        sipStringBuilder.append("sip:").append("11111").append("@")
                .append(sipdomain).append(":443");

        SipMessageVO messageVO = new SipMessageVO();
        messageVO.setEtype("chat");
        messageVO.setMid(userId);

        Gson gson = new Gson();
        try {
            Body body = gson.fromJson(getSingleMessageBody(item), Body.class);
            messageVO.setBody(body);
            String jsonMsg = messageVO.toJosnString();
            // Sent with the read-state flag set and an empty os, so no TO_OS header is added.
            sent = sendSipMessage(sipStringBuilder.toString(), jsonMsg,"",true);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sent;
    }
}
