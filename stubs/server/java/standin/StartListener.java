// JUnit run listener that starts the stand-in railway server before the first test.
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StandIn.start();
    }
}
