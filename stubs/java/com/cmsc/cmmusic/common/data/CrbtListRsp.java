/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): the tones of a ringback box.
 */
package com.cmsc.cmmusic.common.data;

import java.util.List;

public class CrbtListRsp extends Result {
    private final List<ToneInfo> toneInfos;

    public CrbtListRsp(String resCode, String resMsg, List<ToneInfo> toneInfos) {
        super(resCode, resMsg);
        this.toneInfos = toneInfos;
    }

    public List<ToneInfo> getToneInfos() {
        return toneInfos;
    }

    @Override
    public String toString() {
        return super.toString() + " toneInfos=" + toneInfos;
    }
}
