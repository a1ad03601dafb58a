/*
 * Push result carrying message package ids as one comma-separated string, with helpers to split it
 * into a list and to join a list back into that form, and a Gson-based JSON toString.
 */
package com.zendania.dataprovider;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MsgReadStatusResult extends PushResult {
    private String packageids = "";

    public String getPackageids() {
        return packageids;
    }

    public void setPackageids(String packageids) {
        this.packageids = packageids;
    }

    /**
     * Non-empty text gives a fixed-size list from Arrays.asList, so add or remove on it throws;
     * empty text gives a new ArrayList. Trailing empty pieces are dropped: "a,b," gives [a, b].
     */
    public List<String> getPackageIdsList() {
        List<String> packageidList = new ArrayList<String>();
        if (!TextUtils.isEmpty(packageids)) {
            String[] ids = packageids.split(",");
            packageidList = Arrays.asList(ids);
        }

        return packageidList;
    }

    /**
     * Joins with commas and removes the final one: [a, b] gives "a,b", and an empty list gives "".
     */
    public static String toString(List<String> packageidList) {
        StringBuilder sb = new StringBuilder();
        for (String id : packageidList) {
            sb.append(id);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
