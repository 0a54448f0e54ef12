/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): the answer of an SDK call, a result code
 * ("000000" = ok) and a message; the other answers extend it.
 */
package com.cmsc.cmmusic.common.data;

public class Result {
    private final String resCode;
    private final String resMsg;

    public Result(String resCode, String resMsg) {
        this.resCode = resCode;
        this.resMsg = resMsg;
    }

    public String getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[resCode=" + resCode + ", resMsg=" + resMsg + "]";
    }
}
