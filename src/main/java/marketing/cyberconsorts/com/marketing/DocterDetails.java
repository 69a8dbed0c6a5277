/*
 * Loads one contact's record from the server and shows it as labelled fields, a product list and
 * call buttons, with links to two edit screens. onCreateView reads the saved login and settings,
 * hides optional sections, and starts the background request only when a connection is reported.
 * The request stores the HTTP status and body in fields. onPostExecute then picks a branch from
 * that status: fill the views, offer logout, or show an error. The click handlers rely on state
 * that the load leaves behind: detail, call_mobile and call_phone. Before the load finishes, these
 * still hold their empty defaults.
 */
package marketing.cyberconsorts.com.marketing;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import marketing.cyberconsorts.com.marketing.adapter.SelectProductAdapter;
import marketing.cyberconsorts.com.marketing.model.ProductModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs an argument bundle with "DoctorId" and a host activity that is a DashBoard with an action
 * bar and an R.id.frame_container; the click handlers cast getActivity() to DashBoard.
 */
public class DocterDetails extends Fragment implements View.OnClickListener {
    TextView docter_name, user_type,clinic_name, email, mobile, qualification, specialization, dob,
            anniversary, landline, address, city,et_age,no_data;
    /**
     * detail holds the raw JSON body of the last 200 response and is handed to the edit screens;
     * call_mobile and call_phone start as "" so a tap before the load finishes hides the icon
     * instead of dialling.
     */
    String doctor_id, username, password, jsonResponse, basicAuth, detail = "", call_mobile = "",
            call_phone = "",required_key="";
    ProgressBar progressBar;
    RelativeLayout lin_lay, product_detail;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute to choose a
     * branch; it stays 0 if the connection throws before a response code arrives, which sends a
     * non-null body to the generic error branch.
     */
    int statusCode;
    RecyclerView recyclerView;
    SelectProductAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    ImageButton product_data;
    ImageButton basic_edit;
    InputMethodManager imm;
    /**
     * Kept as fields only between parsing and rendering in onPostExecute; each successful load
     * overwrites them.
     */
    JSONArray product_list = null,qualification_list=null,specialization_list=null;
    /**
     * Reused across loads and cleared before each refill, so a second load does not duplicate
     * rows.
     */
    ArrayList<ProductModel> listProducts = new ArrayList<ProductModel>();
    ImageView call_phone_iv, call_mobile_iv;
    ConnectionDetector cd;
    boolean isInterenetPresent = false;
    SharedPreferences sharedPreferences;
    SessionManager sessionManager;
    SharedPreferences.Editor editor;
    /**
     * Name of the private preferences file shared with the login and edit screens; the key
     * constants below index into it.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String REQUIRED_VAL = "required_val";
    /**
     * Stored as the string "false" by the basic edit button and "true" by the product edit button,
     * beside the "DETAIL" snapshot.
     */
    public static final String SECOND_TAB="second_tab";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.deteail_docter, container, false);
        setHasOptionsMenu(true);
        //share preference
        sharedPreferences=getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // One editor is shared by the click handlers and the 401 logout path; each commit() writes
        // all pending changes at once.
        editor=sharedPreferences.edit();
        sessionManager=new SessionManager(getActivity());
        // Missing keys fall back to "", so an absent login still builds a Basic header, from the
        // string ":".
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        // Read once per view creation; getRequiredValue turns it into the "true"/"false" flag used
        // for visibility and for picking a screen.
        required_key = sharedPreferences.getString(REQUIRED_VAL, "");
        cd = new ConnectionDetector(getActivity());
        recyclerView = (RecyclerView)view.findViewById(R.id.my_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        lin_lay = (RelativeLayout)view.findViewById(R.id.rlt3);
        docter_name = (TextView)view.findViewById(R.id.docter_name);
        user_type = (TextView) view.findViewById(R.id.user_type);
        clinic_name = (TextView)view.findViewById(R.id.clinic_name);
        email = (TextView)view.findViewById(R.id.email);
        mobile = (TextView)view.findViewById(R.id.mobile);
        qualification = (TextView)view.findViewById(R.id.qualification);
        specialization = (TextView)view.findViewById(R.id.specialization);
        dob = (TextView)view.findViewById(R.id.dob);
        anniversary = (TextView)view.findViewById(R.id.anniversary);
        landline = (TextView)view.findViewById(R.id.landline);
        address = (TextView)view.findViewById(R.id.address);
        city = (TextView)view.findViewById(R.id.city);
        et_age=(TextView)view.findViewById(R.id.age);
        basic_edit = (ImageButton)view.findViewById(R.id.basic_edit);
        product_data = (ImageButton) view.findViewById(R.id.product_edit);
        no_data=(TextView)view.findViewById(R.id.no_data);
        call_phone_iv = (ImageView) view.findViewById(R.id.call_phone);
        call_mobile_iv = (ImageView) view.findViewById(R.id.call_mobile);
        product_detail=(RelativeLayout) view.findViewById(R.id.product_detail);

        // A stored value of "0" hides the product section and the qualification and specialization
        // rows. onPostExecute still writes text into the two rows, but they stay hidden.
        if(getRequiredValue().equals("false")){
            product_detail.setVisibility(View.GONE);
            qualification.setVisibility(View.GONE);
            specialization.setVisibility(View.GONE);
        }

        call_mobile_iv.setOnClickListener(this);
        call_phone_iv.setOnClickListener(this);
        basic_edit.setOnClickListener(this);
        product_data.setOnClickListener(this);
        // getArguments() must be non-null here or this line throws a NullPointerException; a
        // missing "DoctorId" key gives null, which is appended to the URL as the text "null".
        doctor_id = this.getArguments().getString("DoctorId");
        // With no connection, only the dialog appears: the progress bar and content keep their
        // layout visibility and detail stays "".
        isInterenetPresent = cd.isConnectingToInternet();
        if (isInterenetPresent) {
            // A new task is created each time the view is built, so returning from an edit screen
            // by the back stack reloads fresh data.
            new getOrderDetail().execute();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    getActivity());
            dialog.setTitle(R.string.internet_title);
            dialog.setMessage(R.string.internet_error_message);
            dialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });

            dialog.show();
        }
        return view;
    }
    @Override
    public void onResume() {
        // Clears the action bar title; onPostExecute sets "Customer Detail" or "Doctor Detail"
        // once the type arrives, except when the type is "null".
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
    }
    @Override
    public void onClick(View v) {
        // Routes taps from the four views registered in onCreateView by view id.
        switch (v.getId()){
            case R.id.basic_edit:
                // The cast throws ClassCastException if the fragment is hosted by any other
                // activity.
                DashBoard mainActivity = (DashBoard) getActivity();
                FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                Fragment homeFragment = null;
                // The same flag as the visibility check picks the screen: EditBasicInformation
                // when products are hidden, otherwise EditDoctor.
                if(getRequiredValue().equals("false")) {
                     homeFragment = new EditBasicInformation();
                }
                else{
                    homeFragment = new EditDoctor();
                }
                // The JSON snapshot goes both into the bundle and into preferences under "DETAIL";
                // before the load completes, this is "".
                bundle.putString("Detail", detail);
                bundle.putString("doctor_id", doctor_id);
                editor.putString("DETAIL", detail); // Storing string
                editor.putString("doctor_id", doctor_id);
                editor.putString(SECOND_TAB, "false");
                editor.commit();
                // The id is placed under both "doctor_id" and "DoctorId", so either key can be
                // read by the target screen.
                bundle.putString("DoctorId", doctor_id);
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                ft.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
                // Arguments are attached before commit(), while the new fragment is not yet added;
                // setArguments is only allowed in that state.
                homeFragment.setArguments(bundle);
                ft.commit();
                break;
            case R.id.call_mobile:
                // An empty number means the load has not filled it yet, so the icon is hidden. The
                // "null" case never reaches here because onPostExecute already hides the icon.
                if (!call_mobile.isEmpty()) {
                    final android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    dialog.setTitle("Call Now!");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Call",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // ACTION_CALL dials at once, with no dialer confirmation, so
                                    // it needs the CALL_PHONE runtime permission. Without it, the
                                    // handler returns and the dialog is left open.
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + call_mobile));
                                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) !=
                                            PackageManager.PERMISSION_GRANTED)
                                    {
                                        return;
                                    } else {
                                        getActivity().startActivity(intent);
                                        dialog.cancel();
                                    }
                                }
                            });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    call_mobile_iv.setVisibility(View.GONE);
                }
                break;
            case R.id.call_phone:
                // Same flow as the mobile case, using the landline number taken from
                // "landline_no".
                if (!call_phone.isEmpty()) {
                    final android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    dialog.setTitle("Call Now!");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Call",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + call_phone));
                                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) !=
                                            PackageManager.PERMISSION_GRANTED)
                                    {
                                        return;
                                    } else {
                                        getActivity().startActivity(intent);
                                        dialog.cancel();
                                    }
                                }
                            });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    call_phone_iv.setVisibility(View.GONE);
                }
                break;
            // Always opens EditDoctor with SECOND_TAB "true". Unlike the basic edit path, it
            // stores no "doctor_id" in preferences or the bundle; it passes only "DoctorId".
            case R.id.product_edit:
                DashBoard mainActivity2 = (DashBoard) getActivity();
                FragmentTransaction ft2 = mainActivity2.getSupportFragmentManager().beginTransaction();
                Bundle bundle2 = new Bundle();
                Fragment homeFragment2 = new EditDoctor();
                bundle2.putString("Detail", detail);
                editor.putString("DETAIL", detail); // Storing string
                editor.putString(SECOND_TAB, "true");
                editor.commit();
                bundle2.putString("DoctorId", doctor_id);
                ft2.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                ft2.replace(R.id.frame_container, homeFragment2).addToBackStack("DashBoard");
                homeFragment2.setArguments(bundle2);
                ft2.commit();
                break;
        }
    }

    /**
     * Non-static inner AsyncTask. doInBackground runs off the main thread; onPreExecute and
     * onPostExecute run on it and touch this fragment's views and fields directly.
     */
    private class getOrderDetail extends AsyncTask<String, String, String> {
        URL detail_url = null;
        long startTime = System.currentTimeMillis();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request. Each exit path of onPostExecute hides it again, and the
            // error paths do so through showLoadError.
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the shared jsonResponse field rather than a local. If this run fails before
         * assigning it, the result is the value from an earlier run, or null on a first load.
         */
        protected String doInBackground(String... arg0) {
            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                String userCredentials = username+":"+password;
                // Builds the Basic credential, for example user "a" and password "b" give "a:b",
                // which encodes to "YTpi". NO_WRAP keeps a trailing newline out of the header
                // value.
                String basicAuth = Base64.encodeToString(userCredentials.getBytes(),  Base64.NO_WRAP);
                // The id is appended as-is to the configured base string, without URL encoding.
                detail_url = new URL(Config.GET_DOCTER_DETAIL+doctor_id);

                Log.e("DetailUrl", ":  "  + detail_url);
                con = (HttpURLConnection) detail_url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Authorization", "Basic " + basicAuth);
                con.setRequestProperty("User-Agent", "CodeJava Agent");
                // getResponseCode() sends the request and blocks until the status line is read.
                statusCode = con.getResponseCode();

                // For codes other than 200, getInputStream() throws, so the body is read from the
                // error stream instead. If that stream is null, building the reader throws, and
                // the catch leaves jsonResponse unchanged.
                if(statusCode==200) {
                    in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    // readLine drops line breaks, so the lines are joined directly; this is
                    // harmless for JSON, where newlines are only whitespace.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    jsonResponse=response.toString();
                }
                else {
                    in = new BufferedReader(
                            new InputStreamReader(con.getErrorStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    jsonResponse=response.toString();
                    System.out.println("GET request not worked");
                }
            } catch (Exception e) {
                // Any I/O or URL failure ends up here; statusCode may still hold the value from
                // getResponseCode if the failure came while reading the body.
                e.printStackTrace();
            } finally {
                // The reader may already be closed by the success path; closing a BufferedReader a
                // second time does nothing.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return jsonResponse;
        }
        /**
         * Runs on the main thread with the value returned by doInBackground.
         */
        protected void onPostExecute(String jsonData) {
            // A null body means no response was read at all, so only the generic error dialog is
            // shown.
            if (jsonData == null) {
                showLoadError();
                return;
            }
            try {
                // The body is parsed before the status check, so a non-JSON body on any status
                // throws into the catch and shows the generic error.
                JSONObject result = new JSONObject(jsonData);
                if(statusCode==200){
                    // The raw body, not just the "result" object, is what the edit screens
                    // receive.
                    detail = jsonData;
                    JSONObject resultJson = result.getJSONObject("result");
                    // With org.json, optString returns "" for a missing key and "null" for a JSON
                    // null. That is why the checks below compare against the literal "null"; a
                    // missing key is shown as an empty value, not "N/A".
                    String doctor_name_st = resultJson.optString("doctor_name");
                    String clinic_name_st = resultJson.optString("clinic_name");
                    String visitant_type_st = resultJson.optString("visitant_type");
                    String email_st = resultJson.optString("email");
                    String mobile_st = resultJson.optString("mobile");
                    call_mobile = mobile_st;
                    String landline_no_st = resultJson.optString("landline_no");
                    call_phone = landline_no_st;
                    // Icons are hidden when the number is missing ("") or JSON null ("null");
                    // otherwise they stay visible and clickable.
                    if(call_mobile.isEmpty() || call_mobile.equals("null") || call_mobile == null ){
                        call_mobile_iv.setVisibility(View.GONE);
                    }
                    if (call_phone.isEmpty() || call_phone.equals("null") || call_phone == null ){
                        call_phone_iv.setVisibility(View.GONE);
                    }
                    String address_st = resultJson.optString("address");
                    String city_st = resultJson.optString("city_name");
                    String state = resultJson.optString("state");
                    String country = resultJson.optString("country");
                    String dob_st = resultJson.optString("dob");
                    String age_st = resultJson.optString("age");
                    String anniversary_st = resultJson.optString("anniversary");
                    // "null" shows N/A and leaves the title unchanged. "2" maps to Doctor, while
                    // "1" and any other value both map to Direct Marketing with the "Customer
                    // Detail" title.
                    if(visitant_type_st.equals("null")){
                        String data = "<b>"+"User Type: "+"</b> " + "N/A";
                        user_type.setText(Html.fromHtml(data));
                    }else if (visitant_type_st.equals("1")){
                        String data = "<b>"+"User Type: "+"</b> " + "Direct Marketing";
                        user_type.setText(Html.fromHtml(data));
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Customer Detail");
                    }else if(visitant_type_st.equals("2")){
                        String data = "<b>"+"User Type: "+"</b> " + "Doctor";
                        user_type.setText(Html.fromHtml(data));
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Doctor Detail");
                    }else{
                        String data = "<b>"+"User Type: "+"</b> " + "Direct Marketing";
                        user_type.setText(Html.fromHtml(data));
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Customer Detail");
                    }

                    //Set value in Text View
                    if(doctor_name_st.equals("null")){
                        // Each field below follows one pattern: a bold label, then either "N/A"
                        // for a JSON null or the raw value, rendered through Html.fromHtml.
                        String data = "<b>"+"Name: "+"</b> " + "N/A";
                        docter_name.setText(Html.fromHtml(data));
                    }else {
                        String data = "<b>"+"Name: "+"</b> "+ doctor_name_st;
                        docter_name.setText(Html.fromHtml(data));
                    }
                    if(clinic_name_st.equals("null")){
                        String data = "<b>"+"Clinic Name: "+"</b> "  + "N/A";
                        clinic_name.setText(Html.fromHtml(data));
                    }else {
                        String data = "<b>"+"Clinic Name: "+"</b> "  + clinic_name_st;
                        clinic_name.setText(Html.fromHtml(data));
                    }
                    // Only age also treats an empty or missing value as "N/A"; the other fields
                    // show an empty value in that case.
                    if(age_st.isEmpty() || age_st.equals("null") || age_st==null){
                        String data = "<b>"+"Age: "+"</b> "  + "N/A";
                        et_age.setText(Html.fromHtml(data));
                    }else {
                        String  data = "<b>"+"Age: "+"</b> "  +  age_st;
                        et_age.setText(Html.fromHtml(data));
                    }
                    if(email_st.equals("null")){
                        String data = "<b>"+"Email: "+"</b> " +  "N/A" ;
                        email.setText(Html.fromHtml(data));
                    }else{
                        String data = "<b>"+"Email: "+"</b> " + email_st;
                        email.setText(Html.fromHtml(data));
                    }
                    if (mobile_st.equals("null")){
                        String data = "<b>"+"Mobile: "+"</b> " +  "N/A";
                        mobile.setText(Html.fromHtml(data));
                    }else {
                        String data = "<b>"+"Mobile: "+"</b> " + mobile_st;
                        mobile.setText(Html.fromHtml(data));
                    }
                    if(dob_st.equals("null")) {
                        String data = "<b>"+"Dob: "+"</b> " + "N/A";
                        dob.setText(Html.fromHtml(data));
                    } else{
                        String data = "<b>"+"Dob: "+"</b> " + dob_st;
                        dob.setText(Html.fromHtml(data));
                    }
                    if(anniversary_st.equals("null")){
                        String data = "<b>"+"Anniversary date: "+"</b> " +  "N/A" ;
                        anniversary.setText(Html.fromHtml(data));
                    }else {
                        String data = "<b>"+"Anniversary date: "+"</b> " + anniversary_st;
                        anniversary.setText(Html.fromHtml(data));
                    }
                    if(address_st.equals("null")){
                        String data = "<b>"+"Address: "+"</b> " +  "N/A" ;
                        address.setText(Html.fromHtml(data));
                    }else {
                        String data = "<b>"+"Address: "+"</b> " + address_st;
                        address.setText(Html.fromHtml(data));
                    }
                    if(city_st.equals("null")){
                        String data = "<b>"+"City: "+"</b> " +  "N/A" ;
                        city.setText(Html.fromHtml(data));
                    }else {
                        String data = "<b>"+"City: "+"</b> " + city_st;
                        city.setText(Html.fromHtml(data));
                    }
                    if(landline_no_st.equals("null")){
                        String data = "<b>"+"Landline No: "+"</b> " +  "N/A" ;
                        landline.setText(Html.fromHtml(data));
                    }else {
                        String data = "<b>"+"Landline No: "+"</b> " + landline_no_st;
                        landline.setText(Html.fromHtml(data));
                    }
                    // Only entries with status "1" are kept, each prefixed with ", ". For example,
                    // A(status 1), B(status 0), C(status 1) gives ", A, C", and substring(1) turns
                    // this into " A, C".
                    String data="";
                    if(resultJson.has("qualifications")) {
                        qualification_list = resultJson.getJSONArray("qualifications");
                        if (qualification_list.length() > 0) {
                            for (int i = 0; i<qualification_list.length(); i++) {
                                JSONObject quali = (JSONObject) qualification_list.get(i);
                                if (quali.optString("status").equals("1")) {
                                    data = data + ", " + quali.optString("name");
                                }
                            }
                            // If no entry is active, data is still "", so the row keeps its layout
                            // text; the same happens when the "qualifications" key is missing. An
                            // empty array shows "N/A".
                            if(data.length()>1) {
                                data = "<b>Qualifications: </b> " + data.substring(1);
                                qualification.setText(Html.fromHtml(data));
                            }
                        } else {
                            String data2 = "<b>Qualifications: </b> " + "N/A";
                            qualification.setText(Html.fromHtml(data2));
                        }
                    }
                    //Specialization
                    String data1="";
                    // Same accumulation as the qualifications block; the log line prints the
                    // growing list after each active entry.
                    if(resultJson.has("specializations")) {
                        specialization_list = resultJson.getJSONArray("specializations");
                        if (specialization_list.length() > 0) {
                            for (int j = 0; j<specialization_list.length(); j++) {
                                JSONObject special = (JSONObject) specialization_list.get(j);
                                if (special.optString("status").equals("1")) {
                                    data1 = data1 + ", " + special.optString("name");
                                    Log.e("Data2", data1);
                                }
                            }
                            if(data1.length()>1) {
                                data1 = "<b>Specializations: </b> " + data1.substring(1);
                                specialization.setText(Html.fromHtml(data1));
                            }
                        } else {
                            String data3 = "<b>Specializations: </b> " + "N/A";
                            specialization.setText(Html.fromHtml(data3));
                        }
                    }
                    // Products are parsed only when the section is shown. With an empty array the
                    // "no data" label appears, and with the key missing, neither the list nor the
                    // label changes.
                    if(!getRequiredValue().equals("false")) {
                        if (resultJson.has("products")) {
                            product_list = resultJson.getJSONArray("products");

                            if (product_list.length() > 0) {
                                // Clears a "no data" label left over from an earlier empty result
                                // before the list is shown.
                                if(no_data.getVisibility()==View.VISIBLE){
                                    no_data.setVisibility(View.GONE);
                                }
                                listProducts.clear();
                                for (int i = 0; i < product_list.length(); i++) {
                                    JSONObject pro = (JSONObject) product_list.get(i);
                                    // Each row keeps only "id" and "product_name"; missing keys
                                    // become "".
                                    ProductModel productDataModel = new ProductModel(pro.optString("id"), pro.optString("product_name"));
                                    listProducts.add(productDataModel);
                                }
                                //For get Product Details
                                mAdapter = new SelectProductAdapter(getActivity(), listProducts);
                                mLayoutManager = new LinearLayoutManager(getActivity());
                                // The adapter and layout manager are rebuilt on each successful
                                // load and replace any earlier ones on the same RecyclerView.
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setHasFixedSize(true);
                                // Nested scrolling is turned off so the list scrolls with its
                                // parent layout, not on its own.
                                recyclerView.setNestedScrollingEnabled(false);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setAdapter(mAdapter);
                            } else {
                                no_data.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The content container is revealed only on 200 or in the catch; for 401, 404
                    // and other codes it stays as the layout left it.
                    lin_lay.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
                else if(statusCode==401){
                    // The server's "message" becomes the dialog text; optString gives "" if the
                    // key is absent.
                    String message = result.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                    // Runs after the user confirms. CommonAsync.getJsonResponse
                                    // returns a status string, and only "200" proceeds to logout;
                                    // any other value shows the connection error and leaves the
                                    // session in place.
                                    String status_code=CommonAsync.getJsonResponse(getActivity(),
                                            Config.LOGOUT);
                                    if(status_code.equals("200")) {
                                        sessionManager.logoutUser();
                                        // clear() removes every key in MyPrefs, including the
                                        // stored username, password and REQUIRED_VAL, not only
                                        // this screen's entries.
                                        editor.clear();
                                        editor.commit();
                                        Intent intent = new Intent(getActivity(), Login.class);
                                        // CLEAR_TOP plus finish() removes the current activity, so
                                        // Back from Login does not return here.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }else{
                                        AlertDialog.Builder dialog1 = new AlertDialog.Builder(
                                                getActivity());
                                        dialog1.setTitle(R.string.internet_title);
                                        dialog1.setMessage(R.string.internet_error_message);
                                        dialog1.setCancelable(false);
                                        dialog1.setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int whichButton) {
                                                        dialog.cancel();
                                                    }
                                                });

                                        dialog1.show();
                                    }
                                }
                            });
                    dialog.show();
                }
                else if(statusCode==404){
                    // A 404 shows the server message with no title, and the content stays hidden.
                    String message = result.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            getActivity());
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    dialog.show();
                }
                else{
                    // Any other status, including 0 when no response code was read, shows the
                    // server message under an "Error" title.
                    String message = result.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    dialog.show();
                }
                // Hides the progress bar for the non-200 branches; the 200 branch has already
                // hidden it.
                if(progressBar.getVisibility() == View.VISIBLE){
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Reached on any parse or cast failure, such as a missing "result" object or an
                // array entry that is not an object. Views filled before the failure stay visible
                // alongside the error dialog.
                lin_lay.setVisibility(View.VISIBLE);
                Log.e("Exception Details", String.valueOf(e.getMessage()));
                showLoadError();
            }
        }
    }

    /**
     * Hides the progress bar first so it stops even when the fragment has detached. The dialog is
     * skipped when getActivity() is null, because the builder needs a Context.
     */
    private void showLoadError(){
        progressBar.setVisibility(View.GONE);
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Error");
        dialog.setMessage("Unable to load details.");
        // A null listener lets the OK button simply dismiss the dialog.
        dialog.setPositiveButton("OK", null);
        dialog.show();
    }

    /**
     * Only a stored value of "0" gives "false"; any other value, including the "" default when the
     * key is absent, gives "true".
     */
    private String getRequiredValue(){
        String req_val;
        if(required_key.equals("0")){
            req_val="false";
        }else{
            req_val="true";
        }
        return req_val;
    }
}
