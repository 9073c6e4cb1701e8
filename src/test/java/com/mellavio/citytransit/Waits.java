/*
 * Polls a condition while pumping Robolectric's main looper, and fails with an AssertionError
 * after about 20 seconds of real time.
 */
package com.mellavio.citytransit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets background work and the main looper run until a condition holds (at most 20 s). */
public final class Waits {

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances the main looper's clock by 50 ms and runs the tasks now due, then sleeps 20
            // ms of real time so that background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that holds on the
            // last pass still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
