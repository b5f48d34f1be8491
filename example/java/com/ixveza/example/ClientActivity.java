/*
 * Builds a screen of one TextView that reports whether IxveZa validates this activity. A
 * ForegroundTaskPipeline on this activity's own EventManager holds back the text update until
 * onResume posts RESUME.
 */
package com.ixveza.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.amazon.android.event.EventManager;
import com.amazon.android.lifecycle.LifecycleEvent;
import com.amazon.android.pipeline.ForegroundTaskPipeline;
import com.amazon.android.task.Task;
import com.ixveza.library.IxveZa;

/** The example app's own screen, started by IxveZaActivity with the app's key. */
public class ClientActivity extends Activity {
	/**
	 * Each activity instance has its own bus: the pipeline registers its listener on it in
	 * onCreate, and onResume posts to it.
	 */
	private final EventManager events = new EventManager();
	TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text = new TextView(this);
		setContentView(text);

		final IxveZa ixveZa = new IxveZa(this);
		// validate runs at once in onCreate; only showing its result waits for resume.
		final boolean authorized = ixveZa.validate();
		new ForegroundTaskPipeline(events).submit(new Task() {
			public void execute() {
				text.setText(authorized ? "Authorized" : "Not authorized: " + ixveZa.getLastError());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Releases the tasks the pipeline is holding; later resumes find the queue already empty.
		events.post(LifecycleEvent.RESUME);
	}
}
