package marketing.cyberconsorts.com.marketing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import marketing.cyberconsorts.com.marketing.adapter.AdminDetailProduct;
import marketing.cyberconsorts.com.marketing.adapter.EditDetailProduct;
import marketing.cyberconsorts.com.marketing.model.RequestModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Sample requests: request, list, details and edit (MR), allotment and allotted products (admin). */
public class SampleRequestTest extends AppTest {

    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());

    /** Waits for the home screen's own loading, then returns the DashBoard. */
    private static DashBoard home(DashBoard d) throws Exception {
        waitFor(() -> !prefs().getString("product_data", "").isEmpty());
        return d;
    }

    /** The row at position of the fragment's list, scrolled into view once the list has it. */
    private static View row(Fragment f, int position) throws Exception {
        RecyclerView rv = f.getView().findViewById(R.id.recycler_view);
        waitFor(() -> {
            if (rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) return false;
            rv.scrollToPosition(Math.min(position, rv.getAdapter().getItemCount() - 1));
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Fragment f) {
        RecyclerView.Adapter a = ((RecyclerView) f.getView().findViewById(R.id.recycler_view)).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Types into the product search and taps the first suggestion the stand-in gave for it. */
    private static void pickProduct(View form, String typed) throws Exception {
        AutoCompleteTextView search = form.findViewById(R.id.sample_search);
        search.setText(typed);
        waitFor(() -> search.getAdapter().getCount() > 0
                && ((RequestModel) search.getAdapter().getItem(0)).getName().toLowerCase().contains(typed));
        search.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    private static void addProduct(View form, String typed, String qty) throws Exception {
        pickProduct(form, typed);
        type(form, R.id.qty, qty);
        form.findViewById(R.id.add_button).performClick();
    }

    /** Waits for an alert showing message and taps its button. */
    private static void answer(String message, int button) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView m = d instanceof AlertDialog && d.isShowing() ? d.findViewById(android.R.id.message) : null;
            return m != null && m.getText().toString().equals(message);
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An MR's request sent to the stand-in directly: product id / quantity pairs. */
    private void request(String mr, String... productQty) throws Exception {
        String[] form = new String[productQty.length * 2];
        for (int i = 0; i < productQty.length; i += 2) {
            form[2 * i] = "product_id[]";
            form[2 * i + 1] = productQty[i];
            form[2 * i + 2] = "request_quantity[]";
            form[2 * i + 3] = productQty[i + 1];
        }
        String r = call("request/create", mr, "secret1", form);
        assertTrue(r, r.startsWith("200"));
    }

    private JSONObject detail(String id) throws Exception {
        return new JSONObject(call("request-detail/" + id, "admin", "admin123").substring(4)).getJSONObject("result");
    }

    /** product name x requested quantity (allotted), for each product of the stored request. */
    private String products(String id) throws Exception {
        StringBuilder out = new StringBuilder();
        JSONArray p = detail(id).getJSONArray("products");
        for (int i = 0; i < p.length(); i++) {
            JSONObject o = p.getJSONObject(i);
            out.append(i == 0 ? "" : ", ").append(o.getString("product_name")).append(" x").append(o.getString("request_quantity"))
                    .append(" (").append(o.getString("allotted_quantity")).append(")");
        }
        return out.toString();
    }

    private static String sampleRow(View row) {
        return text(row, R.id.name) + " " + text(row, R.id.quantity) + "/" + text(row, R.id.allotted);
    }

    @Test
    public void mrRequestsSamples() throws Exception {
        DashBoard d = home(loginMr("ravi"));
        drawer(d, "Sample Request", "Request Sample");
        AddRequestSample add = waitForScreen(d, AddRequestSample.class);
        View form = add.getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.no_sample).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.save).getVisibility());
        addProduct(form, "para", "5");
        addProduct(form, "cough", "2");
        addProduct(form, "vitamin", "1");
        assertEquals(View.GONE, form.findViewById(R.id.no_sample).getVisibility());
        assertEquals("Paracetamol 500mg Tablet", text(row(add, 0), R.id.product_name));
        assertEquals("2", text(row(add, 1), R.id.qty));
        type(row(add, 0), R.id.qty, "6");
        row(add, 2).findViewById(R.id.remove).performClick();
        waitFor(() -> count(add) == 2);
        type(form, R.id.remarks, "For the camp");
        form.findViewById(R.id.save).performClick();
        answer("Request sent successfully.", DialogInterface.BUTTON_POSITIVE);

        ListRequest list = waitForScreen(d, ListRequest.class);
        View first = row(list, 0);
        assertEquals("REQ0001", text(first, R.id.request_code));
        assertEquals(TODAY, text(first, R.id.date));
        assertEquals("Pending", text(first, R.id.status));
        assertEquals("Paracetamol 500mg Tablet x6 (0), Cough Syrup 100ml x2 (0)", products("1"));
        assertEquals("For the camp", detail("1").getString("remarks"));
    }

    @Test
    public void requestFormChecksProductAndQuantityAndShowsTheServersRefusal() throws Exception {
        DashBoard d = home(loginMr("ravi"));
        drawer(d, "Sample Request", "Request Sample");
        AddRequestSample add = waitForScreen(d, AddRequestSample.class);
        View form = add.getView();
        type(form, R.id.sample_search, "");
        form.findViewById(R.id.add_button).performClick();
        assertEquals("The product is required.", ((TextInputLayout) form.findViewById(R.id.textSearchLayout)).getError());
        type(form, R.id.sample_search, "Paracetamol");
        type(form, R.id.qty, "3");
        form.findViewById(R.id.add_button).performClick();
        assertEquals("The product is required.", ((TextInputLayout) form.findViewById(R.id.textSearchLayout)).getError());
        pickProduct(form, "para");
        type(form, R.id.qty, "");
        form.findViewById(R.id.add_button).performClick();
        assertEquals(0, count(add));
        assertEquals(View.GONE, form.findViewById(R.id.save).getVisibility());

        type(form, R.id.qty, "3");
        form.findViewById(R.id.add_button).performClick();
        assertNull(((TextInputLayout) form.findViewById(R.id.textSearchLayout)).getError());
        addProduct(form, "para", "4");
        assertEquals("Product Already Exist in List", ShadowToast.getTextOfLatestToast());
        waitFor(() -> count(add) == 1);
        assertEquals("3", text(row(add, 0), R.id.qty));
        type(row(add, 0), R.id.qty, ".");

        type(row(add, 0), R.id.qty, "");
        form.findViewById(R.id.save).performClick();
        answer("The request quantity must be at least 1.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isVisible());
        assertTrue(call("list-requests/1", "ravi", "secret1").startsWith("404"));
    }

    @Test
    public void requestListPagesForTheMrAndTheAdmin() throws Exception {
        createMr("ravi");
        createMr("sita");
        DashBoard mr = home(login("ravi", "secret1"));
        drawer(mr, "Sample Request", "List Request");
        ListRequest empty = waitForScreen(mr, ListRequest.class);
        TextView noData = empty.getView().findViewById(R.id.no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("No request found", noData.getText().toString());

        for (int i = 0; i < 21; i++) request("ravi", "1", "2");
        request("sita", "3", "1");
        drawer(mr, "Sample Request", "List Request");
        waitFor(() -> current(mr) != empty);
        ListRequest list = waitForScreen(mr, ListRequest.class);
        assertEquals("REQ0021", text(row(list, 0), R.id.request_code));
        assertEquals(20, count(list));
        assertEquals("REQ0001", text(row(list, 20), R.id.request_code));
        waitFor(() -> "No More Data Available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(21, count(list));

        mr.findViewById(R.id.logout_layout).performClick();
        waitFor(() -> shadowOf(mr.getApplication()).getNextStartedActivity() != null);
        DashBoard admin = home(loginAdmin());
        drawer(admin, "Sample Requests", null);
        ListRequest all = waitForScreen(admin, ListRequest.class);
        assertEquals("REQ0022", text(row(all, 0), R.id.request_code));
        assertEquals("REQ0001", text(row(all, 21), R.id.request_code));
    }

    @Test
    public void mrOpensARequestAndEditsItsProducts() throws Exception {
        createMr("ravi");
        request("ravi", "1", "5", "3", "2");
        call("request-product/store", "admin", "admin123", "request_id", "1", "request_product_id[]", "1",
                "allotted_qty[]", "2", "request_product_id[]", "2", "allotted_qty[]", "", "allotment_status", "2");
        DashBoard d = home(login("ravi", "secret1"));
        drawer(d, "Sample Request", "List Request");
        row(waitForScreen(d, ListRequest.class), 0).performClick();
        SampleItemDetail detail = waitForScreen(d, SampleItemDetail.class);
        View v = detail.getView();
        assertEquals("Paracetamol 500mg Tablet 5/2", sampleRow(row(detail, 0)));
        assertEquals("Cough Syrup 100ml 2/0", sampleRow(row(detail, 1)));
        assertEquals("REQ0001", text(v, R.id.request_code));
        assertEquals(TODAY, text(v, R.id.date));
        assertEquals(50, ((SeekBar) v.findViewById(R.id.sbBar)).getProgress());
        assertEquals(Color.parseColor("#673AB7"), ((TextView) v.findViewById(R.id.partial_text)).getCurrentTextColor());
        assertEquals(View.GONE, v.findViewById(R.id.view_products).getVisibility());

        v.findViewById(R.id.detail_edit).performClick();
        EditDetailProduct edit = waitForScreen(d, EditDetailProduct.class);
        View form = edit.getView();
        assertEquals("REQ0001", text(form, R.id.request_code));
        assertEquals(TODAY, text(form, R.id.date));
        assertEquals("Paracetamol 500mg Tablet", text(row(edit, 0), R.id.product_name));
        assertEquals("5", text(row(edit, 0), R.id.qty));
        type(row(edit, 0), R.id.qty, "7");
        row(edit, 1).findViewById(R.id.remove).performClick();
        waitFor(() -> count(edit) == 1);
        addProduct(form, "vitamin", "4");
        waitFor(() -> count(edit) == 2);
        type(form, R.id.remarks, "Cough syrup not needed");
        form.findViewById(R.id.save).performClick();
        answer("Request updated successfully.", DialogInterface.BUTTON_POSITIVE);

        SampleItemDetail again = waitForScreen(d, SampleItemDetail.class);
        assertEquals("Paracetamol 500mg Tablet 7/2", sampleRow(row(again, 0)));
        assertEquals("Vitamin C 500mg Tablet 4/0", sampleRow(row(again, 1)));
        assertEquals(2, count(again));
        assertEquals("Paracetamol 500mg Tablet x7 (2), Vitamin C 500mg Tablet x4 (0)", products("1"));
        assertEquals("Cough syrup not needed", detail("1").getString("remarks"));
    }

    @Test
    public void editedRequestTheServerRefusesStaysAsItWas() throws Exception {
        createMr("ravi");
        request("ravi", "1", "5");
        DashBoard d = home(login("ravi", "secret1"));
        drawer(d, "Sample Request", "List Request");
        row(waitForScreen(d, ListRequest.class), 0).performClick();
        SampleItemDetail detail = waitForScreen(d, SampleItemDetail.class);
        row(detail, 0);
        detail.getView().findViewById(R.id.detail_edit).performClick();
        EditDetailProduct edit = waitForScreen(d, EditDetailProduct.class);
        type(row(edit, 0), R.id.qty, "");
        edit.getView().findViewById(R.id.save).performClick();
        answer("The request quantity must be at least 1.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isVisible());
        assertEquals("Paracetamol 500mg Tablet x5 (0)", products("1"));
    }

    /** The admin's way to a request's detail: drawer, list row. */
    private static AdminSampleItemDetail adminDetail(DashBoard d) throws Exception {
        drawer(d, "Sample Requests", null);
        row(waitForScreen(d, ListRequest.class), 0).performClick();
        AdminSampleItemDetail detail = waitForScreen(d, AdminSampleItemDetail.class);
        row(detail, 0);
        return detail;
    }

    @Test
    public void adminAllotsProductsAndSetsTheStatus() throws Exception {
        createMr("ravi");
        request("ravi", "1", "5", "3", "2");
        DashBoard d = home(loginAdmin());
        AdminSampleItemDetail detail = adminDetail(d);
        View v = detail.getView();
        assertEquals("REQ0001", text(v, R.id.request_code));
        assertEquals("Paracetamol 500mg Tablet 5/0", sampleRow(row(detail, 0)));
        assertEquals(0, ((SeekBar) v.findViewById(R.id.sbBar)).getProgress());
        assertEquals(View.GONE, v.findViewById(R.id.detail_edit).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.view_products).getVisibility());

        v.findViewById(R.id.issue_products).performClick();
        AdminDetailProduct issue = waitForScreen(d, AdminDetailProduct.class);
        View form = issue.getView();
        assertEquals("REQ0001", text(form, R.id.request_code));
        Spinner status = form.findViewById(R.id.spinner_label);
        assertEquals(3, status.getCount());
        assertEquals("Pending", status.getSelectedItem());
        assertEquals("Paracetamol 500mg Tablet", text(row(issue, 0), R.id.product_name));
        assertEquals("2", text(row(issue, 1), R.id.qty));
        type(row(issue, 0), R.id.alloting, "5");
        type(row(issue, 1), R.id.alloting, "1");
        status.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.save).performClick();
        answer("Products allotted successfully.", DialogInterface.BUTTON_POSITIVE);

        AdminSampleItemDetail again = waitForScreen(d, AdminSampleItemDetail.class);
        assertEquals("Paracetamol 500mg Tablet 5/5", sampleRow(row(again, 0)));
        assertEquals("Cough Syrup 100ml 2/1", sampleRow(row(again, 1)));
        assertEquals(50, ((SeekBar) again.getView().findViewById(R.id.sbBar)).getProgress());
        assertEquals("Partially Completed", detail("1").getString("status"));

        again.getView().findViewById(R.id.issue_products).performClick();
        AdminDetailProduct second = waitForScreen(d, AdminDetailProduct.class);
        Spinner status2 = second.getView().findViewById(R.id.spinner_label);
        assertEquals("Partially Completed", status2.getSelectedItem());
        type(row(second, 1), R.id.alloting, "1");
        status2.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        second.getView().findViewById(R.id.save).performClick();
        answer("Products allotted successfully.", DialogInterface.BUTTON_POSITIVE);
        AdminSampleItemDetail done = waitForScreen(d, AdminSampleItemDetail.class);
        assertEquals("Paracetamol 500mg Tablet 5/5", sampleRow(row(done, 0)));
        assertEquals("Cough Syrup 100ml 2/2", sampleRow(row(done, 1)));
        assertEquals(100, ((SeekBar) done.getView().findViewById(R.id.sbBar)).getProgress());
        assertEquals("Completed", detail("1").getString("status"));
    }

    @Test
    public void adminSeesAndDeletesAllottedProducts() throws Exception {
        createMr("ravi");
        request("ravi", "1", "5", "3", "2");
        call("request-product/store", "admin", "admin123", "request_id", "1", "request_product_id[]", "1",
                "allotted_qty[]", "3", "request_product_id[]", "2", "allotted_qty[]", "2", "allotment_status", "2");
        DashBoard d = home(loginAdmin());
        adminDetail(d).getView().findViewById(R.id.view_products).performClick();
        ViewProducts products = waitForScreen(d, ViewProducts.class);
        assertEquals("REQ0001", text(products.getView(), R.id.request_code));
        View first = row(products, 0);
        assertEquals("Paracetamol 500mg Tablet", text(first, R.id.product_name));
        assertEquals("3", text(first, R.id.qty));
        assertEquals(TODAY, text(first, R.id.date));
        assertEquals(2, count(products));

        first.findViewById(R.id.delete).performClick();
        answer("Are you sure ?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, count(products));
        first.findViewById(R.id.delete).performClick();
        answer("Are you sure ?", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> count(products) == 1);
        assertEquals("Cough Syrup 100ml", text(row(products, 0), R.id.product_name));
        assertEquals("Paracetamol 500mg Tablet x5 (0), Cough Syrup 100ml x2 (2)", products("1"));

        row(products, 0).findViewById(R.id.delete).performClick();
        answer("Are you sure ?", DialogInterface.BUTTON_POSITIVE);
        TextView noData = products.getView().findViewById(R.id.no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("No allotted product found", noData.getText().toString());
        assertEquals(0, count(products));
        assertEquals("Pending", detail("1").getString("status"));
    }

    @Test
    public void leavingTheListBeforeItsAnswerComes() throws Exception {
        String id = createMr("ravi");
        DashBoard d = home(login("ravi", "secret1"));
        call("user/delete/" + id, "admin", "admin123");
        drawer(d, "Sample Request", "List Request");
        waitForScreen(d, ListRequest.class);
        d.onBackPressed();
        // The late "unauthorized" answer finds the list gone and is dropped.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void anUnauthorizedAnswerLogsOut() throws Exception {
        String id = createMr("ravi");
        DashBoard d = home(login("ravi", "secret1"));
        drawer(d, "Sample Request", "Request Sample");
        View form = waitForScreen(d, AddRequestSample.class).getView();
        addProduct(form, "para", "5");
        call("user/delete/" + id, "admin", "admin123");
        form.findViewById(R.id.save).performClick();
        answer("Invalid username or password.", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(d.getApplication()).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(d.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SessionManager(d).isLoggedIn());
        assertTrue(d.isFinishing());
    }
}
