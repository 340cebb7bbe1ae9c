/*
 * Names the three contact lists; All is posted to reach every list at once.
 */
package com.zentafen.contacts.entity;

public enum ContactsTabType {
    Visitors,MyLikes,LikedMe,All
}
