/*
 * Stand-in for the social sharing service's QZone platform, cn.sharesdk.tencent.qzone.QZone: a
 * Platform named "QZone" (see cn.sharesdk.framework.Platform for what a share does).
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}
