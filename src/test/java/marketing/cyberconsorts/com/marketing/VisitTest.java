package marketing.cyberconsorts.com.marketing;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class VisitTest extends AppTest {

    @Test
    public void addVisitWithSamples() throws Exception {
        DashBoard d = mrHome("mr1");
        doctor("mr1", "Dr Rao", "1", "3");
        drawer(d, "Visits", "Add New Visit");
        waitForScreen(d, AddVisitTabs.class);
        View v = visitForm(d, AddNewVisit.class);
        assertEquals("Next", text(v, R.id.save));
        pick(v, R.id.customer_name, "Ra", 0);
        String visited = pickDateTime(v.findViewById(R.id.visit_date), -1, 10, 30);
        String next = pickDateTime(v.findViewById(R.id.next_date), 7, 16, 5);
        ((TextView) v.findViewById(R.id.discussion)).setText("Talked about syrups");
        ((Spinner) v.findViewById(R.id.overall_feedback)).setSelection(2);
        ((Spinner) v.findViewById(R.id.city_spinner)).setSelection(2);
        v.findViewById(R.id.save).performClick();
        View s = visitForm(d, IssuedSample.class);
        assertEquals(1, ((ViewPager) current(d).getView().findViewById(R.id.pager)).getCurrentItem());
        pick(s, R.id.sample_search, "syr", 0);
        ((TextView) s.findViewById(R.id.qty)).setText("5");
        s.findViewById(R.id.add_button).performClick();
        assertEquals("Cough Syrup 100ml", text(row(s, 0), R.id.product_name));
        s.findViewById(R.id.save).performClick();
        confirm("Visit added successfully.");
        View row = row(waitForScreen(d, ListVisit.class).getView(), 0);
        assertEquals("Dr Rao", text(row, R.id.customer_name));
        assertEquals(visited, text(row, R.id.visit_date));
        assertEquals(next, text(row, R.id.next_date));
        JSONObject visit = detail("mr1", "1");
        assertEquals("Talked about syrups", visit.getString("discussion"));
        assertEquals("Delhi", visit.getJSONObject("city").getString("name"));
        assertEquals("Negative", visit.getJSONObject("overall_feedback").getString("name"));
        assertEquals("3", visit.getJSONArray("products").getJSONObject(0).getString("product_id"));
        assertEquals("5", visit.getJSONArray("products").getJSONObject(0).getString("quantity"));
    }

    @Test
    public void addVisitWithoutSampling() throws Exception {
        withoutSampling();
        DashBoard d = mrHome("mr1");
        doctor("mr1", "Dr Rao");
        waitForScreen(d, HomePageMR.class).getView().findViewById(R.id.new_visit_ft).performClick();
        AddNewVisit form = waitForScreen(d, AddNewVisit.class);
        View v = visitForm(d, AddNewVisit.class);
        assertEquals("Save", text(v, R.id.save));
        pick(v, R.id.customer_name, "Rao", 0);
        String visited = pickDateTime(v.findViewById(R.id.visit_date), 0, 9, 0);
        ((TextView) v.findViewById(R.id.discussion)).setText("Introduced the clinic");
        ((Spinner) v.findViewById(R.id.overall_feedback)).setSelection(1);
        ((Spinner) v.findViewById(R.id.city_spinner)).setSelection(4);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.076);
        here.setLongitude(72.8777);
        form.onLocationChanged(here);
        v.findViewById(R.id.save).performClick();
        confirm("Visit added successfully.");
        View row = row(waitForScreen(d, ListVisit.class).getView(), 0);
        assertEquals("Dr Rao", text(row, R.id.customer_name));
        assertEquals(visited, text(row, R.id.visit_date));
        JSONObject visit = detail("mr1", "1");
        assertEquals("Introduced the clinic", visit.getString("discussion"));
        assertEquals("Chennai", visit.getJSONObject("city").getString("name"));
        assertEquals("Neutral", visit.getJSONObject("overall_feedback").getString("name"));
        assertEquals("19.076", visit.getString("latitude"));
        assertEquals("72.8777", visit.getString("longitude"));
    }

    @Test
    public void adminListsVisitsAndFiltersByMr() throws Exception {
        createMr("ana");
        createMr("ben");
        visit("ana", doctor("ana", "Dr Iyer"), "Checked stock");
        visit("ben", doctor("ben", "Dr Khan"), "New launch");
        DashBoard d = loginAdmin();
        drawer(d, "Visits", null);
        ListVisit list = waitForScreen(d, ListVisit.class);
        View lv = list.getView();
        assertEquals("MR ben", text(row(lv, 0), R.id.agent_name));
        assertEquals("Dr Iyer", text(row(lv, 1), R.id.customer_name));
        assertEquals("MR ana", text(row(lv, 1), R.id.agent_name));
        filter(d);
        assertEquals(View.VISIBLE, lv.findViewById(R.id.agent_layout).getVisibility());
        pick(lv, R.id.agent, "ana", 0);
        assertEquals("MR ana", text(lv, R.id.agent));
        lv.findViewById(R.id.apply).performClick();
        RecyclerView rv = lv.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Dr Iyer", text(row(lv, 0), R.id.customer_name));
        assertEquals("MR ana", text(row(lv, 0), R.id.agent_name));
    }

    @Test
    public void visitDetailShowsIssuedSamples() throws Exception {
        DashBoard d = mrHome("mr1");
        visit("mr1", doctor("mr1", "Dr Rao", "1", "3"), "Left samples", "product_id[]", "1", "quantity[]", "2",
                "product_id[]", "3", "quantity[]", "4");
        VisitDetail detail = openDetail(d);
        View v = detail.getView();
        assertEquals("Name: Dr Rao", text(v, R.id.doctor_name));
        assertEquals("Discussion: Left samples", text(v, R.id.discussion));
        assertEquals("City: Pune", text(v, R.id.location));
        assertEquals("Feedback: Positive", text(v, R.id.overall_feedback));
        assertEquals("Paracetamol 500mg Tablet", text(row(v, 0), R.id.name));
        assertEquals("2", text(row(v, 0), R.id.quantity));
        assertEquals("Cough Syrup 100ml", text(row(v, 1), R.id.name));
        assertEquals("4", text(row(v, 1), R.id.quantity));
    }

    @Test
    public void editVisitAndItsSamples() throws Exception {
        DashBoard d = mrHome("mr1");
        visit("mr1", doctor("mr1", "Dr Rao", "1", "3", "4"), "Left samples", "product_id[]", "1", "quantity[]", "2",
                "product_id[]", "3", "quantity[]", "4");
        VisitDetail detail = openDetail(d);
        detail.getView().findViewById(R.id.detail_edit).performClick();
        waitForScreen(d, EditVisitTabs.class);
        View v = visitForm(d, EditNewVisit.class);
        waitFor(() -> text(v, R.id.discussion).equals("Left samples"));
        assertEquals("Dr Rao", text(v, R.id.customer_name));
        assertEquals("15-12-2026 10:00 AM", text(v, R.id.visit_date));
        assertEquals("Pune", ((Spinner) v.findViewById(R.id.city_spinner)).getSelectedItem());
        assertEquals("Positive", ((Spinner) v.findViewById(R.id.overall_feedback)).getSelectedItem());
        ((TextView) v.findViewById(R.id.discussion)).setText("Asked for a demo");
        v.findViewById(R.id.save).performClick();
        confirm("Visit updated successfully.");
        View dv = waitForScreen(d, VisitDetail.class).getView();
        waitFor(() -> text(dv, R.id.discussion).equals("Discussion: Asked for a demo"));
        row(dv, 1);
        dv.findViewById(R.id.sample_edit).performClick();
        waitForScreen(d, EditVisitTabs.class);
        View s = visitForm(d, EditIssuedSample.class);
        assertEquals("Paracetamol 500mg Tablet", text(row(s, 0), R.id.product_name));
        assertEquals("2", text(row(s, 0), R.id.qty));
        row(s, 0).findViewById(R.id.remove).performClick();
        ((TextView) row(s, 0).findViewById(R.id.qty)).setText("6");
        pick(s, R.id.sample_search, "Vit", 0);
        ((TextView) s.findViewById(R.id.qty)).setText("3");
        s.findViewById(R.id.add_button).performClick();
        tab(d, 0);
        ((Spinner) visitForm(d, EditNewVisit.class).findViewById(R.id.city_spinner)).setSelection(0);
        tab(d, 1);
        visitForm(d, EditIssuedSample.class).findViewById(R.id.save).performClick();
        confirm("Visit updated successfully.");
        View dv2 = waitForScreen(d, VisitDetail.class).getView();
        waitFor(() -> text(dv2, R.id.location).equals("City: Mumbai"));
        assertEquals("Discussion: Asked for a demo", text(dv2, R.id.discussion));
        assertEquals("Cough Syrup 100ml", text(row(dv2, 0), R.id.name));
        assertEquals("6", text(row(dv2, 0), R.id.quantity));
        assertEquals("Vitamin C 500mg Tablet", text(row(dv2, 1), R.id.name));
        assertEquals("3", text(row(dv2, 1), R.id.quantity));
        assertEquals(2, ((RecyclerView) dv2.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void addVisitChecksItsFieldsAndTheServerAnswer() throws Exception {
        DashBoard d = mrHome("mr1");
        doctor("mr1", "Dr Rao");
        waitForScreen(d, HomePageMR.class).getView().findViewById(R.id.new_visit_ft).performClick();
        waitForScreen(d, AddVisitTabs.class);
        View v = visitForm(d, AddNewVisit.class);
        v.findViewById(R.id.save).performClick();
        assertEquals("The name is required.", error(v, R.id.textCustomer));
        assertEquals("The visit date is required.", error(v, R.id.textVisitDate));
        assertEquals(View.VISIBLE, v.findViewById(R.id.error).getVisibility());
        assertEquals(0, ((ViewPager) current(d).getView().findViewById(R.id.pager)).getCurrentItem());
        ((TextView) v.findViewById(R.id.customer_name)).setText("Dr Nobody");
        waitFor(() -> "No customer found, please add customer first.".equals(error(v, R.id.textCustomer)));
        pick(v, R.id.customer_name, "Rao", 0);
        pickDateTime(v.findViewById(R.id.visit_date), 0, 11, 15);
        ((TextView) v.findViewById(R.id.discussion)).setText("Short call");
        ((TextView) v.findViewById(R.id.customer_name)).setText("Dr Ra");
        v.findViewById(R.id.save).performClick();
        assertEquals("Please select customer from list.", error(v, R.id.textCustomer));
        pick(v, R.id.customer_name, "Rao", 0);
        v.findViewById(R.id.save).performClick();
        View s = visitForm(d, IssuedSample.class);
        s.findViewById(R.id.add_button).performClick();
        assertEquals("The product is required.", error(s, R.id.textSearchLayout));
        pick(s, R.id.sample_search, "Para", 0);
        ((TextView) s.findViewById(R.id.qty)).setText("0");
        s.findViewById(R.id.add_button).performClick();
        s.findViewById(R.id.save).performClick();
        confirm("The quantity must be at least 1.");
        assertTrue(call("get-doctor-visit/1", "mr1", "secret1").startsWith("404"));
        call("user/delete/" + prefs().getString("id", ""), "admin", "admin123");
        s.findViewById(R.id.save).performClick();
        confirm("Invalid username or password.");
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("username", ""));
    }

    @Test
    public void visitListBranches() throws Exception {
        DashBoard d = mrHome("mr1");
        drawer(d, "Visits", "List Visit");
        ListVisit empty = waitForScreen(d, ListVisit.class);
        View lv = empty.getView();
        waitFor(() -> lv.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("No visit found", text(lv, R.id.no_data));
        String rao = doctor("mr1", "Dr Rao");
        for (int i = 0; i < 25; i++) visit("mr1", rao, "Call " + i);
        visit("mr1", doctor("mr1", "Dr Shah"), "Only one");
        drawer(d, "Visits", "List Visit");
        waitFor(() -> current(d) != empty);
        View lv2 = waitForScreen(d, ListVisit.class).getView();
        RecyclerView rv = lv2.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 20);
        rv.scrollToPosition(19);
        waitFor(() -> rv.getAdapter().getItemCount() == 26);
        filter(d);
        assertEquals(View.GONE, lv2.findViewById(R.id.agent_layout).getVisibility());
        lv2.findViewById(R.id.apply).performClick();
        assertEquals("Minimus one field is required.", ShadowToast.getTextOfLatestToast());
        pick(lv2, R.id.customer, "Shah", 0);
        lv2.findViewById(R.id.apply).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Dr Shah", text(row(lv2, 0), R.id.customer_name));
    }

    // ---------------------------------------------------------------- helpers

    private DashBoard mrHome(String username) throws Exception {
        DashBoard d = loginMr(username);
        waitFor(() -> !prefs().getString("product_data", "").isEmpty());
        return d;
    }

    /** Restarts the stand-in with its company's sampling switched off (required_val "0" at login). */
    private void withoutSampling() throws Exception {
        restartBackend(seed -> seed.replace("\"sampling\": \"1\"", "\"sampling\": \"0\""));
    }

    /** A doctor of the MR's (city Pune) with the given product ids; returns its id. */
    private String doctor(String mr, String name, String... products) throws Exception {
        String[] fields = new String[6 + 2 * products.length];
        System.arraycopy(new String[]{"doctor_name", name, "mobile", "9800000001", "city", "2"}, 0, fields, 0, 6);
        for (int i = 0; i < products.length; i++) {
            fields[6 + 2 * i] = "products[]";
            fields[7 + 2 * i] = products[i];
        }
        return new JSONObject(call("doctor/create", mr, "secret1", fields).substring(4)).getJSONObject("result").getString("id");
    }

    private void visit(String mr, String doctorId, String discussion, String... samples) throws Exception {
        String[] fields = new String[10 + samples.length];
        System.arraycopy(new String[]{"doctor_id", doctorId, "visit_date", "15-12-2026 10:00 AM", "discussion", discussion,
                "overall_feedback", "1", "city_id", ""}, 0, fields, 0, 10);
        System.arraycopy(samples, 0, fields, 10, samples.length);
        String answer = call("doctor-visit/create", mr, "secret1", fields);
        if (!answer.startsWith("200")) fail(answer);
    }

    private JSONObject detail(String mr, String id) throws Exception {
        return new JSONObject(call("doctor-visit/detail/" + id, mr, "secret1").substring(4)).getJSONObject("result");
    }

    /** The shown view of a form fragment (a tab page or the screen itself), once its data has loaded. */
    private static View visitForm(DashBoard d, Class<? extends Fragment> type) throws Exception {
        View[] found = new View[1];
        waitFor(() -> {
            for (Fragment f : fragments(d)) {
                if (type.isInstance(f) && f.isResumed() && f.getView() != null && f.getView().isShown()) found[0] = f.getView();
            }
            View loading = found[0] == null ? null : found[0].findViewById(R.id.rlt3);
            return found[0] != null && (loading == null || loading.getVisibility() == View.VISIBLE);
        });
        return found[0];
    }

    private static VisitDetail openDetail(DashBoard d) throws Exception {
        drawer(d, "Visits", "List Visit");
        row(waitForScreen(d, ListVisit.class).getView(), 0).performClick();
        VisitDetail detail = waitForScreen(d, VisitDetail.class);
        waitFor(() -> detail.getView().findViewById(R.id.parent_layout).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Types into a suggestion field and taps the given row of the suggestions. */
    private static void pick(View form, int id, String typed, int row) throws Exception {
        AutoCompleteTextView field = form.findViewById(id);
        field.setText(typed);
        waitFor(() -> field.getAdapter().getCount() > row);
        field.getOnItemClickListener().onItemClick(null, null, row, row);
    }

    /** Taps a date-time field, sets the day (days from today) in the date picker and then the time. */
    private static String pickDateTime(View field, int days, int hour, int minute) throws Exception {
        ShadowDialog.reset();
        field.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !date.isShowing());
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getShownDialogs().get(0);
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !time.isShowing());
        String expected = String.format("%d-%d-%d %02d:%02d %s", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.YEAR), hour % 12 == 0 ? 12 : hour % 12, minute, hour < 12 ? "AM" : "PM");
        assertEquals(expected, ((TextView) field).getText().toString());
        return expected;
    }

    /** Waits for the app's dialog with this message and taps its OK. */
    private static void confirm(String message) throws Exception {
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView m = latest == null ? null : latest.findViewById(android.R.id.message);
            return latest instanceof AlertDialog && latest.isShowing() && m != null && m.getText().toString().equals(message);
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String error(View form, int id) {
        CharSequence e = ((TextInputLayout) form.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static View row(View screen, int position) throws Exception {
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a tab of the shown tab host. */
    private static void tab(DashBoard d, int position) throws Exception {
        ViewGroup strip = (ViewGroup) ((ViewGroup) current(d).getView().findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(position).performClick();
        ViewPager pager = current(d).getView().findViewById(R.id.pager);
        waitFor(() -> pager.getCurrentItem() == position);
    }

    /** Taps the toolbar's Filter action. */
    private static void filter(DashBoard d) {
        ((Toolbar) d.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.filter_docter, 0);
    }

}
