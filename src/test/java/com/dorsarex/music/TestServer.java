package com.dorsarex.music;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.stubserver.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

    /** The stub server this sandbox's app talks to, for what it holds (SMS codes, activation logs). */
    public static StubServer server() {
        url();
        return server;
    }

    /** A form POST ("a=1&b=2") straight to the stub server, as a check of what it holds; its JSON reply. */
    public static JSONObject post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs this phone in on the stub server with the SMS code it printed, and keeps the user as LoginActivity does. */
    public static UserInfo login(String phone) throws IOException {
        post("/api/user/sendCode", "phone=" + phone);
        UserInfo user = post("/api/user/login", "phone=" + phone + "&code=" + server().smsCode(phone))
                .getJSONObject("data").toJavaObject(UserInfo.class);
        MyApplication.getInstance().saveUserInfo(user);
        return user;
    }
}
