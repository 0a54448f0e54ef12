package com.dorsarex.music.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorsarex.music.TestServer;
import com.dorsarex.music.constant.Constants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The music.server setting: every address NetworkUtils and the speaker screens call (the
 * Constants.ServerUrl and ServerURL_blu names) points at the stub server. What the calls answer is
 * checked through the screens that make them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.url();
    }

    @Test
    public void everyAddressPointsAtTheStubServer() throws Exception {
        String url = TestServer.url();
        assertEquals(url, Constants.BaseUrl);
        assertEquals(url, Constants.Base);
        for (Class<?> type : new Class<?>[]{Constants.ServerUrl.class, Constants.ServerURL_blu.class}) {
            for (Field f : type.getDeclaredFields()) {
                String value = (String) f.get(null);
                if (value.startsWith("http") && !f.getName().equals("url_go")) {
                    assertTrue(f.getName() + "=" + value, value.startsWith(url + "/"));
                }
            }
        }
    }
}
