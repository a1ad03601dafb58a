/*
 * Response result for a single product query whose data is one ExchangeQueryVo: the same product
 * fields as the list entry in ExchangeQueryPackageResultVo plus an expirdTime value. The entry is
 * a plain mutable holder, and its toString builds a log line from the product fields.
 */
package com.zendania.dataprovider;

public class ExchangeQueryResultVo extends ResponseResult {

	/**
	 * Null until setData is called; no entry is created by default.
	 */
	public ExchangeQueryVo data;
	
   public ExchangeQueryVo getData() {
		return data;
	}

	public void setData(ExchangeQueryVo data) {
		this.data = data;
	}


/**
 * This ExchangeQueryVo is an inner, non-static class, so creating one needs an enclosing
 * ExchangeQueryResultVo, e.g. result.new ExchangeQueryVo(); it is a separate type from
 * ExchangeQueryPackageResultVo.ExchangeQueryVo.
 */
public class ExchangeQueryVo {
	
	   	/**
	     * 產品代號
	     */
	    public int prodId;
	    /**
	     * 產品名稱
	     */
	    public String displayName;
	    /**
	     * 產品類型
	     */
	    public int priceType;
	    /**
	     * 產品代號 formatted
	     */
	    public String appCode;
	    /**
	     * 目前會員等級
	     */
	    public String userGrade;
	    /**
	     * 原價
	     */
	    public int originalPrice;
	    /**
	     * 售價
	     */
	    public int price;
	    /**
	     * apple product id
	     */
	    public String appleProductId;
	    /**
	     * 時長單位
	     */
	    public int periodUnit;
	    /**
	     * 時長
	     */
	    public int periodNums;
	    
	    /**
	     * A long with no unit conversion here; it is 0 until setExpirdTime is called.
	     */
	    public long expirdTime;
	    
	    /**
	     * Fields keep Java defaults: ints and expirdTime are 0 and strings null.
	     */
	    public ExchangeQueryVo() {
	        super();
	    }
	    /**
	     * Appends the ten product fields as label:value pairs with no separator, e.g.
	     * "prodId:3displayName:A..."; expirdTime is not part of the text.
	     */
	    @Override
	    public String toString() {
	        
	        StringBuilder logBuilder = new StringBuilder();
	        logBuilder.append("prodId:");
	        logBuilder.append(prodId);
	        logBuilder.append("displayName:");
	        logBuilder.append(displayName);
	        logBuilder.append("priceType:");
	        logBuilder.append(priceType);
	        logBuilder.append("appCode:");
	        logBuilder.append(appCode);
	        logBuilder.append("userGrade:");
	        logBuilder.append(userGrade);
	        logBuilder.append("originalPrice:");
	        logBuilder.append(originalPrice);
	        logBuilder.append("price:");
	        logBuilder.append(price);
	        logBuilder.append("appleProductId:");
	        logBuilder.append(appleProductId);
	        logBuilder.append("periodUnit:");
	        logBuilder.append(periodUnit);
	        logBuilder.append("periodNums:");
	        logBuilder.append(periodNums);
	        return logBuilder.toString();
	    }
	    
	    public int getProdId() {
            return prodId;
        }
        public void setProdId(int prodId) {
            this.prodId = prodId;
        }
        public String getDisplayName() {
            return displayName;
        }
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
        public int getPriceType() {
            return priceType;
        }
        public void setPriceType(int priceType) {
            this.priceType = priceType;
        }
        public String getAppCode() {
            return appCode;
        }
        public void setAppCode(String appCode) {
            this.appCode = appCode;
        }
        public String getUserGrade() {
            return userGrade;
        }
        public void setUserGrade(String userGrade) {
            this.userGrade = userGrade;
        }
        public int getOriginalPrice() {
            return originalPrice;
        }
        public void setOriginalPrice(int originalPrice) {
            this.originalPrice = originalPrice;
        }
        public int getPrice() {
            return price;
        }
        public void setPrice(int price) {
            this.price = price;
        }
        /**
         * periodUnit and periodNums are kept as two ints; nothing here combines them.
         */
        public int getPeriodUnit() {
            return periodUnit;
        }
        public String getAppleProductId() {
            return appleProductId;
        }
        public void setAppleProductId(String appleProductId) {
            this.appleProductId = appleProductId;
        }
        public void setPeriodUnit(int periodUnit) {
            this.periodUnit = periodUnit;
        }
        public int getPeriodNums() {
            return periodNums;
        }
        public void setPeriodNums(int periodNums) {
            this.periodNums = periodNums;
        }
        public long getExpirdTime() {
            return expirdTime;
        }
        public void setExpirdTime(long expirdTime) {
            this.expirdTime = expirdTime;
        }
        
	    
	    
	    
	}
}
