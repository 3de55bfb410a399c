/*
 * Sends a title, text and link through the Umeng social service to one platform. One shared
 * instance holds a callback and an editable flag for all callers, and the flag is only logged.
 * share() wraps the callback in an Umeng listener that forwards each platform's answer, so callers
 * set the callback first and then call share().
 */
package com.welbedor.social;

import android.app.Activity;

import com.lansanix.utils.Logger;
import com.teltevel.social.ShareBean;
import com.umeng.socialize.SocialShare;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Hands a share to the Umeng social service. The result of a share goes to the callback that is
 * set when share() is called; status 200 means success.
 */
public class ShareManager {

    private static ShareManager instance;

    private ShareCallBack mShareCallBack;
    /**
     * Whether the user may edit the text before it is sent. The share service in use sends
     * directly, so this is only kept.
     */
    private boolean isEditable = false;

    private ShareManager() {
    }

    /**
     * Synchronized, so two threads calling at the same moment still get one instance.
     */
    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * null removes the callback; the results of later shares are then dropped.
     */
    public void setShareCallBack(ShareCallBack l) {
        mShareCallBack = l;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void share(Activity activity, ShareBean bean, SHARE_MEDIA type) {
        Logger.i("--->UN ShareManager.share; type : " + type + ", editable : " + isEditable);
        // The callback set now gets this share's result, even if another is set meanwhile.
        final ShareCallBack callBack = mShareCallBack;
        SocialShare.share(activity, type, bean.getTitle(), bean.getContent(), bean.getTargetURI(),
                new SocialShare.Listener() {
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
                        // A share started while no callback was set finishes silently.
                        if (callBack != null) {
                            callBack.onComplete(platform, status, entity);
                        }
                    }
                });
    }

    public interface ShareCallBack {
        void onComplete(SHARE_MEDIA share_media, int status, SocializeEntity socializeEntity);
    }
}
