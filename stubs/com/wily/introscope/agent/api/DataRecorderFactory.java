// Stand-in for the APM agent's type of this name; in real use the agent's own jar provides it.
package com.wily.introscope.agent.api;

public class DataRecorderFactory {
    public static IntAverageDataRecorder createIntAverageDataRecorder(String metricName) throws IllegalMetricNameException {
        if (!metricName.matches("[^:]+:[^:]+")) {
            throw new IllegalMetricNameException("Metric name is not resource:metric: " + metricName);
        }
        return new IntAverageDataRecorder(metricName);
    }
}
