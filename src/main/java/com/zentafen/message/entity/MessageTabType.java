package com.zentafen.message.entity;

/**
 * Tabs of the message screen.
 */
public enum MessageTabType {
    Chats,          // 聊天
    VideoCall,      // 视频通话
    All,            // 全部
}
