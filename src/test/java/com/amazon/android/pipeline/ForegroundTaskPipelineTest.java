/*
 * Checks three things: the pipeline holds a submitted task through a main-looper idle, runs it on
 * the main looper's thread once RESUME is posted, and afterwards runs new submissions without
 * waiting for another resume.
 */
package com.amazon.android.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.android.event.EventManager;
import com.amazon.android.lifecycle.LifecycleEvent;
import com.amazon.android.task.Task;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTaskPipelineTest {

	/**
	 * Holds the thread each task ran on, so its size counts the runs.
	 */
	private final List<Thread> ran = new ArrayList<Thread>();

	private Task recording() {
		return new Task() {
			public void execute() {
				ran.add(Thread.currentThread());
			}
		};
	}

	@Test
	public void tasksWaitForResumeThenRunOnTheMainThread() {
		EventManager events = new EventManager();
		ForegroundTaskPipeline pipeline = new ForegroundTaskPipeline(events);

		pipeline.submit(recording());
		// Idling first shows that the task waits for the resume, not merely for the looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ran.size());

		events.post(LifecycleEvent.RESUME);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ran.size());
		assertSame(Looper.getMainLooper().getThread(), ran.get(0));

		// A submission made after the resume; a count of 2 shows that nothing is queued any more.
		pipeline.submit(recording());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ran.size());
	}
}
