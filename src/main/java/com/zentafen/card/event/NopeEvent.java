/*
 * Event object carrying the id of one member; the id is fixed at construction and only read
 * afterwards.
 */
package com.zentafen.card.event;

/**
 * Posted after a member was reported or blocked from a card; the card screen passes that card.
 */
public class NopeEvent {
    private String userId;

    public NopeEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
