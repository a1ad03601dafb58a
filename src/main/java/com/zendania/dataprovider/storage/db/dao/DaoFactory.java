/*
 * Hands out one shared DAO object per DaoType, created lazily from the application context.
 * createInstance does the work: for each type it uses double-checked locking on DaoFactory.class
 * to construct the object once, keeps it in a static field, and returns that same object on every
 * later call. The typed getters wrap createInstance and cast its result, and clearDataAll reaches
 * the helper DAO through the same path to clear tables.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.Context;

import com.zendania.Application;
import com.zendania.common.LxLog;

/**
 * Dao层 工厂类
 */
public class DaoFactory {

	private static String TAG = DaoFactory.class.getSimpleName();
	/**
	 * Each static field holds the single instance for one DaoType; nothing in this class ever
	 * resets them, so they live as long as the class does.
	 */
	private static FriendDao mFriendDao = null;
	private static FavoriteDAO favoriteDAO = null;
	private static ChatRecordDao mChatRecordDao = null;
	private static ContractsDao mContractDao = null;
	private static CommunityDao mCommunityDao = null;
	private static GlobalHelperDao mGlobalHelperDao = null;
	private static BlackListDao mBlackListDao = null;
	private static CollectionMessageDao mCollectionMessageDao = null;
	private static CommunityNotificationDao mCommunityNotificationDao = null;
	private static MessageReadFlagDao mMessageReadFlagDao;
	private static RequestFriendDao mRequestFriendDao = null;
	private static ExpressionBarDao expressionBarDao = null;

	/**
	 * Each constant has its own case in createInstance; a constant added without one falls to
	 * default and yields null.
	 */
	public enum DaoType {
		FRIEND_DAO, CHAT_RECORD_DAO, FAVORITE_DAO, CONTRACT_DAO, COMMUNITY_DAO, GLOABLE_HELPER_DAO, BLACK_LIST_DAO, COLLECTION_MESSAGE_DAO, COMMUNITY_NOTIFICATION_DAO, EXPRESSIONBAR_DAO, MESSAGE_READ_FLAG_DAO, REQUEST_FRIEND_DAO
	}

	/**
	 * 根据枚举类型获取对应的单例对象
	 */
	public static AbstractDAO createInstance(Context ctx, DaoType type) {
		
		// The ctx argument is overwritten, so every DAO is built with Application.getContext()
		// whatever the caller passes.
		ctx = Application.getContext();
		AbstractDAO abstractDao = null;
		switch (type) {
		case FRIEND_DAO:
			// The outer null check skips the lock once the instance exists; the inner check under
			// the DaoFactory.class lock stops two threads that both saw null from each
			// constructing one. Every case below repeats this pattern.
			if (mFriendDao == null) {
				synchronized (DaoFactory.class) {
					if (mFriendDao == null) {
						mFriendDao = new FriendDao(ctx);
					}
				}
			}
			abstractDao = mFriendDao;
			break;
		case CHAT_RECORD_DAO:
			if(mChatRecordDao==null){
				synchronized (DaoFactory.class) {
					if (mChatRecordDao== null) {
						mChatRecordDao = new ChatRecordDao(ctx);
					}
				}
			}
			abstractDao = mChatRecordDao;
			break;
		case FAVORITE_DAO:
			if (favoriteDAO == null) {
				synchronized (DaoFactory.class) {
					if (favoriteDAO == null) {
						favoriteDAO = new FavoriteDAO(ctx);
					}
				}
			}
			abstractDao = favoriteDAO;
			break;
		case CONTRACT_DAO:
			if(mContractDao == null){
				synchronized (DaoFactory.class) {
					if(mContractDao==null){
						mContractDao= new ContractsDao(ctx);
					}
				}
			}
			abstractDao = mContractDao;
			break;
		case COMMUNITY_DAO:
			if (mCommunityDao == null) {
				synchronized (DaoFactory.class) {
					if (mCommunityDao == null) {
						mCommunityDao = new CommunityDao(ctx);
					}
				}
			}
			abstractDao = mCommunityDao;
			break;
		case GLOABLE_HELPER_DAO:
			if (mGlobalHelperDao == null) {
				synchronized (DaoFactory.class) {
					if (mGlobalHelperDao== null) {
						mGlobalHelperDao= new GlobalHelperDao(ctx);
					}
				}
			}
			abstractDao = mGlobalHelperDao;
			break;
		case BLACK_LIST_DAO:
			if( mBlackListDao== null) {
				synchronized (DaoFactory.class) {
					if (mBlackListDao== null) {
						mBlackListDao= new BlackListDao(ctx);
					}
				}
			}
			abstractDao =  mBlackListDao;
			break;
		case COLLECTION_MESSAGE_DAO:
			if( mCollectionMessageDao== null) {
				synchronized (DaoFactory.class) {
					if (mCollectionMessageDao== null) {
						mCollectionMessageDao =  new CollectionMessageDao(ctx);
					}
				}
			}
			abstractDao =  mCollectionMessageDao;
			break;
		case COMMUNITY_NOTIFICATION_DAO:
			if( mCommunityNotificationDao== null) {
				synchronized (DaoFactory.class) {
					if (mCommunityNotificationDao== null) {
						mCommunityNotificationDao =  new CommunityNotificationDao(ctx);
					}
				}
			}
			abstractDao =  mCommunityNotificationDao;
			break;
		case EXPRESSIONBAR_DAO:
			if(expressionBarDao==null){
				synchronized (DaoFactory.class) {
					if (expressionBarDao== null) {
						expressionBarDao =  new ExpressionBarDao(ctx);
					}
				}
			}
			abstractDao =  expressionBarDao;
			break;
		case MESSAGE_READ_FLAG_DAO:
			if (mMessageReadFlagDao == null) {
				synchronized (DaoFactory.class) {
					if (mMessageReadFlagDao == null) {
						mMessageReadFlagDao = new MessageReadFlagDao(ctx);
					}
				}
			}
			abstractDao = mMessageReadFlagDao;
			break;
		case REQUEST_FRIEND_DAO:
			if(mRequestFriendDao == null){
				synchronized (DaoFactory.class) {
					if(mRequestFriendDao==null){
						mRequestFriendDao= new RequestFriendDao(ctx);
					}
				}
			}
			abstractDao = mRequestFriendDao;
			break;
			
		// Reached only by a DaoType with no case above; the method then logs and returns null.
		default:
			LxLog.e(TAG, "the dao not exist!");
			break;
		}
		return abstractDao;
	}

	/**
	 * 获取全局Dao操作
	 */

	public static FriendDao getFriendDao() {
		// Each getter's cast matches the class its case constructs; pairing a getter with another
		// DaoType would throw ClassCastException.
		return (FriendDao) createInstance(Application.getContext(), DaoType.FRIEND_DAO);
	}

	public static FavoriteDAO getFavoriteDAO() {
		return (FavoriteDAO) createInstance(Application.getContext(), DaoType.FAVORITE_DAO);
	}

	public static ChatRecordDao getChatRecordDao() {
		return (ChatRecordDao)createInstance(Application.getContext(), DaoType.CHAT_RECORD_DAO);
	}
	
	public static ContractsDao getContractDao() {
		return (ContractsDao) createInstance(Application.getContext(), DaoType.CONTRACT_DAO);
	}
	public static CommunityDao getCommunityDao(){
		return (CommunityDao) createInstance(Application.getContext(), DaoType.COMMUNITY_DAO);
	}
	
	public static BlackListDao getBlackListDao(){
		return (BlackListDao)createInstance(Application.getContext(), DaoType.BLACK_LIST_DAO);
	}
	
	public static ExpressionBarDao getExpressionBarDao(){
		return (ExpressionBarDao)createInstance(Application.getContext(), DaoType.EXPRESSIONBAR_DAO);
	}
	
	public static CollectionMessageDao getCollectionMessageDao(){
		return (CollectionMessageDao)createInstance(Application.getContext(), DaoType.COLLECTION_MESSAGE_DAO);
	}
	
	/**
	 * Being static synchronized, this holds the DaoFactory.class monitor for the whole call; the
	 * synchronized block inside createInstance re-enters that same monitor.
	 */
	public synchronized static CommunityNotificationDao getCommunityNotificationDao(){
		return (CommunityNotificationDao)createInstance(Application.getContext(), DaoType.COMMUNITY_NOTIFICATION_DAO);
	}
	
	public static MessageReadFlagDao getMessageReadFlagDao() {
		return (MessageReadFlagDao)createInstance(Application.getContext(), DaoType.MESSAGE_READ_FLAG_DAO);
	}
	
	public static RequestFriendDao getRequestFriendDao(){
		return (RequestFriendDao)createInstance(Application.getContext(), DaoType.REQUEST_FRIEND_DAO);
	}

	public static void close() {
	}

	public static void clearDataAll(Context context){
		// The helper DAO has no typed getter, so it is fetched through createInstance directly;
		// the context parameter is not used.
		GlobalHelperDao dao = (GlobalHelperDao) createInstance(Application.getContext(),DaoType.GLOABLE_HELPER_DAO);
		dao.clearAllTable();
	}
}
