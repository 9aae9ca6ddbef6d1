/*
 * Checks StatsReader against cgroup and meminfo files that each test writes afresh. Its metrics
 * are read back from captured standard output, where each recorder prints its metric name and
 * value, and its failures from the error list it was given. Before every test the CPU counter
 * exists only under the cpuacct,cpu directory, so tests that need the other mount name or a
 * missing file change the files first.
 */
package syratra;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Runs in the mount namespace of src/test/sandbox, where /sys/fs/cgroup and /proc/meminfo are the test's own. */
public class StatsReaderTest {
    private static final String CGROUP = "/sys/fs/cgroup/";
    private static final String BLKIO = CGROUP + "blkio/blkio.throttle.io_service_bytes";

    private final List<String> errors = new ArrayList<>();
    private final StatsReader reader = new StatsReader(errors::add);
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    @BeforeClass
    public static void requireSandbox() {
        // Every test overwrites files under /sys/fs/cgroup and /proc, so the whole class fails at
        // once unless the sandbox launcher has set this variable.
        assertEquals("tests must run under src/test/sandbox/bin/java", "1", System.getenv("STATS_SANDBOX"));
    }

    @Before
    public void writeCgroupFiles() throws IOException {
        // Removes the other mount name left by an earlier test, so a reader finds the CPU counter
        // only where the next line puts it.
        Files.deleteIfExists(Paths.get(CGROUP + "cpu,cpuacct/cpuacct.usage"));
        write(CGROUP + "cpuacct,cpu/cpuacct.usage", "1000000000\n");
        write(CGROUP + "memory/memory.usage_in_bytes", "524288000\n");
        write(CGROUP + "memory/memory.limit_in_bytes", "2097152000\n");
        write(BLKIO, "8:0 Read 4096000\n8:0 Write 8192000\n8:0 Sync 0\nTotal 12288000\n");
        // Captured only after the files are written, and restored after each test so later output
        // reaches the console again.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreStdout() {
        System.setOut(stdout);
    }

    private static void write(String path, String content) throws IOException {
        Files.createDirectories(Paths.get(path).getParent());
        Files.write(Paths.get(path), content.getBytes());
    }

    /** Adds 2 s of CPU time to the counter 1 s into the 5 s sample: 40%. */
    private static void advanceCpu(String path) {
        // The thread is not joined, because its write must land while the reader is still inside
        // its sample; a failure here only ends this thread and shows up as a wrong cpu_pct.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
                write(path, "3000000000\n");
            } catch (InterruptedException | IOException e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    @Test
    public void beatRecordsEachReading() throws Exception {
        advanceCpu(CGROUP + "cpuacct,cpu/cpuacct.usage");
        reader.ITimestampedRunnable_execute(System.currentTimeMillis());
        // 524288000 bytes give 524 MB when divided by 1,000,000, and 25% of the 2097152000 limit;
        // 4096000 and 8192000 bytes give 4096 and 8192 KB.
        assertEquals("docker:cpu_pct 40\ndocker:mem_mb 524\ndocker:mem_pct 25\n"
                + "docker:disk_read_kb 4096\ndocker:disk_write_kb 8192\n", out.toString());
        assertEquals(new ArrayList<String>(), errors);
    }

    @Test
    public void beatSkipsFailedReadingAndReportsIt() throws Exception {
        Files.delete(Paths.get(CGROUP + "cpuacct,cpu/cpuacct.usage"));
        write(CGROUP + "cpu,cpuacct/cpuacct.usage", "1000000000\n");
        Files.delete(Paths.get(BLKIO));
        advanceCpu(CGROUP + "cpu,cpuacct/cpuacct.usage");
        reader.ITimestampedRunnable_execute(System.currentTimeMillis());
        assertEquals("docker:cpu_pct 40\ndocker:mem_mb 524\ndocker:mem_pct 25\n", out.toString());
        // Two errors are expected with only the blkio file missing, and the first must name its
        // path, while CPU still reads 40 from the cpu,cpuacct mount.
        assertEquals(2, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains(BLKIO));
    }

    @Test
    public void cpuWithNeitherMountIsAnError() throws IOException {
        Files.delete(Paths.get(CGROUP + "cpuacct,cpu/cpuacct.usage"));
        // -1 marks a failed CPU reading.
        assertEquals(-1, reader.getCpuPct());
        assertEquals(1, errors.size());
    }

    @Test
    public void diskWithOneLineIsZero() throws IOException {
        write(BLKIO, "Total 0\n");
        // With only a Total line there is no Read or Write row, and each total comes out zero.
        assertEquals(0, reader.disk_kb_read());
        assertEquals(0, reader.disk_kb_write());
    }

    @Test
    public void mainPrintsMemoryPercentOfMemTotalWhenUnlimited() throws IOException {
        write(CGROUP + "memory/memory.limit_in_bytes", "9223372036854771712\n");
        write("/proc/meminfo", "MemTotal:        2097152 kB\nMemFree:          100000 kB\n");
        StatsReader.main(new String[0]);
        // The limit is treated as unlimited, so the percent is taken against MemTotal: 524288000
        // bytes over 2097152 kB counted as 2097152000 bytes is 25.
        assertEquals("25\n", out.toString());
    }
}
