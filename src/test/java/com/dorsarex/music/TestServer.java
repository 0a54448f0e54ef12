package com.dorsarex.music;

import com.dorsarex.stubserver.StubServer;

/**
 * Starts the stub server once per JVM on a free loopback port and points the app at it through the
 * system property music.server. Call url() in @BeforeClass, before any app class reads Constants.
 */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    public static synchronized String url() {
        String set = System.getProperty("music.server");
        if (set != null && !set.isEmpty()) {
            return set;
        }
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("music.server", server.url());
        return server.url();
    }
}
