package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DoctorTest extends AppTest {
    private static <T extends Fragment> T page(DashBoard dashBoard, Class<T> type) throws Exception {
        waitFor(() -> find(dashBoard, type) != null && find(dashBoard, type).getView() != null);
        return find(dashBoard, type);
    }

    private static <T extends Fragment> T find(DashBoard dashBoard, Class<T> type) {
        for (Fragment f : fragments(dashBoard)) {
            if (type.isInstance(f) && f.isAdded() && f.getView() != null && f.getView().isAttachedToWindow()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Waits for a dialog with the given title to show and returns it. */
    private static AlertDialog dialog(String title) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alertTitle)));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(AlertDialog dialog, int... positions) throws Exception {
        for (int p : positions) dialog.getListView().performItemClick(null, p, 0);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    private static View row(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private DashBoard mrDashBoard(String username) throws Exception {
        DashBoard dashBoard = loginMr(username);
        waitFor(() -> !prefs().getString("product_data", "").isEmpty());
        return dashBoard;
    }

    private JSONObject detail(String user, String pass, String id) throws Exception {
        String res = call("doctor-detail/" + id, user, pass);
        assertTrue(res, res.startsWith("200"));
        return new JSONObject(res.substring(4)).getJSONObject("result");
    }

    @Test
    public void addDoctorWithProductsShowsInList() throws Exception {
        DashBoard dashBoard = mrDashBoard("mr1");
        drawer(dashBoard, "Doctors", "Add Doctor");
        waitForScreen(dashBoard, AddDocter.class);
        BasicInformation basic = page(dashBoard, BasicInformation.class);
        View form = basic.getView();
        type(form, R.id.et_docter_name, "Asha Rao");
        type(form, R.id.et_clinic_name, "Rao Clinic");
        type(form, R.id.et_mobile, "9811111111");
        type(form, R.id.et_email, "asha@rao.example");
        form.findViewById(R.id.db_mark).performClick();
        type(form, R.id.et_age, "47");
        form.findViewById(R.id.et_qualification).performClick();
        pick(dialog("Select Qualification"), 1);
        assertEquals("MD", text(form, R.id.et_qualification));
        form.findViewById(R.id.et_specialization).performClick();
        pick(dialog("Select Specialization"), 0, 2);
        assertEquals("General Physician, Pediatrician", text(form, R.id.et_specialization));
        form.findViewById(R.id.save).performClick();
        ProductInterested products = page(dashBoard, ProductInterested.class);
        waitFor(() -> ((AddDocter) current(dashBoard)).pager.getCurrentItem() == 1);
        RecyclerView list = products.getView().findViewById(R.id.recycler_view);
        row(list, 1).findViewById(R.id.product_check).performClick();
        products.getView().findViewById(R.id.save_docter).performClick();
        press(dialog("Success"), DialogInterface.BUTTON_POSITIVE);
        ListDocter listDocter = waitForScreen(dashBoard, ListDocter.class);
        RecyclerView doctors = listDocter.getView().findViewById(R.id.recycler_view);
        assertEquals("Asha Rao", text(row(doctors, 0), R.id.docter_name));
        JSONObject d = detail("mr1", "secret1", "1");
        assertEquals("Rao Clinic", d.getString("clinic_name"));
        assertEquals("2", d.getJSONArray("products").getJSONObject(0).getString("id"));
        assertEquals("1", d.getJSONArray("qualifications").getJSONObject(1).getString("status"));
        assertEquals("1", d.getJSONArray("specializations").getJSONObject(2).getString("status"));
        View v = openFirstRow(dashBoard).getView();
        assertEquals("User Type: Direct Marketing", text(v, R.id.user_type));
        assertEquals("Age: 47", text(v, R.id.age));
    }

    /** A doctor made through the stand-in (set-up); returns its id. */
    private String doctor(String user, String... fields) throws Exception {
        String res = call("doctor/create", user, "secret1", fields);
        assertTrue(res, res.startsWith("200"));
        return new JSONObject(res.substring(4)).getJSONObject("result").getString("id");
    }

    private static RecyclerView doctorList(DashBoard dashBoard) throws Exception {
        ListDocter list = waitForScreen(dashBoard, ListDocter.class);
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    private static void filterPanel(DashBoard dashBoard) throws Exception {
        Toolbar toolbar = dashBoard.findViewById(R.id.tool_bar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.filter_docter).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.filter_docter, 0);
    }

    /** Types into a suggestion field and picks the first suggestion, as from its drop-down. */
    private static void suggest(View panel, int id, String typed) throws Exception {
        AutoCompleteTextView field = panel.findViewById(id);
        field.setText(typed);
        waitFor(() -> field.getAdapter().getCount() > 0);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private static void apply(ListDocter list) throws Exception {
        list.getView().findViewById(R.id.apply).performClick();
    }

    private static List<String> names(RecyclerView rows) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) out.add(text(row(rows, i), R.id.docter_name));
        return out;
    }

    @Test
    public void mrPagesAndFiltersDoctorList() throws Exception {
        DashBoard dashBoard = mrDashBoard("mr1");
        for (int i = 1; i <= 22; i++) {
            doctor("mr1", "doctor_name", String.format("Doc %02d", i), "clinic_name", i % 2 == 0 ? "Sun Clinic" : "Moon Clinic",
                    "mobile", "98" + i, "city", "1", "visitant_type", i <= 3 ? "1" : "2");
        }
        drawer(dashBoard, "Doctors", "List Doctor");
        RecyclerView rows = doctorList(dashBoard);
        assertEquals(20, rows.getAdapter().getItemCount());
        assertEquals("Doc 22", text(row(rows, 0), R.id.docter_name));
        rows.scrollToPosition(19);
        waitFor(() -> rows.getAdapter().getItemCount() == 22);
        rows.scrollToPosition(21);
        waitFor(() -> "No More Data Available".equals(ShadowToast.getTextOfLatestToast()));

        ListDocter list = (ListDocter) current(dashBoard);
        filterPanel(dashBoard);
        View panel = list.getView();
        suggest(panel, R.id.select_docter, "Doc 07");
        apply(list);
        waitFor(() -> names(rows).equals(Arrays.asList("Doc 07")));

        filterPanel(dashBoard);
        panel.findViewById(R.id.cross2).performClick();
        suggest(panel, R.id.select_clinic, "Sun");
        assertEquals("Sun Clinic", text(panel, R.id.select_clinic));
        ((Spinner) panel.findViewById(R.id.type_spinner)).setSelection(1);
        waitFor(() -> "1".equals(list.type_check));
        apply(list);
        waitFor(() -> names(rows).equals(Arrays.asList("Doc 02")));
    }

    @Test
    public void adminListsCompanyDoctors() throws Exception {
        createMr("mr1");
        doctor("mr1", "doctor_name", "Meena Iyer", "mobile", "9833333333", "email", "meena@iyer.example", "city", "3");
        DashBoard dashBoard = loginAdmin();
        drawer(dashBoard, "Doctors", null);
        RecyclerView rows = doctorList(dashBoard);
        View first = row(rows, 0);
        assertEquals("Meena Iyer", text(first, R.id.docter_name));
        assertEquals("meena@iyer.example", text(first, R.id.email));
        assertEquals("9833333333", text(first, R.id.mobile));
    }

    @Test
    public void rowOpensDoctorDetails() throws Exception {
        DashBoard dashBoard = mrDashBoard("mr1");
        doctor("mr1", "doctor_name", "Ravi Kumar", "clinic_name", "Kumar Care", "mobile", "9844444444", "city", "2",
                "landline_no", "0201234", "dob", "01-02-1970", "qualifications[]", "1", "qualifications[]", "3",
                "specializations[]", "2", "products[]", "1", "products[]", "3");
        drawer(dashBoard, "Doctors", "List Doctor");
        View v = openFirstRow(dashBoard).getView();
        assertEquals("Name: Ravi Kumar", text(v, R.id.docter_name));
        assertEquals("Clinic Name: Kumar Care", text(v, R.id.clinic_name));
        assertEquals("User Type: Doctor", text(v, R.id.user_type));
        assertEquals("City: Pune", text(v, R.id.city));
        assertEquals("Landline No: 0201234", text(v, R.id.landline));
        assertEquals("Qualifications: MBBS, MS", text(v, R.id.qualification).trim());
        assertEquals("Specializations: Cardiologist", text(v, R.id.specialization).trim());
        RecyclerView products = v.findViewById(R.id.my_recycler_view);
        assertEquals("Paracetamol 500mg Tablet", text(row(products, 0), R.id.select_product_name));
        assertEquals("Cough Syrup 100ml", text(row(products, 1), R.id.select_product_name));
        assertEquals("Doctor Detail", dashBoard.getSupportActionBar().getTitle());
    }

    private static DocterDetails openFirstRow(DashBoard dashBoard) throws Exception {
        row(doctorList(dashBoard), 0).performClick();
        DocterDetails details = waitForScreen(dashBoard, DocterDetails.class);
        waitFor(() -> details.getView().findViewById(R.id.rlt3).getVisibility() == View.VISIBLE);
        return details;
    }

    @Test
    public void editDoctorBasicsAndProducts() throws Exception {
        DashBoard dashBoard = mrDashBoard("mr1");
        String id = doctor("mr1", "doctor_name", "Sunil Das", "clinic_name", "Das Clinic", "mobile", "9855555555",
                "city", "1", "qualifications[]", "2", "specializations[]", "1", "products[]", "2");
        drawer(dashBoard, "Doctors", "List Doctor");
        openFirstRow(dashBoard).getView().findViewById(R.id.basic_edit).performClick();
        waitForScreen(dashBoard, EditDoctor.class);
        // Another screen and back: the tabs show their pages again, not a blank pager.
        drawer(dashBoard, "Doctors", "List Doctor");
        waitForScreen(dashBoard, ListDocter.class);
        dashBoard.onBackPressed();
        waitForScreen(dashBoard, EditDoctor.class);
        EditBasicInformation basic = page(dashBoard, EditBasicInformation.class);
        View form = basic.getView();
        waitFor(() -> text(form, R.id.et_docter_name).equals("Sunil Das"));
        assertEquals("9855555555", text(form, R.id.et_mobile));
        assertEquals("Das Clinic", text(form, R.id.et_clinic_name));
        assertEquals("MD", text(form, R.id.et_qualification).trim());
        assertEquals("General Physician", text(form, R.id.et_specialization).trim());
        type(form, R.id.et_docter_name, "Sunil K Das");
        type(form, R.id.et_mobile, "9866666666");
        form.findViewById(R.id.save).performClick();
        press(dialog("Success"), DialogInterface.BUTTON_POSITIVE);
        DocterDetails details = waitForScreen(dashBoard, DocterDetails.class);
        waitFor(() -> text(details.getView(), R.id.docter_name).equals("Name: Sunil K Das"));
        assertEquals("Mobile: 9866666666", text(details.getView(), R.id.mobile));
        JSONObject d = detail("mr1", "secret1", id);
        assertEquals(1, d.getJSONArray("products").length());

        details.getView().findViewById(R.id.product_edit).performClick();
        EditDoctor edit = waitForScreen(dashBoard, EditDoctor.class);
        waitFor(() -> edit.pager.getCurrentItem() == 1);
        EditProductInterested products = page(dashBoard, EditProductInterested.class);
        RecyclerView rows = products.getView().findViewById(R.id.recycler_view);
        assertTrue(((CheckBox) row(rows, 1).findViewById(R.id.product_check)).isChecked());
        row(rows, 2).findViewById(R.id.product_check).performClick();
        products.getView().findViewById(R.id.save_docter).performClick();
        press(dialog("Success"), DialogInterface.BUTTON_POSITIVE);
        DocterDetails again = waitForScreen(dashBoard, DocterDetails.class);
        RecyclerView shown = again.getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2);
        assertEquals("Cough Syrup 100ml", text(row(shown, 1), R.id.select_product_name));
        assertEquals("Das Clinic", detail("mr1", "secret1", id).getString("clinic_name"));
    }

    /** The MR's dashboard as the login opens it when the company's sampling is off. */
    private DashBoard samplingOff(String username) throws Exception {
        mrDashBoard(username);
        prefs().edit().putString("required_val", "0").putString("sampling", "0").commit();
        return Robolectric.buildActivity(DashBoard.class).setup().get();
    }

    @Test
    public void withoutSamplingAddShowAndEditUseTheBasicFormAlone() throws Exception {
        DashBoard dashBoard = samplingOff("mr1");
        drawer(dashBoard, "Doctors", "Add Doctor");
        View form = waitForScreen(dashBoard, BasicInformation.class).getView();
        assertEquals(View.GONE, form.findViewById(R.id.textQualification).getVisibility());
        form.findViewById(R.id.db_mark).performClick();
        type(form, R.id.et_docter_name, "Vikram Shah");
        type(form, R.id.et_clinic_name, "Shah Clinic");
        type(form, R.id.et_mobile, "9822222222");
        type(form, R.id.et_age, "52");
        ((Spinner) form.findViewById(R.id.et_city)).setSelection(1);
        waitFor(() -> "2".equals(prefs().getString("city", "")));
        assertEquals("Save", text(form, R.id.save));
        form.findViewById(R.id.save).performClick();
        press(dialog("Success"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Vikram Shah", text(waitForScreen(dashBoard, AddNewVisit.class).getView(), R.id.customer_name));
        JSONObject d = detail("mr1", "secret1", "1");
        assertEquals("1", d.getString("visitant_type"));
        assertEquals("52", d.getString("age"));
        assertEquals("Shah Clinic", d.getString("clinic_name"));
        assertEquals("2", d.getString("city_id"));
        drawer(dashBoard, "Doctors", "List Doctor");
        assertEquals("Vikram Shah", text(row(doctorList(dashBoard), 0), R.id.docter_name));

        View v = openFirstRow(dashBoard).getView();
        assertEquals("User Type: Direct Marketing", text(v, R.id.user_type));
        assertEquals(View.GONE, v.findViewById(R.id.product_detail).getVisibility());
        v.findViewById(R.id.basic_edit).performClick();
        View edit = waitForScreen(dashBoard, EditBasicInformation.class).getView();
        waitFor(() -> text(edit, R.id.et_age).equals("52"));
        assertTrue(((RadioButton) edit.findViewById(R.id.db_mark)).isChecked());
        type(edit, R.id.et_age, "53");
        type(edit, R.id.et_clinic_name, "Shah Care");
        edit.findViewById(R.id.save).performClick();
        press(dialog("Success"), DialogInterface.BUTTON_POSITIVE);
        DocterDetails details = waitForScreen(dashBoard, DocterDetails.class);
        waitFor(() -> text(details.getView(), R.id.age).equals("Age: 53"));
        assertEquals("Shah Care", detail("mr1", "secret1", "1").getString("clinic_name"));
    }

    @Test
    public void addFormChecksItsFieldsAndAProduct() throws Exception {
        DashBoard dashBoard = mrDashBoard("mr1");
        drawer(dashBoard, "Doctors", "Add Doctor");
        AddDocter add = waitForScreen(dashBoard, AddDocter.class);
        BasicInformation basic = page(dashBoard, BasicInformation.class);
        View form = basic.getView();
        form.findViewById(R.id.save).performClick();
        assertEquals("The name is required.", basic.textDocterName.getError());
        assertEquals("The mobile field is required.", basic.textMobile.getError());
        type(form, R.id.et_docter_name, "Nina Paul");
        type(form, R.id.et_mobile, "9877777777");
        form.findViewById(R.id.et_dob).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !text(form, R.id.et_dob).isEmpty());
        type(form, R.id.et_age, "40");
        form.findViewById(R.id.save).performClick();
        assertEquals("Either enter DOB or Age.", basic.textDob.getError());
        assertEquals(0, add.pager.getCurrentItem());
        type(form, R.id.et_age, "");
        form.findViewById(R.id.save).performClick();
        waitFor(() -> add.pager.getCurrentItem() == 1);
        ProductInterested products = page(dashBoard, ProductInterested.class);
        products.getView().findViewById(R.id.save_docter).performClick();
        assertEquals("Please select minimus one interested product. ", ShadowToast.getTextOfLatestToast());
        assertTrue(call("get-doctors/1", "mr1", "secret1").startsWith("404"));
    }

    @Test
    public void doctorListEmptyFilterRuleAndLostLogin() throws Exception {
        DashBoard dashBoard = mrDashBoard("mr1");
        drawer(dashBoard, "Doctors", "List Doctor");
        ListDocter empty = waitForScreen(dashBoard, ListDocter.class);
        waitFor(() -> text(empty.getView(), R.id.no_data).equals("No doctor found"));
        Toolbar toolbar = dashBoard.findViewById(R.id.tool_bar);
        assertFalse(toolbar.getMenu().findItem(R.id.filter_docter).isVisible());

        doctor("mr1", "doctor_name", "Tara Sen", "clinic_name", "Sen Clinic", "mobile", "9899999999", "city", "1");
        drawer(dashBoard, "Doctors", "List Doctor");
        waitFor(() -> current(dashBoard) != empty);
        doctorList(dashBoard);
        ListDocter list = (ListDocter) current(dashBoard);
        filterPanel(dashBoard);
        suggest(list.getView(), R.id.select_clinic, "Sen");
        apply(list);
        assertEquals("Minimum one field is required.", ShadowToast.getTextOfLatestToast());

        String id = new JSONObject(call("get-users/1?keyword=mr1", "admin", "admin123").substring(4))
                .getJSONArray("result").getJSONObject(0).getString("id");
        call("user/delete/" + id, "admin", "admin123");
        drawer(dashBoard, "Doctors", "List Doctor");
        press(dialog("Authentication Error!"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dashBoard.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(dashBoard).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("username", ""));
    }
}
