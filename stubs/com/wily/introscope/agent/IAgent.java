// Stand-in for the APM agent's type of this name; in real use the agent's own jar provides it.
package com.wily.introscope.agent;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.heartbeat.Heartbeat;

public interface IAgent {
    IModuleFeedbackChannel IAgent_getModuleFeedback();

    Heartbeat IAgent_getCommonHeartbeat();
}
