/*
 * Response result holding a list of BlackListModel rows. A nested push message type carries
 * userId, frdId, banStatus and opTime as four String fields.
 */
package com.zendania.dataprovider;

import com.zendania.dataprovider.storage.db.model.BlackListModel;

import java.util.List;

public class BlackListResultVO extends ResponseResult {
    /**
     * The version id is 12L here, and changing it makes instances serialized under the old value
     * unreadable.
     */
    private static final long serialVersionUID = 12L;
    private List<BlackListModel> data;

    public List<BlackListModel> getData() {
        return data;
    }

    public void setData(List<BlackListModel> data) {
        this.data = data;
    }

    /**
     * Extends PushResult rather than ResponseResult, and keeps every value, the time included, as
     * an unparsed String.
     */
    public static class BlackListPushResult extends PushResult {
        private static final long serialVersionUID = 1L;
        private String userId;
        private String frdId;
        private String banStatus;
        private String opTime;
        public String getUserId() {
            return userId;
        }
        public void setUserId(String userId) {
            this.userId = userId;
        }
        public String getFrdId() {
            return frdId;
        }
        public void setFrdId(String frdId) {
            this.frdId = frdId;
        }
        public String getBanStatus() {
            return banStatus;
        }
        public void setBanStatus(String banStatus) {
            this.banStatus = banStatus;
        }
        public String getOpTime() {
            return opTime;
        }
        public void setOpTime(String opTime) {
            this.opTime = opTime;
        }
    }
}
