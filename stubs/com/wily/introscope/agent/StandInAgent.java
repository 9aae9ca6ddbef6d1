// Stand-in for the APM agent itself, doing the host's part: it starts the services named on its
// command line. In real use the agent loads and starts them.
package com.wily.introscope.agent;

import com.wily.introscope.agent.service.IAgentService;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.heartbeat.Heartbeat;

import java.util.HashMap;

public class StandInAgent implements IAgent {
    private final IModuleFeedbackChannel feedback = message -> System.err.println("ERROR " + message);
    private final Heartbeat heartbeat = new Heartbeat();

    public IModuleFeedbackChannel IAgent_getModuleFeedback() {
        return feedback;
    }

    public Heartbeat IAgent_getCommonHeartbeat() {
        return heartbeat;
    }

    public static void main(String[] serviceClassNames) throws Exception {
        StandInAgent agent = new StandInAgent();
        for (String name : serviceClassNames) {
            IAgentService service = (IAgentService) Class.forName(name).getDeclaredConstructor().newInstance();
            service.IAgentService_startService(agent, new HashMap());
        }
    }
}
