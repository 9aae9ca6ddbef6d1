/*
 * Samples container resource usage from cgroup and proc files each time the heartbeat runs it, and
 * records each reading as an integer-average metric whose name is prefixed with "docker:". Each
 * getter reads and parses its files on its own and, on the failures it catches, reports to the
 * feedback channel and returns -1. publish skips -1, so a failed reading records nothing for that
 * metric. The CPU getter blocks the calling thread for five seconds between two reads, so each run
 * takes at least that long.
 */
package syratra;

import com.wily.introscope.agent.api.DataRecorderFactory;
import com.wily.introscope.agent.api.IllegalMetricNameException;
import com.wily.introscope.agent.api.IntAverageDataRecorder;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.heartbeat.ITimestampedRunnable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StatsReader implements ITimestampedRunnable {
    /**
     * Receives error messages from every getter and from publish; set once in the constructor.
     */
    private IModuleFeedbackChannel feedbackChannel;

  public StatsReader(IModuleFeedbackChannel feedbackChannel) {
    this.feedbackChannel = feedbackChannel;

  }
  /**
   * Implements <code>{@link ITimestampedRunnable#ITimestampedRunnable_execute(long)}</code>.
   */
  public void ITimestampedRunnable_execute(long timestamp) {
      collectAndPublishStats();
  }

    /**
     * All readings are taken before any is published, so the memory and disk values are read after
     * the five-second CPU window ends.
     */
    private void collectAndPublishStats() {
        int cpuPct = getCpuPct();
        int memMb = getMemMb();
        int memPct = getMemPct();
        int diskRead = disk_kb_read();
        int diskWrite = disk_kb_write();
        publish("cpu_pct", cpuPct);
        publish("mem_mb", memMb);
        publish("mem_pct", memPct);
        publish("disk_read_kb", diskRead);
        publish("disk_write_kb", diskWrite);
    }

    private void publish(String metricName, int value) {
        // -1 is the failure value every getter returns, so a failed reading is skipped rather than
        // recorded.
        if (value != -1) {
            try {
                // A recorder is obtained on each call with the prefixed name, so "cpu_pct" becomes
                // "docker:cpu_pct"; a name the factory rejects is reported, not thrown.
                IntAverageDataRecorder recorder = DataRecorderFactory.createIntAverageDataRecorder("docker:" + metricName);
                recorder.recordDataPoint(value);
            } catch (IllegalMetricNameException e) {
                feedbackChannel.error("Stats checker: " + e.getMessage());
            }
        }
    }

    public int getCpuPct(){
        try {
            String filename = "/sys/fs/cgroup/cpuacct,cpu/cpuacct.usage";
            String fallbackFilename = "/sys/fs/cgroup/cpu,cpuacct/cpuacct.usage";
            File f = new File(filename);
            // The first path is tried, then the alternate directory name; if neither exists, both
            // paths are reported and -1 is returned without sleeping.
            if (!f.exists()) {
                f = new File(fallbackFilename);
                if (!f.exists()){
                    feedbackChannel.error("Does not exists cpu file:/sys/fs/cgroup/cpuacct,cpu/cpuacct.usage or /sys/fs/cgroup/cpu,cpuacct/cpuacct.usage");
                    return -1;
                }else{
                    filename = fallbackFilename;
                }
            }
            // The file holds one cumulative counter; the newline is stripped so Long.parseLong
            // accepts it.
            long startCPU = Long.parseLong(new String(Files.readAllBytes(Paths.get(filename))).replace("\n",""));

            // Two reads five seconds apart give the CPU time used in that window; an interrupt
            // lands in the catch and yields -1.
            Thread.sleep(5000);
            // For example, a rise of 2,500,000,000 ns gives 2.5e9 / 5e9 * 100 = 50.
            long endCPU = Long.parseLong(new String(Files.readAllBytes(Paths.get(filename))).replace("\n",""));
            // CPU time is in nanoseconds; percentage over the 5 second sample window
            return (int)((endCPU - startCPU)/(5*Math.pow(10, 9))*100);
        } catch (IOException | InterruptedException | NumberFormatException e) {
            feedbackChannel.error("Stats checker: " + e.getMessage());
        }
        return -1;
    }

    public int getMemMb() {
        try {
            // Bytes are divided by 1000 twice, so 524,288,000 bytes reports 524.
            return (int) (Long.parseLong(new String(Files.readAllBytes(Paths.get("/sys/fs/cgroup/memory/memory.usage_in_bytes"))).replace("\n","")) / 1000 / 1000);
        } catch (NumberFormatException | IOException e) {
            feedbackChannel.error("Stats checker: " + e.getMessage());
        }
        return -1;
    }

    public int getMemPct() {
        try {
            long mem_used = Long.parseLong(new String(Files.readAllBytes(Paths.get("/sys/fs/cgroup/memory/memory.usage_in_bytes"))).replace("\n","")) / 1000;
            long total_mem  = Long.parseLong(new String(Files.readAllBytes(Paths.get("/sys/fs/cgroup/memory/memory.limit_in_bytes"))).replace("\n","")) / 1000;
            // No effective cgroup limit: fall back to the host's MemTotal (kB)
            if (total_mem > 9000000000L) {
                // Splitting on runs of spaces makes token 1 the number on the first meminfo line.
                String[] proc_info = new String(Files.readAllBytes(Paths.get("/proc/meminfo"))).split("[ ]+");
                total_mem = Long.parseLong(proc_info[1]);
            }

            // For example, 262,144 used over 1,048,576 total gives 25; the double cast keeps the
            // quotient from truncating to 0 before the multiply.
            return (int) ((double) mem_used / total_mem * 100);
        } catch (NumberFormatException | IOException e){
            feedbackChannel.error("Stats checker: " + e.getMessage());
        }
        return -1;
    }


    public int disk_kb_read() {
        try {
            String read = new String(Files.readAllBytes(Paths.get("/sys/fs/cgroup/blkio/blkio.throttle.io_service_bytes")));
            String[] lines = read.split("\n");
            // A single-line file yields 0 instead of being parsed.
            if (lines.length == 1) {
                return 0;
            }
            // For example, a first line "8:0 Read 4096000" gives 4096000 / 1000 = 4096.
            return (int) (Long.parseLong(lines[0].split(" ")[2]) / 1000);
        } catch (IOException |NumberFormatException e) {
            feedbackChannel.error("Stats checker: " + e.getMessage());
        }
        return -1;
    }
    public int disk_kb_write() {
        try {
            String read = new String(Files.readAllBytes(Paths.get("/sys/fs/cgroup/blkio/blkio.throttle.io_service_bytes")));
            String[] lines = read.split("\n");
            if (lines.length == 1) {
                return 0;
            }
            return (int) (Long.parseLong(lines[1].split(" ")[2]) / 1000);
        } catch (IOException |NumberFormatException e) {
            feedbackChannel.error("Stats checker: " + e.getMessage());
        }
        return -1;
    }

    /**
     * Prints only the memory percentage, using a reader built with no feedback channel.
     */
    public static void main (String[] args){
        StatsReader reader = new StatsReader(null);
        int memPct = reader.getMemPct();
        System.out.println(memPct);
    }



}
