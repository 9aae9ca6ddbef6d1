package syratra;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.service.IAgentService;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.util.Map;

/**
 * Agent service that schedules the stats reader on the common heartbeat.
 */
public class StatsService implements IAgentService {

  /**
   * Implements <code>{@link IAgentService#IAgentService_getServiceVersion()}</code>.
   */
  public int IAgentService_getServiceVersion() {
    return 2;
  }

  /**
   * Implements <code>{@link IAgentService#IAgentService_startService(com.wily.introscope.agent.IAgent,
   * java.util.Map)}</code>.
   */
  public void IAgentService_startService(IAgent agent, Map parameters) throws Exception {
      IModuleFeedbackChannel feedbackChannel = agent.IAgent_getModuleFeedback();
      StatsReader stats = new StatsReader(feedbackChannel);
      // Runs every 15000 ms as "Stats Checker"; each run takes about 5 s of that interval for the
      // CPU sample.
      agent.IAgent_getCommonHeartbeat().addBehavior(stats, "Stats Checker", true, 15000, false);
  }
}
