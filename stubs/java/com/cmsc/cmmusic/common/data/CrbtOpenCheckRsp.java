/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): whether a phone has the ringback
 * (CaiLing) service open ("000000") or not.
 */
package com.cmsc.cmmusic.common.data;

public class CrbtOpenCheckRsp extends Result {
    public CrbtOpenCheckRsp(String resCode, String resMsg) {
        super(resCode, resMsg);
    }
}
