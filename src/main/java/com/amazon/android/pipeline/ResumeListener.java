package com.amazon.android.pipeline;

import com.amazon.android.event.Event;
import com.amazon.android.event.EventListener;
import com.amazon.android.event.EventType;
import com.amazon.android.event.Priority;
import com.amazon.android.lifecycle.LifecycleEvent;

/**
 * Notifies the {@link ForegroundTaskPipeline} when the activity resumes.
 *
 */
final class ResumeListener implements EventListener {

	/**
	 * Reference to instance of the {@link ForegroundTaskPipeline} class. 
	 */
	final ForegroundTaskPipeline pipeline; 

	/**
	 * Constructor which receives a handle to an instance of the
	 * {@link ForegroundTaskPipeline} class.
	 * 
	 * @param pipe reference to instance of the {@link ForegroundTaskPipeline} class
	 */
	ResumeListener(ForegroundTaskPipeline pipe) { 
		this.pipeline = pipe;
	}

	@Override
	public EventType getEventType() { 
		return LifecycleEvent.RESUME;
	}

	@Override
	public void onEvent(Event e) {
		this.pipeline.onResume();
	}

	@Override
	public Priority getPriority() {
		return Priority.MIDDLE;
	}

	@Override
	public String toString() {
		return "ForegroundTaskPipeline:onResume listener";
	}
}
