/*
 * Read-only once built. Pages count from 1, as the single-page constructor shows, and getDataList
 * returns the list it holds.
 */
package com.zentafen.library.entity;

import java.util.List;

/**
 * One page of a paged list as the server sends it: the page number, the number of pages and the
 * entries of this page.
 */
public class PageDates<T> {

    private int currentPage, totalPage;
    private List<T> dataList;

    /**
     * A whole list as a single page: current and total page are 1, so a refresh replaces the list
     * and load-more stays off.
     */
    public PageDates(List<T> dataList) {
        this.dataList = dataList;
        this.currentPage = 1;
        this.totalPage = 1;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<T> getDataList() {
        return dataList;
    }
}
