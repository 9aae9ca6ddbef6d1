// Stand-in for the APM agent's type of this name; in real use the agent's own jar provides it.
package com.wily.introscope.agent.api;

public class IllegalMetricNameException extends Exception {
    public IllegalMetricNameException(String message) {
        super(message);
    }
}
