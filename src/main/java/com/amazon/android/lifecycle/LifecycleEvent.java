package com.amazon.android.lifecycle;

import com.amazon.android.event.Event;
import com.amazon.android.event.EventType;

/**
 * The events of an activity's life, each its own type.
 */
public enum LifecycleEvent implements EventType, Event {
	RESUME;

	@Override
	public EventType getType() {
		return this;
	}
}
