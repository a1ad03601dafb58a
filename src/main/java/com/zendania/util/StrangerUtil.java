package com.zendania.util;

import com.zendania.Application;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;

/**
 * A non-stranger is a contact whose stored relationship code starts with "1"; any other value
 * makes isStranger return true.
 */
public class StrangerUtil {
    private static FriendDao friendDao = (FriendDao) DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);


    /**
     * Identify stranger rule: the relationship between me and trans user does not start with "1"
     * 查看是否是陌生人
     * @param transUserId    陌生人Id,对方Id
     */
    public static boolean isStranger(String transUserId){

        // The relationship string is dereferenced directly, so getRelationship must return a
        // non-null value for every id passed in.
        return !friendDao.getRelationship(transUserId).startsWith("1");


    }





}
