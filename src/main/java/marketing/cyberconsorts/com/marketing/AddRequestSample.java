/*
 * Builds a screen where the user picks products from an autocomplete list, types a quantity and
 * adds them one at a time to a local "products" table, then sends them all with optional remarks
 * as a multipart request. onCreateView wires the views, empties that table and stores the tapped
 * suggestion in product_id, product_name and product_qty. The add branch of onClick validates
 * those fields, writes one row through DatabaseHandler and redraws the list from the table via
 * showProducts. The save branch starts sendSampleRequest, which reads the same table on a
 * background thread and posts it with Basic credentials taken from shared preferences. Its
 * onPostExecute turns the HTTP status into a dialog, a move to the request list, or a logout.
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

import marketing.cyberconsorts.com.marketing.model.RequestModel;

import org.json.JSONObject;

public class AddRequestSample extends Fragment implements View.OnClickListener {
    //Creating shared preference
    public static final String MyPREFERENCES = "MyPrefs";

    /**
     * Keys for the stored login, read once in onCreateView and later Base64-encoded as the request
     * credential.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    SharedPreferences sharedPreferences;
    /**
     * Also used to wipe every key in the store during the 401 logout path.
     */
    SharedPreferences.Editor editor; // For editing values inside share preferences

    AutoCompleteTextView sample_search;
    /**
     * These views and lists are static, so they belong to the class rather than to one fragment
     * instance; each onCreateView assigns them again.
     */
    static EditText qty;
    static EditText remarks;
    ImageView add_button;
    static AppCompatButton save;
    static TextView no_sample;
    static RelativeLayout parent_layout1, title_bar;
    /**
     * Snapshot of the products table taken after each add; whether it is empty decides the
     * visibility of the title bar, save button and remarks.
     */
    static ArrayList<RequestModel> listProduct = new ArrayList<RequestModel>();
    /**
     * Filled on the background thread just before upload with the rows of the products table.
     */
    static ArrayList<RequestModel> Save_listProduct = new ArrayList<RequestModel>();
    /**
     * Backing list given to RequestAdapter; showProducts clears and refills it on every refresh.
     */
    static ArrayList<RequestModel> fillMaps2 = new ArrayList<RequestModel>();
    /**
     * Holds only the single product being added and is cleared before each add.
     */
    List<RequestModel> listArray = new ArrayList<RequestModel>();

    // Local database holding the products added to the request
    DatabaseHandler db;

    static RequestAdapter mAdapter;
    static  RecyclerView recyclerView;

    ConnectionDetector cd;
    boolean isInternetPresent = false;
    InputMethodManager imm;
    TextInputLayout textSearchLayout;

    SessionManager sessionManager;

    String username,password;
    /**
     * Written by doInBackground and read by onPostExecute; 0 means the request threw before a
     * status was read.
     */
    int statusCode;

    /**
     * Product chosen from the suggestions; product_id stays empty until a suggestion with a usable
     * id is tapped, and validateSample refuses an add while it is empty.
     */
    String product_name, product_id="", product_qty="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(marketing.cyberconsorts.com.marketing.R.layout.add_request_sample, container, false);

        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        sessionManager = new SessionManager(getActivity());

        // Missing keys give empty strings, which are still encoded into the credential.
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        sample_search = (AutoCompleteTextView) view.findViewById(marketing.cyberconsorts.com.marketing.R.id.sample_search);
        qty = (EditText) view.findViewById(marketing.cyberconsorts.com.marketing.R.id.qty);
        remarks = (EditText) view.findViewById(marketing.cyberconsorts.com.marketing.R.id.remarks);
        add_button = (ImageView) view.findViewById(marketing.cyberconsorts.com.marketing.R.id.add_button);
        recyclerView = (RecyclerView) view.findViewById(marketing.cyberconsorts.com.marketing.R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        no_sample=(TextView) view.findViewById(marketing.cyberconsorts.com.marketing.R.id.no_sample);
        save = (AppCompatButton) view.findViewById(marketing.cyberconsorts.com.marketing.R.id.save);
        title_bar = (RelativeLayout) view.findViewById(marketing.cyberconsorts.com.marketing.R.id.title_bar);
        parent_layout1=(RelativeLayout) view.findViewById(marketing.cyberconsorts.com.marketing.R.id.parent_layout1);

        textSearchLayout = (TextInputLayout) view.findViewById(marketing.cyberconsorts.com.marketing.R.id.textSearchLayout) ;

        //connection detector class
        cd = new ConnectionDetector(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        db = new DatabaseHandler(getActivity());

        // Empties the products table each time the view is created, so a new request starts with
        // no items.
        db.removeAll("products");

        save.setOnClickListener(this);
        add_button.setOnClickListener(this);

        ProductSuggestion productSuggestion = new ProductSuggestion(getActivity(), android.R.layout.simple_dropdown_item_1line);

        // Suggestions come from ProductSuggestion and start after the first typed character.
        sample_search.setThreshold(1);
        sample_search.setAdapter(productSuggestion);
        sample_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Tapping a suggestion fills the search text and copies its id, name and quantity
                // into the fields read by the add button.
                RequestModel object = productSuggestion.getItem(position);
                sample_search.setText(object.getName());

                // A suggestion whose id is empty or the text "null" clears the selection instead,
                // so the following add fails validation.
                if(object.getId().equals("null") || (object.getId()).isEmpty() || object.getId().equals("")){
                    product_id = "";
                    product_name = "";
                    product_qty = "";
                }else{
                    product_id = object.getId();
                    product_name = object.getName();
                    product_qty = object.getQty();
                }
            }
        });

        sample_search.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                Log.d("AutocompleteContacts", "onItemSelected() position " + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Clears the selection so a stale id cannot be added with different search text.
                product_id = "";
                product_name = "";
                product_qty = "";
            }
        });

        return view;
    }

    /**
     * Copies each row into a new RequestModel with an empty request product id, then attaches a
     * new RequestAdapter and layout manager; it runs after every add so the list mirrors the
     * table.
     */
    private void showProducts(ArrayList<RequestModel> listProduct) {
        fillMaps2.clear();
        for (RequestModel sm : listProduct) {
            RequestModel pdm = new RequestModel("", sm.id, sm.name, sm.qty);
            fillMaps2.add(pdm);
        }
        mAdapter = new RequestAdapter(getActivity(), fillMaps2);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off so the list scrolls with its parent layout.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Returns false if the search text is empty, no suggestion id is held, or the quantity is
     * empty; every check runs so each field shows its state. The id check writes the same
     * TextInputLayout second and decides what it shows: typing "abc" without tapping a suggestion
     * clears the error in the first check, then sets "The product is required." and returns false.
     */
    private boolean validateSample(){
        boolean valid = true;

        String quantity_st = qty.getText().toString();
        String sample_search_st = sample_search.getText().toString();

        if(sample_search_st.isEmpty()){
            textSearchLayout.setErrorEnabled(true);
            textSearchLayout.setError("The product is required.");
            valid = false;
        }else{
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

        // Only emptiness is checked; the quantity text is stored as typed.
        if(quantity_st.isEmpty()) {
            qty.setBackgroundResource(marketing.cyberconsorts.com.marketing.R.drawable.error_message);
            valid = false;
        } else {
            qty.setBackgroundResource(marketing.cyberconsorts.com.marketing.R.drawable.check_message);
        }

        return valid;
    }

    /**
     * Uploads the whole products table plus the remarks passed as strings[0], which may be empty;
     * the progress dialog from onPreExecute is dismissed at the end of onPostExecute.
     */
    private class sendSampleRequest extends AsyncTask<String, String, String> {
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            // Opened as cancelable, then switched so the back key cannot dismiss it while the
            // upload runs.
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try
            {
                // Builds "username:password" and encodes it with NO_WRAP, so the Base64 value has
                // no trailing line break.
                String authStr = username+":"+password ;
                String base64EncodedCredentials = Base64.encodeToString(
                        authStr.getBytes(), Base64.NO_WRAP);

                MultipartUtility multipart = new MultipartUtility(getActivity(), Config.REQUEST_CREATE, base64EncodedCredentials);

                // The table is read here on the worker thread, so items are taken as they stand
                // when save is pressed.
                Save_listProduct = db.getAllProduct("products", true);

                // Each product adds one product_id[] and one request_quantity[] field; two items
                // send each name twice, in table order.
                for (RequestModel sm : Save_listProduct) {
                    multipart.addFormField("product_id[]", sm.getId());
                    multipart.addFormField("request_quantity[]", sm.getQty());
                    Log.e("ProductArray", sm.getId() + " : " + sm.getName() + " : " + sm.getQty());
                }

                // Remarks are always sent, as an empty string when none were typed.
                multipart.addFormField("remarks", strings[0]);

                response = multipart.finish();
                // The status is read after finish, once the response body has been taken.
                statusCode = multipart.getStatusCode();

                Log.e("StatusCode", ": " + statusCode);

            }
            catch (Exception e)
            {
                // Any failure leaves statusCode at 0, and response stays null unless finish had
                // already returned; status 0 reaches the generic error dialog in onPostExecute.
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
                try {
                    // A null or non-JSON body becomes an empty object, so optString below yields
                    // an empty string instead of throwing.
                    json = new JSONObject(result);
                } catch (Exception e) {
                    json = new JSONObject();
                }

                if(statusCode == 200){

                    // With status 200 a success dialog appears only if the body has a non-empty
                    // message; otherwise the progress dialog is just dismissed and the screen
                    // stays.
                    final String message = json.optString("message");
                    if (!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                // The cast requires the host activity to be a DashBoard.
                                DashBoard mainActivity = ((DashBoard) getActivity());

                                FragmentManager fragmentManager = getFragmentManager();

                                // Replace fragment on container
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                Bundle bundle = new Bundle();
                                // Arguments handed to ListRequest before the transaction commits.
                                bundle.putString("Category_Name", "List Sample Request");
                                bundle.putString("Category_Id", "22");

                                ListRequest homeFragment = new ListRequest();
                                fragmentTransaction.setCustomAnimations(marketing.cyberconsorts.com.marketing.R.anim.enter_from_right, marketing.cyberconsorts.com.marketing.R.anim.exit_to_left);
                                fragmentTransaction.replace(marketing.cyberconsorts.com.marketing.R.id.frame_container, homeFragment);
                                // Pops the current back stack entry, then the replace adds a new
                                // entry named after this class, so the list takes this screen's
                                // place.
                                fragmentManager.popBackStack();

                                fragmentTransaction.addToBackStack(AddRequestSample.class.getName());
                                homeFragment.setArguments(bundle);

                                // Change Action Bar Title
                                mainActivity.getSupportActionBar().setTitle("List Sample Request");

                                fragmentTransaction.commit();// Commit current changes
                            }
                        });

                        dialog.show();
                    }
                }else if(statusCode == 401) {
                    // On OK the logout endpoint is called; only a "200" result clears the session
                    // and preferences and starts Login, otherwise an internet error dialog is
                    // shown and the user stays here.
                    final String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            String result_logout = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);
                            if (result_logout.equals("200")) {

                                // clear all data from Session manager/ Shared Preferences
                                sessionManager.logoutUser();
                                // Removes every key in the preferences file, including the stored
                                // login and the visit keys used by AddVisitTabs.
                                editor.clear();
                                editor.commit();

                                // After logout redirect user to Loing Activity
                                Intent logou_intent = new Intent(getActivity(), Login.class);
                                // Closing all the Activities
                                logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(logou_intent);
                                // Finishing the current activity together with
                                // FLAG_ACTIVITY_CLEAR_TOP leaves Login as the screen shown.
                                getActivity().finish();

                            } else {
                                AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                                dialog1.setTitle(marketing.cyberconsorts.com.marketing.R.string.internet_title);
                                dialog1.setMessage(marketing.cyberconsorts.com.marketing.R.string.internet_error_message);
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
                }else if (statusCode == 406) {
                    final String message = json.optString("message");
                    // A 406 shows a dialog only when the body carries a message.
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
                            JSONObject ErrorObject = json.getJSONObject("errors");

                            String docter_name = ErrorObject.optString("docter_name");
                        }
                    } else if (statusCode == 500) {
                        // A 500 shows fixed text whatever the body says.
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
                    } else{
                        // Any other status, including 0 from a failed request, shows the body's
                        // message or a fallback text.
                        final String message = json.optString("message");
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
            }catch (Exception e){
                Log.e("Exception", "--" + e.getMessage());
            }
            // Sits outside the try, so the progress dialog is dismissed even when building a
            // dialog throws.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        String check_vali;
        switch(v.getId()){
            case marketing.cyberconsorts.com.marketing.R.id.save:
                // Hides the keyboard only when it is showing and a view has focus, so
                // getWindowToken has a view to act on.
                if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

                // Connectivity is checked before the task starts; offline, only a dialog is shown
                // and nothing is sent.
                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {

                    String remarks_text = remarks.getText().toString();
                    if (!remarks_text.isEmpty()) {
                        new sendSampleRequest().execute(remarks_text);
                    } else {
                        new sendSampleRequest().execute("");
                    }
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle(marketing.cyberconsorts.com.marketing.R.string.internet_title);
                    dialog.setMessage(marketing.cyberconsorts.com.marketing.R.string.internet_error_message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
                break;

            case marketing.cyberconsorts.com.marketing.R.id.add_button:

                if(validateSample()) {
                    requestFocus(sample_search);

                    listArray.clear();

                    // The quantity comes from the qty field as typed, not from the suggestion's
                    // quantity.
                    RequestModel productDataModel = new RequestModel("", product_id, product_name, qty.getText().toString());
                    listArray.add(productDataModel);

                    // check_vali ends up holding the addRequest result for the single item; a
                    // result of -1 is reported below as a product already in the list.
                    check_vali = null;
                    for (RequestModel sm : listArray) {
                        RequestModel requestModel = new RequestModel();

                        requestModel.request_product_id = sm.getRequestProductId();
                        requestModel.id = sm.getId();
                        requestModel.name = sm.getName();
                        requestModel.qty = sm.getQty();

                        check_vali = String.valueOf(db.addRequest(requestModel, "products"));
                    }

                    // Reloads the table so the view shows stored rows rather than the item just
                    // built.
                    listProduct = db.getAllProduct("products", true);

                    // Clears the id so the next add needs a suggestion to be picked again.
                    product_id = "";
                    if (!listProduct.isEmpty()) {
                        if(title_bar.getVisibility() == View.GONE) {
                            title_bar.setVisibility(View.VISIBLE);
                        }

                        if(no_sample.getVisibility() == View.VISIBLE) {
                            no_sample.setVisibility(View.GONE);
                        }

                        save.setVisibility(View.VISIBLE);
                        remarks.setVisibility(View.VISIBLE);

                        // A duplicate still clears the inputs and redraws the list; only the toast
                        // differs from a new item.
                        if (check_vali.equals("-1")) {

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
                        // Only reached if the table is still empty after the add; the list
                        // controls are hidden and the empty message shown.
                        if(title_bar.getVisibility() == View.VISIBLE) {
                            title_bar.setVisibility(View.GONE);
                        }

                        if (save.getVisibility() == View.VISIBLE) {
                            save.setVisibility(View.GONE);
                        }

                        if(remarks.getVisibility() == View.VISIBLE) {
                            remarks.setVisibility(View.GONE);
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
     * If the view accepts focus, focus is cleared from parent_layout1 and requested again, then
     * the window is set to keep the soft keyboard visible; used to return to the search field
     * after an add or an upload.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {

            parent_layout1.clearFocus();
            view.requestFocus();

            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
