package com.amazon.android.event;

/**
 * Receives the events of one {@link EventType} from an {@link EventManager}.
 */
public interface EventListener {
	EventType getEventType();

	void onEvent(Event e);

	Priority getPriority();
}
