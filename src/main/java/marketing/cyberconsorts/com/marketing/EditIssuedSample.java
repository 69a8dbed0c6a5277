/*
 * Lets the user edit the products issued during an existing visit and send the whole visit back to
 * the server. Product rows live in the local "issued_products" table: picking a suggestion sets
 * product_id, the add button validates and inserts a row, and the list is reloaded and redrawn
 * after each insert. Update checks connectivity and that every stored row has a quantity, then
 * runs sendSampleRequest. That task posts the visit fields from SharedPreferences, the product
 * rows and the rows in "delete_issued_product" as one multipart request. It then reports the
 * result by HTTP status, writing 406 field errors into static views of EditNewVisit.
 */
package marketing.cyberconsorts.com.marketing;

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

import marketing.cyberconsorts.com.marketing.model.IssuedRequestModel;
import marketing.cyberconsorts.com.marketing.model.RequestModel;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so the Update button and the add icon share one onClick switch
 * keyed by view id.
 */
public class EditIssuedSample extends Fragment implements  View.OnClickListener {
    AutoCompleteTextView sample_search;
    TextInputLayout textSearchLayout;
    /**
     * The static view and list fields belong to the class, not the instance; each onCreateView
     * reassigns them, so they always point at the most recently created view.
     */
    static EditText qty;
    ImageView add_button;
    static RecyclerView recyclerView;
    /**
     * Holds only the single row being added; the add case clears it before each use.
     */
    List<IssuedRequestModel> listArray = new ArrayList<>();
    static TextView no_sample;
    static AppCompatButton save;
    /**
     * Snapshot of the local issued_products rows, reloaded after each insert and passed to
     * showProducts.
     */
    static ArrayList<IssuedRequestModel> listProduct = new ArrayList<>();
    /**
     * Reloaded from the local table both before quantity validation and again on the background
     * thread before sending.
     */
    static ArrayList<IssuedRequestModel> Save_listProduct = new ArrayList<>();
    /**
     * The list actually bound to the adapter; showProducts clears and refills it with copies on
     * every refresh.
     */
    static ArrayList<IssuedRequestModel> fillMaps2 = new ArrayList<>();
    /**
     * product_name and product_qty are set only by picking a suggestion; product_qty starts as an
     * empty string and product_name starts as null.
     */
    String product_name,product_qty = "", password, username;
    /**
     * An empty product_id means no valid suggestion is currently picked, and validateSample
     * refuses to add a row while it stays empty.
     */
    String product_id = "";
    DatabaseHandler db;
    InputMethodManager imm;
    static EditIssuedAdapter mAdapter;
    static RelativeLayout title_bar,parent_layout1;
    ConnectionDetector cd;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute to choose which
     * dialog to show.
     */
    int statusCode;
    boolean isInternetPresent = false;
    /**
     * Keys in the private "MyPrefs" preferences file; the visit keys supply every non-product
     * field of the Update request.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String DOCTOR_ID = "doctor_id";
    public static final String DOCTOR_NAME = "doctor_name";
    public static final String CUST_CHECK = "cust_check";
    public static final String VISIT_DATE = "visit_date";
    public static final String DISCUSSION = "discussion";
    public static final String NEXT_DATE = "next_date";
    public static final String FEEDBACK = "feedback";
    public static final String VISIT_ID = "visit_id";
    public static final String USER_ID = "user_id";
    public static final String AREA = "area";
    SessionManager sessionManager;

    /**
     * Reads the stored credentials used later for the Basic auth header, wires the suggestion box,
     * then fills the list from the local table.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_issued_sample, container, false);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // The editor is kept so the 401 handler can clear every stored preference on logout.
        editor = sharedPreferences.edit();
        // Missing credentials default to empty strings, which still produce a header of the form
        // ":" once encoded.
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        sessionManager = new SessionManager(getActivity());

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus can return null when nothing is focused, so the keyboard is hidden only
        // when a focused view exists.
        if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        sample_search = (AutoCompleteTextView) rootView.findViewById(R.id.sample_search);
        qty = (EditText) rootView.findViewById(R.id.qty);
        add_button = (ImageView) rootView.findViewById(R.id.add_button);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        no_sample = (TextView) rootView.findViewById(R.id.no_sample);
        save = (AppCompatButton) rootView.findViewById(R.id.save);
        title_bar = (RelativeLayout) rootView.findViewById(R.id.title_bar);
        parent_layout1 = (RelativeLayout) rootView.findViewById(R.id.parent_layout1);
        textSearchLayout = (TextInputLayout) rootView.findViewById(R.id.textSearchLayout);
        cd = new ConnectionDetector(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        db = new DatabaseHandler(getActivity());

        // Relabels the button; its click is handled by the R.id.save case, which sends the edit
        // request.
        save.setText("Update");

        save.setOnClickListener(this);
        add_button.setOnClickListener(this);

        final IssuedProductSuggestion productSuggestion = new IssuedProductSuggestion(getActivity(), android.R.layout.simple_dropdown_item_1line);
        // A threshold of 1 makes suggestions appear after the first typed character.
        sample_search.setThreshold(1);
        sample_search.setAdapter(productSuggestion);
        sample_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RequestModel object = productSuggestion.getItem(position);
                sample_search.setText(object.getName());
                // A suggestion whose id is the text "null" or is empty counts as no product, so
                // all three fields are cleared and validateSample later blocks the add.
                if(object.getId().equals("null") || object.getId().isEmpty()){
                    product_id = "";
                    product_name = "";
                    product_qty = "";
                }else {
                    product_id = object.getId();
                    product_name = object.getName();
                    product_qty = object.getQty();
                }
            }
        });
        sample_search.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Keyboard or trackball selection is only logged; only a click sets product_id.
                Log.d("AutocompleteContacts", "onItemSelected() position " + position);

            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Clearing the selection here forces the user to click a suggestion again before
                // adding.
                product_id = "";
                product_name = "";
                product_qty = "";

            }

        });

        listProduct = db.getAllIssuedProduct("issued_products",true);
        // Reset so a pick made before this screen was rebuilt cannot be reused for the next add.
        product_id = "";

        // With rows present, the header row is shown and the empty placeholder hidden; with none,
        // the header is hidden and the placeholder shown.
        if (!listProduct.isEmpty()) {
            if (title_bar.getVisibility() == View.GONE) {
                title_bar.setVisibility(View.VISIBLE);
            }
            if (no_sample.getVisibility() == View.VISIBLE) {
                no_sample.setVisibility(View.GONE);
            }

            showProducts(listProduct);
            sample_search.setText("");
            qty.setText("");
            if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }

        } else {
            if (title_bar.getVisibility() == View.VISIBLE) {
                title_bar.setVisibility(View.GONE);
            }

            no_sample.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Copies each row's id, name, qty and allotement_id into a fresh model in fillMaps2 and binds
     * a new EditIssuedAdapter, so every refresh replaces the adapter rather than notifying the old
     * one.
     */
    private void showProducts(ArrayList<IssuedRequestModel> listProduct) {
        fillMaps2.clear();
        for (IssuedRequestModel sm : listProduct) {
            IssuedRequestModel pdm = new IssuedRequestModel(sm.id, sm.name, sm.qty, sm.allotement_id);
            fillMaps2.add(pdm);
        }

        mAdapter = new EditIssuedAdapter(getActivity(), fillMaps2);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so the list scrolls with its parent layout instead of on
        // its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The divider is added only while no adapter is set, which is true just on the first call
        // for this RecyclerView; adding it on every refresh would stack dividers.
        if (recyclerView.getAdapter() == null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        }
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.save:
                if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

                // Nothing is read or sent while offline; the else branch only shows the
                // connectivity dialog.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    String doctor_id = sharedPreferences.getString(DOCTOR_ID, "");
                    String visit_date = sharedPreferences.getString(VISIT_DATE, "");
                    String discussion_text = sharedPreferences.getString(DISCUSSION, "");
                    String next_date = sharedPreferences.getString(NEXT_DATE, "");
                    String feedback_id = sharedPreferences.getString(FEEDBACK, "");
                    String sh_visit_id = sharedPreferences.getString(VISIT_ID, "");
                    String sh_user_id = sharedPreferences.getString(USER_ID, "");

                    String next_folloup;
                    String message = "";
                    // A stored follow-up date equal to the text "null" is sent as an empty string;
                    // for example "null" becomes "" while "2" stays "2".
                    if(!next_date.equals("null")){
                        next_folloup = next_date;
                    }else {
                        next_folloup = "";
                    }
                    Save_listProduct = db.getAllIssuedProduct("issued_products",true);
                    if (Save_listProduct.size() > 0) {
                        // Builds one message line per row with an empty quantity, numbered from 1;
                        // for example if rows 1 and 3 are empty the dialog lists "Quantity.1" and
                        // "Quantity.3".
                        for (int i = 0; i < Save_listProduct.size(); i++) {
                            if (Save_listProduct.get(i).getQty().isEmpty()) {
                                message = message.concat("Quantity." + (i + 1) + " : Minimum quantity of product " + (i + 1) + " must be atleast 1 \n");
                                Log.e("message1", ": " + message);
                            }

                        }

                        // Any collected message blocks the request and only the error dialog is
                        // shown.
                        if (!message.isEmpty()) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setCancelable(false);
                            dialog.setTitle("Error");
                            dialog.setMessage(message);
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                                    .show();
                        } else {
                            // The first argument is a placeholder; doInBackground reads only
                            // indices 1 to 7.
                            new sendSampleRequest().execute("", doctor_id, visit_date, discussion_text, next_folloup, feedback_id, sh_visit_id,sh_user_id);
                        }
                    } else {
                        // With no stored rows the request is still sent, and doInBackground posts
                        // one empty product triple.
                        new sendSampleRequest().execute("", doctor_id, visit_date, discussion_text, next_folloup, feedback_id, sh_visit_id,sh_user_id);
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
                    })
                            .show();
                }
                break;
            case R.id.add_button:
                // Nothing is inserted unless product text, a picked product_id and a quantity are
                // all present.
                if (validateSample()) {
                    requestFocus(sample_search);
                    listArray.clear();
                    // The new row carries no allotment id; only rows already loaded from the local
                    // table can have one.
                    IssuedRequestModel productDataModel = new IssuedRequestModel(product_id, product_name, qty.getText().toString(),"");
                    listArray.add(productDataModel);
                    String check_vali = null;
                    for (IssuedRequestModel sm : listArray) {
                        IssuedRequestModel requestModel = new IssuedRequestModel();
                        requestModel.id = sm.getId();
                        requestModel.name = sm.getName();
                        requestModel.qty = sm.getQty();
                        // The insert result is stringified, and the text "-1" is treated below as
                        // the product already being in the list.
                        check_vali = String.valueOf(db.addIssuedRequest(requestModel,"issued_products"));
                    }
                    // The list is reloaded from the local table instead of appended in memory, so
                    // the display always matches what was stored.
                    listProduct = db.getAllIssuedProduct("issued_products",true);
                    // Cleared after each add so the next add needs a fresh suggestion pick.
                    product_id = "";
                    if (!listProduct.isEmpty()) {
                        if (title_bar.getVisibility() == View.GONE) {
                            title_bar.setVisibility(View.VISIBLE);
                        }
                        if (no_sample.getVisibility() == View.VISIBLE) {
                            no_sample.setVisibility(View.GONE);
                        }
                        // On a duplicate the user gets a toast, but both branches still clear the
                        // inputs and redraw the list.
                        if (check_vali.equals("-1")) {
//                                Product already exist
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
                        // Reached only when the table is empty even after the insert attempt.
                        if (title_bar.getVisibility() == View.VISIBLE) {
                            title_bar.setVisibility(View.GONE);
                        }

                        no_sample.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Runs all three checks without returning early so every field shows its state; the later
     * product_id check decides the final error on the shared search layout, e.g. typed text with
     * no picked suggestion ends with "The product is required.".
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
        if(product_id.isEmpty()){
            textSearchLayout.setErrorEnabled(true);
            textSearchLayout.setError("The product is required.");
            valid = false;
        }else{
            textSearchLayout.setError(null);
            textSearchLayout.setErrorEnabled(false);
        }

        // The quantity is only checked for being non-empty; its background drawable switches
        // between the error and check styles.
        if (quantity_st.isEmpty()) {
            qty.setBackgroundResource(R.drawable.error_message);
            valid = false;
        } else {
            qty.setBackgroundResource(R.drawable.check_message);
        }


        return valid;
    }

    /**
     * Only when the view accepts focus does it clear the parent's focus, request focus again and
     * set the window to keep the soft keyboard visible.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            parent_layout1.clearFocus();
            view.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Rows from the local "delete_issued_product" table, loaded on the worker thread and sent as
     * deleted_id[] fields.
     */
    static ArrayList<IssuedRequestModel> listProduct_delete = new ArrayList<>();
    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground builds and sends the
     * multipart request, and onPostExecute parses the reply, shows the matching dialog and
     * dismisses the progress dialog.
     */
    private class sendSampleRequest extends AsyncTask<String, String, String> {

        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            // Made non-cancelable after creation so the back key cannot dismiss it while the
            // request runs.
            progressDialog.setCancelable(false);
        }

        // param1: 1 doctor id, 2 visit date, 3 discussion, 4 next follow-up date, 5 feedback, 6 visit id, 7 user id
        @Override
        protected String doInBackground(String... param1) {

            try {
                String auth = username + ":" + password;
                // NO_WRAP keeps the encoded value on one line so it can be used in a header; for
                // example "a:b" encodes to "YTpi".
                String base64EncodedCredentials = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
                // The target URL is Config.EDIT_VISIT with the stored visit id appended.
                MultipartUtility multipart = new MultipartUtility(getActivity(), Config.EDIT_VISIT+param1[6], base64EncodedCredentials);
                Log.e("Url", ": http://app.example/api/v1/doctor-visit/edit/"+param1[6]);
                Save_listProduct = db.getAllIssuedProduct("issued_products",true);
                listProduct_delete = db.getIssuedDeleteProduct("delete_issued_product",true);

                if(!Save_listProduct.isEmpty()){
                    // Each row adds one allotement_id[], one product_id[] and one quantity[]
                    // entry, so the three arrays stay index-aligned; e.g. rows A (allotment 12,
                    // qty 3) and B (no allotment, qty 1) send allotement_id[] 12 and "",
                    // product_id[] A and B, quantity[] 3 and 1.
                    for (IssuedRequestModel sm : Save_listProduct) {
                        String product_id = sm.getId();
                        String product_qty = sm.getQty();
                        String allottment_id = sm.getAllottmentId();

                        // A null, empty or "null" allotment id is sent as an empty string rather
                        // than skipped, which keeps the arrays aligned.
                        if (allottment_id != null && !allottment_id.equals("null") && !allottment_id.isEmpty()) {
                            multipart.addFormField("allotement_id[]", allottment_id);
                        } else {
                            multipart.addFormField("allotement_id[]", "");
                        }
                        multipart.addFormField("product_id[]", product_id);
                        multipart.addFormField("quantity[]", product_qty);
                    }
                } else {
                    // An empty list still sends one empty entry for each array field.
                    multipart.addFormField("product_id[]", "");
                    multipart.addFormField("quantity[]", "");
                    multipart.addFormField("allotement_id[]", "");
                }

                // Deleted rows contribute only their allotment id; one without a usable id is sent
                // as an empty deleted_id[] entry.
                for (IssuedRequestModel sm : listProduct_delete) {
                    String allottment_id= sm.getAllottmentId();

                    if (allottment_id != null && !allottment_id.equals("null") && !allottment_id.isEmpty()) {
                        multipart.addFormField("deleted_id[]", allottment_id);
                        Log.e("DeletedElse",allottment_id);
                    } else {
                        multipart.addFormField("deleted_id[]", "");
                        Log.e("Deletedif","null");
                    }
                }


                // Indices follow the order of the execute call in onClick; city_id comes straight
                // from the AREA preference.
                multipart.addFormField("doctor_id", param1[1]);
                multipart.addFormField("visit_date", param1[2]);
                multipart.addFormField("discussion", param1[3]);
                multipart.addFormField("next_followup_date", param1[4]);
                multipart.addFormField("overall_feedback", param1[5]);
                multipart.addFormField("user_id", param1[7]);
                multipart.addFormField("city_id", sharedPreferences.getString(AREA, ""));
                response = multipart.finish();

                // The status is read only after finish has sent the request and returned the body.
                statusCode = multipart.getStatusCode();

                Log.e("StatusCode",": "+statusCode);

            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e));
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                requestFocus(sample_search);

                // The body is parsed before the status is checked, so a non-JSON reply with any
                // status ends in the catch block.
                JSONObject json = new JSONObject(result);
                if (statusCode == 200) {
                    // A 200 reply with an empty message shows nothing and the screen stays open;
                    // with a message, OK on the success dialog pops this fragment off the back
                    // stack.
                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        })
                                .show();
                    }
                } else {
                    if (statusCode == 401) {
                        String message = json.optString("message");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Authentication Error!");
                        dialog.setCancelable(false);
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // OK on the 401 dialog calls the logout endpoint; only a "200"
                                // reply ends the session, clears all preferences and restarts at
                                // Login with CLEAR_TOP, otherwise a connectivity dialog is shown.
                                String response_code = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);
                                if (response_code.equals("200")) {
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
                                    })
                                            .show();
                                }
                            }
                        })
                                .show();
                    } else {
                        if (statusCode == 406) {
                            String message = json.optString("message");
                            if (!message.isEmpty()) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setCancelable(false);
                                dialog.setTitle("Error");
                                // Flattens a JSON-looking message for display: braces, brackets
                                // and quotes are removed, colons get spaces and commas become
                                // blank lines; for example {"visit_date":["Required"]} becomes
                                // visit_date : Required.
                                dialog.setMessage(message.replaceAll("\\{","").replaceAll("\\}","").replaceAll(":", " : ").replace("\"", "").replaceAll("\\[","").replaceAll("\\]","").replaceAll(",", "\n \n"));
                                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                        .show();
                            }

                            // Each known error key is mapped onto a field of EditNewVisit;
                            // optString returns "" for a missing key, so that field's earlier
                            // error is cleared.
                            if (json.has("errors")) {
                                JSONObject errors = json.getJSONObject("errors");
                                String customer_id = errors.optString("customer_id");
                                String visit_error = errors.optString("visit_date");
                                String next_followup_date_er = errors.optString("next_followup_date");
                                String discussion_er = errors.optString("discussion");
                                String overall_feedback = errors.optString("overall_feedback");

                                if (!customer_id.isEmpty()) {

                                    EditNewVisit.textCustomer.setErrorEnabled(true);
                                    EditNewVisit.textCustomer.setError(customer_id);
                                } else {

                                    EditNewVisit.textCustomer.setError(null);
                                    EditNewVisit.textCustomer.setErrorEnabled(false);
                                }

                                if (!visit_error.isEmpty()) {

                                    EditNewVisit.textVisitDate.setErrorEnabled(true);
                                    EditNewVisit.textVisitDate.setError(visit_error);
                                } else {

                                    EditNewVisit.textVisitDate.setError(null);
                                    EditNewVisit.textVisitDate.setErrorEnabled(false);
                                }
                                if (!next_followup_date_er.isEmpty()) {

                                    EditNewVisit.textNextDate.setErrorEnabled(true);
                                    EditNewVisit.textNextDate.setError(next_followup_date_er);
                                } else {

                                    EditNewVisit.textNextDate.setError(null);
                                    EditNewVisit.textNextDate.setErrorEnabled(false);
                                }
                                // The discussion field shows its error by background drawable and
                                // the tv_error label instead of error text.
                                if (!discussion_er.isEmpty()) {
                                    EditNewVisit.discussion.setBackgroundResource(R.drawable.error_message);
                                    EditNewVisit.tv_error.setVisibility(View.VISIBLE);
                                } else {
                                    EditNewVisit.discussion.setBackgroundResource(R.drawable.check_message);
                                    EditNewVisit.tv_error.setVisibility(View.GONE);
                                }
                                if (!overall_feedback.isEmpty()) {
                                    EditNewVisit.textFeedback.setErrorEnabled(true);
                                    EditNewVisit.textFeedback.setError(overall_feedback);
                                } else {
                                    EditNewVisit.textFeedback.setError(null);
                                    EditNewVisit.textFeedback.setErrorEnabled(false);
                                }
                            }
                        } else {
                            // A 500 reply shows a fixed message and ignores the body's content.
                            if (statusCode == 500) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setCancelable(false);
                                dialog.setTitle("Server Error!");
                                dialog.setMessage("Something went wrong server error!");
                                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                        .show();
                            } else {
                                // Any other status shows the server's message field, which is
                                // empty when the key is missing.
                                String message = json.optString("message");
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setCancelable(false);
                                dialog.setTitle("Error");
                                dialog.setMessage(message);
                                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                        .show();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Catches parse failures and any exception from the branches above, replacing them
                // with one generic dialog.
                Log.e("Exception", "--" + e.getMessage());
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setCancelable(false);
                dialog.setTitle("Error");
                dialog.setMessage("Something went wrong, please try again.");
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                        .show();
            }

            // Runs after every branch, including the catch, so the progress dialog is always
            // dismissed once the task finishes.
            progressDialog.dismiss();
        }
    }
}
