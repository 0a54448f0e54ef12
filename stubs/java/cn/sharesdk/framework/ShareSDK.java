/*
 * Stand-in for the social sharing service's cn.sharesdk.framework.ShareSDK (not served; nothing is
 * sent anywhere). initSDK has nothing to set up, getPlatform gives the platform of that name
 * (QQ or QZone), and every share made through a platform is recorded here, in order, with the
 * platform's name and what was shared.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareSDK {

    /** One recorded share: the platform's name and the parameters shared. */
    public static class Share {
        public final String platform;
        public final Platform.ShareParams params;

        Share(String platform, Platform.ShareParams params) {
            this.platform = platform;
            this.params = params;
        }
    }

    private static final List<Share> shares = Collections.synchronizedList(new ArrayList<Share>());

    public static void initSDK(Context ctx) {
    }

    public static Platform getPlatform(String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        }
        return null;
    }

    /** The shares made so far, oldest first. */
    public static List<Share> getShares() {
        synchronized (shares) {
            return new ArrayList<>(shares);
        }
    }

    static void record(String platform, Platform.ShareParams params) {
        shares.add(new Share(platform, params));
    }
}
