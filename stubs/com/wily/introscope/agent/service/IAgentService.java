// Stand-in for the APM agent's type of this name; in real use the agent's own jar provides it.
package com.wily.introscope.agent.service;

import com.wily.introscope.agent.IAgent;

import java.util.Map;

public interface IAgentService {
    int IAgentService_getServiceVersion();

    void IAgentService_startService(IAgent agent, Map parameters) throws Exception;
}
