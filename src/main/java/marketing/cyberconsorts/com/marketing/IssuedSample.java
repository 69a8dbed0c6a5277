/*
 * Lets the user build a list of issued product samples for a visit and then submit the whole visit
 * to the server. Each product is picked from an autocomplete suggestion, given a quantity and
 * stored in the local "issued_products" table through DatabaseHandler. That table is emptied every
 * time the view is created, and the RecyclerView is always redrawn from a fresh read of it. On
 * save, visit details kept in shared preferences are combined with the stored products and posted
 * by sendSampleRequest. The reply's status code then picks navigation to ListVisit, logout, field
 * errors on AddNewVisit's static inputs, or an error dialog.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
 * One onClick handles both the save button and the add button, switching on the view id. Many
 * fields are static, so their values are shared by every instance of this fragment rather than
 * belonging to one.
 */
public class IssuedSample extends Fragment implements View.OnClickListener {

    //Shared preference for store all value
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Keys for the stored login credentials; doInBackground joins their values into the Basic
     * authorization string.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    /**
     * Keys for the visit details read when the user saves; doctor id, visit date, discussion, next
     * date and feedback are passed to sendSampleRequest in that order.
     */
    public static final String DOCTOR_ID= "doctor_id";
    public static final String DOCTOR_NAME= "doctor_name";
    public static final String VISIT_DATE= "visit_date";
    public static final String DISCUSSION= "discussion";
    public static final String NEXT_DATE= "next_date";
    public static final String FEEDBACK= "feedback";
    /**
     * AREA's value is sent to the server as the city_id form field.
     */
    public static final String AREA= "area";
    public static final String CUST_CHECK= "cust_check";


    /**
     * Static, so the 401 handler's editor.clear() wipes the same preference file that onCreateView
     * opened.
     */
    static SharedPreferences sharedPreferences;
    //Editor for Shared preferences
    static SharedPreferences.Editor editor;

    AutoCompleteTextView sample_search;
    /**
     * Static view references; onDestroyView sets them back to null.
     */
    static EditText qty;
    static RecyclerView recyclerView;
    ImageView add_button;
    static AppCompatButton save;
    static TextView no_sample;
    static RelativeLayout title_bar;
    static RelativeLayout parent_layout1;

    /**
     * Holds only the single product being added; it is cleared at the start of each add.
     */
    List<IssuedRequestModel> listArray=new ArrayList<IssuedRequestModel>();

    /**
     * Snapshot of the issued_products table taken after each add and passed to showProducts.
     */
    static ArrayList<IssuedRequestModel> listProduct=new ArrayList<IssuedRequestModel>();
    /**
     * Snapshot of the table taken when saving, and read again on the background thread just before
     * posting.
     */
    static ArrayList<IssuedRequestModel> Save_listProduct=new ArrayList<IssuedRequestModel>();
    /**
     * Backing list for the adapter; showProducts clears and refills it on every redraw.
     */
    static ArrayList<IssuedRequestModel> fillMaps2=new ArrayList<>();
    static IssuedRequestAdapter mAdapter;

    //Internet Connection detector
    ConnectionDetector cd;
    InputMethodManager imm;
    TextInputLayout textSearchLayout;
    SessionManager sessionManager;
    DatabaseHandler db;

    /**
     * Set only by picking a suggestion and cleared after each add or when nothing is selected; an
     * empty value makes validateSample fail, so typed text that was never picked cannot be added.
     */
    String product_id="";
    String product_name;
    String product_qty="";
    /**
     * Written on the background thread in doInBackground and read in onPostExecute to choose the
     * reply branch.
     */
    int statusCode;
    String username,password;
    boolean isInternetPresent = false;

    public IssuedSample() {
        //Required Empty Constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.add_issued_sample, container,
                false);

        /***********************************shared preference*****************************************************/
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // The editor is kept so the logout path can clear every stored value in one call.
        editor = sharedPreferences.edit();

        sessionManager=new SessionManager(getActivity());
        username = sharedPreferences.getString(USERNAME, "");
        password=sharedPreferences.getString(PASSWORD,"");

        //Check keyboard is open or not
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides a keyboard that may still be open from the previous screen when this fragment
        // appears.
        if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        sample_search=(AutoCompleteTextView)view.findViewById(R.id.sample_search);
        qty=(EditText) view.findViewById(R.id.qty);
        add_button=(ImageView) view.findViewById(R.id.add_button);
        recyclerView=(RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        no_sample=(TextView) view.findViewById(R.id.no_sample);
        save=(AppCompatButton) view.findViewById(R.id.save);
        title_bar=(RelativeLayout)view.findViewById(R.id.title_bar);
        parent_layout1=(RelativeLayout)view.findViewById(R.id.parent_layout1);
        textSearchLayout=(TextInputLayout)view.findViewById(R.id.textSearchLayout);

        //check internet connection
        cd=new ConnectionDetector(getActivity());
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        db = new DatabaseHandler(getActivity());

        // check delete all row for table
        db.removeAll("issued_products");
        save.setOnClickListener(this);
        add_button.setOnClickListener(this);

        //Set Suggestion Adapter in AutoCompleteTextView
        final IssuedProductSuggestion productSuggestion = new IssuedProductSuggestion(getActivity(),
                android.R.layout.simple_dropdown_item_1line);

        // A threshold of 1 makes suggestions appear after the first typed character.
        sample_search.setThreshold(1);
        sample_search.setAdapter(productSuggestion);

        sample_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                RequestModel object = productSuggestion.getItem(position);
                sample_search.setText(object.getName());
                // A suggestion whose id is the text "null" or empty counts as no product: the
                // selection is cleared, so validateSample will reject the add even though the name
                // is shown in the box.
                if (object.getId().equals("null") || object.getId().isEmpty() || object.getId().equals("")) {
                    product_id="";
                    product_name="";
                    product_qty="";
                } else {
                    product_id = object.getId();
                    product_name=object.getName();
                    product_qty = object.getQty();
                }
            }
        });

        sample_search.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("AutocompleteContacts", "onItemSelected() position " + i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                // Losing the selection clears the picked product so a stale id cannot be added.
                product_id="";
                product_name="";
                product_qty="";
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the static view fields and the adapter to null keeps them from holding on to the
        // destroyed view hierarchy.
        qty=null;
        recyclerView=null;
        save=null;
        no_sample=null;
        title_bar=null;
        parent_layout1=null;
        mAdapter=null;
    }

    //Set Sample Request Details in RecyclerView
    private void showProducts(ArrayList<IssuedRequestModel> listProduct) {
        // Each stored row is copied into a new model with an empty fourth value. A new adapter is
        // built on every call instead of notifying the old one of changes.
        fillMaps2.clear();

        for (IssuedRequestModel sm : listProduct) {
            IssuedRequestModel pdm = new IssuedRequestModel(sm.id, sm.name, sm.qty, "");
            fillMaps2.add(pdm);
        }

        mAdapter = new IssuedRequestAdapter(getActivity(), fillMaps2);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.save:

                //Close Keyboard on button click
                if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {

                    // The visit values are read from preferences here; this method does not check
                    // them, and the server reports any that are missing.
                    String doctor_id= sharedPreferences.getString(DOCTOR_ID, "");
                    String visit_date=sharedPreferences.getString(VISIT_DATE,"");
                    String discussion_text= sharedPreferences.getString(DISCUSSION, "");
                    String next_date=sharedPreferences.getString(NEXT_DATE,"");
                    String feedback_id=sharedPreferences.getString(FEEDBACK, "");

                    //check Sample request list contain any value than calling sendSampleRequest
                    Save_listProduct = db.getAllIssuedProduct("issued_products", true);

                    if(Save_listProduct.size()>0) {

                        String message="";
                        String final_message="";

                        // Builds one line for each product whose quantity is empty, numbered from
                        // 1. For example, if products 2 and 3 are empty, the message has two lines
                        // beginning "Quantity.2" and "Quantity.3". final_message follows message
                        // after every pass.
                        for (int i = 0; i < Save_listProduct.size(); i++) {

                            if(Save_listProduct.get(i).getQty().isEmpty())
                            {
                                message=message+"Quantity."+(i+1)+" : Minimum quantity of product "+(i+1)+" must be atleast 1 "+"\n";

                            }

                            final_message=message;

                        }

                        // Any reported line blocks the submission and is shown in a non-cancelable
                        // dialog.
                        if(!final_message.isEmpty())
                        {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setCancelable(false);
                            dialog.setTitle("Error");
                            dialog.setMessage(final_message);
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }else
                        {
                            // The first argument is a placeholder; doInBackground reads only
                            // indexes 1 to 5.
                            new sendSampleRequest().execute("",doctor_id,visit_date,discussion_text,next_date,feedback_id);
                        }
                    }
                    else {
                        // An empty product list is still submitted; doInBackground then sends one
                        // empty product_id[] and quantity[] pair.
                        new sendSampleRequest().execute("",doctor_id,visit_date,discussion_text,next_date,feedback_id);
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
                //checking valid field
                if (validateSample())
                {
                    // Moves focus back to the search box before the add is processed.
                    requestFocus(sample_search);
                    listArray.clear();

                    /**
                     * Adding value in IssuedRequestModel
                     */

                    IssuedRequestModel productDataModel = new IssuedRequestModel(product_id,product_name,qty.getText().toString(),"");
                    listArray.add(productDataModel);

                    String check_vali = null;
                    for (IssuedRequestModel sm : listArray) {

                        IssuedRequestModel requestModel = new IssuedRequestModel();
                        requestModel.id = sm.getId();
                        requestModel.name=sm.getName();
                        requestModel.qty=sm.getQty();

                        //Add value to the issued sample table
                        long rowId = db.addIssuedRequest(requestModel, "issued_products");

                        // Keeps the last row id as text for the duplicate check below; with one
                        // item in listArray, it is that item's id.
                        check_vali = String.valueOf(rowId);
                    }

                    // The list is read back from the table so that a rejected duplicate does not
                    // appear twice.
                    listProduct=db.getAllIssuedProduct("issued_products",true);

                    // Only the id is cleared, so the next add needs a new pick from the
                    // suggestions.
                    product_id="";

                    // A non-empty table shows the title bar and hides the "no sample" text.
                    if(!listProduct.isEmpty()) {

                        //Check visibility change
                        if(title_bar.getVisibility()==View.GONE)
                        {
                            title_bar.setVisibility(View.VISIBLE);
                        }

                        if(no_sample.getVisibility()==View.VISIBLE)
                        {
                            no_sample.setVisibility(View.GONE);
                        }

                        // Both branches clear the inputs, redraw the list and hide the keyboard;
                        // only a duplicate also shows a toast.
                        if(check_vali.equals("-1")){

                            Toast.makeText(getActivity(),"Product Already Exist in List", Toast.LENGTH_SHORT).show();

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
                    }
                    else{

                        //Check visibility change
                        if(title_bar.getVisibility()==View.VISIBLE)
                        {
                            // An empty table hides the title bar and shows the "no sample" text
                            // instead.
                            title_bar.setVisibility(View.GONE);
                        }
                        no_sample.setVisibility(View.VISIBLE);

                    }
                }
                break;
        }
    }

    //Validation for issued sample details
    private boolean validateSample() {

        // Every check runs even after one fails, so each field shows its own state. Both product
        // checks write to the same layout, and the id check runs last, so its result wins. For
        // example, text typed without picking a suggestion passes the first check, which clears
        // the error, but the second check sets it again.
        boolean valid = true;

        String quantity_st=qty.getText().toString();
        String sample_search_st=sample_search.getText().toString();

        //Product field checking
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

        //Quantity Field Checking
        if (quantity_st.isEmpty()) {
            // Swaps the quantity box background between an error and an ok drawable; only
            // emptiness is checked, not whether the value is a number.
            qty.setBackgroundResource(R.drawable.error_message);
            valid = false;
        } else {
            qty.setBackgroundResource(R.drawable.check_message);
        }

        return valid;
    }

    //Focus the given view and show the keyboard
    private void requestFocus(View view) {

        // If the view can take focus, focus is cleared from the parent layout and requested again,
        // and the window is asked to keep the soft keyboard visible.
        if (view.requestFocus()) {

            parent_layout1.clearFocus();
            view.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Posts the visit and its products off the main thread, then handles the server reply on the
     * main thread.
     */
    private class sendSampleRequest extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled by the user and is dismissed only at the end
            // of onPostExecute.
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                //Creating multipartUtility and having Api method name
                final String authStr=username+":"+password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                MultipartUtility multipart = new MultipartUtility(getActivity(), Config.CREATE_VISIT, base64EncodedCredentials);

                // The table is read again here so that the products posted match the table at send
                // time.
                Save_listProduct = db.getAllIssuedProduct("issued_products", true);

                if(!Save_listProduct.isEmpty())
                {
                    for(IssuedRequestModel sm:Save_listProduct)
                    {
                        // Repeated array-style field names send one id and one quantity per
                        // product, in the same order, so the two can be paired by position.
                        multipart.addFormField("product_id[]", sm.getId());
                        multipart.addFormField("quantity[]", sm.getQty());

                    }
                }
                else
                {
                    multipart.addFormField("product_id[]", "");
                    multipart.addFormField("quantity[]", "");
                }

                // The task's positional arguments map onto the server's field names; note that the
                // next date is sent as next_followup_date.
                multipart.addFormField("doctor_id", strings[1]);
                multipart.addFormField("visit_date", strings[2]);
                multipart.addFormField("discussion", strings[3]);
                multipart.addFormField("next_followup_date", strings[4]);
                multipart.addFormField("overall_feedback", strings[5]);
                multipart.addFormField("city_id", sharedPreferences.getString(AREA, ""));

                // finish returns the response body, and the status code is read after it.
                response = multipart.finish();
                statusCode = multipart.getStatusCode();
                Log.e("StatusCode",": "+statusCode);

            } catch (Exception e) {
                // On any exception, response stays null; onPostExecute then fails to parse it and
                // falls through to its catch, which shows the retry toast.
                Log.e("Exception", "--" + e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                //Focus the product search field
                requestFocus(sample_search);
                // The body is parsed before the status is checked, so a body that is not JSON goes
                // to the catch block for every status, including 500.
                JSONObject json=new JSONObject(result);
                if(statusCode==200)
                {
                    String message=json.optString("message");

                    // A 200 reply with an empty message shows nothing and leaves the user on this
                    // screen.
                    if(!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                                // Pressing OK swaps ListVisit into frame_container with a slide
                                // animation. popBackStack drops the current top entry, and the new
                                // transaction is added under this class's name. The action bar
                                // title is set to match the bundle's category name.
                                DashBoard mainActivity = (DashBoard) getActivity();
                                //Creating the instance of FragmentManager
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                //Creating the instance of FragmentTransaction
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                //Adding the title to the bundle
                                Bundle bundle = new Bundle();
                                bundle.putString("Category_Name", "List Visit");
                                bundle.putString("Category_Id", "32");
                                //Creating an instance of the fragment
                                ListVisit homeFragment = new ListVisit();

                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                fragmentTransaction.replace(R.id.frame_container, homeFragment);
                                fragmentManager.popBackStack();
                                //Adding the fragment to the fragment transaction
                                fragmentTransaction.addToBackStack(IssuedSample.class.getName());
                                //Sending the title to fragment using bundle object
                                homeFragment.setArguments(bundle);
                                //Updating the Activity title
                                mainActivity.getSupportActionBar().setTitle("List Visit");
                                //Committing the fragment transaction
                                fragmentTransaction.commit();

                            }
                        });
                        dialog.show();
                    }

                }
                else if(statusCode==401)
                {
                    String message=json.optString("message");

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle("Authentication Error!");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                            // On a 401, pressing OK calls the logout endpoint and compares the
                            // result to "200". On a match it clears the session and all MyPrefs
                            // values, starts Login with CLEAR_TOP and finishes this activity;
                            // otherwise it shows the internet error dialog.
                            String response=CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);

                            if(response.equals("200")){

                                //Clear Session of user details
                                sessionManager.logoutUser();

                                editor.clear();
                                editor.commit();

                                //redirecting to Login
                                Intent logou_intent=new Intent(getActivity(),Login.class);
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
                }
                else if (statusCode==406)
                {

                    String message=json.optString("message");

                    if(!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Error");
                        // Flattens a JSON-like message into readable text. Braces, brackets and
                        // quotes are removed, colons get spaces around them, and commas become
                        // blank-line breaks. For example, {"visit_date":["Required"]} becomes
                        // "visit_date : Required".
                        String Mag = message.replaceAll("\\{", "").replaceAll("\\}", "").replaceAll(":", " : ").replace("\"", "").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(",", "\n \n");
                        dialog.setMessage(Mag);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        });
                        dialog.show();
                    }

                    // Each server error key is shown on the matching static input of AddNewVisit.
                    // Each field is either set or cleared, so errors from an earlier attempt
                    // disappear. The discussion error uses a background drawable and a separate
                    // label, not layout error text.
                    if(json.has("errors"))
                    {
                        JSONObject errors=json.getJSONObject("errors");
                        String customer_id=errors.optString("doctor_id");
                        String visit_error=errors.optString("visit_date");
                        String next_followup_date_er=errors.optString("next_followup_date");
                        String discussion_er=errors.optString("discussion");
                        String overall_feedback=errors.optString("overall_feedback");

                        if(!customer_id.isEmpty()) {
                            AddNewVisit.textCustomer.setErrorEnabled(true);
                            AddNewVisit.textCustomer.setError(customer_id);
                        } else {
                            AddNewVisit.textCustomer.setError(null);
                            AddNewVisit.textCustomer.setErrorEnabled(false);
                        }

                        if(!visit_error.isEmpty()) {
                            AddNewVisit.textVisitDate.setErrorEnabled(true);
                            AddNewVisit.textVisitDate.setError(visit_error);
                        } else {
                            AddNewVisit.textVisitDate.setError(null);
                            AddNewVisit.textVisitDate.setErrorEnabled(false);
                        }

                        if(!next_followup_date_er.isEmpty()) {
                            AddNewVisit.textNextDate.setErrorEnabled(true);
                            AddNewVisit.textNextDate.setError(next_followup_date_er);
                        } else {
                            AddNewVisit.textNextDate.setError(null);
                            AddNewVisit.textNextDate.setErrorEnabled(false);
                        }

                        if(!discussion_er.isEmpty()) {
                            AddNewVisit.discussion.setBackgroundResource(R.drawable.error_message);
                            AddNewVisit.tv_error.setVisibility(View.VISIBLE);
                        }
                        else {
                            AddNewVisit.discussion.setBackgroundResource(R.drawable.check_message);
                            AddNewVisit.tv_error.setVisibility(View.GONE);
                        }

                        if(!overall_feedback.isEmpty()) {
                            AddNewVisit.textFeedback.setErrorEnabled(true);
                            AddNewVisit.textFeedback.setError(overall_feedback);
                        } else {
                            AddNewVisit.textFeedback.setError(null);
                            AddNewVisit.textFeedback.setErrorEnabled(false);
                        }
                    }
                }
                else if (statusCode==500)
                {
                    // A 500 reply shows fixed text and ignores the body's message.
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
                }
                else
                {
                    // Any other status shows the server's message field, which may be empty.
                    String message=json.optString("message");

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
            }
            catch(Exception e)
            {
                Log.e("Exception","--"+e.getMessage());
                // The toast is shown only while the fragment is still attached, since it needs the
                // activity as its context.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                }
            }
            // Runs after both the normal path and the catch, so the progress dialog is closed
            // whatever happened.
            progressDialog.dismiss();
        }
    }
}
