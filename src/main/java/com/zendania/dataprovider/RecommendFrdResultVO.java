/*
 * Wraps the list of shared friends in data, with each friend reduced to an id, a nickname and a
 * small avatar. The list is returned as parsed and is null when the reply carries none.
 */
package com.zendania.dataprovider;

import java.util.List;

/**
 * Reply of /rest/3.3/friend/cofriend/list: the friends one shares with someone.
 */
public class RecommendFrdResultVO extends ResponseResult {

    private static final long serialVersionUID = 1L;

    private List<RecommendFrdVO> data;

    public List<RecommendFrdVO> getData() {
        return data;
    }

    public static class RecommendFrdVO {
        private String userId;
        private String nickName;
        private String avatarSmall;

        public String getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatarSmall() {
            return avatarSmall;
        }
    }
}
