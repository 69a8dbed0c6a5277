package marketing.cyberconsorts.com.marketing;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh backend stand-in per test, the app pointed at it by the JVM's http proxy
 * setting, and helpers that run the main looper while the app's background calls complete.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        // Retrofit picks its Android platform (callbacks on the main looper) by this property, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        // The user allows what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CALL_PHONE);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Restarts the stand-in on its data file as edited, e.g. with a company feature turned off. */
    protected void restartBackend(UnaryOperator<String> edit) throws Exception {
        Path data = Files.createTempFile("backend-data", ".json");
        Files.write(data, edit.apply(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")),
                StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        backend.stop();
        System.setProperty("backend.data", data.toString());
        try {
            backend = Backend.start(0);
        } finally {
            System.clearProperty("backend.data");
            Files.delete(data);
        }
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    /** Runs the main looper (and its clock) until the condition holds, or fails after 20 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            Thread.sleep(20);
        }
    }

    /** Starts the activity an intent that the app itself fired names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from) throws Exception {
        Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
        if (next == null) fail("no activity was started from " + from.getClass().getSimpleName());
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Launches the app as Android does: the MAIN/LAUNCHER intent of its package. */
    protected static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /**
     * Calls the stand-in directly (test set-up only, e.g. an MR registering): a form POST when fields are given,
     * else a GET. Returns "status body".
     */
    protected String call(String path, String user, String pass, String... fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/api/v1/" + path).openConnection();
        if (user != null) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes()));
        }
        if (fields.length > 0) {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return code + " " + out.toString("UTF-8");
    }

    /** An MR of the seeded company, registered and approved by the admin; returns the MR's user id. */
    protected String createMr(String username) throws Exception {
        String reg = call("user/register", null, null, "company_id", "1", "name", "MR " + username, "username", username,
                "password", "secret1", "email", username + "@mr.example", "mobile", "9876543210", "area[]", "1");
        if (!reg.startsWith("200")) fail(reg);
        String users = call("get-users/1?keyword=" + username, "admin", "admin123");
        String id = new org.json.JSONObject(users.substring(4)).getJSONArray("result").getJSONObject(0).getString("id");
        call("user/activate-account/" + id, "admin", "admin123");
        return id;
    }

    /** Logs in through the app's Login screen, the company already signed in, and returns the DashBoard it opens. */
    protected DashBoard login(String username, String password) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("ComPrefs", Context.MODE_PRIVATE).edit()
                .putString("company_id", "1").commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.user_name)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> shadowOf(login.getApplication()).peekNextStartedActivity() != null);
        DashBoard dashBoard = startNext(login);
        waitFor(() -> current(dashBoard) != null);
        return dashBoard;
    }

    protected DashBoard loginAdmin() throws Exception {
        return login("admin", "admin123");
    }

    protected DashBoard loginMr(String username) throws Exception {
        createMr(username);
        return login(username, "secret1");
    }

    /** Waits until the home screen has stored its dashboard data (the drawer and dialogs read it). */
    protected static void waitForHomeData(DashBoard dashBoard) throws Exception {
        waitFor(() -> !dashBoard.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("overal", "").isEmpty());
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Taps a drawer entry by its shown names, as the user does: a group, or a child of it when child is given. */
    protected static void drawer(DashBoard dashBoard, String group, String child) throws Exception {
        ExpandableListView list = dashBoard.findViewById(R.id.RecyclerView);
        waitFor(() -> groupOf(list, group) >= 0);
        int g = groupOf(list, group);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        if (child == null) {
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
            return;
        }
        list.expandGroup(g);
        for (int c = 0; c < a.getChildrenCount(g); c++) {
            if (a.getChild(g, c).equals(child)) {
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                return;
            }
        }
        fail("no drawer entry " + group + "/" + child);
    }

    private static int groupOf(ExpandableListView list, String group) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            if (a.getGroup(g).equals(group)) return g;
        }
        return -1;
    }

    /** The fragment shown in DashBoard's frame_container. */
    protected static Fragment current(DashBoard dashBoard) {
        return dashBoard.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** DashBoard's fragments and the shown screen's own ones (a tab host's pages). */
    protected static List<Fragment> fragments(DashBoard dashBoard) {
        List<Fragment> all = new ArrayList<>(dashBoard.getSupportFragmentManager().getFragments());
        if (current(dashBoard) != null) all.addAll(current(dashBoard).getChildFragmentManager().getFragments());
        return all;
    }

    /** Waits until the fragment of the given class is shown, and returns it. */
    protected static <T extends Fragment> T waitForScreen(DashBoard dashBoard, Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(current(dashBoard)) && current(dashBoard).getView() != null);
        return type.cast(current(dashBoard));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
