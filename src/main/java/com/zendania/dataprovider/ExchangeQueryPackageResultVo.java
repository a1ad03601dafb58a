/*
 * Response result for a product query: a Total string and a list of ExchangeQueryVo entries, each
 * describing one product with its id, name, price type, code, member grade, original and sale
 * price, store product id and period length. Entries are plain mutable holders filled through
 * fields or setters, and toString builds a log line of label:value pairs.
 */
package com.zendania.dataprovider;

import java.util.ArrayList;
import java.util.List;

public class ExchangeQueryPackageResultVo extends ResponseResult {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as text and returned unchanged; null until set, and not derived from the size of data.
     */
    public String Total;
    /**
     * Starts as an empty list so getData is non-null until setData replaces it, null included.
     */
    public List<ExchangeQueryVo> data = new ArrayList<ExchangeQueryVo>();

    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public List<ExchangeQueryVo> getData() {
        return data;
    }

    public void setData(List<ExchangeQueryVo> data) {
        this.data = data;
    }


    /**
     * Static nested, so an entry can be created without an enclosing result object.
     */
    public static class ExchangeQueryVo {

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
         * Fields keep Java defaults: ints are 0 and strings null.
         */
        public ExchangeQueryVo() {
            super();
        }

        /**
         * Pairs are appended with no separator, and null strings print as "null"; e.g. prodId 3
         * and displayName "A" start the text as "prodId:3displayName:A".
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
         * periodUnit and periodNums are stored separately; no duration is computed from them here.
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


    }
}
