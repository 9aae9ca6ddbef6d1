// Stand-in for the APM agent's type of this name; in real use the agent's own jar provides it.
package com.wily.introscope.agent.api;

/** Prints each value it records after its metric's name, one line a value, to standard output. */
public class IntAverageDataRecorder {
    private final String metricName;

    IntAverageDataRecorder(String metricName) {
        this.metricName = metricName;
    }

    public void recordDataPoint(int value) {
        System.out.println(metricName + " " + value);
    }
}
