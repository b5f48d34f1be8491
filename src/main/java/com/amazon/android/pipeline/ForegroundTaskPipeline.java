/*
 * Queues submitted tasks until the EventManager delivers a resume, then runs them. submit and
 * onResume share the waiting list and the resumed flag, and postToUiThread hands a task to a
 * Handler on the main looper.
 */
package com.amazon.android.pipeline;

import android.os.Handler;
import android.os.Looper;

import com.amazon.android.event.EventManager;
import com.amazon.android.task.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs submitted tasks on the UI thread, holding them back until the activity first resumes.
 *
 */
public final class ForegroundTaskPipeline {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Task> waiting = new ArrayList<Task>();
	private boolean resumed = false;

	public ForegroundTaskPipeline(EventManager manager) {
		manager.registerListener(new ResumeListener(this));
	}

	public void submit(Task task) {
		Task wrapped = new PostToUiTask(this, task);
		if (this.resumed) {
			// Once resumed, a submission runs its wrapped task immediately instead of queueing it.
			wrapped.execute();
		} else {
			this.waiting.add(wrapped);
		}
	}

	void onResume() {
		this.resumed = true;
		for (Task task : this.waiting) {
			task.execute();
		}
		// The list is cleared only after the loop, so queued tasks run in submission order and
		// each runs once.
		this.waiting.clear();
	}

	void postToUiThread(final Task task) {
		this.handler.post(new Runnable() {
			public void run() {
				task.execute();
			}
		});
	}
}
