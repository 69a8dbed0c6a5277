/*
 * Shows the products of one sample request, lets an admin pick an allotment status, and posts the
 * allotted quantities to the server. onCreateView reads the request's id, code and status from the
 * arguments. It loads the request's rows from the local admin_products table into the list, then
 * calls prepareList to fill the status spinner from the bundled status.json. The spinner listener
 * keeps the chosen status id in check. A save click starts sendSampleRequest, which rereads the
 * table, sends every row plus request_id and check with Basic credentials, and picks a dialog from
 * the HTTP status code.
 */
package marketing.cyberconsorts.com.marketing.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.CommonAsync;
import marketing.cyberconsorts.com.marketing.Config;
import marketing.cyberconsorts.com.marketing.ConnectionDetector;
import marketing.cyberconsorts.com.marketing.DatabaseHandler;
import marketing.cyberconsorts.com.marketing.DividerItemDecoration;
import marketing.cyberconsorts.com.marketing.Login;
import marketing.cyberconsorts.com.marketing.MultipartUtility;
import marketing.cyberconsorts.com.marketing.ProductSuggestion;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.SessionManager;
import marketing.cyberconsorts.com.marketing.model.RequestModel;
import marketing.cyberconsorts.com.marketing.model.SampleListModel;
import marketing.cyberconsorts.com.marketing.model.StatusListModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the save and add buttons both route into onClick. Many view
 * and list fields are static, so they are shared by every instance and hold whatever the most
 * recent onCreateView assigned.
 */
public class AdminDetailProduct extends Fragment implements View.OnClickListener {

    String login_role_id, username, password;
    SessionManager sessionManager;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String LOGIN_ROLE_ID = "login_role_id";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    InputMethodManager imm;
    ConnectionDetector cd;
    AutoCompleteTextView sample_search;
    TextInputLayout textSearchLayout;
    DatabaseHandler db;
    static TextView name_title, qty_title, alloting_title;
    int statusCode;
    static RecyclerView recyclerView;
    static AdminRequestAdapter mAdapter_admin;
    List<SampleListModel> listArray = new ArrayList<SampleListModel>();
    /**
     * Replaced in onCreateView with the rows read from the database; showProducts copies them into
     * fillMaps2 for display.
     */
    static ArrayList<SampleListModel> listProduct = new ArrayList<SampleListModel>();
    /**
     * Backing list of the recycler adapter; showProducts clears and refills it, so it always
     * mirrors the last list shown.
     */
    static ArrayList<SampleListModel> fillMaps2 = new ArrayList<SampleListModel>();
    /**
     * Set by the autocomplete item click and reset to empty when nothing is selected;
     * validateSample treats an empty product_id as no product chosen.
     */
    String product_id = "", product_qty = "";
    boolean isInternetPresent = false;
    String request_id = "", date_final = "", code_final = "";

    static EditText qty;
    static RelativeLayout title_bar, parent_layout1, sub_parent;
    static TextView no_sample;
    static AppCompatButton save;
    ImageView add_button;
    Spinner spn_label;
    String request_status = "";
    String product_name;
    /**
     * Refilled from the database inside doInBackground, so it holds the rows as they stood in the
     * table when the last save ran.
     */
    static ArrayList<SampleListModel> Save_listProduct = new ArrayList<SampleListModel>();
    ArrayList<StatusListModel> statusList;
    ArrayList<String> statusNames;
    JSONArray childrenDataList = null;
    TextView request_code;

    /**
     * Reads the whole status.json asset into a String, or returns null if the asset cannot be
     * opened or read; prepareList parses the result.
     */
    public String loadJSONFromAsset() {

        String json = null;
        try {

            InputStream is = getActivity().getAssets().open("status.json");

            // available() gives the number of bytes readable without blocking, and it is used here
            // as the buffer size, so a single read is expected to take the whole asset.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // Decodes the bytes as UTF-8.
            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Id of the status selected in the spinner, sent as the allotment_status form field; it stays
     * empty until the spinner reports a selection.
     */
    String check = "";

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.admin_edit_detail_products, container,
                false);

        //Shared Preference
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // The editor is kept so the logout path in onPostExecute can clear all stored preferences.
        editor = sharedPreferences.edit();
        sessionManager = new SessionManager(getActivity());
        // These stored values default to empty strings when missing; doInBackground joins username
        // and password into the Basic auth credentials.
        login_role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        //find the id
        sample_search = (AutoCompleteTextView) view.findViewById(R.id.sample_search);
        qty = (EditText) view.findViewById(R.id.qty);
        add_button = (ImageView) view.findViewById(R.id.add_button);
        spn_label = (Spinner) view.findViewById(R.id.spinner_label);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        no_sample = (TextView) view.findViewById(R.id.no_sample);
        qty_title = (TextView) view.findViewById(R.id.qty_title);
        name_title = (TextView) view.findViewById(R.id.qty_title);
        alloting_title = (TextView) view.findViewById(R.id.remove);
        request_code = (TextView) view.findViewById(R.id.request_code);
        save = (AppCompatButton) view.findViewById(R.id.save);
        title_bar = (RelativeLayout) view.findViewById(R.id.title_bar);
        parent_layout1 = (RelativeLayout) view.findViewById(R.id.parent_layout1);
        sub_parent = (RelativeLayout) view.findViewById(R.id.sub_parent1);

        textSearchLayout = (TextInputLayout) view.findViewById(R.id.textSearchLayout);
        cd = new ConnectionDetector(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        db = new DatabaseHandler(getActivity());

        save.setOnClickListener(this);
        sub_parent.setVisibility(View.GONE);
        qty_title.setVisibility(View.VISIBLE);
        qty_title.setText("Quantity");
        alloting_title.setText("Allot");
        add_button.setOnClickListener(this);
        // The arguments must carry detail_id, DATE, CODE and STATUS; detail_id becomes the
        // request_id form field and STATUS drives the spinner preselection.
        Bundle b = getArguments();
        request_id = b.getString("detail_id");
        date_final = b.getString("DATE");
        code_final = b.getString("CODE");
        request_status = b.getString("STATUS");
        request_code.setText(code_final);

        final ProductSuggestion productSuggestion = new ProductSuggestion(getActivity(), android.R.layout.simple_dropdown_item_1line);
        // With a threshold of 1, suggestions appear after the first typed character.
        sample_search.setThreshold(1);
        sample_search.setAdapter(productSuggestion);

        sample_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                RequestModel object = productSuggestion.getItem(position);
                sample_search.setText(object.getName());
                // A suggestion whose id is the text "null" or empty counts as no product, so all
                // three product fields are cleared instead of copied.
                if (object.getId().equals("null") || object.getId().isEmpty() || object.getId().equals("")) {
                    product_id = "";
                    product_name = "";
                    product_qty = "";
                } else {
                    product_id = object.getId();
                    product_name = object.getName();
                    product_qty = object.getQty();
                }

            }
        });
        sample_search.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                Log.d("AutocompleteContacts",
                        "onItemSelected() position " + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Clearing the fields here means a stale suggestion cannot stay selected once the
                // dropdown reports no selection.
                product_id = "";
                product_name = "";
                product_qty = "";

            }
        });
        // Loads this screen's rows from the admin_products table; the same call in doInBackground
        // decides what is sent on save.
        listProduct = db.getAdminProduct("admin_products", true);

        listArray.clear();
        // With rows present, the title bar, list and save button are shown. With none, no_sample
        // is shown and save is hidden, so save can only be pressed when there is something to
        // send.
        if (!listProduct.isEmpty()) {

            if (title_bar.getVisibility() == View.GONE) {
                title_bar.setVisibility(View.VISIBLE);
            }
            if (no_sample.getVisibility() == View.VISIBLE) {
                no_sample.setVisibility(View.GONE);
            }
            save.setVisibility(View.VISIBLE);
            sample_search.setText("");
            qty.setText("");
            showProducts(listProduct);
            // Both checks are needed, because getCurrentFocus can be null and its window token is
            // read right after.
            if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } else {
            if (title_bar.getVisibility() == View.VISIBLE) {
                title_bar.setVisibility(View.GONE);
            }
            if (save.getVisibility() == View.VISIBLE) {
                save.setVisibility(View.GONE);
            }
            no_sample.setVisibility(View.VISIBLE);
        }
        // Runs after all views are bound, because it sets the adapter and listener on spn_label.
        prepareList();

        return view;
    }

    /**
     * Builds statusList and statusNames in the same order from the asset's result array, so a
     * spinner position indexes both lists. A JSON error is only logged, which leaves the spinner
     * without an adapter.
     */
    private void prepareList() {
        try {
            statusList = new ArrayList<StatusListModel>();
            statusNames = new ArrayList<String>();
            // Expects a top-level object whose result array holds objects that each have id and
            // name strings.
            final JSONObject obj = new JSONObject(loadJSONFromAsset());
            childrenDataList = obj.getJSONArray("result");
            for (int i = 0; i < childrenDataList.length(); i++) {
                JSONObject c = (JSONObject) childrenDataList.get(i);
                StatusListModel statusItem = new StatusListModel();
                statusItem.setId(c.getString("id"));
                statusItem.setName(c.getString("name"));
                statusList.add(statusItem);
                statusNames.add(c.optString("name"));

            }
            spn_label.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, statusNames));

            //spinner selection
            Log.e("reqyestSTa", ": " + request_status);
            // Maps the request's status text to a fixed spinner position, ignoring case, so these
            // positions only fit if status.json lists pending, partially completed and completed
            // in that order. For example, "Partially Completed" lowercases to "partially
            // completed" and selects position 1; any other text falls back to 0.
            if (request_status.toLowerCase().equals("pending")) {
                spn_label.setSelection(0);
            } else if (request_status.toLowerCase().equals("partially completed")) {
                spn_label.setSelection(1);
            } else if (request_status.toLowerCase().equals("completed")) {
                spn_label.setSelection(2);
            } else {
                spn_label.setSelection(0);
            }
            // The listener is attached after setSelection, and a Spinner reports its current
            // selection once it is laid out, so check normally receives the preselected status id
            // without user action.
            spn_label.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long id) {
                    // Stores the status id, not the displayed name, because the id is what the
                    // server receives.
                    check = statusList.get(position).getId();

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    check = "";
                }
            });
        } catch (JSONException e1) {
            Log.e("JsonException", e1.getMessage());
        }
    }


    /**
     * Marks the search layout and the quantity field as valid or invalid and returns false if any
     * check fails. The product-id check runs after the text check and overrides its error state.
     * For example, typed text with no suggestion picked first clears the error, then the empty
     * product_id sets it again.
     */
    private boolean validateSample() {
        boolean valid = true;
        String quantity_st = qty.getText().toString();
        String sample_search_st = sample_search.getText().toString();
        if (sample_search_st.isEmpty()) {
            textSearchLayout.setErrorEnabled(true);
            textSearchLayout.setError("The product is required.");
            valid = false;
        } else {
            textSearchLayout.setError(null);
            textSearchLayout.setErrorEnabled(false);
        }
        if (product_id.isEmpty()) {
            textSearchLayout.setErrorEnabled(true);
            textSearchLayout.setError("The product is required.");
            valid = false;
        } else {
            textSearchLayout.setError(null);
            textSearchLayout.setErrorEnabled(false);
        }
        if (quantity_st.isEmpty()) {
            qty.setBackgroundResource(R.drawable.error_message);
            valid = false;
        } else {
            qty.setBackgroundResource(R.drawable.check_message);
        }
        return valid;
    }


    /**
     * Copies each row into a new SampleListModel so the adapter's list is separate from the list
     * passed in, then rebuilds the adapter and layout manager on the recycler view.
     */
    private void showProducts(ArrayList<SampleListModel> listProduct) {
        // Cleared first so that calling this again does not append the rows a second time.
        fillMaps2.clear();
        for (SampleListModel sm : listProduct) {
            SampleListModel pdm = new SampleListModel(sm.id, sm.product_name, sm.product_requested,
                    sm.product_allotted, sm.request_product_id);
            fillMaps2.add(pdm);
        }
        mAdapter_admin = new AdminRequestAdapter(getActivity(), fillMaps2);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so the list scrolls together with its parent layout.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter_admin);
    }

    public void onClick(View view) {
        switch (view.getId()) {

            // Hides the keyboard, then starts the upload only when the device reports a
            // connection; otherwise it shows a dialog that the user must dismiss with OK.
            case R.id.save:
                if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        // remarks_text is always empty here, so the else branch runs and the task
                        // is started with an empty string.
                        String remarks_text = "";
                        if (!remarks_text.isEmpty()) {
                            new sendSampleRequest().execute(remarks_text);
                        } else {
                            new sendSampleRequest().execute("");
                        }

                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle(R.string.internet_title);
                        dialog.setMessage(R.string.internet_error_message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                   }

                break;
            case R.id.add_button:

                break;
        }
    }

    /**
     * If the view accepts focus, focus is taken from parent_layout1 and given to the view again,
     * and the window is asked to keep the soft keyboard visible.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            parent_layout1.clearFocus();
            view.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Issue Sample Product");

    }

    /**
     * A non-static inner task, so it reads the fragment's credentials, request_id, check and db,
     * and writes the fragment's statusCode, which onPostExecute then reads.
     */
    private class sendSampleRequest extends AsyncTask<String, String, String> {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created cancelable, and the next line turns that off, so it stays
            // until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);

        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Builds the HTTP Basic value from "username:password"; NO_WRAP keeps the Base64
                // text on one line with no trailing newline.
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(),  Base64.NO_WRAP);
                MultipartUtility multipart = new MultipartUtility(getActivity(),
                        Config.ALLOTTING, base64EncodedCredentials);
                // Rows are reread from the table instead of taken from fillMaps2, so the upload
                // sends what the table holds at save time.
                Save_listProduct = db.getAdminProduct("admin_products", true);
                for (SampleListModel sm : Save_listProduct) {
                    // An allotted quantity of "0" is sent as an empty field. For a row with
                    // allotted "0" and request_product_id "17", the fields are allotted_qty[]=""
                    // and request_product_id[]="17". The two arrays are filled in the same loop,
                    // so their entries line up by index.
                    if (sm.product_allotted.equals("0")) {
                        multipart.addFormField("allotted_qty[]", "");
                       } else {
                        multipart.addFormField("allotted_qty[]", sm.product_allotted);
                     }
                    multipart.addFormField("request_product_id[]", sm.request_product_id);
                }
                multipart.addFormField("request_id", request_id);
                multipart.addFormField("allotment_status", check);
                // finish() returns the response body; the status code is read only afterwards and
                // stored for onPostExecute.
                response = multipart.finish();
                statusCode = multipart.getStatusCode();
                Log.e("StatusCode", ": " + statusCode + " -- "  + check);
            } catch (Exception e) {
                Log.e("Exception", "--" + e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Moves focus back to the search field and keeps the keyboard visible, on every
                // path including the error paths.
                requestFocus(sample_search);
                // The progress dialog is dismissed before the early return, because the dismiss at
                // the end of the method is skipped on this path.
                if (result == null) {
                    AlertDialog.Builder errorDialog = new AlertDialog.Builder(getActivity());
                    errorDialog.setCancelable(false);
                    errorDialog.setTitle(R.string.internet_title);
                    errorDialog.setMessage(R.string.internet_error_message);
                    errorDialog.setPositiveButton("OK", null);
                    errorDialog.show();
                    progressDialog.dismiss();
                    return;
                }
                final JSONObject json = new JSONObject(result);
                // A success dialog appears only when the body has a non-empty message, and its OK
                // pops this fragment off the back stack. If the message is empty, nothing is shown
                // and the screen stays open.
                if (statusCode == 200) {
                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                getFragmentManager().popBackStackImmediate();
                            }
                        });
                        dialog.show();
                    }
                } else if (statusCode == 401) {
                    String message = json.optString("message");
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            String status = CommonAsync.getJsonResponse(getActivity(),
                                    Config.LOGOUT);
                            if (status.equals("200")) {
                                sessionManager.logoutUser();
                                editor.clear();
                                editor.commit();
                                Intent logou_intent = new Intent(getActivity(),Login.class);
                                logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(logou_intent);
                                getActivity().finish();
                            } else {
                                AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                                dialog1.setTitle(R.string.internet_title);
                                dialog1.setMessage(R.string.internet_error_message);
                                dialog1.setCancelable(false);
                                dialog1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                dialog1.show();
                            }
                        }
                    });
                    dialog.show();
                } else if (statusCode == 406) {
                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Error");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    }
                    if (json.has("errors")) {
                        JSONObject errors = json.getJSONObject("errors");
                        String docter_name = errors.optString("docter_name");
                    }
                } else if (statusCode == 500) {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle("Server Error!");
                    dialog.setMessage("Something went wrong server error!");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    String message = json.optString("message");
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }

            } catch (Exception e) {
                Log.e("Exception", "--" + e.getMessage());
            }
            // Reached on every path except the null result, which dismisses and returns earlier.
            progressDialog.dismiss();
        }
    }
}
