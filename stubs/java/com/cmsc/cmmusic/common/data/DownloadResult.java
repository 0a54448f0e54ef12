/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): the URL of a ring clip to listen to.
 */
package com.cmsc.cmmusic.common.data;

public class DownloadResult extends Result {
    private final String downUrl;

    public DownloadResult(String resCode, String resMsg, String downUrl) {
        super(resCode, resMsg);
        this.downUrl = downUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    @Override
    public String toString() {
        return super.toString() + " downUrl=" + downUrl;
    }
}
