/*
 * Response result for a community listing: a total count plus an Items wrapper whose list holds
 * CommunityItem entries. Each entry keeps ids and counts as nullable Integers, and names,
 * description and background data as Strings.
 */
package com.zendania.dataprovider;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityResult extends ResponseResult {
	private static final long serialVersionUID = 1L;

	/**
	 * total is public and also has accessors; as a primitive it reads 0 when no value was set.
	 */
	public int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public Items items;

	/**
	 * Items is an inner, non-static class, so an instance needs an enclosing CommunityResult. Its
	 * accessors are named getItems and setItems even though the field is item.
	 */
	public class Items {
		
		public ArrayList<CommunityItem> item;

		public ArrayList<CommunityItem> getItems() {
			return item;
		}

		public void setItems(ArrayList<CommunityItem> item) {
			this.item = item;
		}		
	}

	public static class CommunityItem implements Serializable {
		/**
		 * The explicit serialVersionUID keeps serialized entries readable as long as this value is
		 * unchanged.
		 */
		private static final long serialVersionUID = 6285625456415423893L;
		/**
		 * Integer wrappers allow null, so unboxing getCommunityId or getFollowerCount into an int
		 * throws NullPointerException when the value was never set.
		 */
		public Integer communityId;
		public Integer followerCount;
		public Integer recommendedOrder;
		public String desc;
		public String name;
		public String enName;
		public String cnName;
		public String background;		
		public String regBackground;
		/**
		 * backgroundsize and tagicon are private and reached only through accessors, unlike the
		 * public fields above.
		 */
		private String backgroundsize;
		private String tagicon;
		public Integer getFollowerCount() {
			return followerCount;
		}

		public void setFollowerCount(Integer followerCount) {
			this.followerCount = followerCount;
		}
				
		public String getEnName() {
			return enName;
		}

		public void setEnName(String enName) {
			this.enName = enName;
		}

		public String getCnName() {
			return cnName;
		}

		public void setCnName(String cnName) {
			this.cnName = cnName;
		}

		public String getBackground() {
			return background;
		}

		public void setBackground(String background) {
			this.background = background;
		}
		
		public Integer getCommunityId() {
			return communityId;
		}

		public void setCommunityId(Integer communityId) {
			this.communityId = communityId;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getRecommendedOrder() {
			return recommendedOrder;
		}

		public void setRecommendedOrder(Integer recommendedOrder) {
			this.recommendedOrder = recommendedOrder;
		}	
		
		public String getRegBackground() {
			return regBackground;
		}

		public void setRegBackground(String regBackground) {
			this.regBackground = regBackground;
		}
		
		public String getBackgroundsize() {
			return backgroundsize;
		}

		public void setBackgroundsize(String backgroundsize) {
			this.backgroundsize = backgroundsize;
		}
		
		@Override
		public String toString() {
			// Unlike the other toString methods in this package, null fields print as "null"
			// rather than being dropped, and tagicon is not included.
			return "CommunityItem [communityId=" + communityId
					+ ", followerCount=" + followerCount
					+ ", recommendedOrder=" + recommendedOrder + ", desc="
					+ desc + ", name=" + name + ", enName=" + enName
					+ ", cnName=" + cnName + ", background=" + background
					+ ", regBackground=" + regBackground
					+ ", backgroundsize=" + backgroundsize + "]";
		}

		public String getTagicon() {
			return tagicon;
		}

		public void setTagicon(String tagicon) {
			this.tagicon = tagicon;
		}

		
	}
}
