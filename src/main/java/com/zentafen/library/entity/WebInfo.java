/*
 * Immutable. The field names are the JSON keys Gson writes, so renaming them changes the link's
 * format.
 */
package com.zentafen.library.entity;

/**
 * A web page to show in NetWebActivity: its title and address. It travels as Gson JSON in the
 * deep link's "webInfoJson" parameter.
 */
public class WebInfo {

    private String name, webUrl;

    public WebInfo(String name, String webUrl) {
        this.name = name;
        this.webUrl = webUrl;
    }

    public String getName() {
        return name;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
