/*
 * Checks whether Skype is running on a separate thread, and the caller polls the result every 500
 * ms up to 20 times, about 10 seconds. A slow Skype.isRunning therefore holds the caller no longer
 * than that. The constructor starts the thread itself, and the result stays false if the check
 * throws.
 */
package com.ralrino.skype;

import com.skype.Skype;
import com.skype.SkypeException;

public class SkypeStatusChecker extends Thread {
	
	private volatile boolean running = false;
	
	public SkypeStatusChecker() {
		start();
	}
	
	public static boolean isSkypeRunning() {
		boolean running = false;
		SkypeStatusChecker checker = new SkypeStatusChecker();
		for (int index = 0; index < 20; index++) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			running = checker.isRunning();
			if (running) {
				break;
			}
		}
		checker.close();
		return running;
	}
	
	@Override
	public void run() {
		try {
			running = Skype.isRunning();
		} catch (SkypeException e) {
		}
	}

	/**
	 * interrupt and then join, so the caller waits for the check thread to end.
	 */
	public void close() {
		if (isAlive()) {
			interrupt();
			try {
				join();
			} catch (InterruptedException e) {
			}
		}
	}
	
	public boolean isRunning() {
		return running;
	}
}
