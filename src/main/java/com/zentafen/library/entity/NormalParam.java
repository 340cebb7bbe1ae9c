/*
 * An immutable key and value, set once in the constructor and read through its two getters.
 */
package com.zentafen.library.entity;

/**
 * A query or form parameter.
 */
public class NormalParam {

    private String key, value;

    public NormalParam(String key, String value) {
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
