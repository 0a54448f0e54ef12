/*
 * Stand-in for the social sharing service's cn.sharesdk.framework.PlatformActionListener: told
 * how a platform action (here a share) ended.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
