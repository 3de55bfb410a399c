// Stand-in for the Umeng social SDK's SocializeEntity: what was shared, and to which platform.
package com.umeng.socialize.bean;

public class SocializeEntity {
    private final SHARE_MEDIA platform;
    private final String title;
    private final String content;
    private final String url;

    public SocializeEntity(SHARE_MEDIA platform, String title, String content, String url) {
        this.platform = platform;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    public SHARE_MEDIA getPlatform() { return platform; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getUrl() { return url; }
}
