package marketing.cyberconsorts.com.marketing;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class TourTest extends AppTest {

    @Test
    public void createTour() throws Exception {
        DashBoard d = home(loginMr("mr1"));
        drawer(d, "Tours", "Create Tour");
        CreateTour form = waitForScreen(d, CreateTour.class);
        View v = form.getView();
        ((TextView) v.findViewById(R.id.customer_name)).setText("Pune launch");
        String from = pickDate(v.findViewById(R.id.from_date), 2);
        String to = pickDate(v.findViewById(R.id.to_date), 4);
        ((Spinner) v.findViewById(R.id.city)).setSelection(1);
        v.findViewById(R.id.et_area).performClick();
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        cities.getListView().performItemClick(null, 0, 0);
        cities.getListView().performItemClick(null, 2, 0);
        press(cities.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Mumbai, Delhi", text(v, R.id.et_area));
        assertEquals(Arrays.asList("1", "3"), new TinyDB(RuntimeEnvironment.getApplication()).getListString("multi_area_id"));
        ((TextView) v.findViewById(R.id.remarks)).setText("Meet the distributors");
        v.findViewById(R.id.save).performClick();
        Dialog done = waitForDialog("Tour added successfully.");
        press(((AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE));
        ListTour list = waitForScreen(d, ListTour.class);
        View row = waitForRow(list, 0);
        assertEquals("Pune launch", text(row, R.id.name));
        assertEquals("From: " + from, text(row, R.id.from_date));
        assertEquals("Meet the distributors", text(row, R.id.remarks));
        String tours = call("get-tours/1", "mr1", "secret1");
        assertTrue(tours, tours.contains("\"city\":\"Pune\"") && tours.contains("\"to_date\":\"" + to + "\""));
    }

    @Test
    public void listToursAndFilterByMr() throws Exception {
        createMr("ravi");
        createMr("sita");
        for (int i = 1; i <= 21; i++) tour("ravi", "Ravi tour " + i, 1 + i, 2 + i, "1");
        tour("sita", "Sita tour", 3, 5, "2");
        DashBoard d = home(loginAdmin());
        drawer(d, "Tours", null);
        ListTour list = waitForScreen(d, ListTour.class);
        View first = waitForRow(list, 0);
        assertEquals("Sita tour", text(first, R.id.name));
        assertEquals("MR sita", text(first, R.id.agent_name));
        RecyclerView rv = list.getView().findViewById(R.id.recycler_view);
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals("Ravi tour 1", text(waitForRow(list, 21), R.id.name));

        filter(d, list);
        AutoCompleteTextView agent = list.getView().findViewById(R.id.agent);
        agent.setText("MR ra");
        waitFor(() -> agent.getAdapter().getCount() == 1);
        agent.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("MR ravi", agent.getText().toString());
        list.getView().findViewById(R.id.apply).performClick();
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 20 && list.getView().findViewById(R.id.agent) == null);
        assertEquals("Ravi tour 21", text(waitForRow(list, 0), R.id.name));
        assertEquals("Ravi tour 1", text(waitForRow(list, 20), R.id.name));
        waitForRow(list, 0).performClick();
        TourDetail detail = waitForScreen(d, TourDetail.class);
        waitFor(() -> detail.getView().findViewById(R.id.rlt3).getVisibility() == View.VISIBLE);
        assertEquals("MR Name: MR ravi", text(detail.getView(), R.id.username));
    }

    @Test
    public void tourDetail() throws Exception {
        createMr("mr3");
        tour("mr3", "Delhi round", 1, 3, "3");
        DashBoard d = login("mr3", "secret1");
        drawer(d, "Tours", "List Tour");
        waitForRow(waitForScreen(d, ListTour.class), 0).performClick();
        TourDetail detail = waitForScreen(d, TourDetail.class);
        waitFor(() -> detail.getView().findViewById(R.id.rlt3).getVisibility() == View.VISIBLE);
        View v = detail.getView();
        assertEquals("Name: Delhi round", text(v, R.id.customer_name));
        assertEquals("From Date: " + day(1), text(v, R.id.from_date));
        assertEquals("To Date: " + day(3), text(v, R.id.to_date));
        assertEquals("City: Delhi", text(v, R.id.city));
        assertEquals("Remarks: Plan for Delhi round", text(v, R.id.remarks));
        assertEquals(View.GONE, v.findViewById(R.id.username).getVisibility());
    }

    @Test
    public void editTour() throws Exception {
        createMr("mr4");
        tour("mr4", "Chennai visit", 1, 2, "5");
        DashBoard d = home(login("mr4", "secret1"));
        drawer(d, "Tours", "List Tour");
        waitForRow(waitForScreen(d, ListTour.class), 0).performClick();
        TourDetail detail = waitForScreen(d, TourDetail.class);
        waitFor(() -> detail.getView().findViewById(R.id.rlt3).getVisibility() == View.VISIBLE);
        detail.getView().findViewById(R.id.basic_edit).performClick();
        EditTour edit = waitForScreen(d, EditTour.class);
        View v = edit.getView();
        assertEquals("Chennai visit", text(v, R.id.customer_name));
        assertEquals(day(1), text(v, R.id.from_date));
        assertEquals(day(2), text(v, R.id.to_date));
        assertEquals("Chennai", ((Spinner) v.findViewById(R.id.city)).getSelectedItem());
        assertEquals("Plan for Chennai visit", text(v, R.id.remarks));
        ((TextView) v.findViewById(R.id.customer_name)).setText("Chennai and Bengaluru");
        String to = pickDate(v.findViewById(R.id.to_date), 6);
        ((Spinner) v.findViewById(R.id.city)).setSelection(3);
        v.findViewById(R.id.save).performClick();
        press(((AlertDialog) waitForDialog("Tour updated successfully.")).getButton(DialogInterface.BUTTON_POSITIVE));
        TourDetail again = waitForScreen(d, TourDetail.class);
        waitFor(() -> text(again.getView(), R.id.customer_name).equals("Name: Chennai and Bengaluru"));
        assertEquals("To Date: " + to, text(again.getView(), R.id.to_date));
        assertEquals("City: Bengaluru", text(again.getView(), R.id.city));
    }

    @Test
    public void createTourChecksTheForm() throws Exception {
        DashBoard d = home(loginMr("mr5"));
        drawer(d, "Tours", "Create Tour");
        View v = waitForScreen(d, CreateTour.class).getView();
        v.findViewById(R.id.save).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("The name is required.", error(v, R.id.textCustomer));
        assertEquals("The from date is required.", error(v, R.id.textFromDate));
        assertEquals("The to date is required.", error(v, R.id.textToDate));
        ((TextView) v.findViewById(R.id.customer_name)).setText("Backwards");
        pickDate(v.findViewById(R.id.from_date), 4);
        pickDate(v.findViewById(R.id.to_date), 2);
        v.findViewById(R.id.save).performClick();
        assertEquals(null, error(v, R.id.textCustomer));
        assertEquals("To date must be after From date.", error(v, R.id.textToDate));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void mrFiltersToursByDates() throws Exception {
        createMr("mr6");
        tour("mr6", "Soon", 1, 2, "1");
        tour("mr6", "Later", 10, 12, "2");
        DashBoard d = login("mr6", "secret1");
        drawer(d, "Tours", "List Tour");
        ListTour list = waitForScreen(d, ListTour.class);
        RecyclerView rv = list.getView().findViewById(R.id.recycler_view);
        waitForRow(list, 1);
        View sheet = filter(d, list);
        assertEquals(View.GONE, sheet.findViewById(R.id.agent_layout).getVisibility());
        sheet.findViewById(R.id.apply).performClick();
        assertEquals("Minimus one field is required.", ShadowToast.getTextOfLatestToast());
        pickDate(sheet.findViewById(R.id.from_date), 9);
        pickDate(sheet.findViewById(R.id.to_date), 15);
        sheet.findViewById(R.id.apply).performClick();
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        assertEquals("Later", text(waitForRow(list, 0), R.id.name));
        assertEquals(View.GONE, waitForRow(list, 0).findViewById(R.id.agent_name).getVisibility());
        filter(d, list);
        pickDate(sheet.findViewById(R.id.from_date), 20);
        sheet.findViewById(R.id.apply).performClick();
        waitForDialog("No tour found");
    }

    @Test
    public void removedMrIsLoggedOut() throws Exception {
        String id = createMr("mr7");
        DashBoard d = home(login("mr7", "secret1"));
        call("user/delete/" + id, "admin", "admin123");
        drawer(d, "Tours", "List Tour");
        waitForScreen(d, ListTour.class);
        Dialog denied = waitForDialog("Invalid username or password.");
        press(((AlertDialog) denied).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(d::isFinishing);
        assertEquals(Login.class.getName(), lastStarted(d).getComponent().getClassName());
        assertEquals("", prefs().getString("username", ""));
    }

    /** Waits until the dashboard has cached the common data (the cities) the tour forms read. */
    private static DashBoard home(DashBoard d) throws Exception {
        waitFor(() -> !prefs().getString("product_data", "").isEmpty());
        return d;
    }

    private void tour(String mr, String name, int fromDays, int toDays, String city) throws Exception {
        String r = call("tour/create", mr, "secret1", "name", name, "from_date", day(fromDays), "to_date", day(toDays),
                "remarks", "Plan for " + name, "city", city);
        assertTrue(r, r.startsWith("200"));
    }

    private static String day(int daysAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
    }

    /** Taps the Filter item of the toolbar menu, which opens the filter sheet; returns the sheet. */
    private static View filter(DashBoard d, ListTour list) {
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) d.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.filter_docter, 0);
        return (View) list.getView().findViewById(R.id.agent_layout).getParent();
    }

    private static CharSequence error(View form, int layout) {
        return ((TextInputLayout) form.findViewById(layout)).getError();
    }

    private static android.content.Intent lastStarted(DashBoard d) {
        android.content.Intent last = null;
        for (android.content.Intent i; (i = shadowOf(d.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    /** Taps a date field and sets the date the given days ahead in its picker; returns it as dd-MM-yyyy. */
    private static String pickDate(View field, int daysAhead) {
        field.performClick();
        if (!(ShadowDialog.getLatestDialog() instanceof DatePickerDialog) || !ShadowDialog.getLatestDialog().isShowing()) {
            field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        press(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
    }

    private static void press(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog waitForDialog(String message) throws Exception {
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView m = latest == null ? null : latest.findViewById(android.R.id.message);
            return latest != null && latest.isShowing() && m != null && m.getText().toString().equals(message);
        });
        return ShadowDialog.getLatestDialog();
    }

    private static View waitForRow(ListTour list, int position) throws Exception {
        RecyclerView rv = list.getView().findViewById(R.id.recycler_view);
        waitFor(() -> {
            if (rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) return false;
            rv.scrollToPosition(Math.min(position, rv.getAdapter().getItemCount() - 1));
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
