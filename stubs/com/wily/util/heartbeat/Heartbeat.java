// Stand-in for the APM agent's common heartbeat; in real use the agent's own jar provides it.
package com.wily.util.heartbeat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs each behaviour with the current time, at once and then every interval, on one non-daemon
 * thread that keeps the process alive.
 */
public class Heartbeat {
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public void addBehavior(ITimestampedRunnable behavior, String name, boolean flag, long intervalMillis, boolean flag2) {
        scheduler.scheduleAtFixedRate(() -> behavior.ITimestampedRunnable_execute(System.currentTimeMillis()),
                0, intervalMillis, TimeUnit.MILLISECONDS);
    }
}
