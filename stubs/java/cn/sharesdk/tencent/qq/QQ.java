/*
 * Stand-in for the social sharing service's QQ platform, cn.sharesdk.tencent.qq.QQ: a Platform
 * named "QQ" (see cn.sharesdk.framework.Platform for what a share does).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }
}
