package marketing.cyberconsorts.com.marketing;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttendanceTest extends AppTest {

    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());

    /** Turns the device's location (GPS) on or off; on, GPSTracker's location manager has a fix there. */
    private static void deviceLocation(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(28.6139, 77.209));
    }

    private static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /** The fused provider (no Google Play services on the host) hands a fix to the screen's listener, as it would after onConnected. */
    private static void fusedFix(LocationListener screen, double lat, double lng) {
        screen.onLocationChanged(location(lat, lng));
    }

    private JSONArray attendances(String user, String pass) throws Exception {
        String res = call("get-attendances/1", user, pass);
        return res.startsWith("200") ? new JSONObject(res.substring(4)).getJSONArray("result") : new JSONArray();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListAttendance openList(DashBoard dashBoard, String groupId) throws Exception {
        ListAttendance list = openListScreen(dashBoard, groupId);
        waitFor(() -> rows(list).getAdapter() != null || list.getView().findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        return list;
    }

    private static ListAttendance openListScreen(DashBoard dashBoard, String groupId) throws Exception {
        waitForHomeData(dashBoard);
        ExpandableListView drawer = DashBoard.expListView;
        for (int g = 0; g < DashBoard.parentList.size(); g++) {
            if (DashBoard.parentList.get(g).get("id").equals(groupId)) {
                drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
            }
        }
        return waitForScreen(dashBoard, ListAttendance.class);
    }

    private static RecyclerView rows(ListAttendance list) {
        return list.getView().findViewById(R.id.recycler_view);
    }

    private static int count(ListAttendance list) {
        return rows(list).getAdapter() == null ? 0 : rows(list).getAdapter().getItemCount();
    }

    /** The row at position i as the user sees it after scrolling to it. */
    private static View row(ListAttendance list, int i) {
        rows(list).scrollToPosition(i);
        idle();
        return rows(list).getLayoutManager().findViewByPosition(i);
    }

    private static String rowText(ListAttendance list, int i) {
        View r = row(list, i);
        return text(r, R.id.date) + "|" + text(r, R.id.agent_name) + "|" + text(r, R.id.type) + "|" + text(r, R.id.remarks);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle);
    }

    private static String message(AlertDialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    private static AlertDialog mark(AlertDialog dialog, int typeIndex, String remarks) {
        if (typeIndex >= 0) shadowOf((ListView) dialog.findViewById(R.id.lstDemo)).performItemClick(typeIndex);
        ((EditText) dialog.findViewById(R.id.remarks)).setText(remarks);
        dialog.findViewById(R.id.mark).performClick();
        return dialog;
    }

    private static void pickAgent(AutoCompleteTextView field, String typed) throws Exception {
        field.requestFocus();
        field.setText(typed);
        waitFor(() -> field.getAdapter().getCount() > 0);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** The user taps a date field and sets the date in the picker it opens. */
    private static void pickDate(View field, int year, int month, int day) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String error(AlertDialog dialog, int layout) {
        CharSequence e = ((TextInputLayout) dialog.findViewById(layout)).getError();
        return e == null ? null : e.toString();
    }

    private void markFor(String mrId, String date, String type, String remarks) throws Exception {
        String res = call("attendance/create", "admin", "admin123", "user_id", mrId, "date", date, "type", type, "remarks", remarks);
        assertTrue(res, res.startsWith("200"));
    }

    private static void openFilter(DashBoard dashBoard) {
        ((Toolbar) dashBoard.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.filter_docter, 0);
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(AttendenceMap map) throws Exception {
        idle();
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        Field f = SupportMapFragment.class.getDeclaredField("map");
        f.setAccessible(true);
        Object googleMap = f.get(fragment);
        Field m = googleMap.getClass().getDeclaredField("markers");
        m.setAccessible(true);
        return (List<Marker>) m.get(googleMap);
    }

    private static AttendenceMap openMap(DashBoard dashBoard, View row) throws Exception {
        row.findViewById(R.id.icon).performClick();
        return startNext(dashBoard);
    }

    @Test
    public void mrMarksAttendanceOnTheDashboard() throws Exception {
        deviceLocation(true);
        DashBoard dashBoard = loginMr("anil");
        HomePageMR home = waitForScreen(dashBoard, HomePageMR.class);
        waitForHomeData(dashBoard);
        fusedFix(home, 28.6139, 77.209);
        home.getView().findViewById(R.id.attendance_ft).performClick();
        AlertDialog dialog = mark(latestAlert(), 0, "In the field");
        waitFor(() -> !dialog.isShowing());
        assertEquals("Attendance marked successfully.", ShadowToast.getTextOfLatestToast());
        JSONObject stored = attendances("anil", "secret1").getJSONObject(0);
        assertEquals("1 28.6139 77.209", stored.getString("type_id") + " " + stored.getString("latitude") + " " + stored.getString("longitude"));

        ListAttendance list = openList(dashBoard, "6");
        assertEquals(1, count(list));
        assertEquals(TODAY + "|MR anil|Present|In the field", rowText(list, 0));
    }

    @Test
    public void mrMarksAttendanceWestOfGreenwich() throws Exception {
        deviceLocation(true);
        DashBoard dashBoard = loginMr("anil");
        HomePageMR home = waitForScreen(dashBoard, HomePageMR.class);
        waitForHomeData(dashBoard);
        fusedFix(home, 51.5072, -0.1276);
        home.getView().findViewById(R.id.attendance_ft).performClick();
        AlertDialog dialog = mark(latestAlert(), 0, "");
        waitFor(() -> !dialog.isShowing());
        assertEquals("-0.1276", attendances("anil", "secret1").getJSONObject(0).getString("longitude"));
    }

    @Test
    public void mrMarksAttendanceFromTheList() throws Exception {
        deviceLocation(true);
        DashBoard dashBoard = loginMr("anil");
        waitForScreen(dashBoard, HomePageMR.class);
        ListAttendance list = openList(dashBoard, "6");
        assertEquals("No attendance found", text(list.getView(), R.id.no_data));
        fusedFix(list, 19.076, 72.8777);
        waitFor(() -> list.getView().findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        list.getView().findViewById(R.id.fab).performClick();
        AlertDialog dialog = mark(latestAlert(), 2, "Afternoon off");
        waitFor(() -> !dialog.isShowing() && count(list) == 1);
        assertEquals(TODAY + "|MR anil|Half Day|Afternoon off", rowText(list, 0));
        JSONObject stored = attendances("anil", "secret1").getJSONObject(0);
        assertEquals("19.076 72.8777", stored.getString("latitude") + " " + stored.getString("longitude"));
    }

    @Test
    public void mrMarkingNeedsTypeLocationAndOncePerDay() throws Exception {
        deviceLocation(false);
        DashBoard dashBoard = loginMr("anil");
        HomePageMR home = waitForScreen(dashBoard, HomePageMR.class);
        waitForHomeData(dashBoard);
        home.getView().findViewById(R.id.attendance_ft).performClick();
        AlertDialog dialog = mark(latestAlert(), -1, "");
        assertEquals("Attendence type is required", ShadowToast.getTextOfLatestToast());

        mark(dialog, 0, "");
        assertEquals("GPS Required", title(latestAlert()));
        latestAlert().dismiss();

        deviceLocation(true);
        fusedFix(home, 0, 0);
        mark(dialog, 0, "");
        assertEquals("Something went wrong while getting locations.", message(latestAlert()));
        latestAlert().dismiss();
        assertEquals(0, attendances("anil", "secret1").length());

        fusedFix(home, 28.6139, 77.209);
        mark(dialog, 0, "");
        waitFor(() -> !dialog.isShowing());
        home.getView().findViewById(R.id.attendance_ft).performClick();
        AlertDialog again = mark(latestAlert(), 1, "");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latestAlert() != again);
        assertEquals("Your attendance is already marked for today.", message(latestAlert()));
        assertEquals(1, attendances("anil", "secret1").length());
    }

    @Test
    public void attendanceListPagesAndFilters() throws Exception {
        String mr1 = createMr("anil");
        String mr2 = createMr("bina");
        for (int day = 1; day <= 22; day++) markFor(mr1, String.format("2024-01-%02d", day), "1", "day " + day);
        markFor(mr2, "2024-01-10", "2", "fever");
        markFor(mr2, "2024-02-10", "1", "");
        DashBoard dashBoard = loginAdmin();
        waitForScreen(dashBoard, HomePage.class);
        ListAttendance list = openList(dashBoard, "119");
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.agent_name_title).getVisibility());
        assertEquals(20, count(list));
        assertEquals("10-02-2024|MR bina|Present|", rowText(list, 0));
        row(list, 19);
        waitFor(() -> count(list) == 24);
        assertEquals("01-01-2024|MR anil|Present|day 1", rowText(list, 23));
        waitFor(() -> "No More Data Available".equals(ShadowToast.getTextOfLatestToast()));

        openFilter(dashBoard);
        list.getView().findViewById(R.id.apply).performClick();
        assertEquals("Minimus one field is required.", ShadowToast.getTextOfLatestToast());
        pickAgent(list.getView().findViewById(R.id.agent), "bina");
        pickDate(list.getView().findViewById(R.id.from_date), 2024, 1, 1);
        pickDate(list.getView().findViewById(R.id.to_date), 2024, 1, 31);
        list.getView().findViewById(R.id.apply).performClick();
        waitFor(() -> count(list) == 1);
        assertEquals("10-01-2024|MR bina|Absent|fever", rowText(list, 0));
        assertNull(list.getView().findViewById(R.id.apply));

        openFilter(dashBoard);
        list.getView().findViewById(R.id.mr_cross).performClick();
        pickDate(list.getView().findViewById(R.id.from_date), 2024, 3, 1);
        list.getView().findViewById(R.id.to_cross).performClick();
        list.getView().findViewById(R.id.apply).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No attendance found", message(latestAlert()));
        assertEquals(1, count(list));
    }

    @Test
    public void mrSeesOnlyOwnAttendanceWithoutAgentFilterAndIsLoggedOutWhenRejected() throws Exception {
        String mr1 = createMr("anil");
        markFor(mr1, "2024-01-05", "1", "mine");
        markFor(createMr("bina"), "2024-01-05", "1", "other");
        DashBoard dashBoard = login("anil", "secret1");
        ListAttendance list = openList(dashBoard, "6");
        assertEquals(1, count(list));
        assertEquals("05-01-2024|MR anil|Present|mine", rowText(list, 0));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.icon).getVisibility());
        row(list, 0).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        openFilter(dashBoard);
        assertEquals(View.GONE, list.getView().findViewById(R.id.agent_layout).getVisibility());

        call("user/delete/" + mr1, "admin", "admin123");
        list.getView().findViewById(R.id.cancel).performClick();
        openListScreen(dashBoard, "6");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Authentication Error!", title(latestAlert()));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Login.class.getName(), shadowOf(dashBoard.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminMarksAttendanceForAnMrAndEditsIt() throws Exception {
        String mr1 = createMr("anil");
        createMr("bina");
        markFor(mr1, "2024-03-01", "2", "sick");
        DashBoard dashBoard = loginAdmin();
        waitForScreen(dashBoard, HomePage.class);
        ListAttendance list = openList(dashBoard, "119");
        waitFor(() -> list.getView().findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        list.getView().findViewById(R.id.fab).performClick();
        AlertDialog dialog = latestAlert();
        pickAgent(dialog.findViewById(R.id.agent_name), "bina");
        pickDate(dialog.findViewById(R.id.et_date), 2024, 3, 4);
        mark(dialog, 0, "office");
        waitFor(() -> !dialog.isShowing() && count(list) == 2);
        assertEquals("Attendance marked successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("04-03-2024|MR bina|Present|office", rowText(list, 0));

        row(list, 0).performClick();
        AlertDialog edit = latestAlert();
        assertEquals("MR bina", text(edit.getWindow().getDecorView(), R.id.agent_name));
        assertEquals("04-03-2024", text(edit.getWindow().getDecorView(), R.id.et_date));
        pickAgent(edit.findViewById(R.id.agent_name), "anil");
        pickDate(edit.findViewById(R.id.et_date), 2024, 3, 5);
        mark(edit, 2, "half");
        waitFor(() -> !edit.isShowing());
        assertEquals("Attendance updated successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("05-03-2024|MR anil|Half Day|half", rowText(list, 0));
        JSONObject stored = attendances("admin", "admin123").getJSONObject(0);
        assertEquals(mr1 + " 05-03-2024 3 half", stored.getString("user_id") + " " + stored.getString("date") + " "
                + stored.getString("type_id") + " " + stored.getString("remarks"));
    }

    @Test
    public void adminMarksAttendanceOnTheDashboard() throws Exception {
        String mr1 = createMr("anil");
        DashBoard dashBoard = loginAdmin();
        HomePage home = waitForScreen(dashBoard, HomePage.class);
        waitForHomeData(dashBoard);
        home.getView().findViewById(R.id.attendance_ft).performClick();
        AlertDialog dialog = latestAlert();
        pickAgent(dialog.findViewById(R.id.agent_name), "anil");
        pickDate(dialog.findViewById(R.id.et_date), 2024, 4, 2);
        mark(dialog, 3, "leave");
        waitFor(() -> !dialog.isShowing());
        assertEquals("Attendance marked successfully.", ShadowToast.getTextOfLatestToast());
        JSONObject stored = attendances("admin", "admin123").getJSONObject(0);
        assertEquals(mr1 + " 02-04-2024 4 leave", stored.getString("user_id") + " " + stored.getString("date") + " "
                + stored.getString("type_id") + " " + stored.getString("remarks"));
    }

    @Test
    public void adminMarkingAndEditingCheckTheFields() throws Exception {
        String mr1 = createMr("anil");
        markFor(mr1, "2024-03-01", "1", "");
        markFor(mr1, "2024-03-02", "1", "");
        DashBoard dashBoard = loginAdmin();
        waitForScreen(dashBoard, HomePage.class);
        ListAttendance list = openList(dashBoard, "119");
        waitFor(() -> list.getView().findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        list.getView().findViewById(R.id.fab).performClick();
        AlertDialog dialog = mark(latestAlert(), -1, "");
        assertEquals("The agent name is required.", error(dialog, R.id.textAgentName));
        assertEquals("The date is required.", error(dialog, R.id.textDate));
        assertEquals("Attendence type is required", ShadowToast.getTextOfLatestToast());

        pickAgent(dialog.findViewById(R.id.agent_name), "anil");
        pickDate(dialog.findViewById(R.id.et_date), 2024, 3, 1);
        int toasts = ShadowToast.shownToastCount();
        mark(dialog, 0, "");
        waitFor(() -> error(dialog, R.id.textDate) != null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("Attendance is already marked for MR anil on 01-03-2024.", error(dialog, R.id.textDate));
        assertNull(error(dialog, R.id.textAgentName));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();

        row(list, 0).performClick();
        AlertDialog edit = latestAlert();
        pickDate(edit.findViewById(R.id.et_date), 2024, 3, 1);
        mark(edit, -1, "");
        waitFor(() -> error(edit, R.id.textDate) != null);
        assertEquals("Attendance is already marked for MR anil on 01-03-2024.", error(edit, R.id.textDate));
        assertEquals("02-03-2024|MR anil|Present|", rowText(list, 0));
    }

    @Test
    public void attendanceMapShowsWhereItWasMarked() throws Exception {
        createMr("anil");
        String mr2 = createMr("bina");
        assertTrue(call("attendance/create", "anil", "secret1", "type", "1", "remarks", "", "latitude", "28.6139",
                "longitude", "77.209").startsWith("200"));
        markFor(mr2, "2024-01-10", "2", "");
        DashBoard dashBoard = loginAdmin();
        waitForScreen(dashBoard, HomePage.class);
        ListAttendance list = openList(dashBoard, "119");
        assertEquals("MR anil", text(row(list, 1), R.id.agent_name));

        AttendenceMap map = openMap(dashBoard, row(list, 1));
        Marker marker = markers(map).get(0);
        assertEquals(28.6139, marker.getPosition().latitude, 1e-9);
        assertEquals(77.209, marker.getPosition().longitude, 1e-9);

        AttendenceMap none = openMap(dashBoard, row(list, 0));
        assertTrue(markers(none).isEmpty());
        assertEquals("Location not available", ShadowToast.getTextOfLatestToast());

        openFilter(dashBoard);
        pickAgent(list.getView().findViewById(R.id.agent), "anil");
        list.getView().findViewById(R.id.apply).performClick();
        waitFor(() -> count(list) == 1);
        assertEquals(28.6139, markers(openMap(dashBoard, row(list, 0))).get(0).getPosition().latitude, 1e-9);
    }
}
