package support;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * A vehicle unit download in the text form of the tachograph data-file stand-in, and waiting for
 * the scanners.
 */
public final class Downloads {

    private Downloads() {
    }

    /** A vehicle unit download; without activity days it is a quick check. */
    public static byte[] vu(boolean russian, String time, String vin, String vrn, String activities) {
        return ("format=vu-download/1\nrussian=" + russian + "\noverview.downloadTime=" + time + "\noverview.vin=" + vin
                + "\noverview.vrn=" + vrn + "\noverview.nation=13\nactivities=" + activities + "\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** Waits up to 60 s for the condition. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
