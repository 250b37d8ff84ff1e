/*
 * Polls a condition while running the main looper's ready tasks, sleeping 20 ms between tries so
 * background threads can progress. It fails with an AssertionError naming the condition once 15
 * seconds have passed.
 */
package com.smart;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.os.Looper;

/** Test helper: runs the main looper's ready tasks until a condition holds (the app's threads work for real). */
public final class Wait {

	private Wait() {
	}

	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
