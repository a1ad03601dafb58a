/*
 * Static front for the blacklist table: a single BlackListDao, made from the application context
 * when the class loads, serves every call, and each method only forwards its argument and result.
 */
package com.zendania.util;

import com.zendania.Application;
import com.zendania.dataprovider.storage.db.dao.BlackListDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.model.BlackListModel;

public class BlackListUtils {
	
	/**
	 * Built when the class is first used, so the application context must already exist by then.
	 */
	private static BlackListDao mBlackListDao = (BlackListDao) DaoFactory
			        .createInstance(Application.getContext(),
					DaoFactory.DaoType.BLACK_LIST_DAO);
	
	public static boolean isFrdBaned(String frdId){
		return mBlackListDao.isFrdBaned(frdId);
	}
	
	public static String getFrdBanStatus(String frdId){
		return mBlackListDao.getFrdBanStatus(frdId);
	}
	
	public static void cancelBanFrd(String frdId){
		mBlackListDao.cancelBanFrd(frdId);
	}
	
	public static boolean isFrdInBlackListTable(String mobile){
		return mBlackListDao.isFrdInBlackListTable(mobile);
	}
	public static void addFriToBlackList(BlackListModel mBlackListModel){
		mBlackListDao.addFriToBlackList(mBlackListModel);
	}
}
