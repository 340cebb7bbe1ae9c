/*
 * Holds only page and size; the setters let one instance move on to the next page instead of a new
 * one being built.
 */
package com.zentafen.library.entity;

/**
 * The page asked for in a paged request; Gson writes it as {"page":n,"size":m}.
 */
public class PageParam<T> {

    private int page, size;

    public PageParam(int page, int size) {
        this.page = page;
        this.size = size;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
