package com.amazon.android.pipeline;

import com.amazon.android.task.Task;

/**
 * Used as a wrapper to send tasks to the UI thread of the current {@link Activity}.
 *
 */
final class PostToUiTask implements Task {

	/**
	 * Reference to instance of the {@link ForegroundTaskPipeline} class. 
	 */
	final ForegroundTaskPipeline pipeline;
	/**
	 * Handle to the task to run on the UI thread.
	 */
	final Task delegate;

	/**
	 * Constructor.
	 * 
	 * @param pipe reference to instance of the {@link ForegroundTaskPipeline} class 
	 * @param task the task to be ran on the UI thread
	 */    
	PostToUiTask(ForegroundTaskPipeline pipe, Task task) { 
		this.pipeline = pipe; 
		this.delegate = task;
	}

	@Override
	public void execute() {  
		// send this message to the Android UI thread
		this.pipeline.postToUiThread(this.delegate);
	}

	@Override
	public String toString() { 
		return "Future:PostToUITask: " + delegate.toString();
	}
}
