/*
 * A mutable pair filled through setters or the two-string constructor; keyId can be set, but no
 * getter for it is given here.
 */
package com.zentafen.library.entity;

/**
 * A key and its text: a dictionary row (code, desc JSON and keyid) or a region (id and name).
 */
public class KeyValue {

    private String key, value;
    private int keyId;

    public KeyValue() {
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }
}
