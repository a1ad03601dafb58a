/*
 * Refreshes the cached hot-community list from the network. A request with default parameters goes
 * to the getHeadList API, and an OK response is cast to CommunityEventResultVO and stored through
 * UserInfoUtil. Other statuses and transport failures are only logged.
 */
package com.zendania.util;

import com.zendania.Application;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.CommunityEventResultVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;

public class CommunityCacheUpdateUtil {
	
	private final static int _720P_PHONE_HEIGHT = 1280;
	private static String BG_SIZE_1080P = "1"; // 1080p
	private static String BG_OTHER_SIZE = "0"; // others
	

	public static void updateHotCommunitiesFromWeb() {

		RequestParams mParams = new RequestParams(Application.getContext());
		WhisperDataPrivoder.executeNetworkApi("getHeadList", mParams,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == ResponseResult.ResultStatus.OK) {
							// The cast relies on this API returning that result type whenever the
							// status is OK.
							CommunityEventResultVO resultVo = (CommunityEventResultVO) result;
							UserInfoUtil.saveHotCommunities(Application.getContext(), resultVo);
						} else {
							LxLog.e("CommunityCacheUpdateUtil", "-getHotCommunitys status-"
									+ result.status);
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						LxLog.e("CommunityCacheUpdateUtil", detailMessage);
					}
				});
	}

	public static void updateWebCommunityLists() {

	}
	
	private static RequestParams buildRequestParams() {
		RequestParams params = new RequestParams(Application.getContext());
		int screenHeight = LinxunUtil.getScreenResolutionHeight(Application
				.getContext());
		int screenWidth = LinxunUtil.getScreenResolutionWidth(Application
				.getContext());
		// Gives "1" when either side exceeds 1280 pixels, else "0"; a 1080 by 1920 screen gives
		// "1", and a 720 by 1280 screen gives "0".
		String bgSize = (screenHeight > _720P_PHONE_HEIGHT  || screenWidth > _720P_PHONE_HEIGHT) ? BG_SIZE_1080P
				: BG_OTHER_SIZE;
		params.put("backgroundsize", bgSize);
		return params;
	}

}
