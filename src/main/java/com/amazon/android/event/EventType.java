package com.amazon.android.event;

/**
 * Marks the type of an {@link Event}.
 */
public interface EventType {
}
