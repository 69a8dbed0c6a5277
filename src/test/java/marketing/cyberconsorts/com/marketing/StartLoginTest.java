package marketing.cyberconsorts.com.marketing;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, company sign-in, login, registration, logout, switch company and about, from the app's own screens. */
public class StartLoginTest extends AppTest {
    /** Paths of the app's own calls, as they go out to the stand-in. */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private ProxySelector proxies;

    @Before
    public void recordCalls() {
        proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getHost().equals("api.example")) sent.add(uri.getPath().replace("/api/v1/", ""));
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                proxies.connectFailed(uri, sa, e);
            }
        });
    }

    @After
    public void stopRecording() {
        ProxySelector.setDefault(proxies);
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static boolean loggedIn() {
        return new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn();
    }

    /** Launches the app and returns the screen the splash leads to. */
    static Activity start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity splash = launch();
        waitFor(() -> shadowOf(splash.getApplication()).peekNextStartedActivity() != null);
        return startNext(splash);
    }

    static <T extends Activity> T next(Activity from) throws Exception {
        waitFor(() -> shadowOf(from.getApplication()).peekNextStartedActivity() != null);
        return startNext(from);
    }

    static String error(View root, int id) {
        CharSequence e = ((TextInputLayout) root.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The company code typed on CompanyLogin and sent. */
    static CompanyLogin signInCompany(String code) throws Exception {
        CompanyLogin screen = (CompanyLogin) start();
        type(screen.getWindow().getDecorView(), R.id.company_code, code);
        screen.findViewById(R.id.submit).performClick();
        return screen;
    }

    /** Fills in the Login screen the app opens and signs in. */
    static Login signIn(String username, String password) throws Exception {
        prefs("ComPrefs").edit().putString("company_id", "1").commit();
        Login login = (Login) start();
        type(login.getWindow().getDecorView(), R.id.user_name, username);
        type(login.getWindow().getDecorView(), R.id.password, password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    @Test
    public void splashLeadsToTheScreenTheStoredStateCallsFor() throws Exception {
        assertEquals(CompanyLogin.class, start().getClass());
        prefs("ComPrefs").edit().putString("company_id", "1").commit();
        assertEquals(Login.class, start().getClass());
        loginAdmin();
        DashBoard dashBoard = (DashBoard) start();
        waitForScreen(dashBoard, HomePage.class);
    }

    @Test
    public void knownCompanyCodeStoresTheCompanyAndOpensLogin() throws Exception {
        CompanyLogin screen = signInCompany("DEMO123");
        assertEquals(Login.class, next(screen).getClass());
        assertEquals("1", prefs("ComPrefs").getString("company_id", ""));
        assertEquals("0", prefs("ComPrefs").getString("restrict", ""));
        assertEquals("Company authorized successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrUnknownCompanyCodeShowsWhyOnTheField() throws Exception {
        CompanyLogin screen = signInCompany(" ");
        assertEquals("Authorization code field is required.", error(screen.getWindow().getDecorView(), R.id.companyTextInput));
        assertFalse(sent.contains("authorize-company"));

        type(screen.getWindow().getDecorView(), R.id.company_code, "NOPE");
        screen.findViewById(R.id.submit).performClick();
        waitFor(() -> "Invalid authorization code.".equals(error(screen.getWindow().getDecorView(), R.id.companyTextInput)));
        assertNull(shadowOf(screen.getApplication()).getNextStartedActivity());
        assertEquals("", prefs("ComPrefs").getString("company_id", ""));
    }

    @Test
    public void adminLandsOnHomePageWithHisPreferences() throws Exception {
        DashBoard dashBoard = next(signIn("Admin", "admin123"));
        waitForScreen(dashBoard, HomePage.class);
        SharedPreferences my = prefs("MyPrefs");
        assertEquals("1", my.getString("login_role_id", ""));
        assertEquals("1", my.getString("id", ""));
        assertEquals("admin", my.getString("login_username", ""));
        assertEquals("Admin", my.getString("username", ""));
        assertEquals("1", my.getString("sampling", ""));
        assertEquals("1", my.getString("expense", ""));
        assertTrue(loggedIn());
        assertFalse(prefs("LoginSession").contains("password"));
        assertTrue(sent.contains("send-device-token"));
        assertEquals("admin", text(dashBoard.getWindow().getDecorView(), R.id.name));
    }

    @Test
    public void mrLandsOnHomePageMrAndIsTracked() throws Exception {
        String id = createMr("ravi");
        Login login = signIn("ravi", "secret1");
        waitFor(() -> shadowOf(login.getApplication()).peekNextStartedActivity() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) login.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(10 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(BackgroundServices.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        DashBoard dashBoard = startNext(login);
        waitForScreen(dashBoard, HomePageMR.class);
        assertEquals("2", prefs("MyPrefs").getString("login_role_id", ""));
        assertEquals(id, prefs("MyPrefs").getString("id", ""));
        assertFalse(sent.contains("send-device-token"));
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        Login login = signIn("", "");
        View root = login.getWindow().getDecorView();
        assertEquals("The username field is required.", error(root, R.id.textInputUserName));
        assertEquals("The password field is required.", error(root, R.id.textInputPassword));

        type(root, R.id.user_name, "admin");
        type(root, R.id.password, "wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> "Invalid username or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.relative_layout2).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar1).getVisibility());
        assertFalse(loggedIn());
        assertNull(shadowOf(login.getApplication()).getNextStartedActivity());

        backend.stop();
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> "Unable to login. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.relative_layout2).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar1).getVisibility());
    }

    static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The dialog's OK button; AlertDialog hands the click on through the main looper. */
    static void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(Dialog d) {
        TextView m = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /** Login's register button, and the Register screen once its city list has loaded. */
    static Register openRegister() throws Exception {
        prefs("ComPrefs").edit().putString("company_id", "1").commit();
        Login login = (Login) start();
        login.findViewById(R.id.sign_up_button).performClick();
        Register register = next(login);
        waitFor(() -> register.findViewById(R.id.base_layout).getVisibility() == View.VISIBLE);
        return register;
    }

    /** Taps the city field until its dialog opens (the list loads in the background), ticks the row and confirms. */
    static void pickCity(Register register, int row) throws Exception {
        waitFor(() -> {
            register.findViewById(R.id.et_area).performClick();
            return shownDialog() instanceof AlertDialog && ((AlertDialog) shownDialog()).getListView() != null;
        });
        AlertDialog cities = (AlertDialog) shownDialog();
        cities.getListView().performItemClick(null, row, row);
        ok(cities);
    }

    @Test
    public void registrationPostsTheFormAndTheAdminFindsTheNewUser() throws Exception {
        Register register = openRegister();
        pickCity(register, 1);
        View root = register.getWindow().getDecorView();
        assertEquals("Pune", text(root, R.id.et_area));
        type(root, R.id.input_name, "Neha Rao");
        type(root, R.id.input_user_name, "neha");
        type(root, R.id.input_password, "secret9");
        type(root, R.id.input_email, "neha@mr.example");
        type(root, R.id.input_Mobile, "9876500000");
        type(root, R.id.input_address, "MG Road");
        register.findViewById(R.id.register).performClick();
        waitFor(() -> message(shownDialog()) != null && message(shownDialog()).startsWith("Registration successful."));
        assertEquals("", text(root, R.id.input_user_name));
        ok(shownDialog());
        assertTrue(register.isFinishing());

        JSONObject user = new JSONObject(call("get-users/1?keyword=neha", "admin", "admin123").substring(4))
                .getJSONArray("result").getJSONObject(0);
        assertEquals("Neha Rao", user.getString("name"));
        assertEquals("neha@mr.example", user.getString("email"));
        assertEquals("Pune", user.getString("area_name"));
        assertEquals("0", user.getString("status"));
    }

    @Test
    public void registrationChecksItsFieldsAndShowsTheServersErrorsOnThem() throws Exception {
        Register register = openRegister();
        View root = register.getWindow().getDecorView();
        register.findViewById(R.id.register).performClick();
        assertEquals("The name field is required.", error(root, R.id.textName));
        assertEquals("The username field is required.", error(root, R.id.textUserName));
        assertEquals("The password field is required.", error(root, R.id.textPassword));
        assertEquals("The email field is required.", error(root, R.id.textEmail));
        assertEquals("The city field is required.", error(root, R.id.textArea));

        type(root, R.id.input_name, "Second Admin");
        type(root, R.id.input_user_name, "ADMIN");
        type(root, R.id.input_password, "secret9");
        type(root, R.id.input_email, "admin.example.com");
        pickCity(register, 0);
        register.findViewById(R.id.register).performClick();
        assertEquals("The email must be a valid email address.", error(root, R.id.textEmail));
        assertEquals(null, error(root, R.id.textName));
        assertEquals(null, error(root, R.id.textArea));
        assertFalse(sent.contains("user/register"));

        type(root, R.id.input_email, "second@mr.example");
        register.findViewById(R.id.register).performClick();
        waitFor(() -> "The username has already been taken.".equals(error(root, R.id.textUserName)));
        assertEquals("The username has already been taken.", message(shownDialog()));
        assertEquals(null, error(root, R.id.textEmail));
    }

    @Test
    public void logoutFromMenuOrDrawerEndsTheSessionAndOpensLogin() throws Exception {
        DashBoard admin = loginAdmin();
        shadowOf(admin).clickMenuItem(R.id.logout);
        assertEquals(Login.class, next(admin).getClass());
        assertTrue(sent.contains("logout"));
        assertEquals("Logged out successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedIn());
        assertEquals("", prefs("MyPrefs").getString("login_role_id", ""));
        assertEquals("", prefs("MyPrefs").getString("password", ""));
        assertEquals("1", prefs("ComPrefs").getString("company_id", ""));
        assertTrue(admin.isFinishing());

        sent.clear();
        DashBoard mr = loginMr("ravi");
        AlarmManager alarms = (AlarmManager) mr.getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
        mr.findViewById(R.id.logout_layout).performClick();
        assertEquals(Login.class, next(mr).getClass());
        assertTrue(sent.contains("logout"));
        assertFalse(loggedIn());
        assertEquals("", prefs("MyPrefs").getString("id", ""));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    /** Relaunches the app onto its DashBoard, whose home screen is refused, and confirms the refusal. */
    private void refusedHomeLogsOut() throws Exception {
        DashBoard dashBoard = (DashBoard) start();
        waitFor(() -> "Invalid username or password.".equals(message(shownDialog())));
        sent.clear();
        ok(shownDialog());
        assertEquals(Login.class, next(dashBoard).getClass());
        assertTrue(sent.contains("logout"));
        assertFalse(loggedIn());
        assertEquals("", prefs("MyPrefs").getString("username", ""));
    }

    @Test
    public void anUnauthorizedAnswerOnAScreenLogsOut() throws Exception {
        String id = createMr("ravi");
        login("ravi", "secret1");
        call("user/delete/" + id, "admin", "admin123");
        refusedHomeLogsOut();

        loginAdmin();
        call("user/edit/1", "admin", "admin123", "name", "Admin", "username", "admin", "email", "admin@example.com",
                "password", "changed1", "area[]", "1");
        refusedHomeLogsOut();
    }

    /** The switch-company dialog from the menu (or the drawer entry), with the code typed and submitted. */
    static Dialog switchCompany(DashBoard dashBoard, boolean fromDrawer, String code) throws Exception {
        if (fromDrawer) {
            dashBoard.findViewById(R.id.switch_layout).performClick();
        } else {
            shadowOf(dashBoard).clickMenuItem(R.id.switch_company);
        }
        waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.editText2) != null);
        Dialog d = shownDialog();
        ((TextView) d.findViewById(R.id.editText2)).setText(code);
        d.findViewById(R.id.submit).performClick();
        return d;
    }

    @Test
    public void switchingToAKnownCompanyStoresItAndEndsTheSession() throws Exception {
        DashBoard dashBoard = loginAdmin();
        prefs("ComPrefs").edit().clear().commit();
        switchCompany(dashBoard, false, "demo123");
        assertEquals(Login.class, next(dashBoard).getClass());
        assertTrue(sent.contains("authorize-company"));
        assertEquals("1", prefs("ComPrefs").getString("company_id", ""));
        assertEquals("Company authorized successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedIn());
        assertEquals("", prefs("MyPrefs").getString("login_role_id", ""));
        assertTrue(dashBoard.isFinishing());
    }

    @Test
    public void switchingCompanyShowsWhyACodeIsRefused() throws Exception {
        DashBoard dashBoard = loginMr("ravi");
        Dialog d = switchCompany(dashBoard, true, "  ");
        assertEquals("Authorization code field is required.", error(d.getWindow().getDecorView(), R.id.textGroupName));
        assertFalse(sent.contains("authorize-company"));

        ((TextView) d.findViewById(R.id.editText2)).setText("NOPE");
        d.findViewById(R.id.submit).performClick();
        waitFor(() -> "Invalid authorization code.".equals(error(d.getWindow().getDecorView(), R.id.textGroupName)));
        assertTrue(loggedIn());
        assertEquals("1", prefs("ComPrefs").getString("company_id", ""));
        assertNull(shadowOf(dashBoard.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aboutOpensFromTheMenuAndShowsTheVersion() throws Exception {
        DashBoard dashBoard = loginAdmin();
        shadowOf(dashBoard).clickMenuItem(R.id.about);
        AboutScreen about = next(dashBoard);
        View root = about.getWindow().getDecorView();
        assertEquals("Version 1.0", text(root, R.id.version));
        assertEquals(about.getString(R.string.app_name), text(root, R.id.greetings));
        assertEquals("About", about.getSupportActionBar().getTitle());
    }
}
