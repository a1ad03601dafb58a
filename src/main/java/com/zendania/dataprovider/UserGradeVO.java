/*
 * Response carrying one UserGrade record: a VIP grade, two remaining-duration values, an app code,
 * an expiry time and a user id, all kept as strings.
 */
package com.zendania.dataprovider;

/**
 * 获取用户的时长
 */
public class UserGradeVO extends ResponseResult {

    /**
     * Public and also reachable through getData/setData; both routes read and write this same
     * field.
     */
    public UserGrade data;

    /**
     * Inner, non-static class, so building one needs an enclosing UserGradeVO, e.g. vo.new
     * UserGrade(). Every value is a String, so a caller that needs numeric durations or times must
     * parse them and handle text that does not parse.
     */
    public class UserGrade {
        private String vipGrade;
        private String restDomDuration;
        private String restIntDuration;
        private String appCode;
        private String expirdTime;
        private String userId;

        public String getAppCode() {
            return appCode;
        }

        public void setAppCode(String appCode) {
            this.appCode = appCode;
        }

        public String getExpirdTime() {
            return expirdTime;
        }

        public void setExpirdTime(String expirdTime) {
            this.expirdTime = expirdTime;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getVipGrade() {
            return vipGrade;
        }

        public void setVipGrade(String vipGrade) {
            this.vipGrade = vipGrade;
        }

        public String getRestDomDuration() {
            return restDomDuration;
        }

        public void setRestDomDuration(String restDomDuration) {
            this.restDomDuration = restDomDuration;
        }

        public String getRestIntDuration() {
            return restIntDuration;
        }

        public void setRestIntDuration(String restIntDuration) {
            this.restIntDuration = restIntDuration;
        }
    }

    public UserGrade getData() {
        return data;
    }

    public void setData(UserGrade data) {
        this.data = data;
    }
}
