/*
 * Holds the three constructor values; only filePath is exposed, and the mime type and id are
 * stored but not read here.
 */
package com.zentafen.library.entity;

/**
 * A media store row: the file path, its mime type and the row id.
 */
public class MediaInfo {

    private String filePath, mimeType;
    private long id;

    public MediaInfo(String filePath, String mimeType, long id) {
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }
}
