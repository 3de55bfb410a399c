// Stand-in for the Umeng social SDK's SHARE_MEDIA: the platforms of the app's share board.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE, QZONE, QQ, RENREN, DOUBAN
}
