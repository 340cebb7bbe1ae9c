/*
 * A single wrapper around one EventBus. Registration skips a subscriber that is already
 * registered, while unregister and post pass straight through to the bus.
 */
package com.zentafen.library.manager;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus: the default greenrobot EventBus, which the IM library also posts to.
 * Subscribers declare onEventMainThread(X) and also receive subclasses of X.
 */
public class EventBusManager {

    /**
     * Built when the class loads; Instance always returns this same object.
     */
    private static final EventBusManager instance = new EventBusManager();

    public static EventBusManager Instance() {
        return instance;
    }

    private final EventBus eventBus = EventBus.getDefault();

    private EventBusManager() {
    }

    /**
     * Fragments register in onActivityCreated, which runs again when their view is rebuilt, while
     * they unregister only in onDestroy; a second registration is skipped.
     */
    public void register(Object subscriber) {
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        // Passes straight through, without the isRegistered check that register makes.
        eventBus.unregister(subscriber);
    }

    public void post(Object event) {
        eventBus.post(event);
    }
}
