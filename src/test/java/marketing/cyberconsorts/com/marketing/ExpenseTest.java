package marketing.cyberconsorts.com.marketing;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;

import marketing.cyberconsorts.com.marketing.adapter.EditExpense;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExpenseTest extends AppTest {
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for an alert with the given message and taps its button. */
    private static void answer(String message, int button) throws Exception {
        waitFor(() -> dialog() instanceof AlertDialog && dialog().isShowing()
                && message.equals(text(dialog().getWindow().getDecorView(), android.R.id.message)));
        ((AlertDialog) dialog()).getButton(button).performClick();
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** An expense of the MR (password secret1), posted as the app posts it; returns its id. */
    private String addExpense(String mr, String date, String amount, String remarks, String file) throws Exception {
        MultipartUtility m = new MultipartUtility(null, Config.CREATE_EXPENSE,
                Base64.getEncoder().encodeToString((mr + ":secret1").getBytes()));
        m.addFormField("date", date);
        m.addFormField("expense_amount", amount);
        m.addFormField("remarks", remarks);
        if (file != null) m.addFilePart("attachment[]", file, png());
        assertEquals("{\"message\":\"Expense added successfully.\"}", m.finish());
        JSONObject list = new JSONObject(call("get-expenses/1", mr, "secret1").substring(4));
        return list.getJSONArray("result").getJSONObject(0).getString("id");
    }

    private JSONObject detail(String id) throws Exception {
        return new JSONObject(call("expense-detail/" + id, "admin", "admin123").substring(4)).getJSONObject("result");
    }

    private static RecyclerView rows(View root) {
        return root.findViewById(R.id.recycler_view);
    }

    private static int count(View root) {
        RecyclerView list = rows(root);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(View root, int position) throws Exception {
        RecyclerView list = rows(root);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ListExpense openList(DashBoard dashBoard, String group, String child) throws Exception {
        drawer(dashBoard, group, child);
        ListExpense list = waitForScreen(dashBoard, ListExpense.class);
        waitFor(() -> count(list.getView()) > 0);
        return list;
    }

    private static ExpenseDetail openDetail(DashBoard dashBoard, ListExpense list, int position) throws Exception {
        row(list.getView(), position).performClick();
        ExpenseDetail detail = waitForScreen(dashBoard, ExpenseDetail.class);
        waitFor(() -> detail.getView().findViewById(R.id.rlt3).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Opens the field's date picker (by focus, else by a tap) and picks the date. */
    private static void pickDate(View field, int year, int month, int day) throws Exception {
        if (!field.requestFocus()) field.performClick();
        waitFor(() -> dialog() instanceof DatePickerDialog && dialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    /** Opens the list's filter panel from the toolbar's filter item. */
    private static View filter(DashBoard dashBoard, ListExpense list) {
        ((Toolbar) dashBoard.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.filter_docter, 0);
        View apply = list.getView().findViewById(R.id.apply);
        assertNotNull(apply);
        return (View) apply.getParent().getParent();
    }

    /** Logs out through the drawer's logout entry; the Login screen the app opens is taken. */
    private static void logout(DashBoard dashBoard) throws Exception {
        dashBoard.findViewById(R.id.logout_layout).performClick();
        waitFor(() -> shadowOf(dashBoard).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(dashBoard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createExpenseWithAttachmentShowsInList() throws Exception {
        DashBoard dashBoard = loginMr("mr1");
        drawer(dashBoard, "Expenses", "Create Expense");
        View v = waitForScreen(dashBoard, CreateExpense.class).getView();
        pickDate(v.findViewById(R.id.date), 2026, 3, 5);
        assertEquals("05-03-2026", text(v, R.id.date));
        ((TextView) v.findViewById(R.id.expense_amount)).setText("250.50");
        ((TextView) v.findViewById(R.id.remarks)).setText("Taxi to clinic");

        Uri uri = Uri.parse("content://files.example/docs/receipt.png");
        byte[] image = png();
        shadowOf(dashBoard.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        v.findViewById(R.id.attachment).performClick();
        Intent picker = shadowOf(dashBoard).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(dashBoard).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("receipt.png", text(v, R.id.attachment_name));

        v.findViewById(R.id.save).performClick();
        answer("Expense added successfully.", DialogInterface.BUTTON_POSITIVE);
        View list = waitForScreen(dashBoard, ListExpense.class).getView();
        waitFor(() -> count(list) == 1);
        View row = row(list, 0);
        assertEquals("05-03-2026", text(row, R.id.date));
        assertEquals("250.50", text(row, R.id.amount));
        assertEquals("Taxi to clinic", text(row, R.id.remarks));
        assertEquals("Pending", text(row, R.id.status));

        JSONObject stored = detail("1");
        assertEquals("receipt.png", stored.getJSONArray("attachment").getJSONObject(0).getString("name"));
        String url = stored.getJSONArray("attachment").getJSONObject(0).getString("url");
        assertArrayEquals(image, read(url));
    }

    @Test
    public void listPagesAndFiltersForMrAndAdmin() throws Exception {
        createMr("mr1");
        createMr("mr2");
        for (int day = 1; day <= 25; day++) {
            call("expense/create", "mr1", "secret1", "date", String.format("%02d-01-2026", day), "expense_amount", "" + day, "remarks", "day " + day);
        }
        call("expense/create", "mr2", "secret1", "date", "11-01-2026", "expense_amount", "99", "remarks", "other");

        DashBoard mr = login("mr1", "secret1");
        ListExpense list = openList(mr, "Expenses", "List Expense");
        View v = list.getView();
        assertEquals(20, count(v));
        assertEquals("25-01-2026", text(row(v, 0), R.id.date));
        assertEquals(View.GONE, row(v, 0).findViewById(R.id.agent_name).getVisibility());
        row(v, 19);
        waitFor(() -> count(v) == 25);
        assertEquals("01-01-2026", text(row(v, 24), R.id.date));

        View panel = filter(mr, list);
        assertEquals(View.GONE, panel.findViewById(R.id.agent_layout).getVisibility());
        pickDate(panel.findViewById(R.id.from_date), 2026, 1, 10);
        pickDate(panel.findViewById(R.id.to_date), 2026, 1, 12);
        assertEquals("10-01-2026", text(panel, R.id.from_date));
        assertEquals("12-01-2026", text(panel, R.id.to_date));
        panel.findViewById(R.id.apply).performClick();
        waitFor(() -> count(v) == 3);
        assertEquals("12-01-2026", text(row(v, 0), R.id.date));
        assertEquals("10-01-2026", text(row(v, 2), R.id.date));

        logout(mr);
        DashBoard admin = loginAdmin();
        ListExpense all = openList(admin, "Expenses", null);
        View a = all.getView();
        assertEquals(20, count(a));
        assertEquals("MR mr2", text(row(a, 0), R.id.agent_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.agent_name_title).getVisibility());
        View adminPanel = filter(admin, all);
        AutoCompleteTextView agent = adminPanel.findViewById(R.id.agent);
        agent.setText("mr2");
        waitFor(() -> agent.getAdapter().getCount() == 1);
        agent.getOnItemClickListener().onItemClick(null, null, 0, 0);
        adminPanel.findViewById(R.id.apply).performClick();
        waitFor(() -> count(a) == 1);
        assertEquals("other", text(row(a, 0), R.id.remarks));
    }

    @Test
    public void detailShowsAttachmentsAndOpensImage() throws Exception {
        createMr("mr1");
        addExpense("mr1", "07-02-2026", "120", "Lunch with doctor", "bill.png");
        DashBoard dashBoard = login("mr1", "secret1");
        ExpenseDetail detail = openDetail(dashBoard, openList(dashBoard, "Expenses", "List Expense"), 0);
        View v = detail.getView();
        assertEquals("Date: 07-02-2026", text(v, R.id.date));
        assertEquals("Expense Amount: 120", text(v, R.id.expense_amount));
        assertEquals("Remarks: Lunch with doctor", text(v, R.id.remarks));
        assertEquals(View.GONE, v.findViewById(R.id.username_server).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.approve).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.basic_edit).getVisibility());
        assertEquals(1, count(v));
        View name = row(v, 0).findViewById(R.id.image_name);
        assertEquals("bill.png", ((TextView) name).getText().toString());

        name.performClick();
        waitFor(() -> dialog() instanceof AlertDialog && dialog().findViewById(R.id.image) != null);
        Dialog viewer = dialog();
        waitFor(() -> viewer.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertNotNull(((ImageView) viewer.findViewById(R.id.image)).getDrawable());
        ((AlertDialog) viewer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !viewer.isShowing());
    }

    @Test
    public void adminApprovesExpense() throws Exception {
        createMr("mr1");
        String id = addExpense("mr1", "07-02-2026", "120", "Lunch", null);
        DashBoard admin = loginAdmin();
        ListExpense list = openList(admin, "Expenses", null);
        assertEquals("Pending", text(row(list.getView(), 0), R.id.status));
        View v = openDetail(admin, list, 0).getView();
        assertEquals("MR Name: MR mr1", text(v, R.id.username_server));
        assertEquals(View.VISIBLE, v.findViewById(R.id.username_server).getVisibility());
        TextView approve = v.findViewById(R.id.approve);
        assertEquals(View.VISIBLE, approve.getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id._no_attachment).getVisibility());

        approve.performClick();
        answer("Are you sure you want to approve expense?", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Approved".equals(approve.getText().toString()));
        assertFalse(approve.isEnabled());
        assertEquals("1", detail(id).getString("status"));
        answer("Expense approved successfully.", DialogInterface.BUTTON_POSITIVE);
        ListExpense back = waitForScreen(admin, ListExpense.class);
        waitFor(() -> count(back.getView()) == 1 && "Approved".equals(text(row(back.getView(), 0), R.id.status)));
    }

    @Test
    public void editExpenseFromDetail() throws Exception {
        createMr("mr1");
        String id = addExpense("mr1", "07-02-2026", "120", "Lunch", "bill.png");
        DashBoard dashBoard = login("mr1", "secret1");
        ExpenseDetail detail = openDetail(dashBoard, openList(dashBoard, "Expenses", "List Expense"), 0);
        detail.getView().findViewById(R.id.basic_edit).performClick();
        View v = waitForScreen(dashBoard, EditExpense.class).getView();
        assertEquals("07-02-2026", text(v, R.id.date));
        assertEquals("120", text(v, R.id.expense_amount));
        assertEquals("Lunch", text(v, R.id.remarks));
        assertEquals("bill.png", text(v, R.id.attachment_name));

        ((TextView) v.findViewById(R.id.expense_amount)).setText("180.75");
        ((TextView) v.findViewById(R.id.remarks)).setText("Lunch and taxi");
        Uri uri = Uri.parse("content://files.example/docs/taxi.png");
        shadowOf(dashBoard.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
        v.findViewById(R.id.attachment).performClick();
        shadowOf(dashBoard).receiveResult(shadowOf(dashBoard).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("taxi.png", text(v, R.id.attachment_name));
        v.findViewById(R.id.save).performClick();
        answer("Expense updated successfully.", DialogInterface.BUTTON_POSITIVE);

        View shown = waitForScreen(dashBoard, ExpenseDetail.class).getView();
        waitFor(() -> text(shown, R.id.expense_amount).equals("Expense Amount: 180.75"));
        assertEquals("Remarks: Lunch and taxi", text(shown, R.id.remarks));
        waitFor(() -> count(shown) == 2);
        assertEquals("taxi.png", text(row(shown, 1), R.id.image_name));
        assertEquals("180.75", detail(id).getString("expense_amount"));
    }

    private static CharSequence error(View root, int layout) {
        return ((TextInputLayout) root.findViewById(layout)).getError();
    }

    @Test
    public void createChecksRequiredFieldsAndShowsServerErrors() throws Exception {
        DashBoard dashBoard = loginMr("mr1");
        View home = waitForScreen(dashBoard, HomePageMR.class).getView();
        waitForHomeData(dashBoard);
        ((FloatingActionMenu) home.findViewById(R.id.floating_btn)).toggle(false);
        waitFor(() -> home.findViewById(R.id.create_expense_ft).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.create_expense_ft).performClick();
        View v = waitForScreen(dashBoard, CreateExpense.class).getView();

        v.findViewById(R.id.save).performClick();
        assertEquals("The date is required.", error(v, R.id.textDate));
        assertEquals("The expense amount is required.", error(v, R.id.textAmount));

        pickDate(v.findViewById(R.id.date), 2026, 3, 5);
        ((TextView) v.findViewById(R.id.expense_amount)).setText("12.345");
        v.findViewById(R.id.save).performClick();
        waitFor(() -> "The expense amount must be a number.".equals(String.valueOf(error(v, R.id.textAmount))));
        assertNull(error(v, R.id.textDate));
        assertTrue(call("get-expenses/1", "mr1", "secret1").startsWith("404"));
    }

    @Test
    public void listShowsEmptyStateAndFilterRules() throws Exception {
        DashBoard dashBoard = loginMr("mr1");
        drawer(dashBoard, "Expenses", "List Expense");
        View empty = waitForScreen(dashBoard, ListExpense.class).getView();
        waitFor(() -> empty.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("No expense found", text(empty, R.id.no_data));
        assertFalse(((Toolbar) dashBoard.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.filter_docter).isVisible());

        call("expense/create", "mr1", "secret1", "date", "05-03-2026", "expense_amount", "10");
        dashBoard.onBackPressed();
        waitForScreen(dashBoard, HomePageMR.class);
        ListExpense list = openList(dashBoard, "Expenses", "List Expense");
        View panel = filter(dashBoard, list);
        panel.findViewById(R.id.apply).performClick();
        assertEquals("Minimum one field is required.", ShadowToast.getTextOfLatestToast());
        pickDate(panel.findViewById(R.id.from_date), 2026, 4, 1);
        panel.findViewById(R.id.apply).performClick();
        answer("No expense found", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count(list.getView()));
    }

    @Test
    public void rejectedCredentialsLogOut() throws Exception {
        String id = createMr("mr1");
        DashBoard dashBoard = login("mr1", "secret1");
        drawer(dashBoard, "Expenses", "Create Expense");
        View v = waitForScreen(dashBoard, CreateExpense.class).getView();
        pickDate(v.findViewById(R.id.date), 2026, 3, 5);
        ((TextView) v.findViewById(R.id.expense_amount)).setText("10");
        call("user/delete/" + id, "admin", "admin123");
        v.findViewById(R.id.save).performClick();
        answer("Invalid username or password.", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(dashBoard).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(dashBoard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashBoard.isFinishing());
        assertEquals("", dashBoard.getSharedPreferences("MyPrefs", 0).getString("username", ""));
    }

    @Test
    public void approvedExpenseIsClosedToTheMr() throws Exception {
        createMr("mr1");
        String id = addExpense("mr1", "07-02-2026", "120", "Lunch", null);
        DashBoard dashBoard = login("mr1", "secret1");
        ListExpense list = openList(dashBoard, "Expenses", "List Expense");
        openDetail(dashBoard, list, 0).getView().findViewById(R.id.basic_edit).performClick();
        View v = waitForScreen(dashBoard, EditExpense.class).getView();
        ((TextView) v.findViewById(R.id.expense_amount)).setText("");
        v.findViewById(R.id.save).performClick();
        assertEquals("The expense amount is required.", error(v, R.id.textAmount));

        call("expense/approve/" + id, "admin", "admin123");
        ((TextView) v.findViewById(R.id.expense_amount)).setText("130");
        v.findViewById(R.id.save).performClick();
        answer("An approved expense can not be edited.", DialogInterface.BUTTON_POSITIVE);
        assertEquals("120", detail(id).getString("expense_amount"));

        dashBoard.onBackPressed();
        View shown = waitForScreen(dashBoard, ExpenseDetail.class).getView();
        waitFor(() -> shown.findViewById(R.id.rlt3).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shown.findViewById(R.id.basic_edit).getVisibility());
    }

    private static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
