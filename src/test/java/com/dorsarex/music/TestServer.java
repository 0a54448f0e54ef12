package com.dorsarex.music;

import com.dorsarex.stubserver.StubServer;

/**
 * Starts the stub server once per JVM on a free loopback port and points the app at it through the
 * system property music.server. Call url() in @BeforeClass, before any app class reads Constants.
 * A server given from outside (music.server set before any test started one) is reused. Each
 * Robolectric sandbox has its own copy of this class (and of Constants); one that finds the
 * property set by another sandbox's copy starts its own server, so that its field server is the
 * server its Constants point at.
 */
public final class TestServer {

    private static final String STARTED = "music.server.started";
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized String url() {
        if (server != null) {
            return server.url();
        }
        String set = System.getProperty("music.server");
        if (set != null && !set.isEmpty() && !set.equals(System.getProperty(STARTED))) {
            return set;
        }
        server = StubServer.start(0);
        System.setProperty("music.server", server.url());
        System.setProperty(STARTED, server.url());
        return server.url();
    }
}
