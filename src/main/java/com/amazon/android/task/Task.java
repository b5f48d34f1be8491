package com.amazon.android.task;

/**
 * A unit of work.
 */
public interface Task {
	void execute();
}
