/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): the answer of an order (billing) call:
 * resultCode 1 = ordered (paid), 2 = not ordered; downUrl for download orders.
 */
package com.cmsc.cmmusic.common.data;

public class OrderResult extends Result {
    private final int resultCode;
    private final String downUrl;

    public OrderResult(int resultCode, String resCode, String resMsg, String downUrl) {
        super(resCode, resMsg);
        this.resultCode = resultCode;
        this.downUrl = downUrl;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getDownUrl() {
        return downUrl;
    }

    @Override
    public String toString() {
        return super.toString() + " resultCode=" + resultCode + " downUrl=" + downUrl;
    }
}
