/*
 * Checks that StatsService reports version 2 and, once started, puts a StatsReader on the agent's
 * common heartbeat under the name Stats Checker every 15000 ms, using a fake agent and heartbeat
 * that only record what is added.
 */
package syratra;

import com.wily.introscope.agent.IAgent;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.heartbeat.Heartbeat;
import com.wily.util.heartbeat.ITimestampedRunnable;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatsServiceTest {
    @Test
    public void startPutsStatsReaderOnCommonHeartbeatEvery15Seconds() throws Exception {
        List<Object> added = new ArrayList<>();
        Heartbeat heartbeat = new Heartbeat() {
            @Override
            public void addBehavior(ITimestampedRunnable behavior, String name, boolean flag, long intervalMillis, boolean flag2) {
                // Keeps behavior, name and interval in that order, ignoring both flags, so the
                // assertions can index the list.
                Collections.addAll(added, behavior, name, intervalMillis);
            }
        };
        IAgent agent = new IAgent() {
            public IModuleFeedbackChannel IAgent_getModuleFeedback() {
                return message -> { };
            }

            public Heartbeat IAgent_getCommonHeartbeat() {
                return heartbeat;
            }
        };
        StatsService service = new StatsService();
        assertEquals(2, service.IAgentService_getServiceVersion());
        service.IAgentService_startService(agent, Collections.emptyMap());
        assertTrue(added.get(0) instanceof StatsReader);
        // 15000L because the interval is stored boxed as a Long, and an Integer 15000 would not
        // equal it.
        assertEquals(Arrays.asList("Stats Checker", 15000L), added.subList(1, 3));
    }
}
