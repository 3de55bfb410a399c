// Stand-in for the Umeng social SDK's share call: no platform app is opened. The share is kept
// as the last share (for tests) and its result is posted to the listener on the main looper:
// status 200, or 400 when there is neither a title nor a content to share.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocialShare {
    public static final int STATUS_OK = 200;
    public static final int STATUS_NOTHING_TO_SHARE = 400;

    public interface Listener {
        void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity);
    }

    private static volatile SocializeEntity lastShare;

    public static void share(Activity activity, SHARE_MEDIA platform, String title, String content,
            String url, final Listener listener) {
        final SocializeEntity entity = new SocializeEntity(platform, title, content, url);
        final int status = TextUtils.isEmpty(title) && TextUtils.isEmpty(content) ? STATUS_NOTHING_TO_SHARE : STATUS_OK;
        if (status == STATUS_OK) lastShare = entity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(entity.getPlatform(), status, entity);
            }
        });
    }

    /** The last share that succeeded, or null. */
    public static SocializeEntity getLastShare() {
        return lastShare;
    }

    public static void clearLastShare() {
        lastShare = null;
    }
}
