/*
 * An immutable name and value, set once in the constructor and only read after that.
 */
package com.zentafen.library.entity;

/**
 * A request header.
 */
public class HeaderParam {

    private String key, value;

    public HeaderParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
