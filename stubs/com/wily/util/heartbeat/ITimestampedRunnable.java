// Stand-in for the APM agent's type of this name; in real use the agent's own jar provides it.
package com.wily.util.heartbeat;

public interface ITimestampedRunnable {
    void ITimestampedRunnable_execute(long timestamp);
}
