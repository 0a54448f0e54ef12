/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): one business (product, price)
 * of a policy, read from the policy XML by the app.
 */
package com.cmsc.cmmusic.common.data;

public class BizInfo {
    private String bizCode;
    private String bizType;
    private String salePrice;
    private String hold2;

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getHold2() {
        return hold2;
    }

    public void setHold2(String hold2) {
        this.hold2 = hold2;
    }
}
