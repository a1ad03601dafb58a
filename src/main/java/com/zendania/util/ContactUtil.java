/*
 * Decides whether the address book changed by hashing a version string with MD5 and comparing the
 * hex text with the hash stored through UserInfoUtil. isContactUpdate bundles that verdict, the
 * comparison map and the new hash into a CompareReslut. saveNewContactInfo then stores the new
 * hash and hands the map and update data to the contracts DAO on a background thread.
 * getContactsVersion returns an empty version string and an empty map, so every call hashes the
 * same input.
 */
package com.zendania.util;

import android.content.Context;
import android.util.Log;

import com.zendania.Application;
import com.zendania.dataprovider.storage.db.dao.ContractsDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ContactUtil
{

    /**
     * 获取本地通讯录版本号<br>
     *
     * @return <br>
     */
    private static ContactsResults getContactsVersion(Context context) {
        ContactsResults contactsResults = new ContactsResults();
        StringBuffer sb = new StringBuffer();
        HashMap<Long, String> compareReslut = new HashMap<Long, String>();
        contactsResults.setVersion(sb.toString());
        contactsResults.setCompareReslut(compareReslut);
        return contactsResults;
    }

    /**
     * 比较通讯录版本号是否一致<br>
     *
     * @param context
     *            <br>
     * @return 比较结果，isChanged()为true表示通讯录发生变化
     */
    public static CompareReslut isContactUpdate(Context context) {
        CompareReslut compareReslut = new CompareReslut();
        // 获取用户以前的md5版本
        String oldVersionMd5 = UserInfoUtil.getContactVersionMD5(context);
        ContactsResults contactsResults = ContactUtil.getContactsVersion(context);
        String newVersionMd5 = stringToMd5(context, contactsResults.getVersion());
        Log.d("version", "old versionMd5---" + oldVersionMd5);
        Log.d("version", "new versionMd5---" + newVersionMd5);
        // Any difference, including a missing stored hash, marks the contacts as changed.
        compareReslut.setChanged(!newVersionMd5.equals(oldVersionMd5));
        compareReslut.setCompareReslut(contactsResults.getCompareReslut());
        compareReslut.setNewVersionMd5(newVersionMd5);
        return compareReslut;
    }

    /**
     * 将拼接的字符串转换成md5<br>
     *
     * @param context
     * @param versionInfo
     * @return
     */
    private static String stringToMd5(Context context, String versionInfo) {
        byte[] value = versionInfo.getBytes();
        String md5Version = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(value);
            byte[] temp = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : temp) {
                // Each byte becomes hex without zero padding, so a byte below 0x10 gives a single
                // digit and the text can be shorter than 32 characters; stored and new hashes
                // still compare because both are made here.
                sb.append(Integer.toHexString(b & 0xFF));
            }
            md5Version = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable the method returns "", which is then compared like any other
            // hash.
            e.printStackTrace();
        }
        return md5Version;
    }

    /**
     * 保存新的通讯录<br>
     *
     * @param context
     * @param newVersionMd5  通讯录新的版本号<br>
     * @param compareReslut
     * @param hashMapForUpdateContract
     */
    public static void saveNewContactInfo(final Context context, final String newVersionMd5,
                                          final HashMap<Long, String> compareReslut, final Map<String, String> hashMapForUpdateContract) {
        // The new hash is written before the DAO save, both on a background thread, so the caller
        // returns before either finishes.
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // 去保存新的版本号
                UserInfoUtil.setContactVersionMD5(context, newVersionMd5);
                ContractsDao fDao = (ContractsDao) DaoFactory.createInstance(
                        context, DaoFactory.DaoType.CONTRACT_DAO);
                fDao.saveContract(compareReslut, hashMapForUpdateContract);
            }
        });

    }

    public static String getContractName(Context context, String contractNum) {
        return "";
    }

    /**
     * Package-private holder that pairs the version string with the comparison map built alongside
     * it.
     */
    static class ContactsResults {
        private String version;
        private HashMap<Long, String> compareReslut;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public HashMap<Long, String> getCompareReslut() {
            return compareReslut;
        }

        public void setCompareReslut(HashMap<Long, String> compareReslut) {
            this.compareReslut = compareReslut;
        }

    }

    /**
     * 通讯录比较结果<br>
     *
     */
    public static class CompareReslut {
        /**
         * Set by isContactUpdate when the new hash differs from the stored one.
         */
        private boolean isChanged;
        private HashMap<Long, String> compareReslut;
        /**
         * Hash to pass to saveNewContactInfo so that the next comparison sees the new state.
         */
        private String newVersionMd5;

        public boolean isChanged() {
            return isChanged;
        }

        public void setChanged(boolean isChanged) {
            this.isChanged = isChanged;
        }

        public HashMap<Long, String> getCompareReslut() {
            return compareReslut;
        }

        public void setCompareReslut(HashMap<Long, String> compareReslut) {
            this.compareReslut = compareReslut;
        }

        public String getNewVersionMd5() {
            return newVersionMd5;
        }

        public void setNewVersionMd5(String newVersionMd5) {
            this.newVersionMd5 = newVersionMd5;
        }

    }

}
