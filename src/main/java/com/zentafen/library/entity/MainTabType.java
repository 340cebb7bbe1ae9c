package com.zentafen.library.entity;

/**
 * App 全局首页 页面类型
 */
public enum MainTabType {
    Card, Search, Room, Contacts, Message, Me,
    /**
     * All sits outside the page list above.
     */
    All
}
