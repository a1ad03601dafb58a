/*
 * Response describing an available app update: its size, description, download address, an int
 * mandatory flag and an update time. toString joins these with "--" separators.
 */
package com.zendania.dataprovider;

public class NewVersionAppVO extends ResponseResult {

	private static final long serialVersionUID = 1L;

	public long appSize;

	public String desc;

	public String downloadUrl;

	public int mandatory;

	public long updateTime;

	@Override
	public String toString() {
		return "appSize:" + appSize + "--" + "desc:" + desc + "--"
				+ "downLoadUrl:" + downloadUrl + "--" + "mandatory:"
				+ mandatory + "--" + "updateTime:" + updateTime;
	}

}
