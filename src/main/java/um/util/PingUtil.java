/*
 * Runs the system ping command with stderr merged into stdout, reads the output line by line, and
 * keeps the average from the last line that matches RTT.
 */
package um.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Measures a line with the system ping.
 */
public class PingUtil {

    /**
     * Group 1 is the middle value of the min/avg/max triple; for "min/avg/max/mdev =
     * 0.041/0.052/0.070/0.012 ms" it gives 0.052.
     */
    private static final Pattern RTT = Pattern.compile("min/avg/max\\S* = [\\d.]+/([\\d.]+)/");

    /**
     * @return the average reply time in whole ms, rounded up, or 0 when there is no reply
     */
    public static int ping(String ip, int count, int timeoutSeconds) {
        try {
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), "-W",
                    String.valueOf(timeoutSeconds), ip).redirectErrorStream(true).start();
            double average = -1;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = RTT.matcher(line);
                    if (matcher.find()) {
                        average = Double.parseDouble(matcher.group(1));
                    }
                }
            }
            // A nonzero exit status or a missing summary line counts as no reply, so an empty or
            // unreachable address gives 0.
            if (process.waitFor() != 0 || average < 0) {
                return 0;
            }
            // Rounding up and the floor of 1 keep a real reply from reading as 0: 0.052 becomes 1,
            // and 12.3 becomes 13.
            return Math.max(1, (int) Math.ceil(average));
        } catch (Exception e) {
            return 0;
        }
    }
}
