package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two dashboards, the drawer menus, the notifications and the badge, from the app's own screens. */
public class DashboardTest extends AppTest {
    private static final LocalDate TODAY = LocalDate.now();
    /** Another day of this month. */
    private static final LocalDate OTHER_DAY = TODAY.getDayOfMonth() == 1 ? TODAY.plusDays(1) : TODAY.minusDays(1);

    private static String dmy(LocalDate day) {
        return day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** A doctor of the MR and visits to it on the given days. */
    private void visits(String mr, LocalDate... days) throws Exception {
        String doctor = new JSONObject(call("doctor/create", mr, "secret1", "doctor_name", "Dr Rao", "mobile", "9811111111",
                "city", "1").substring(4)).getJSONObject("result").getString("id");
        for (LocalDate day : days) {
            assertTrue(call("doctor-visit/create", mr, "secret1", "doctor_id", doctor, "visit_date", dmy(day)).startsWith("200"));
        }
    }

    private static View home(DashBoard dashBoard, Class<? extends Fragment> type) throws Exception {
        View v = waitForScreen(dashBoard, type).getView();
        waitFor(() -> v.findViewById(R.id.rlt11).getVisibility() == View.VISIBLE);
        return v;
    }

    /** Taps a view and returns the screen it opens. */
    private static <T extends Fragment> T opens(DashBoard dashBoard, View tap, Class<T> type) throws Exception {
        tap.performClick();
        return waitForScreen(dashBoard, type);
    }

    /** Goes back to the dashboard and returns its view, loaded again. */
    private static View back(DashBoard dashBoard, Class<? extends Fragment> type) throws Exception {
        dashBoard.onBackPressed();
        return home(dashBoard, type);
    }

    /** Logs out from the drawer; the Login screen it opens is left aside. */
    private static void logout(DashBoard dashBoard) throws Exception {
        dashBoard.findViewById(R.id.logout_layout).performClick();
        waitFor(dashBoard::isFinishing);
        shadowOf(dashBoard.getApplication()).clearNextStartedActivities();
    }

    private static List<String> groups(DashBoard dashBoard) {
        ExpandableListAdapter a = ((ExpandableListView) dashBoard.findViewById(R.id.RecyclerView)).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) out.add((String) a.getGroup(g));
        return out;
    }

    /** Taps the drawer entry (a group, or its child when given) and returns the screen it opens. */
    private static Fragment open(DashBoard dashBoard, String group, String child) throws Exception {
        Fragment before = current(dashBoard);
        drawer(dashBoard, group, child);
        waitFor(() -> current(dashBoard) != before && current(dashBoard).getView() != null);
        return current(dashBoard);
    }

    private static MenuItem badgeItem(DashBoard dashBoard) throws Exception {
        Toolbar toolbar = dashBoard.findViewById(R.id.tool_bar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.badge) != null);
        return toolbar.getMenu().findItem(R.id.badge);
    }

    /** What the badge layer of the menu icon draws: its count, or nothing. */
    private static List<String> badge(DashBoard dashBoard) throws Exception {
        Drawable layer = ((LayerDrawable) badgeItem(dashBoard).getIcon()).findDrawableByLayerId(R.id.ic_badge);
        List<String> drawn = new ArrayList<>();
        layer.setBounds(0, 0, 48, 48);
        layer.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
            }
        });
        return drawn;
    }

    /** Opens the dashboard's button menu and returns the button. */
    private static View fab(View home, int id) throws Exception {
        FloatingActionMenu menu = home.findViewById(R.id.floating_btn);
        menu.open(false);
        waitFor(menu::isOpened);
        return home.findViewById(id);
    }

    /**
     * Pulls the screen down as far as it goes and lets go, as the user asks for a refresh. The layout calls its
     * listener when its spinner animation ends, which does not run here: the listener is called as it would be.
     */
    private static void pull(View home) throws Exception {
        SwipeRefreshLayout layout = home.findViewById(R.id.activity_main_swipe_refresh_layout);
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int y = 40; y <= 800; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 800, 0));
        assertTrue(layout.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void adminDashboardShowsFiguresAndChartAndOpensItsScreens() throws Exception {
        createMr("mr1");
        createMr("mr2");
        visits("mr1", TODAY, TODAY, OTHER_DAY, TODAY.minusMonths(1));
        DashBoard dashBoard = loginAdmin();
        View v = home(dashBoard, HomePage.class);
        assertEquals("Active Users (2)", text(v, R.id.active_user));
        assertEquals("Total (2)", text(v, R.id.meeting_count));
        assertEquals("3", text(v, R.id.visit_count));
        assertEquals("Current Month Visit Graph (3)", text(v, R.id.bar_chart_title));

        BarChart chart = v.findViewById(R.id.bmChart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        assertEquals(TODAY.lengthOfMonth(), bars.getEntryCount());
        BarEntry today = bars.getEntryForIndex(TODAY.getDayOfMonth() - 1);
        String label = TODAY.format(DateTimeFormatter.ofPattern("dd-MM"));
        assertEquals(label, chart.getXAxis().getFormattedLabel(today.getX()));
        assertEquals(2f, today.getY(), 0);
        assertEquals(1f, bars.getEntryForIndex(OTHER_DAY.getDayOfMonth() - 1).getY(), 0);
        waitFor(() -> chart.getWidth() > 0);
        RectF bar = new RectF();
        chart.getBarBounds(today, bar);
        tap(chart, bar.centerX(), bar.bottom - 1);
        assertEquals("Date :" + label + "\nTotal Count: 2", ShadowToast.getTextOfLatestToast());

        assertEquals("Track MR", opens(dashBoard, fab(v, R.id.track_mr_ft), MrListing.class).getArguments().getString("Category_Name"));
        v = back(dashBoard, HomePage.class);
        opens(dashBoard, fab(v, R.id.visit_list_ft), ListVisit.class);
        v = back(dashBoard, HomePage.class);
        opens(dashBoard, v.findViewById(R.id.active_user), MrListing.class);
        v = back(dashBoard, HomePage.class);
        opens(dashBoard, v.findViewById(R.id.meeting_count), ListVisit.class);
        v = back(dashBoard, HomePage.class);
        View attendance = fab(v, R.id.attendance_ft);
        assertEquals(View.VISIBLE, attendance.getVisibility());
        attendance.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lstDemo);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(types.getAdapter().getCount() > 0);
        assertEquals(new JSONObject(call("dashboard/get-data", "admin", "admin123").substring(4)).getJSONObject("result")
                .getJSONArray("attendance_types").getJSONObject(0).getString("name"), types.getAdapter().getItem(0));
    }

    @Test
    public void adminFiguresOfNoneOpenNothingAndARefreshBringsNewOnes() throws Exception {
        createMr("mr1");
        DashBoard dashBoard = loginAdmin();
        View v = home(dashBoard, HomePage.class);
        assertEquals("Total (0)", text(v, R.id.meeting_count));
        assertEquals(View.GONE, v.findViewById(R.id.bmChart).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.bar_chart_title).getVisibility());
        v.findViewById(R.id.meeting_count).performClick();
        waitFor(() -> true);
        assertTrue(current(dashBoard) instanceof HomePage);

        visits("mr1", TODAY);
        pull(v);
        waitFor(() -> text(v, R.id.meeting_count).equals("Total (1)"));
        assertEquals("Current Month Visit Graph (1)", text(v, R.id.bar_chart_title));
        assertEquals(View.VISIBLE, v.findViewById(R.id.bmChart).getVisibility());
        assertFalse(((SwipeRefreshLayout) v.findViewById(R.id.activity_main_swipe_refresh_layout)).isRefreshing());
        opens(dashBoard, v.findViewById(R.id.meeting_count), ListVisit.class);
    }

    private static int rows(Fragment screen) throws Exception {
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void mrDashboardShowsFiguresAndOpensTheDaysAndTheMonthsVisitsAndItsShortcuts() throws Exception {
        createMr("mr1");
        visits("mr1", TODAY, TODAY, OTHER_DAY, TODAY.minusMonths(1));
        DashBoard dashBoard = login("mr1", "secret1");
        View v = home(dashBoard, HomePageMR.class);
        assertEquals("2", text(v, R.id.meeting_count));
        assertEquals("3", text(v, R.id.visit_count));

        ListVisit day = opens(dashBoard, v.findViewById(R.id.meeting_count), ListVisit.class);
        assertEquals(dmy(TODAY), day.getArguments().getString("date"));
        assertEquals(2, rows(day));
        v = back(dashBoard, HomePageMR.class);
        ListVisit month = opens(dashBoard, v.findViewById(R.id.visit_count), ListVisit.class);
        assertEquals(TODAY.format(DateTimeFormatter.ofPattern("MM-yyyy")), month.getArguments().getString("month"));
        assertEquals(3, rows(month));

        v = back(dashBoard, HomePageMR.class);
        fab(v, R.id.new_visit_ft).performClick();
        waitForScreen(dashBoard, AddVisitTabs.class);
        v = back(dashBoard, HomePageMR.class);
        opens(dashBoard, fab(v, R.id.create_expense_ft), CreateExpense.class);
        v = back(dashBoard, HomePageMR.class);
        fab(v, R.id.attendance_ft).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lstDemo);
        assertEquals(new JSONObject(call("dashboard/get-data", "mr1", "secret1").substring(4)).getJSONObject("result")
                .getJSONArray("attendance_types").length(), types.getAdapter().getCount());
    }

    @Test
    public void drawerEntriesOpenTheirScreensForAnAdminAndAnMr() throws Exception {
        createMr("mr1");
        DashBoard admin = loginAdmin();
        home(admin, HomePage.class);
        assertEquals(Arrays.asList("Users", "Doctors", "Sample Requests", "Visits", "Track MR", "Expenses", "Tours",
                "Attendance"), groups(admin));
        List<Class<?>> screens = Arrays.asList(UserList.class, ListDocter.class, ListRequest.class, ListVisit.class,
                MrListing.class, ListExpense.class, ListTour.class, ListAttendance.class);
        for (int g = 0; g < screens.size(); g++) {
            assertEquals(screens.get(g), open(admin, groups(admin).get(g), null).getClass());
        }
        logout(admin);

        DashBoard mr = login("mr1", "secret1");
        home(mr, HomePageMR.class);
        assertEquals(Arrays.asList("Doctors", "Sample Request", "Visits", "Expenses", "Tours", "Attendance"), groups(mr));
        String[][] entries = {{"Doctors", "Add Doctor"}, {"Doctors", "List Doctor"}, {"Sample Request", "Request Sample"},
                {"Sample Request", "List Request"}, {"Visits", "Add New Visit"}, {"Visits", "List Visit"}, {"Expenses", "Create Expense"},
                {"Expenses", "List Expense"}, {"Tours", "Create Tour"}, {"Tours", "List Tour"}, {"Attendance", null}};
        screens = Arrays.asList(AddDocter.class, ListDocter.class, AddRequestSample.class, ListRequest.class,
                AddVisitTabs.class, ListVisit.class, CreateExpense.class, ListExpense.class, CreateTour.class, ListTour.class, ListAttendance.class);
        for (int e = 0; e < entries.length; e++) {
            assertEquals(screens.get(e), open(mr, entries[e][0], entries[e][1]).getClass());
        }
    }

    /** Restarts the stand-in with the company's features (sampling, attendance, expense, tour) turned off. */
    private void featuresOff() throws Exception {
        restartBackend(seed -> seed.replaceAll("\"(sampling|is_\\w+_enable)\": \"1\"", "\"$1\": \"0\""));
    }

    @Test
    public void featuresTurnedOffLeaveTheDrawerAndTheDashboardButtons() throws Exception {
        featuresOff();
        createMr("mr1");
        DashBoard admin = loginAdmin();
        View v = home(admin, HomePage.class);
        assertEquals(Arrays.asList("Users", "Doctors", "Visits", "Track MR"), groups(admin));
        assertEquals(View.GONE, fab(v, R.id.attendance_ft).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.track_mr_ft).getVisibility());
        logout(admin);

        DashBoard mr = login("mr1", "secret1");
        v = home(mr, HomePageMR.class);
        assertEquals("0", prefs().getString("expense", ""));
        assertEquals(Arrays.asList("Doctors", "Visits"), groups(mr));
        assertEquals(View.GONE, fab(v, R.id.attendance_ft).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.create_expense_ft).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.new_visit_ft).getVisibility());
        assertEquals("0", text(v, R.id.meeting_count));
        v.findViewById(R.id.meeting_count).performClick();
        v.findViewById(R.id.visit_count).performClick();
        waitFor(() -> true);
        assertTrue(current(mr) instanceof HomePageMR);
        assertEquals(BasicInformation.class, open(mr, "Doctors", "Add Doctor").getClass());
        assertEquals(AddNewVisit.class, open(mr, "Visits", "Add New Visit").getClass());
    }

    private static View row(Fragment screen, int position) throws Exception {
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int unseen() throws Exception {
        return new JSONObject(call("common-data", "admin", "admin123").substring(4)).getJSONObject("result")
                .getInt("notification_count");
    }

    private static NotificationFragment notifications(DashBoard dashBoard) throws Exception {
        ((Toolbar) dashBoard.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.badge, 0);
        NotificationFragment screen = waitForScreen(dashBoard, NotificationFragment.class);
        waitFor(() -> screen.getView().findViewById(R.id.parent_layout).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void notificationsPageOnScrollAreMarkedSeenAndOpenWhatTheyAreAbout() throws Exception {
        for (int i = 1; i <= 24; i++) createMr("mr" + i);
        visits("mr1", TODAY);
        DashBoard dashBoard = loginAdmin();
        home(dashBoard, HomePage.class);
        assertEquals(25, unseen());

        NotificationFragment screen = notifications(dashBoard);
        assertEquals(20, rows(screen));
        assertEquals("Notifications", dashBoard.getSupportActionBar().getTitle());
        assertEquals("MR mr1 added a visit to Dr Rao.", text(row(screen, 0), R.id.msg_desc));
        assertEquals("New MR MR mr24 has registered and waits for approval.", text(row(screen, 1), R.id.msg_desc));
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.msg_date).getVisibility());
        assertEquals("Today", text(row(screen, 19), R.id.msg_date));
        ScrollViewExt scroll = screen.getView().findViewById(R.id.scroll_view);
        assertTrue(scroll.getScrollY() > 0);
        waitFor(() -> unseen() == 0);
        assertEquals("0", prefs().getString("itemCount", ""));

        scroll.scrollTo(0, 0);
        waitFor(() -> rows(screen) == 25);
        assertEquals("New MR MR mr1 has registered and waits for approval.", text(row(screen, 24), R.id.msg_desc));
        assertEquals("Today", text(row(screen, 24), R.id.msg_date));
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        scroll.scrollTo(0, 0);
        waitFor(() -> "No More Data Available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, rows(screen));

        row(screen, 0).performClick();
        VisitDetail visit = waitForScreen(dashBoard, VisitDetail.class);
        waitFor(() -> text(visit.getView(), R.id.doctor_name).endsWith("Dr Rao"));
        dashBoard.onBackPressed();
        NotificationFragment again = waitForScreen(dashBoard, NotificationFragment.class);
        row(again, 1).performClick();
        UserDetail user = waitForScreen(dashBoard, UserDetail.class);
        waitFor(() -> text(user.getView(), R.id.customer_name).endsWith("MR mr24"));
        assertEquals("Name: MR mr24", text(user.getView(), R.id.customer_name));
    }

    @Test
    public void noNotificationsShowWhySoAndAnMrHasNoBadge() throws Exception {
        DashBoard admin = loginAdmin();
        home(admin, HomePage.class);
        NotificationFragment screen = notifications(admin);
        waitFor(() -> screen.getView().findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("No notification found", text(screen.getView(), R.id.no_data));
        logout(admin);

        DashBoard mr = loginMr("mr1");
        home(mr, HomePageMR.class);
        assertFalse(badgeItem(mr).isVisible());
    }

    @Test
    public void theBadgeShowsTheUnreadCountCountsPushesAndOpensTheNotifications() throws Exception {
        createMr("mr1");
        createMr("mr2");
        DashBoard dashBoard = loginAdmin();
        home(dashBoard, HomePage.class);
        assertTrue(badgeItem(dashBoard).isVisible());
        waitFor(() -> badge(dashBoard).equals(Arrays.asList("2")));

        LocalBroadcastManager.getInstance(dashBoard).sendBroadcast(new Intent("pushNotification")
                .putExtra("message", "New MR registered").putExtra("type", "1").putExtra("user_id", "9"));
        waitFor(() -> badge(dashBoard).equals(Arrays.asList("3")));
        assertEquals("3", prefs().getString("itemCount", ""));

        notifications(dashBoard);
        assertFalse(badgeItem(dashBoard).isVisible());
        dashBoard.onBackPressed();
        home(dashBoard, HomePage.class);
        assertTrue(badgeItem(dashBoard).isVisible());
        assertEquals(new ArrayList<String>(), badge(dashBoard));
    }
}
