/*
 * Memberless class; an instance signals only by its type.
 */
package com.zentafen.library.event;

public class FindCoinsMinutes {
}
