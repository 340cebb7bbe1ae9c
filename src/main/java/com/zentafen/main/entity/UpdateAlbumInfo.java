package com.zentafen.main.entity;

import java.util.List;

/**
 * Body of the album update: the cover photo, then the other photos in slot order.
 */
public class UpdateAlbumInfo {
    private String mainUrl;
    private List<String> urlList;

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }
}
