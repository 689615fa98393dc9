/**
 * Stand-in for Mob ShareSDK (not served): a share platform. Whether the platform's client app
 * is installed is asked of the package manager. This build has no link to any client app, so
 * every share ends in onError of the listener, with the reason.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public abstract String getName();

    /** Package name of the platform's client app. */
    protected abstract String getClientPackage();

    /** True if the client app is installed; false as well before ShareSDK.initSDK. */
    public boolean isClientValid() {
        Context context = ShareSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener == null) {
            return;
        }
        String reason;
        if (params.shareType == SHARE_IMAGE && params.imagePath == null) {
            reason = "no image to share";
        } else if (params.shareType == SHARE_WEBPAGE && params.url == null) {
            reason = "no link to share";
        } else if (!isClientValid()) {
            reason = getName() + " client is not installed";
        } else {
            reason = "this build has no link to the " + getName() + " client";
        }
        listener.onError(this, ACTION_SHARE, new IllegalStateException(reason));
    }

    /** What to share: a web page (title, text, link, icon) or an image file. */
    public static class ShareParams {

        private String title;
        private String text;
        private String url;
        private String titleUrl;
        private String imageUrl;
        private String imagePath;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
