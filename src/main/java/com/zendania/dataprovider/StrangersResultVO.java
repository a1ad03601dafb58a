/*
 * Response whose payload is a list of friend entries, through getData and setData; the list stays
 * null until it is set.
 */
package com.zendania.dataprovider;

import java.util.List;

public class StrangersResultVO extends ResponseResult {
    private List<FriendResultVO.FriendVO> data;

    public List<FriendResultVO.FriendVO> getData() {
        return data;
    }

    public void setData(List<FriendResultVO.FriendVO> data) {
        this.data = data;
    }
}
