/*
 * An immutable pair of display strings, set in the constructor and read through its getters.
 */
package com.zentafen.library.entity;

/**
 * One banner page: a title and a line of text.
 */
public class ViewBannerInfo {

    private String title, desc;

    public ViewBannerInfo(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
