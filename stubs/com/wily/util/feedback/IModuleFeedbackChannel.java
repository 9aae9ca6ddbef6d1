// Stand-in for the APM agent's type of this name; in real use the agent's own jar provides it.
package com.wily.util.feedback;

public interface IModuleFeedbackChannel {
    void error(String message);
}
