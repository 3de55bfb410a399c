/*
 * A mutable bean filled through setters and read through getters; it checks nothing, so every
 * string may be null and resImg stays 0 until it is set.
 */
package com.teltevel.social;

/**
 * What one share sends: a title, the link it points to, a text, and an image given either as a
 * drawable resource or as an image URI. A URI, when set, is preferred to the resource.
 */
public class ShareBean {

    private String title;
    /**
     * Stored as given; nothing here checks or parses the link.
     */
    private String targetURI;
    private String content;
    private int resImg;
    /**
     * Kept as a plain string; nothing in this class parses it or checks that it is a URI.
     */
    private String imgURI;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetURI() {
        return targetURI;
    }

    public void setTargetURI(String targetURI) {
        this.targetURI = targetURI;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 0 means no drawable image.
     */
    public int getResImg() {
        return resImg;
    }

    public void setResImg(int resImg) {
        this.resImg = resImg;
    }

    public String getImgURI() {
        return imgURI;
    }

    public void setImgURI(String imgURI) {
        this.imgURI = imgURI;
    }
}
