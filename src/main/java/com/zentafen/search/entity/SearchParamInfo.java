/*
 * Holds a search condition of type T together with its PageParam paging; both stay null until they
 * are set.
 */
package com.zentafen.search.entity;

import com.zentafen.library.entity.PageParam;

public class SearchParamInfo<T> {
    private T condition;
    private PageParam page;

    public T getCondition() {
        return condition;
    }

    public void setCondition(T condition) {
        this.condition = condition;
    }

    public PageParam getPage() {
        return page;
    }

    public void setPage(PageParam page) {
        this.page = page;
    }
}
