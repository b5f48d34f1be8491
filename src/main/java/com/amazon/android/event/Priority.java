package com.amazon.android.event;

/**
 * The priority of an {@link EventListener}.
 */
public enum Priority {
	MIDDLE
}
