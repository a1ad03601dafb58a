/*
 * Declares only its serialization version over ResponseResult.
 */
package com.zendania.dataprovider;

/**
 * Reply of pollNeighbour; nothing reads more than its status.
 */
public class ScratchFriendResultVO extends ResponseResult {

    private static final long serialVersionUID = 1L;
}
