package com.amazon.android.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each posted {@link Event} to the registered listeners of its type.
 */
public class EventManager {

	private final List<EventListener> listeners = new ArrayList<EventListener>();

	public void registerListener(EventListener listener) {
		this.listeners.add(listener);
	}

	public void post(Event event) {
		for (EventListener listener : this.listeners) {
			if (listener.getEventType() == event.getType()) {
				listener.onEvent(event);
			}
		}
	}
}
