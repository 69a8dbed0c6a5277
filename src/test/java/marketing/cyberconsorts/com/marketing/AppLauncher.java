package marketing.cyberconsorts.com.marketing;

import android.app.Activity;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=AppLauncher): the backend stand-in on a free loopback port, the app
 * pointed at it, and the app launched from its launcher activity; it runs the splash and prints the screen the
 * user lands on.
 */
public class AppLauncher extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in listening on 127.0.0.1:" + backend.port());
        Activity splash = launch();
        System.out.println("Launched: " + splash.getClass().getSimpleName());
        waitFor(() -> shadowOf(splash.getApplication()).peekNextStartedActivity() != null);
        Activity landed = startNext(splash);
        System.out.println("Landed on: " + landed.getClass().getSimpleName() + " (" + landed.getTitle() + ")");
    }
}
