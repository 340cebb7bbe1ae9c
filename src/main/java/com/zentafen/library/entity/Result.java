/*
 * An immutable answer. Each constructor chains to the shorter one and adds fields, so any field
 * not passed keeps Java's default of false, 0 or null.
 */
package com.zentafen.library.entity;

/**
 * One server answer as the network layer hands it on: the request's tag, the envelope's success
 * flag, code and message, and its "data" field as raw text for the caller to parse.
 */
public class Result {

    private String tag;
    private boolean success;
    private int code;
    private String message;
    private String data;

    /**
     * A failed or empty answer: code stays 0 and message and data stay null.
     */
    public Result(String tag, boolean success) {
        this.tag = tag;
        this.success = success;
    }

    /**
     * Sets no message, so getMessage returns null for answers built this way.
     */
    public Result(String tag, boolean success, int code, String data) {
        this(tag, success);
        this.code = code;
        this.data = data;
    }

    /**
     * The only constructor that sets message; it sets it last, after the chain has filled the
     * rest.
     */
    public Result(String tag, boolean success, int code, String message, String data) {
        this(tag, success, code, data);
        this.message = message;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
