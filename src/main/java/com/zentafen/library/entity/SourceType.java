package com.zentafen.library.entity;

/**
 * <p>
 * 头像来源类型
 */
public enum SourceType {
    addPhoto,      //添加
    album,         //相册
    report,         //审核
    feedback        //用户反馈
}
