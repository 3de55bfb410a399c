// Stand-in for the Tencent XG push SDK's XGPushClickedResult: a notification that the user clicked.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String title;
    private final String content;

    public XGPushClickedResult(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() { return title; }
    public String getContent() { return content; }
}
