/*
 * Pairs a friend entry with the section label it is listed under; both fields are public and set
 * in the constructor.
 */
package com.zendania.dataprovider;

public class SectionListItem {

	public FriendResultVO.FriendVO item;
	public String section;

	public SectionListItem(FriendResultVO.FriendVO item, String section) {
		this.item = item;
		this.section = section;

	}

}
