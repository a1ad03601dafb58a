/*
 * Declares nothing beyond its serialization version, so the reply holds only what ResponseResult
 * holds.
 */
package com.zendania.dataprovider;

/**
 * Reply of getHeadList (the hot communities); it is kept whole as JSON and no field of it is read.
 */
public class CommunityEventResultVO extends ResponseResult {

    private static final long serialVersionUID = 1L;
}
