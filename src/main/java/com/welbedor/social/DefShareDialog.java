/*
 * Shares content from a dialog through the ShareManager singleton. Picking a platform turns on
 * editing, registers this dialog's callback and passes a per-platform copy of mShareBean to share.
 * The callback logs success or failure from the status code.
 */
package com.welbedor.social;

import android.app.Activity;
import android.content.Context;

import com.lansanix.utils.Logger;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.teltevel.social.AbsShareDialog;
import com.teltevel.social.ShareBean;

public class DefShareDialog extends AbsShareDialog {


    private String shareType = "";

    public DefShareDialog( Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The type argument is not used: this clears the manager's callback and logs an error.
     */
    public void setShareType(int type) {
        ShareManager.getInstance().setShareCallBack(null);
        Logger.e("--->UN setShareType 类型错误！");
    }

    protected void onShareComplete(int status) {
    }

    @Override
    protected void selectPlatform(Activity activity, SHARE_MEDIA type) {

        Logger.i("--->UN DefShareDialog.selectPlatform; type : " + type);
        ShareManager.getInstance().setEditable(true);
        // The callback is set before share so the result of this share reaches mShareCallBack.
        ShareManager.getInstance().setShareCallBack(mShareCallBack);
        ShareManager.getInstance().share(activity, createShareBean(mShareBean, type), type);
    }

    protected ShareManager.ShareCallBack mShareCallBack = new ShareManager.ShareCallBack() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int state, SocializeEntity
                socializeEntity) {
            // Only status 200 counts as success; every other code is logged as a failure.
            if (state != 200) {
                Logger.e("--->UN 分享失败！ 平台：" + share_media + ", 状态码 ： " + state);
            } else {
                Logger.i("--->UN 分享成功！ 平台：" + share_media + ", 状态码 ： " + state);
            }
        }

    };

    /**
     * Builds a new bean, so changes for one platform never touch mShareBean.
     */
    private ShareBean createShareBean(ShareBean b, SHARE_MEDIA type) {
        ShareBean mBean = new ShareBean();
        mBean.setTitle(b.getTitle());
        mBean.setTargetURI(b.getTargetURI());
        mBean.setResImg(b.getResImg());
        // A blank image URI such as "  " is not copied.
        if (b.getImgURI() != null && b.getImgURI().trim().length() > 0) {
            mBean.setImgURI(b.getImgURI());
        }
        mBean.setContent(b.getContent());
        switch (type) {
            // For WEIXIN_CIRCLE the title is replaced by the content.
            case WEIXIN_CIRCLE:
                mBean.setTitle(b.getContent());
                break;
            default:
                break;
        }
        return mBean;
    }
}
