/*
 * Loads a product list from JSON cached in the "MyPrefs" preferences, shows it as selectable rows,
 * and on Save submits a new doctor record together with the selected products. The form values
 * come from the same preferences under keys such as "docter_name" and "clinic_name".
 * Specialization and qualification ids come from the TinyDB lists "id_list" and "id_list2".
 * getProductList parses the cached JSON and creates mAdapter, and postProductData later reads the
 * selection back from that adapter, so saving depends on the list having loaded. postProductData
 * records the HTTP status in the shared statusCode field, then branches on it: success navigates
 * to ListDocter, 401 logs out, 406 marks field errors on BasicInformation, and other codes show a
 * dialog.
 */
package marketing.cyberconsorts.com.marketing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.adapter.ProductListAdapter;
import marketing.cyberconsorts.com.marketing.model.ProductModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener; only the save_docter button is handled.
 */
public class ProductInterested extends Fragment implements View.OnClickListener{

    RecyclerView recyclerView;
    AppCompatButton save;
    TinyDB tinyDB;
    public static final String MyPREFERENCES = "MyPrefs";
    ConnectionDetector cd;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String username,password,role_id;
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String CLINIV_NAME = "clinic_name";
    public static final String EMAIL = "email";
    public static final String MOBILE = "mobile";
    public static final String PHONE = "phone";
    public static final String DOCTER_NAME = "docter_name";
    public static final String ANIVERSARY = "aniversary";
    public static final String DOB = "dob";
    public static final String ADDRESS = "address";
    public static final String CITY = "city";
    public static final String AGE = "age";
    public static final String VISITANT_TYPE = "visitant_type";
    /**
     * Key of the cached product JSON, expected in the shape
     * {"result":{"products":[{"id":...,"product_name":...}]}}.
     */
    public static final String PRODUCT_DATA = "product_data";
    ProgressBar progressBar;
    SessionManager sessionManager;
    TextView no_data;
    /**
     * Created only when the cached list has at least one product. It stays null when the list is
     * empty, cannot be parsed, or was never loaded because the device was offline.
     */
    private ProductListAdapter mAdapter;
    String jsonResponse,basicAuth;
    private List<ProductModel>  productList;
    /**
     * Products array from the last parse; it is overwritten on each getProductList run.
     */
    JSONArray result_array = null;
    boolean isInternetPresent = false;
    /**
     * Status of the last postProductData request; it is written in doInBackground after finish()
     * and read in onPostExecute.
     */
    int statusCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_interested,container,false);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        sessionManager=new SessionManager(getActivity());

        // These credentials are later joined as "username:password" and Base64-encoded for the
        // request.
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        cd = new ConnectionDetector(getActivity());
        no_data=(TextView)view.findViewById(R.id.no_data);
        save=(AppCompatButton)view.findViewById(R.id.save_docter);
        save.setOnClickListener(this);
        tinyDB = new TinyDB(getActivity());
        productList = new ArrayList<>();

        // Connectivity is checked once here, and the cached JSON is parsed only when online,
        // although parsing reads nothing from the network.
        isInternetPresent = cd.isConnectingToInternet();
        String product_data = sharedPreferences.getString(PRODUCT_DATA, "");
        if (isInternetPresent) {
            // Hands the cached string, or "" when the key is missing, to getProductList, which
            // only parses it.
            new getProductList().execute(product_data);
        } else {
            // Offline at creation: a non-cancelable notice is shown and the list stays empty, so a
            // later Save finds no selected product and only shows the toast.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.internet_title);
            dialog.setCancelable(false);
            dialog.setMessage(R.string.internet_error_message);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.save_docter:

                // Connectivity is checked again at tap time because it may have changed since the
                // view was created.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {

                    hideKeyboard(view);
                    // A key that was never stored yields an empty string, and that empty value is
                    // sent to the server as is.
                    String docter_name=sharedPreferences.getString(DOCTER_NAME,"");
                    String clinic_name=sharedPreferences.getString(CLINIV_NAME,"");
                    String mobile=sharedPreferences.getString(MOBILE,"");
                    String email=sharedPreferences.getString(EMAIL,"");
                    String phone=sharedPreferences.getString(PHONE,"");
                    String aniversary=sharedPreferences.getString(ANIVERSARY,"");
                    String dob=sharedPreferences.getString(DOB,"");
                    String address=sharedPreferences.getString(ADDRESS,"");
                    String city=sharedPreferences.getString(CITY,"");
                    String age=sharedPreferences.getString(AGE,"");
                    String visitant_type=sharedPreferences.getString(VISITANT_TYPE,"");

                    // no adapter yet when the product list was never loaded
                    List<ProductModel> products = mAdapter != null ? mAdapter.getProducts() : new ArrayList<ProductModel>();
                    // Counts ticked rows. With three products and two ticked, count is 2 and the
                    // request starts; with none ticked, count is 0 and only the toast appears.
                    int count = 0;
                    for(int i = 0; i<products.size(); i++)
                    {
                        ProductModel product = products.get(i);
                        if (product.isSelected() == true)
                        {
                            count=count+1;
                        }
                    }

                    if (count>0) {
                        // Argument order fixes the indexes doInBackground reads: 0 username, 1
                        // password, 2 doctor name, 3 clinic name, 4 mobile, 5 email, 6 phone, 7
                        // anniversary, 8 dob, 9 address, 10 city, 11 visitant type, 12 age. Any
                        // reordering here needs the same change there.
                        new postProductData().execute(
                                username,
                                password,
                                docter_name,
                                clinic_name,
                                mobile,
                                email,
                                phone,
                                aniversary,
                                dob,
                                address,
                                city,
                                visitant_type,
                                age
                        );
                    }else{
                        Toast.makeText(getActivity(),"Please select minimus one interested product. ",Toast.LENGTH_SHORT).show();
                    }

                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.internet_title);
                    dialog.setCancelable(false);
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
        }

    }

    /**
     * Hides the soft keyboard through the window token of the given view, passing no flags.
     */
    private void hideKeyboard(View view) {

        InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Sends the doctor record as multipart form fields. The progress dialog opened in onPreExecute
     * is dismissed in onPostExecute on both the null-result path and the parsed path.
     */
    private class postProductData extends AsyncTask<String, String, String> {

        /**
         * Stays null if anything throws before finish() returns, and onPostExecute treats null as
         * a connection failure.
         */
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created cancelable, and setCancelable(false) then stops the back key
            // from closing it while the request runs.
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // NO_WRAP keeps the Base64 text on a single line with no trailing newline before
                // it is handed to MultipartUtility.
                String authStr = params[0] + ":" + params[1];
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(),
                        Base64.NO_WRAP);

                MultipartUtility multipart = new MultipartUtility(getActivity(),
                        Config.CREATE_DOCTOR, base64EncodedCredentials);

                // mAdapter is non-null here because onClick starts this task only after counting
                // at least one selected row from it.
                List<ProductModel> products = mAdapter.getProducts();
                if (products.size()>0){

                    for(int i = 0; i<products.size(); i++)
                    {
                        ProductModel product = products.get(i);
                        if (product.isSelected() == true)
                        {
                            // Adds one repeated "products[]" field per selected product id and
                            // skips unselected rows; two ticked rows give two fields.
                            multipart.addFormField("products[]",product.getId());
                        }
                    }

                }else{

                    // An empty product list still sends a single empty "products[]" entry, so the
                    // field name appears in the request.
                    multipart.addFormField("products[]", "");
                }

                // Each stored specialization id becomes its own "specializations[]" field, and an
                // empty list sends one empty entry instead.
                List<String> specializationIds = tinyDB.getListString("id_list");
                if(specializationIds.size()>0){
                    for(int j=0; j<specializationIds.size();j++){

                        multipart.addFormField("specializations[]", specializationIds.get(j));
                    }
                }else{

                    multipart.addFormField("specializations[]", "");
                }

                // Qualification ids follow the same scheme under "qualifications[]".
                List<String> qualificationIds = tinyDB.getListString("id_list2");
                if(qualificationIds.size()>0){
                    for(int j=0; j<qualificationIds.size();j++){

                        multipart.addFormField("qualifications[]", qualificationIds.get(j));
                    }

                }else{

                    multipart.addFormField("qualifications[]", "");
                }

                //Add form data
                multipart.addFormField("doctor_name", params[2]);
                // Several server field names differ from the preference keys, such as
                // "landline_no" for the phone value and "anniversary" for the value stored under
                // "aniversary".
                multipart.addFormField("clinic_name", params[3]);
                multipart.addFormField("mobile", params[4]);
                multipart.addFormField("email", params[5]);
                multipart.addFormField("landline_no", params[6]);
                multipart.addFormField("anniversary",params[7]);
                multipart.addFormField("dob", params[8]);
                multipart.addFormField("address", params[9]);
                multipart.addFormField("city", params[10]);
                multipart.addFormField("visitant_type", params[11]);
                multipart.addFormField("age", params[12]);

                // The status is read only after finish() returns, so if finish throws, statusCode
                // keeps its previous value and response stays null.
                response = multipart.finish();
                statusCode = multipart.getStatusCode();

            }
            catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            // Null means the request did not complete; the dialog is dismissed here because the
            // early return skips the dismiss at the end.
            if (result == null) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.internet_error_message, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // A body that is not JSON throws here, and the catch below only logs it, so the
                // progress dialog closes with no message shown.
                JSONObject json = new JSONObject(result);

                if (statusCode == 200) {

                    String message = json.optString("message");
                    // A missing or empty "message" shows nothing and does not navigate, even on
                    // status 200.
                    if (!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                DashBoard mainActivity = (DashBoard) getActivity();
                                FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                                Bundle bundle = new Bundle();
                                bundle.putString("Category_Name", "List ");
                                bundle.putString("Category_Id", "25");

                                Fragment homeFragment = new ListDocter();
                                fragmentTransaction1.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                fragmentTransaction1.replace(R.id.frame_container, homeFragment);
                                // popBackStack only queues the pop, and it runs before the replace
                                // queued by commit below. The new entry is then recorded under
                                // AddDocter's class name.
                                fragmentManager1.popBackStack();
                                fragmentTransaction1.addToBackStack(AddDocter.class.getName());
                                homeFragment.setArguments(bundle);
                                // Sets the action bar title of the hosting DashBoard before the
                                // queued transaction runs.
                                mainActivity.getSupportActionBar().setTitle("List Doctor");
                                fragmentTransaction1.commit();


                            }
                        });

                        dialog.show();

                    }

                } else  if (statusCode == 401) {

                    // After the user confirms, the logout endpoint is called, and local state is
                    // cleared only when it returns "200".
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            String logoutStatus = CommonAsync.getJsonResponse(getActivity(),Config.LOGOUT);

                            // Any value other than "200" leaves the session and preferences
                            // untouched and shows the connection error instead.
                            if (logoutStatus.equals("200")){

                                sessionManager.logoutUser();
                                // Clears every key in "MyPrefs", including the stored credentials,
                                // the form values and the cached product JSON.
                                editor.clear();
                                editor.commit();

                                Intent logou_intent = new Intent(getActivity(),Login.class);
                                // Login is started with CLEAR_TOP, and finish() then closes the
                                // hosting activity.
                                logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(logou_intent);
                                getActivity().finish();

                            }else{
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


                }else if (statusCode == 406) {

                    // For 406, a non-empty "message" is shown first, and any "errors" object is
                    // then mapped onto the form fields.
                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
                    // Eight fields are checked one by one through static fields of
                    // BasicInformation and AddDocter, so those screens must exist before this
                    // runs. A non-empty text sets that field's error and moves AddDocter.pager to
                    // page 0. An empty text clears the error, so errors from an earlier attempt
                    // disappear once a field passes. For example, errors holding only "email" set
                    // the email error and clear the other seven.
                    if (json.has("errors")){

                        JSONObject errors=json.getJSONObject("errors");
                        String st_docter_name = errors.optString("docter_name");
                        String st_clinic_name = errors.optString("clinic_name");
                        String st_email = errors.optString("email");
                        String st_mobile = errors.optString("mobile");
                        String st_dob= errors.optString("dob");
                        String st_aniversary = errors.optString("anniversary");
                        String st_Phone = errors.optString("landline_no");
                        String st_address = errors.optString("address");
                        errors.optString("city");

                        if (!st_docter_name.isEmpty()) {

                            AddDocter.pager.setCurrentItem(0);
                            BasicInformation.textDocterName.setErrorEnabled(true);
                            BasicInformation.textDocterName.setError(st_docter_name);
                        } else {
                            BasicInformation.textDocterName.setError(null);
                            BasicInformation.textDocterName.setErrorEnabled(false);
                        }

                        if (!st_clinic_name.isEmpty()) {
                            AddDocter.pager.setCurrentItem(0);
                            BasicInformation.textClinicName.setErrorEnabled(true);
                            BasicInformation.textClinicName.setError(st_clinic_name);
                        } else {
                            BasicInformation.textClinicName.setError(null);
                            BasicInformation.textClinicName.setErrorEnabled(false);
                        }

                        if (!st_email.isEmpty()) {
                            AddDocter.pager.setCurrentItem(0);
                            BasicInformation.textEmail.setErrorEnabled(true);
                            BasicInformation.textEmail.setError(st_email);
                        } else {
                            BasicInformation.textEmail.setError(null);
                            BasicInformation.textEmail.setErrorEnabled(false);
                        }

                        if (!st_mobile.isEmpty()) {
                            AddDocter.pager.setCurrentItem(0);
                            BasicInformation.textMobile.setErrorEnabled(true);
                            BasicInformation.textMobile.setError(st_mobile);
                        } else {
                            BasicInformation.textMobile.setError(null);
                            BasicInformation.textMobile.setErrorEnabled(false);
                        }

                        if (!st_dob.isEmpty()) {
                            AddDocter.pager.setCurrentItem(0);
                            BasicInformation.textDob.setErrorEnabled(true);
                            BasicInformation.textDob.setError(st_dob);
                        } else {
                            BasicInformation.textDob.setError(null);
                            BasicInformation.textDob.setErrorEnabled(false);
                        }

                        if (!st_aniversary.isEmpty()) {
                            AddDocter.pager.setCurrentItem(0);
                            BasicInformation.textAniversary.setErrorEnabled(true);
                            BasicInformation.textAniversary.setError(st_aniversary);
                        } else {
                            BasicInformation.textAniversary.setError(null);
                            BasicInformation.textAniversary.setErrorEnabled(false);
                        }

                        if (!st_Phone.isEmpty()) {
                            AddDocter.pager.setCurrentItem(0);
                            BasicInformation.textPhone.setErrorEnabled(true);
                            BasicInformation.textPhone.setError(st_Phone);
                        } else {
                            BasicInformation.textPhone.setError(null);
                            BasicInformation.textPhone.setErrorEnabled(false);
                        }

                        if (!st_address.isEmpty()) {
                            AddDocter.pager.setCurrentItem(0);
                            BasicInformation.textAddress.setErrorEnabled(true);
                            BasicInformation.textAddress.setError(st_address);
                        } else {
                            BasicInformation.textAddress.setError(null);
                            BasicInformation.textAddress.setErrorEnabled(false);
                        }

                    }

                } else if (statusCode == 500){

                    // A fixed message is shown for 500, but the body is still parsed above, so a
                    // non-JSON error page lands in the catch and shows nothing.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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


                    // Any other status shows the server's "message", which may be empty.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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

            }catch (Exception e){
                Log.e("Exception", "--" + e.getMessage());
            }

            // Reached after every status branch and after a caught parse error, so the progress
            // dialog always closes on these paths.
            progressDialog.dismiss();
        }

    }

    /**
     * Does no work off the main thread: doInBackground only returns its argument, and parsing plus
     * adapter setup happen in onPostExecute.
     */
    private class getProductList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return strings[0];
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Cleared first, so a repeated run does not append to the previous rows.
                productList.clear();
                JSONObject json = new JSONObject(result);

                // no_data is hidden before parsing, and the empty-array branch or the catch shows
                // it again.
                if(no_data.getVisibility()==View.VISIBLE){
                    no_data.setVisibility(View.GONE);
                }

                // A missing "result" or "products" key throws, and the catch shows no_data. When
                // the preference key was absent, the JSONObject constructor above throws first,
                // with the same outcome.
                JSONObject result_ = json.getJSONObject("result");
                result_array = result_.getJSONArray("products");

                if (result_array.length() >0) {

                    for (int i = 0; i < result_array.length(); i++) {
                        JSONObject c = (JSONObject) result_array.get(i);
                        // optString yields an empty string for a missing id or name instead of
                        // throwing.
                        String id = c.optString("id");
                        String product_name = c.optString("product_name");
                        ProductModel product = new ProductModel(id, product_name);
                        productList.add(product);
                    }

                    // The adapter is built only for a non-empty list over these same productList
                    // objects. postProductData reads their selection back through getProducts().
                    mAdapter = new ProductListAdapter(getActivity(), productList);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // Layout, animator and divider are set up on each successful parse, which
                    // happens once per onCreateView while online.
                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                    recyclerView.setAdapter(mAdapter);

                } else {

                    // Empty array: no adapter is created, mAdapter keeps its earlier value, and
                    // no_data is shown.
                    no_data.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // Any parse or view error ends with no_data visible, just as an empty list does.
                Log.e("ProductException", ":: " + e.getMessage());
                no_data.setVisibility(View.VISIBLE);
            }
        }
    }
}
