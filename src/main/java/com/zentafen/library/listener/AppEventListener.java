/*
 * Contract for registering, unregistering and posting event objects.
 */
package com.zentafen.library.listener;

/**
 * app的事件处理
 */
public interface AppEventListener {

    void register(Object o);

    void unregister(Object o);

    void post(Object o);

}
