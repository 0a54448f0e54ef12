/*
 * Stand-in for the social sharing service's one-key share sheet, cn.sharesdk.onekeyshare.OnekeyShare
 * (not served; nothing is sent anywhere). It collects what to share; show() records it with
 * ShareSDK under the name "OnekeyShare" instead of opening the platform sheet.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    public static final String NAME = "OnekeyShare";

    private final Platform.ShareParams params = new Platform.ShareParams();

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setUrl(String url) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        new Platform() {
            @Override
            public String getName() {
                return NAME;
            }
        }.share(params);
    }
}
