/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): the stream URL of a song.
 */
package com.cmsc.cmmusic.common.data;

public class StreamRsp extends Result {
    private final String streamUrl;

    public StreamRsp(String resCode, String resMsg, String streamUrl) {
        super(resCode, resMsg);
        this.streamUrl = streamUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    @Override
    public String toString() {
        return super.toString() + " streamUrl=" + streamUrl;
    }
}
