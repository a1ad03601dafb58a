/*
 * Response result listing MsgIdItem pairs, each linking a local message id to a collect id as
 * Strings.
 */
package com.zendania.dataprovider;

import java.util.ArrayList;
import java.util.List;

public class CollectMsgResult extends ResponseResult {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so getItems is non-null unless setItems is given null.
	 */
	private List<MsgIdItem> items = new ArrayList<MsgIdItem>();

	public List<MsgIdItem> getItems() {
		return items;
	}

	public void setItems(List<MsgIdItem> items) {
		this.items = items;
	}

	public static class MsgIdItem {
		private String localid;
		private String collectid;

		public String getLocalid() {
			return localid;
		}

		public void setLocalid(String localid) {
			this.localid = localid;
		}

		public String getCollectid() {
			return collectid;
		}

		public void setCollectid(String collectid) {
			this.collectid = collectid;
		}
	}
}
