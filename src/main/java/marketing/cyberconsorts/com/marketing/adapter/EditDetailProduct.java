/*
 * Screen for editing an existing sample request. It shows the request's code and date from the
 * fragment arguments, lets the user pick a product from an autocomplete list with a quantity, and
 * stores each pick in the local "products" table through DatabaseHandler. The list in the
 * RecyclerView is reread from that table after changes and copied into fillMaps2 for a
 * RequestEditAdapter. Save starts a background task that sends every stored product, each row of
 * the "delete_product" table and the remarks as one multipart form to the edit endpoint for
 * detail_id. It then shows a dialog chosen by the HTTP status code. Many views and lists are
 * static, so every instance of this class shares them.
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
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.CommonAsync;
import marketing.cyberconsorts.com.marketing.ConnectionDetector;
import marketing.cyberconsorts.com.marketing.DatabaseHandler;
import marketing.cyberconsorts.com.marketing.DividerItemDecoration;
import marketing.cyberconsorts.com.marketing.Login;
import marketing.cyberconsorts.com.marketing.MultipartUtility;
import marketing.cyberconsorts.com.marketing.ProductSuggestion;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.SessionManager;
import marketing.cyberconsorts.com.marketing.model.RequestModel;

import org.json.JSONObject;

public class EditDetailProduct extends Fragment implements View.OnClickListener {
    AutoCompleteTextView sample_search;
    /**
     * Static, so these references point at the most recently inflated layout and are shared with
     * any other instance of this fragment.
     */
    static EditText qty, remarks;
    ImageView add_button;
    static AppCompatButton save;
    InputMethodManager imm;
    static RecyclerView recyclerView;
    static RelativeLayout title_bar, parent_layout1, sub_parent;
    /**
     * Replaced with a new adapter on every showProducts call rather than updated in place.
     */
    static RequestEditAdapter mAdapter;

    /**
     * Copy of the "products" table; it is reloaded when the view is created and after each add.
     */
    static ArrayList<RequestModel> listProduct = new ArrayList<RequestModel>();
    /**
     * Filled on the background thread in doInBackground, from the "products" table, just before
     * the form is built.
     */
    static ArrayList<RequestModel> Save_listProduct = new ArrayList<RequestModel>();
    /**
     * Rows read from the "delete_product" table; each one becomes a single deleted_ids[] form
     * field. onCreateView empties that table.
     */
    static ArrayList<RequestModel> listProduct_delete = new ArrayList<>();
    ConnectionDetector cd;
    /**
     * List behind the adapter; showProducts clears it and refills it with new RequestModel objects
     * built from each stored row.
     */
    static ArrayList<RequestModel> fillMaps2 = new ArrayList<RequestModel>();
    /**
     * Scratch list that holds the single product being added; it is cleared before each use.
     */
    List<RequestModel> listArray = new ArrayList<RequestModel>();
    DatabaseHandler db;
    static TextView no_sample;
    /**
     * The selected suggestion. product_id stays empty until the user picks an item with a real id,
     * and validateSample rejects an empty id. detail_id names the request being edited and forms
     * the last part of the upload URL.
     */
    String product_id = "", product_name, product_qty = "", detail_id = "";
    boolean isInternetPresent = false;
    TextInputLayout textSearchLayout;
    String username, password;
    String basicAuth;
    /**
     * Preference file holding the login used for Basic authentication on upload; it is cleared
     * when a 401 leads to logout.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username", PASSWORD = "password";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    SessionManager sessionManager;
    TextView date, request_code;
    String date_final = "", code_final = "";
    /**
     * Written by doInBackground and read by onPostExecute; 0 means the upload threw before any
     * status was known.
     */
    int statusCode;
    RelativeLayout request_date_lay;

    public EditDetailProduct() {
        // Required empty public constructor
    }


    /**
     * Wires up the views, reads the request identity from the arguments, clears pending deletions,
     * attaches the product autocomplete, then shows the products already stored locally, or the
     * empty-state message if there are none.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.edit_detail_products, container, false);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        sessionManager = new SessionManager(getActivity());
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        sample_search = (AutoCompleteTextView) rootView.findViewById(R.id.sample_search);
        qty = (EditText) rootView.findViewById(R.id.qty);
        remarks = (EditText) rootView.findViewById(R.id.remarks);
        add_button = (ImageView) rootView.findViewById(R.id.add_button);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        no_sample = (TextView) rootView.findViewById(R.id.no_sample);
        save = (AppCompatButton) rootView.findViewById(R.id.save);
        title_bar = (RelativeLayout) rootView.findViewById(R.id.title_bar);
        parent_layout1 = (RelativeLayout) rootView.findViewById(R.id.parent_layout1);
        sub_parent = (RelativeLayout) rootView.findViewById(R.id.sub_parent);
        request_code = (TextView) rootView.findViewById(R.id.request_code);
        request_date_lay = (RelativeLayout) rootView.findViewById(R.id.request_date_lay);
        request_date_lay.setVisibility(View.VISIBLE);
        date = (TextView) rootView.findViewById(R.id.date);
        textSearchLayout = (TextInputLayout) rootView.findViewById(R.id.textSearchLayout);
        cd = new ConnectionDetector(getActivity());
        // The caller must supply arguments containing detail_id, DATE and CODE; a missing bundle
        // throws at the next line.
        Bundle bundle = this.getArguments();
        detail_id = bundle.getString("detail_id");
        date_final = bundle.getString("DATE");
        code_final = bundle.getString("CODE");

        request_code.setText(code_final);
        date.setText(date_final);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        db = new DatabaseHandler(getActivity());
        // Each edit starts with no pending deletions, so rows left over from an earlier screen are
        // not sent as deleted_ids[].
        db.removeAll("delete_product");

        save.setOnClickListener(this);
        add_button.setOnClickListener(this);

        final ProductSuggestion productSuggestion = new ProductSuggestion(getActivity(), android.R.layout.simple_dropdown_item_1line);
        // Suggestions appear after one typed character.
        sample_search.setThreshold(1);
        sample_search.setAdapter(productSuggestion);

        sample_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                RequestModel object = productSuggestion.getItem(position);
                sample_search.setText(object.getName());

                // A suggestion whose id is empty or the text "null" counts as no selection. That
                // leaves product_id empty, so validateSample blocks the add.
                if (object.getId().equals("null") || object.getId().isEmpty()) {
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
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only logs the position; the chosen product is recorded by the item-click
                // listener above.
                Log.d("" + "AutocompleteContacts", "onItemSelected() position " + arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Losing the selection clears the chosen product, so a stale id cannot be added.
                product_id = "";
                product_name = "";
                product_qty = "";
            }
        });

        // Loads what is already in the local "products" table for display below.
        listProduct = db.getAllProduct("products", true);
        listArray.clear();
        RequestModel productDataModel = new RequestModel("", product_id, product_name, qty.getText().toString());
        listArray.add(productDataModel);
        String check_vali = null;
        for (RequestModel sm : listArray) {

            RequestModel requestModel = new RequestModel();

            requestModel.id = sm.getId();
            requestModel.name = sm.getName();
            requestModel.qty = sm.getQty();
            requestModel.request_product_id = sm.getRequestProductId();
            check_vali = String.valueOf(db.addRequest(requestModel, "products"));
        }
        // A non-empty list shows the header, save button and remarks and renders the rows. An
        // empty list hides all of these and shows only no_sample.
        if (!listProduct.isEmpty()) {
            if (title_bar.getVisibility() == View.GONE) {
                title_bar.setVisibility(View.VISIBLE);
            }
            if (no_sample.getVisibility() == View.VISIBLE) {
                no_sample.setVisibility(View.GONE);
            }
            save.setVisibility(View.VISIBLE);
            remarks.setVisibility(View.VISIBLE);
            // check_vali holds addRequest's return value as text; the add path treats "-1" as a
            // product already in the list. Here both branches clear the inputs and render the
            // list.
            if (check_vali.equals("-1")) {
                sample_search.setText("");
                qty.setText("");
                showProducts(listProduct);
                // The keyboard is hidden only when it is up and some view has focus, because
                // getCurrentFocus can return null.
                if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            } else {
                showProducts(listProduct);
                sample_search.setText("");
                qty.setText("");
                if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        } else {
            if (title_bar.getVisibility() == View.VISIBLE) {
                title_bar.setVisibility(View.GONE);
            }
            if (save.getVisibility() == View.VISIBLE) {
                save.setVisibility(View.GONE);
            }
            if (remarks.getVisibility() == View.VISIBLE) {
                remarks.setVisibility(View.GONE);
            }
            no_sample.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * Checks the typed text, the picked product id and the quantity, and returns false if any
     * check fails. Both product checks write to textSearchLayout, so the id check decides the
     * final error state. For example, text typed without picking a suggestion still ends with "The
     * product is required." The quantity is checked only for being non-empty, and its background
     * switches between the error and check drawables.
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
     * Copies each row into fillMaps2 in request_product_id, id, name, qty order. It then installs
     * a new RequestEditAdapter and layout manager on every call, so the list is rebuilt rather
     * than notified of changes.
     */
    private void showProducts(ArrayList<RequestModel> listProduct) {
        fillMaps2.clear();

        for (RequestModel sm : listProduct) {

            RequestModel pdm = new RequestModel(sm.request_product_id, sm.id, sm.name, sm.qty);
            fillMaps2.add(pdm);
        }
        mAdapter = new RequestEditAdapter(getActivity(), fillMaps2);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Handles the save and add buttons registered in onCreateView.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.save:
                if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                // Connectivity is checked before the upload starts; without it only a dialog
                // appears and nothing is sent.
                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {
                    // The remarks go to the task as params[0], either as typed or as an empty
                    // string.
                    String remarks_text = remarks.getText().toString();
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
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    dialog.show();
                }
                break;
            case R.id.add_button:
                // On a valid entry, adds the picked product with the typed quantity to the local
                // "products" table, then reloads and redraws the list from that table.
                if (validateSample()) {
                    requestFocus(sample_search);
                    listArray.clear();
                    RequestModel productDataModel = new RequestModel("", product_id, product_name, qty.getText().toString());
                    listArray.add(productDataModel);
                    String check_vali = null;
                    for (RequestModel sm : listArray) {

                        RequestModel requestModel = new RequestModel();
                        requestModel.id = sm.getId();
                        requestModel.name = sm.getName();
                        requestModel.qty = sm.getQty();
                        // addRequest's result is kept as text; "-1" is handled below as a product
                        // that is already listed.
                        check_vali = String.valueOf(db.addRequest(requestModel, "products"));
                    }
                    listProduct = db.getAllProduct("products", true);
                    // Clears the selection, so the user must pick a suggestion again before the
                    // next add.
                    product_id = "";
                    if (!listProduct.isEmpty()) {
                        if (title_bar.getVisibility() == View.GONE) {
                            title_bar.setVisibility(View.VISIBLE);
                        }
                        if (no_sample.getVisibility() == View.VISIBLE) {
                            no_sample.setVisibility(View.GONE);
                        }
                        save.setVisibility(View.VISIBLE);
                        remarks.setVisibility(View.VISIBLE);
                        if (check_vali.equals("-1")) {
                            // Shown when addRequest returned -1; the list is still redrawn from
                            // the table.
                            Toast.makeText(getActivity(), "Product Already Exist in List", Toast.LENGTH_SHORT).show();
                            sample_search.setText("");
                            qty.setText("");
                            showProducts(listProduct);
                            if (imm.isAcceptingText()) {
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            }
                        } else {
                            showProducts(listProduct);
                            sample_search.setText("");
                            qty.setText("");
                            if (imm.isAcceptingText()) {
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                    } else {
                        if (title_bar.getVisibility() == View.VISIBLE) {
                            title_bar.setVisibility(View.GONE);
                        }
                        if (save.getVisibility() == View.VISIBLE) {
                            save.setVisibility(View.GONE);
                        }
                        if (remarks.getVisibility() == View.VISIBLE) {
                            remarks.setVisibility(View.GONE);
                        }
                        no_sample.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Uploads the edited request off the UI thread. onPreExecute shows a blocking progress dialog,
     * doInBackground builds and sends the form and records statusCode, and onPostExecute reports
     * the result and closes the progress dialog. params[0] is the remarks text.
     */
    private class sendSampleRequest extends AsyncTask<String, String, String> {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is made not cancelable so the user cannot leave while the upload runs.
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Basic authentication value: the saved username and password joined by a colon
                // and Base64-encoded without line breaks. For example, "user:pass" becomes
                // "dXNlcjpwYXNz". It is passed to MultipartUtility with the URL.
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                MultipartUtility multipart = new MultipartUtility(getActivity(), "http://sample-requests.example/api/v1/request/edit/" + detail_id, base64EncodedCredentials);
                Log.e("Url", ": http://sample-requests.example/api/v1/request/edit/" + detail_id);
                Save_listProduct = db.getAllProduct("products", true);
                listProduct_delete = db.getDeleteProduct("delete_product", true);
                // Each stored product adds three parallel array fields in the same order, so
                // entries line up by index. For two rows, one with request product id 7 and one
                // without, the form gets request_product_id[]=7 then "", with product_id[] and
                // request_quantity[] in the same order. A null, empty or "null" id is sent as "".
                for (RequestModel sm : Save_listProduct) {
                    if (!"null".equals(sm.getRequestProductId()) && sm.getRequestProductId() != null && !sm.getRequestProductId().isEmpty()) {
                        multipart.addFormField("request_product_id[]", sm.getRequestProductId());
                    } else {
                        multipart.addFormField("request_product_id[]", "");
                    }
                    multipart.addFormField("product_id[]", sm.getId());
                    multipart.addFormField("request_quantity[]", sm.getQty());
                }
                // Each row of "delete_product" adds one deleted_ids[] entry, using the same null,
                // empty and "null" handling.
                for (RequestModel sm : listProduct_delete) {
                    if (!"null".equals(sm.getRequestProductId()) && sm.getRequestProductId() != null && !sm.getRequestProductId().isEmpty()) {
                        multipart.addFormField("deleted_ids[]", sm.getRequestProductId());
                    } else {
                        multipart.addFormField("deleted_ids[]", "");
                    }
                }
                multipart.addFormField("remarks", params[0]);
                // finish sends the request and returns the body; the status code is read
                // afterwards for onPostExecute.
                response = multipart.finish();
                statusCode = multipart.getStatusCode();
                Log.e("StatusCode", ": " + statusCode);

            } catch (Exception e) {
                // On any failure, response keeps its earlier value and statusCode becomes 0, which
                // falls to the generic error branch.
                statusCode = 0;
                Log.e("Exception", "--" + e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                requestFocus(sample_search);
                JSONObject json;
                // A null or non-JSON body becomes an empty object, so the optString lookups below
                // return empty strings.
                try {
                    json = new JSONObject(result);
                } catch (Exception e) {
                    json = new JSONObject();
                }
                // On 200, a success dialog appears only if the body has a non-empty message; its
                // OK button pops this fragment off the back stack.
                if (statusCode == 200) {
                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                getFragmentManager().popBackStackImmediate();
                            }
                        });
                        dialog.show();
                    }
                } else if (statusCode == 401) {
                    // On 401, the dialog's OK calls the logout endpoint. A "200" result ends the
                    // session, clears the saved credentials and restarts at Login with the
                    // activities above it cleared. Any other result shows the no-internet dialog.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            String logout = CommonAsync.getJsonResponse(getActivity(), "http://sample-requests.example/api/v1/logout");
                            if (logout.equals("200")) {
                                sessionManager.logoutUser();
                                editor.clear();
                                editor.commit();
                                Intent logou_intent = new Intent(getActivity(), Login.class);
                                logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(logou_intent);
                                getActivity().finish();
                            } else {
                                AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                                dialog1.setTitle(R.string.internet_title);
                                dialog1.setMessage(R.string.internet_error_message);
                                dialog1.setCancelable(false);
                                dialog1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
                    // On 406, the server's message is shown only when it is present.
                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Error");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    }
                    if (json.has("errors")) {
                        JSONObject errors = json.getJSONObject("errors");
                        errors.optString("docter_name");
                    }
                } else if (statusCode == 500) {
                    // On 500, a fixed server-error message is shown whatever the body contains.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle("Server Error!");
                    dialog.setMessage("Something went wrong server error!");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    // Any other code, including 0 from a failed upload, shows the server message,
                    // or "Something went wrong!" when there is none.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle("Error");
                    dialog.setMessage(message.isEmpty() ? "Something went wrong!" : message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                Log.e("Exception", "--" + e.getMessage());
            }
            // Placed after the try so the progress dialog is closed even if building the result
            // dialog throws.
            progressDialog.dismiss();
        }
    }

    /**
     * Moves focus to the given view only if that view accepts focus. It first clears focus from
     * parent_layout1, then asks the window to keep the soft keyboard visible.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            parent_layout1.clearFocus();
            view.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sets the action bar title each time the fragment comes back to the foreground. The host must
     * be an AppCompatActivity with a support action bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        (((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle("Edit Sample Product");
    }

}
