/*
 * The start: runs the app as a device would, under Robolectric, against the stand-ins, playing
 * the touches given in -Dsteps (see README) and printing each screen. Run through surefire, as
 * its one test, so that Robolectric hosts it.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Device device = new Device(TripServer.shipped());
        System.out.println(device.screen());
        try {
            for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
                if (!step.isEmpty()) {
                    System.out.println("> " + step);
                    device.run(step);
                    System.out.println(device.screen());
                }
            }
        } finally {
            device.server.stop();
        }
    }
}
