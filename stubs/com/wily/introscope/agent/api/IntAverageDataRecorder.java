// Stand-in for the APM agent's type of this name; in real use the agent's own jar provides it.
package com.wily.introscope.agent.api;

/** Prints its metric's name and each value it records, one line each, to standard output. */
public class IntAverageDataRecorder {
    private final String metricName;

    IntAverageDataRecorder(String metricName) {
        this.metricName = metricName;
    }

    public void recordDataPoint(int value) {
        System.out.println(metricName + " " + value);
    }
}
