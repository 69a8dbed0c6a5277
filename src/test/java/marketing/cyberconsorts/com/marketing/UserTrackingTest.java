package marketing.cyberconsorts.com.marketing;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserTrackingTest extends AppTest {
    private static View row(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView rows) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) out.add(text(row(rows, i), R.id.customer_name));
        return out;
    }

    /** An MR that registered and waits for approval; returns his id. */
    private String register(String username) throws Exception {
        String reg = call("user/register", null, null, "company_id", "1", "name", "MR " + username, "username", username,
                "password", "secret1", "email", username + "@mr.example", "mobile", "9811111111",
                "area[]", "1", "area[]", "3");
        assertTrue(reg, reg.startsWith("200"));
        return new JSONObject(call("get-users/1?keyword=" + username, "admin", "admin123").substring(4))
                .getJSONArray("result").getJSONObject(0).getString("id");
    }

    /** Waits for a dialog with the given title to show and returns it. */
    private static AlertDialog dialog(String title) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alertTitle)));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    private static void press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    private static View openUser(DashBoard dashBoard, int position) throws Exception {
        row(userList(dashBoard), position).performClick();
        UserDetail detail = waitForScreen(dashBoard, UserDetail.class);
        waitFor(() -> detail.getView().findViewById(R.id.rlt3).getVisibility() == View.VISIBLE);
        return detail.getView();
    }

    private JSONObject user(String id) throws Exception {
        String res = call("user/detail/" + id, "admin", "admin123");
        assertTrue(res, res.startsWith("200"));
        return new JSONObject(res.substring(4)).getJSONObject("result");
    }

    private static RecyclerView userList(DashBoard dashBoard) throws Exception {
        UserList list = waitForScreen(dashBoard, UserList.class);
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    private static void filterPanel(DashBoard dashBoard) throws Exception {
        Toolbar toolbar = dashBoard.findViewById(R.id.tool_bar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.filter_docter).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.filter_docter, 0);
    }

    @Test
    public void userListPagesAndFilters() throws Exception {
        for (int i = 1; i <= 22; i++) createMr(String.format("u%02d", i));
        DashBoard dashBoard = loginAdmin();
        drawer(dashBoard, "Users", null);
        RecyclerView rows = userList(dashBoard);
        assertEquals(20, rows.getAdapter().getItemCount());
        View first = row(rows, 0);
        assertEquals("MR u22", text(first, R.id.customer_name));
        assertEquals("u22@mr.example", text(first, R.id.email));
        assertEquals("Approved", text(first, R.id.status));
        rows.scrollToPosition(19);
        waitFor(() -> rows.getAdapter().getItemCount() == 22);
        rows.scrollToPosition(21);
        assertEquals("MR u01", text(row(rows, 21), R.id.customer_name));
        waitFor(() -> "No More Data Available".equals(ShadowToast.getTextOfLatestToast()));

        filterPanel(dashBoard);
        View panel = current(dashBoard).getView();
        AutoCompleteTextView agent = panel.findViewById(R.id.agent);
        agent.setText("u07");
        waitFor(() -> agent.getAdapter().getCount() > 0);
        agent.getOnItemClickListener().onItemClick(null, null, 0, 0);
        panel.findViewById(R.id.apply).performClick();
        waitFor(() -> names(rows).equals(Arrays.asList("MR u07")));
    }

    @Test
    public void detailActivatesAndDeletesAnMr() throws Exception {
        String id = register("p1");
        DashBoard dashBoard = loginAdmin();
        drawer(dashBoard, "Users", null);
        assertEquals("Not Approved", text(row(userList(dashBoard), 0), R.id.status));
        View v = openUser(dashBoard, 0);
        assertEquals("Name: MR p1", text(v, R.id.customer_name));
        assertEquals("Username: p1", text(v, R.id.username));
        assertEquals("Email: p1@mr.example", text(v, R.id.email));
        assertEquals("City: Mumbai, Delhi", text(v, R.id.city));
        assertEquals("Status: Not Approved", text(v, R.id.status));
        assertEquals("MR Detail", dashBoard.getSupportActionBar().getTitle());
        v.findViewById(R.id.approve).performClick();
        press(dialog("Confirmation!"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = dialog("Success");
        assertEquals("User activated successfully.", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        RecyclerView rows = userList(dashBoard);
        waitFor(() -> text(row(rows, 0), R.id.status).equals("Approved"));
        assertEquals("1", user(id).getString("status"));

        v = openUser(dashBoard, 0);
        assertEquals("Status: Approved", text(v, R.id.status));
        assertEquals(View.GONE, v.findViewById(R.id.approve).getVisibility());
        v.findViewById(R.id.delete).performClick();
        press(dialog("Confirmation!"), DialogInterface.BUTTON_POSITIVE);
        done = dialog("Success");
        assertEquals("User deleted successfully.", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        UserList list = waitForScreen(dashBoard, UserList.class);
        waitFor(() -> text(list.getView(), R.id.no_data).equals("No user found"));
        assertTrue(call("user/detail/" + id, "admin", "admin123").startsWith("404"));
    }

    private static View editForm(DashBoard dashBoard, View detail) throws Exception {
        detail.findViewById(R.id.basic_edit).performClick();
        EditUserDetail edit = waitForScreen(dashBoard, EditUserDetail.class);
        waitFor(() -> edit.getView().findViewById(R.id.rlt1).getVisibility() == View.VISIBLE);
        return edit.getView();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    @Test
    public void editMrFromDetail() throws Exception {
        String id = createMr("e1");
        DashBoard dashBoard = loginAdmin();
        drawer(dashBoard, "Users", null);
        View form = editForm(dashBoard, openUser(dashBoard, 0));
        assertEquals("Edit MR", dashBoard.getSupportActionBar().getTitle());
        assertEquals("MR e1", text(form, R.id.input_name));
        assertEquals("e1", text(form, R.id.input_user_name));
        assertEquals("e1@mr.example", text(form, R.id.input_email));
        assertEquals("9876543210", text(form, R.id.input_Mobile));
        assertEquals("Mumbai", text(form, R.id.et_area).trim());
        form.findViewById(R.id.et_area).performClick();
        AlertDialog cities = dialog("Select City");
        assertEquals(5, cities.getListView().getCount());
        assertTrue(cities.getListView().isItemChecked(0));
        cities.getListView().performItemClick(null, 3, 0);
        press(cities, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mumbai, Bengaluru", text(form, R.id.et_area));
        type(form, R.id.input_name, "Esha Menon");
        type(form, R.id.input_address, "12 Hill Road");
        form.findViewById(R.id.update).performClick();
        AlertDialog done = dialog("Success");
        assertEquals("User updated successfully.", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        UserDetail detail = waitForScreen(dashBoard, UserDetail.class);
        waitFor(() -> text(detail.getView(), R.id.customer_name).equals("Name: Esha Menon"));
        assertEquals("Address: 12 Hill Road", text(detail.getView(), R.id.address));
        assertEquals("City: Mumbai, Bengaluru", text(detail.getView(), R.id.city));
        JSONObject u = user(id);
        assertEquals("Esha Menon", u.getString("name"));
        assertEquals("4", u.getJSONArray("areas").getJSONObject(1).getString("id"));
    }

    /** A location as an MR's BackgroundServices posts it. */
    private void track(String mr, String lat, String lng, String address, String time) throws Exception {
        String res = call("track-user/create", mr, "secret1", "latitude", lat, "longitude", lng, "address", address,
                "internet_access", "true", "current_time", time, "phone_detail", "Pixel 3, Android 9");
        assertTrue(res, res.startsWith("200"));
    }

    private static RecyclerView trackList(DashBoard dashBoard) throws Exception {
        drawer(dashBoard, "Track MR", null);
        MrListing list = waitForScreen(dashBoard, MrListing.class);
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    @Test
    public void trackListShowsLastLocationAndInfo() throws Exception {
        createMr("t1");
        createMr("t2");
        track("t1", "19.0760", "72.8777", "Andheri, Mumbai", "05-03-2024 10:15:00");
        DashBoard dashBoard = loginAdmin();
        RecyclerView rows = trackList(dashBoard);
        assertEquals("Track MR", dashBoard.getSupportActionBar().getTitle());
        View idle = row(rows, 0);
        assertEquals("MR t2", text(idle, R.id.mr_name));
        assertEquals("--", text(idle, R.id.last_active));
        assertEquals(View.GONE, idle.findViewById(R.id.info).getVisibility());
        assertEquals(View.INVISIBLE, idle.findViewById(R.id.location_search).getVisibility());
        View seen = row(rows, 1);
        assertEquals("MR t1", text(seen, R.id.mr_name));
        assertEquals("05-03-2024 10:15:00", text(seen, R.id.last_active));
        assertEquals("(0m)", text(seen, R.id.last_active_time));
        assertEquals(View.VISIBLE, seen.findViewById(R.id.location_search).getVisibility());
        seen.findViewById(R.id.info).performClick();
        PopupWindow tip = shadowOf(dashBoard.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("Last location: Andheri, Mumbai (19.0760, 72.8777)\nInternet: true\nPhone: Pixel 3, Android 9",
                ((TextView) tip.getContentView()).getText().toString());
    }

    @Test
    public void mapShowsTrackedLocations() throws Exception {
        createMr("t1");
        track("t1", "19.0760", "72.8777", "Andheri, Mumbai", "05-03-2024 10:15:00");
        track("t1", "18.5204", "73.8567", "Shivaji Nagar, Pune", "05-03-2024 14:40:00");
        DashBoard dashBoard = loginAdmin();
        row(trackList(dashBoard), 0).findViewById(R.id.location_search).performClick();
        GoogleMapActivity map = startNext(dashBoard);
        waitFor(() -> map.googleMap != null && markers(map.googleMap).size() == 2);
        Marker last = markers(map.googleMap).get(1);
        assertEquals("05-03-2024 14:40:00", last.getTitle());
        assertEquals("Shivaji Nagar, Pune", last.getSnippet());
        assertEquals(18.5204, last.getPosition().latitude, 1e-9);
        assertEquals("Andheri, Mumbai", markers(map.googleMap).get(0).getSnippet());
        assertEquals("Track MR", map.getSupportActionBar().getTitle());
    }

    private static List<Marker> markers(GoogleMap map) {
        return ReflectionHelpers.getField(map, "markers");
    }

    @Test
    public void emptyUserListAndFilterNeedsAnMr() throws Exception {
        DashBoard dashBoard = loginAdmin();
        drawer(dashBoard, "Users", null);
        UserList empty = waitForScreen(dashBoard, UserList.class);
        waitFor(() -> text(empty.getView(), R.id.no_data).equals("No user found"));
        Toolbar toolbar = dashBoard.findViewById(R.id.tool_bar);
        assertFalse(toolbar.getMenu().findItem(R.id.filter_docter).isVisible());

        createMr("f1");
        drawer(dashBoard, "Users", null);
        waitFor(() -> current(dashBoard) != empty);
        userList(dashBoard);
        filterPanel(dashBoard);
        View panel = current(dashBoard).getView();
        panel.findViewById(R.id.apply).performClick();
        assertEquals("Please select an MR.", ShadowToast.getTextOfLatestToast());
        AutoCompleteTextView agent = panel.findViewById(R.id.agent);
        agent.setText("f1");
        waitFor(() -> agent.getAdapter().getCount() > 0);
        agent.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("MR f1", agent.getText().toString());
        panel.findViewById(R.id.mr_cross).performClick();
        assertEquals("", agent.getText().toString());
        ShadowToast.reset();
        panel.findViewById(R.id.apply).performClick();
        assertEquals("Please select an MR.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editFormChecksFieldsAndShowsServerErrors() throws Exception {
        createMr("g1");
        String id = createMr("g2");
        DashBoard dashBoard = loginAdmin();
        drawer(dashBoard, "Users", null);
        View form = editForm(dashBoard, openUser(dashBoard, 0));
        EditUserDetail edit = (EditUserDetail) current(dashBoard);
        type(form, R.id.input_name, "");
        form.findViewById(R.id.update).performClick();
        assertEquals("The name field is required.", edit.textName.getError());
        assertTrue(form.findViewById(R.id.input_name).hasFocus());

        type(form, R.id.input_name, "MR g2");
        type(form, R.id.input_user_name, "");
        type(form, R.id.input_email, "g2-at-mr");
        form.findViewById(R.id.et_area).performClick();
        AlertDialog cities = dialog("Select City");
        cities.getListView().performItemClick(null, 0, 0);
        press(cities, DialogInterface.BUTTON_POSITIVE);
        form.findViewById(R.id.update).performClick();
        assertEquals(null, edit.textName.getError());
        assertEquals("The username field is required.", edit.textUsername.getError());
        assertEquals("The email must be a valid email address.", edit.textEmail.getError());
        assertEquals("The city field is required.", edit.textArea.getError());

        type(form, R.id.input_user_name, "g1");
        type(form, R.id.input_email, "g2@mr.example");
        form.findViewById(R.id.et_area).performClick();
        cities = dialog("Select City");
        cities.getListView().performItemClick(null, 1, 0);
        press(cities, DialogInterface.BUTTON_POSITIVE);
        form.findViewById(R.id.update).performClick();
        AlertDialog error = dialog("Error");
        assertEquals("The username has already been taken.", message(error));
        assertEquals("The username has already been taken.", edit.textUsername.getError());
        assertEquals(null, edit.textArea.getError());
        assertEquals("g2", user(id).getString("username"));
    }

    @Test
    public void emptyTrackListAndLostLogin() throws Exception {
        DashBoard dashBoard = loginAdmin();
        drawer(dashBoard, "Track MR", null);
        MrListing empty = waitForScreen(dashBoard, MrListing.class);
        waitFor(() -> text(empty.getView(), R.id.no_data).equals("No MR found"));
        assertEquals(View.GONE, empty.getView().findViewById(R.id.title_layout).getVisibility());

        call("user/edit/1", "admin", "admin123", "name", "Admin", "username", "admin", "email", "admin@example.com",
                "area[]", "1", "password", "changed1");
        drawer(dashBoard, "Track MR", null);
        waitFor(() -> current(dashBoard) != empty);
        press(dialog("Authentication Error!"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dashBoard.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(dashBoard).getNextStartedActivity().getComponent().getClassName());
    }
}
