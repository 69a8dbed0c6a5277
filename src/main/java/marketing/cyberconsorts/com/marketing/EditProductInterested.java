/*
 * Lets the user edit which products a doctor is interested in, then submits the doctor's whole
 * profile as a multipart form. On creation, a cached product JSON string is read from the
 * "MyPrefs" SharedPreferences and parsed into a RecyclerView list. Pressing Update counts the
 * selected rows and posts the list together with the basic fields, which are also read from
 * MyPrefs. The specialization and qualification ids come from TinyDB. The server's status code
 * decides the outcome: a success dialog that pops the back stack, a logout, field errors shown on
 * the basic-information tab, or an error dialog.
 */
package marketing.cyberconsorts.com.marketing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.adapter.EditProductListAdapter;
import marketing.cyberconsorts.com.marketing.model.ProductModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment shown as the product tab of the doctor edit flow; it is its own click listener, and
 * only the save button is routed to it.
 */
public class EditProductInterested extends Fragment implements View.OnClickListener {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    SessionManager sessionManager;
    RecyclerView recyclerView;
    private List<ProductModel> productList;
    private EditProductListAdapter mAdapter;
    ConnectionDetector cd;
    /**
     * username and password are read once in onCreateView and become the basic-auth credentials of
     * the update request.
     */
    String username,password,basicAuth,jsonResponse,role_id;
    TinyDB tinyDB;
    /**
     * Collects ids of products already selected when the list loads; it is filled only in
     * getProductList.onPostExecute and then written to TinyDB.
     */
    ArrayList<String> productId = new ArrayList<>();
    /**
     * Holds the "products" array of the last parsed product JSON; it stays null if parsing fails
     * before that point.
     */
    JSONArray result_array=null;
    TextView no_data;
    AppCompatButton save;
    ProgressBar progressBar;
    boolean isInternetPresent=false;
    /**
     * Written by postProductData.doInBackground from the HTTP response and read by its
     * onPostExecute to choose which dialog to show; it keeps its previous value, 0 at first, if
     * the request throws before reaching the server.
     */
    int statusCode;
    String Detail="";
    /**
     * Name of the SharedPreferences file; the keys below name values stored in it, and the update
     * request reads them back.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String PRODUCT_DATA = "product_data";
    public static final String DOCTER_NAME = "docter_name";
    public static final String CLINIV_NAME = "clinic_name";
    public static final String MOBILE = "mobile";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String USERNAME = "username";
    public static final String ANIVERSARY = "aniversary";
    public static final String DOB = "dob";
    public static final String ADDRESS = "address";
    public static final String CITY = "city";
    public static final String PASSWORD = "password";
    /**
     * Wires the views and reads credentials from MyPrefs, then starts the product list load only
     * if a connection is present at this moment; otherwise mAdapter stays null until the fragment
     * is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.edit_product_interested, container, false);
        setHasOptionsMenu(true);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        sessionManager=new SessionManager(getActivity());
        // Missing credentials default to empty strings, so the auth header is then built from ":"
        // alone rather than failing here.
        username=sharedPreferences.getString(USERNAME,"");
        password=sharedPreferences.getString(PASSWORD,"");
        Detail=sharedPreferences.getString("DETAIL","");
        recyclerView =(RecyclerView)view.findViewById(R.id.recycler_view);
        cd=new ConnectionDetector(getActivity());
        no_data=(TextView)view.findViewById(R.id.no_data);
        save=(AppCompatButton)view.findViewById(R.id.save_docter);
        // The layout's button is reused for editing, so its label is overwritten in code.
        save.setText("Update");
        save.setOnClickListener(this);
        tinyDB=new TinyDB(getActivity());
        productList=new ArrayList<>();
        isInternetPresent= cd.isConnectingToInternet();
        // An empty string here makes JSONObject parsing throw in getProductList, which then shows
        // the no_data view.
        String product_data= sharedPreferences.getString(PRODUCT_DATA, "");
        if (isInternetPresent){
            // The cached JSON is passed as the single task argument and comes back unchanged from
            // doInBackground.
            new getProductList().execute(product_data);
        }else {
            // Non-cancelable offline notice; closing it only dismisses it, and nothing retries the
            // load.
            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.internet_title);
            dialog.setCancelable(false);
            dialog.setMessage(R.string.internet_error_message);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }

            });
            dialog.show();
        }
        return view;
    }
    /**
     * Only the save button is handled; any other view id falls through the switch and does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save_docter:
                // Connectivity is checked again on each click, because it may have changed since
                // the fragment was created.
                isInternetPresent= cd.isConnectingToInternet();
                if (isInternetPresent){
                    hideKeyboard(v);
                    // The basic fields are taken from MyPrefs, not from views in this fragment, so
                    // they must already be stored there before Update is pressed.
                    String docter_name= sharedPreferences.getString(DOCTER_NAME, "");
                    String clinic_name= sharedPreferences.getString(CLINIV_NAME, "");
                    String mobile= sharedPreferences.getString(MOBILE, "");
                    String email= sharedPreferences.getString(EMAIL, "");
                    String phone= sharedPreferences.getString(PHONE, "");
                    String aniversary= sharedPreferences.getString(ANIVERSARY, "");
                    String dob= sharedPreferences.getString(DOB, "");
                    String address= sharedPreferences.getString(ADDRESS,"");
                    String city=sharedPreferences.getString(CITY,"");
                    int count=0;
                    // If the list never loaded, mAdapter is null, so an empty list is used and
                    // count stays 0. The user then gets the "select one" toast instead of a crash.
                    List<ProductModel> products = mAdapter != null ? mAdapter.getProducts() : new ArrayList<ProductModel>();
                    for (int i = 0; i < products.size(); i++) {
                        ProductModel product = products.get(i);
                        if (product.isSelected() == true) {
                            count++;
                        }
                    }
                    // At least one selected product is required; for example, three rows with one
                    // ticked give count 1 and the request is sent.
                    if (count>0){
                        String doctot_id= sharedPreferences.getString("doctor_id","");
                        // Argument order matters: index 0 and 1 are the credentials, 2 to 10 are
                        // the form fields in the order doInBackground reads them, and 11 is the
                        // doctor id appended to the endpoint URL.
                        new postProductData().execute(username,password,docter_name,clinic_name,mobile,email,phone,aniversary,dob,address,city,doctot_id);
                    }else {
                        Toast.makeText(getActivity(),"Please select minimus one interested product. ",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.internet_title);
                    dialog.setCancelable(false);
                    dialog.setMessage(R.string.internet_error_message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }

                    });
                    dialog.show();
                }
                break;
        }
    }
    //------------------Post Product Data------------------------------
    private class postProductData extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute and dismissed at the end of onPostExecute.
         */
        ProgressDialog progressDialog;
        String charset = "UTF-8";
        /**
         * Stays null if MultipartUtility throws, and is returned as is.
         */
        String response;
        URL post_url = null;

        /**
         * show() is called with cancelable true, but setCancelable(false) right after means the
         * back key cannot dismiss the dialog while the request runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);
        }
        /**
         * Builds and sends the multipart request off the UI thread; any exception is logged and
         * swallowed, so the result may be null.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // Joins user and password with a colon; Base64 with NO_WRAP keeps the encoded
                // value on one line, ready for a header.
                String authStr = params[0]+":"+params[1];
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                // The endpoint is Config.EDIT_DOCTOR with the doctor id appended directly, so a
                // doctor id of "42" lands at the end of the path.
                MultipartUtility multipart = new MultipartUtility(getActivity(), Config.EDIT_DOCTOR+params[11],base64EncodedCredentials);
                List<ProductModel> products = mAdapter.getProducts();
                // Each selected product adds one repeated "products[]" field; an empty adapter
                // list sends a single empty value instead.
                if(products.size()>0){
                    for (int i = 0; i < products.size(); i++) {
                        ProductModel product = products.get(i);
                        if (product.isSelected() == true) {
                            multipart.addFormField("products[]", product.getId());
                        }
                    }
                }else {
                    multipart.addFormField("products[]", "");
                }
                // Specialization ids are read from TinyDB under "id_list"; when that list is
                // empty, one empty "specializations[]" field is sent so the key is still in the
                // form.
                List<String> specializationIds=tinyDB.getListString("id_list");
                if (specializationIds.size()>0){
                    for (int i=0;i<specializationIds.size();i++){
                        multipart.addFormField("specializations[]",specializationIds.get(i));
                    }
                }else {
                    multipart.addFormField("specializations[]","");
                }
                // Same pattern for qualification ids stored under "id_list2".
                List<String> qualificationIds=tinyDB.getListString("id_list2");
                if (qualificationIds.size()>0){
                    for (int i=0;i<qualificationIds.size();i++){
                        multipart.addFormField("qualifications[]",qualificationIds.get(i));
                    }
                }else {
                    multipart.addFormField("qualifications[]","");
                }
                // Server field names differ from the prefs keys in places, e.g. the PHONE value is
                // sent as "landline_no".
                multipart.addFormField("doctor_name", params[2]);
                multipart.addFormField("clinic_name", params[3]);
                multipart.addFormField("mobile", params[4]);
                multipart.addFormField("email", params[5]);
                multipart.addFormField("landline_no", params[6]);
                multipart.addFormField("anniversary", params[7]);
                multipart.addFormField("dob", params[8]);
                multipart.addFormField("address", params[9]);
                multipart.addFormField("city", params[10]);
                Log.e("PostVal",params[2]+" -- "+params[3]+" -- "+params[4]+" -- "+params[4]+" -- "+params[5]+" -- "+params[6]+" -- "+params[7]+" -- "+params[8]+" -- "+params[9]+" -- "+params[10]);
                // finish() returns the response body; the status code is read after it into the
                // shared field for onPostExecute.
                response=multipart.finish();
                statusCode=multipart.getStatusCode();
            } catch (Exception ex) {
                Log.e("Exception", "--"+ex.getMessage());
            }
            return response;
        }
        /**
         * Parses the response body as JSON first, then branches on the status code rather than on
         * the body.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or non-JSON result throws here, is logged and a toast is shown. The progress dialog is
                // still dismissed after the catch.
                JSONObject json = new JSONObject(result);
                // On 200 the success dialog appears only when the body has a non-empty "message";
                // without one, nothing is shown and the fragment stays open.
                if (statusCode == 200) {
                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        android.support.v7.app.AlertDialog.Builder dialog=new android.support.v7.app.AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                // Closing the success dialog pops the back stack, leaving this
                                // edit screen.
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });

                        dialog.show();
                    }
                }else if (statusCode==401){
                    // On 401 the session is ended when OK is pressed, and the user is sent back to
                    // the Login activity.
                    String  message = json.optString("message");
                    android.support.v7.app.AlertDialog.Builder alertDialog=new android.support.v7.app.AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("Authentication Error!");
                    alertDialog.setMessage(message);
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            sessionManager.logoutUser();
                            // clear() wipes the whole MyPrefs file, including the stored
                            // credentials and the form fields read in onClick.
                            editor.clear();
                            editor.commit();
                            Intent logou_intent = new Intent(getActivity(), Login.class);
                            // CLEAR_TOP, followed by finishing the current activity, stops the
                            // user returning to this screen with Back.
                            logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(logou_intent);
                            getActivity().finish();

                        }
                    });
                    alertDialog.show();
                }else if (statusCode==406){
                    // On 406 a general message dialog may appear, and per-field validation errors
                    // are then applied independently of it.
                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        android.support.v7.app.AlertDialog.Builder dialog=new android.support.v7.app.AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Error");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                        dialog.show();
                    }
                    if (json.has("errors")){
                        // optString returns "" for absent keys, so each field below either gets
                        // its error or has a stale error cleared from an earlier attempt.
                        JSONObject errors = json.getJSONObject("errors");
                        String st_docter_name= errors.optString("docter_name");
                        String st_clinic_name= errors.optString("clinic_name");
                        String st_email= errors.optString("email");
                        String st_mobile= errors.optString("mobile");
                        String st_dob= errors.optString("dob");
                        String st_aniversary= errors.optString("anniversary");
                        String st_Phone= errors.optString("landline_no");
                        String st_address= errors.optString("address");
                        String st_city= errors.optString("city");
                        // Any field error switches the pager to page 0, where the
                        // EditBasicInformation inputs live, so the user sees the highlighted
                        // field.
                        if (!st_docter_name.isEmpty()){
                            EditDoctor.pager.setCurrentItem(0);
                            EditBasicInformation.textDocterName.setErrorEnabled(true);
                            EditBasicInformation.textDocterName.setError(st_docter_name);
                        }else {
                            EditBasicInformation.textDocterName.setError(null);
                            EditBasicInformation.textDocterName.setErrorEnabled(false);
                        }
                        if (!st_clinic_name.isEmpty()){
                            EditDoctor.pager.setCurrentItem(0);
                            EditBasicInformation.textClinicName.setErrorEnabled(true);
                            EditBasicInformation.textClinicName.setError(st_clinic_name);
                        }else {
                            EditBasicInformation.textClinicName.setError(null);
                            EditBasicInformation.textClinicName.setErrorEnabled(false);
                        }
                        if (!st_email.isEmpty()){
                            EditDoctor.pager.setCurrentItem(0);
                            EditBasicInformation.textEmail.setErrorEnabled(true);
                            EditBasicInformation.textEmail.setError(st_email);
                        }else {
                            EditBasicInformation.textEmail.setError(null);
                            EditBasicInformation.textEmail.setErrorEnabled(false);
                        }
                        if (!st_mobile.isEmpty()){
                            EditDoctor.pager.setCurrentItem(0);
                            EditBasicInformation.textMobile.setErrorEnabled(true);
                            EditBasicInformation.textMobile.setError(st_mobile);
                        }else {
                            EditBasicInformation.textMobile.setError(null);
                            EditBasicInformation.textMobile.setErrorEnabled(false);
                        }
                        if (!st_dob.isEmpty()){
                            EditDoctor.pager.setCurrentItem(0);
                            EditBasicInformation.textDob.setErrorEnabled(true);
                            EditBasicInformation.textDob.setError(st_dob);
                        }else {
                            EditBasicInformation.textDob.setError(null);
                            EditBasicInformation.textDob.setErrorEnabled(false);
                        }
                        if (!st_aniversary.isEmpty()){
                            EditDoctor.pager.setCurrentItem(0);
                            EditBasicInformation.textAniversary.setErrorEnabled(true);
                            EditBasicInformation.textAniversary.setError(st_aniversary);
                        }else {
                            EditBasicInformation.textAniversary.setError(null);
                            EditBasicInformation.textAniversary.setErrorEnabled(false);
                        }
                        if (!st_Phone.isEmpty()){
                            EditDoctor.pager.setCurrentItem(0);
                            EditBasicInformation.textPhone.setErrorEnabled(true);
                            EditBasicInformation.textPhone.setError(st_Phone);
                        }else {
                            EditBasicInformation.textPhone.setError(null);
                            EditBasicInformation.textPhone.setErrorEnabled(false);
                        }
                        if (!st_address.isEmpty()){
                            EditDoctor.pager.setCurrentItem(0);
                            EditBasicInformation.textAddress.setErrorEnabled(true);
                            EditBasicInformation.textAddress.setError(st_address);
                        }else {
                            EditBasicInformation.textAddress.setError(null);
                            EditBasicInformation.textAddress.setErrorEnabled(false);
                        }
                        // City has no error-capable input here, so it is reported with a toast
                        // instead, and no previous city error is cleared.
                        if (!st_city.isEmpty()){
                            EditDoctor.pager.setCurrentItem(0);
                            Toast.makeText(getActivity(),"City field is required.",Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if (statusCode==500){
                    // On 500 a fixed message is shown, and the body's content is not used.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    builder.setTitle("Server Error!");
                    builder.setMessage("Something went wrong server error!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    builder.show();
                }else {
                    // Any other status shows the body's "message", which may be empty because
                    // optString returns "" when the key is missing.
                    String  message = json.optString("message");
                    android.support.v7.app.AlertDialog.Builder dialog=new android.support.v7.app.AlertDialog.Builder(getActivity());
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    dialog.show();
                }
            }catch (Exception e){
                Log.e("Exception","--"+e.getMessage());
                Toast.makeText(getActivity(),"Unable to update, please try again.",Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }
    }
    //-----------Classs for load Prodcut list----------------------
    private class getProductList extends AsyncTask<String, String, String>{

        /**
         * No background work is done; the string passes straight through so that parsing and view
         * setup run in onPostExecute on the UI thread.
         */
        @Override
        protected String doInBackground(String... strings) {

            return strings[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // The list is cleared before parsing so a repeated load does not keep rows from an
                // earlier one.
                productList.clear();
                JSONObject json = new JSONObject(result);
                if (no_data.getVisibility()==View.VISIBLE){
                    no_data.setVisibility(View.GONE);
                }
                // Expects {"result":{"products":[...]}}; a missing key throws and sends control to
                // the catch, which shows no_data.
                JSONObject result_ = json.getJSONObject("result");
                result_array=result_.getJSONArray("products");
                for (int i=0;i<result_array.length();i++){
                    JSONObject c=(JSONObject)result_array.get(i);
                    // optString yields "" for a product without an id or name, so such an entry
                    // still produces a row.
                    String  id = c.optString("id");
                    String product_name = c.optString("product_name");
                    ProductModel newProduct=new ProductModel(id,product_name);
                    productList.add(newProduct);
                }
                // The adapter wraps productList directly, and onClick and postProductData read the
                // selection state back through getProducts().
                mAdapter = new EditProductListAdapter(getActivity(),productList);
                // The doctor's selected product ids are stored in TinyDB under "products", which
                // the basic information tab posts.
                for (ProductModel product : productList) {
                    if (product.isSelected()) productId.add(product.getId());
                }
                // Overwrites the TinyDB "products" entry with the accumulated ids each time the
                // list loads.
                tinyDB.putListString("products", productId);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                // Fixed size and disabled nested scrolling fit a list whose size does not change
                // after load and that is placed inside a scrolling parent.
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(mAdapter);
            }catch (Exception e){
                Log.e("PartyException",":: "+e.getMessage());
                // Any parse failure leaves the RecyclerView without an adapter and shows the
                // no_data view instead.
                no_data.setVisibility(View.VISIBLE);
            }

        }
    }
    /**
     * Hides the soft keyboard using the clicked view's window token; flags 0 means no special hide
     * conditions.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager)getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }
}
