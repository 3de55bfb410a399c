/*
 * Set once in the constructor and only read afterwards, for example by PlatformItemView.setData,
 * which uses the icon and name; shareType holds the share library's SHARE_MEDIA value.
 */
package com.teltevel.social;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * One cell of the share grid: the platform, its icon and its label.
 */
public class PlatformItem {

    private SHARE_MEDIA shareType;
    private int iconRes;
    private String name;

    public PlatformItem(SHARE_MEDIA shareType, int iconRes, String name) {
        this.shareType = shareType;
        this.iconRes = iconRes;
        this.name = name;
    }

    public SHARE_MEDIA getShareType() {
        return shareType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }
}
