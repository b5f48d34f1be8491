package com.amazon.android.event;

/**
 * Something that is posted to an {@link EventManager}.
 */
public interface Event {
	EventType getType();
}
