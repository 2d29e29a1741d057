/*
 * Polls the paired device once a second with an ACTIVITY command and reports changes in its awake
 * flag. startPolling schedules pollTask on a Handler. Each run sends through the CompanionService
 * singleton and reschedules itself, so polling continues until stopPolling removes it. Replies
 * come back through responseListener, which passes AwakeResponse results to setAwake and errors to
 * the failure listener.
 */
package ru.brivarix.ott.core.client;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import ru.brivarix.ott.core.response.AwakeResponse;
import ru.brivarix.ott.core.response.ResponseParser;

public final class AwakeMonitor {

	public interface AwakeListener {

		void onAwakeChanged(boolean awake);
	}
	
	public interface FailureListener {

        void onFailure();
    }

	private AwakeListener awakeListener = null;
	private FailureListener failureListener = null;
	private Context context = null;
	
	/**
	 * Created on the constructing thread, so poll runs happen on that thread's Looper.
	 */
	private Handler handler = new Handler();
	
	private CompanionManager companionManager = null;
	
	/**
	 * Null until the first reply, so that reply always counts as a change.
	 */
	private Boolean awake = null;

	public AwakeMonitor(Context context, CompanionManager companionManager) {
		this.context = context;
		this.companionManager = companionManager;
	}

	private final CompanionService.ResponseListener responseListener = new CompanionService.ResponseListener() {
		
		@Override
		public void onError(String message) {
			new StringBuilder("ACTIVITY failed: ").append(message);
			
			if (failureListener != null)
			    failureListener.onFailure();
		}
		
		@Override
		public void onResponse(ResponseParser result, Command.MediaApi api) {
			// Replies for other commands, or replies without a parser, are ignored.
			if (api != Command.MediaApi.ACTIVITY || result == null)
				return;

			if (result instanceof AwakeResponse) {
				boolean awake = ((AwakeResponse) result).awake;
				AwakeMonitor.this.setAwake(awake);
			}
		}
	};

	private synchronized void setAwake(boolean val) {
		// Listeners hear only transitions: replies of true then true give one call, and a later
		// false gives a second.
		boolean changed = (this.awake == null || this.awake.booleanValue() != val);

		this.awake = val;

		if (changed && this.awakeListener != null) {
			this.awakeListener.onAwakeChanged(val);
		}

		if (changed) {
			new StringBuilder("Companion awake: ").append(val);
		}
	}

	private final Runnable pollTask = new Runnable() {

		@Override
		public void run() {
			Command cmd = new Command(Command.MediaApi.ACTIVITY);
			CompanionService cs = CompanionService.getInstance(context);
			try {
				cs.send(cmd, companionManager, responseListener);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Rescheduled even when send throws, so one failed send does not end polling.
			handler.postDelayed(this, 1000);
		}
	};

	public void startPolling() {
		// The first poll runs after a 1000 ms delay, not at once.
		handler.postDelayed(pollTask, 1000);
	}

	public void stopPolling() {
		handler.removeCallbacks(pollTask);
	}

	public void setAwakeListener(AwakeListener awakeListener) {
		this.awakeListener = awakeListener;
	}
	
	public void setFailureListener(FailureListener failureListener) 
	{
	    this.failureListener = failureListener; 
	}
}
