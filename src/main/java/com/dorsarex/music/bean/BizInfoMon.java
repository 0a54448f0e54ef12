/*
 * A plain holder pairing a business code with its price.
 */
package com.dorsarex.music.bean;

/**
 * 开通业务（会员、彩铃）策略里的一项：业务代码和价格
 */
public class BizInfoMon {
    private String bizCode;
    /**
     * The price is kept as the String it arrives as; nothing here parses it.
     */
    private String salePrice;

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }
}
