/*
 * Shows one sales visit. onCreateView reads stored credentials and flags, clears two local tables,
 * binds the views and, when online, starts getVisitDetail, which fetches the visit by id with an
 * HTTP GET and Basic auth. onPostExecute saves the raw response in detail_result and the shared
 * preferences, then either fills the labels and product list or shows a dialog chosen by status
 * code. The statusCode field is written on the background thread and read in onPostExecute.
 * onClick passes detail_result, visit_id and user_id to an edit fragment, so before the load
 * finishes those values are still empty strings.
 */
package marketing.cyberconsorts.com.marketing;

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
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.adapter.EditSampleListAdapter;
import marketing.cyberconsorts.com.marketing.model.IssuedRequestModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is also the click listener for the two edit buttons wired up in onCreateView, so
 * onClick has to tell them apart by view id.
 */
public class VisitDetail extends Fragment implements View.OnClickListener {
    /**
     * onPostExecute fills these labels, and each shows "N/A" after its bold caption when the JSON
     * value is an explicit null.
     */
    TextView doctor_name,visit_date,discussion,no_data_found,overall_feedback,location,mr_name,next_followup;
    RecyclerView recyclerView;
    /**
     * Holds the rows parsed from the "products" array. It is cleared before each fill, so a second
     * load does not add to the old rows.
     */
    private List<IssuedRequestModel> requestList = new ArrayList<>();
    private EditSampleListAdapter mAdapter;
    RelativeLayout parent_layout,product_layout;
    ProgressBar progressBar;
    /**
     * visit_id comes from the "id" argument. user_id stays empty until a 200 response sets it, and
     * both go to the edit screens.
     */
    String visit_id="",user_id="";
    /**
     * HTTP status of the last request. doInBackground sets it and onPostExecute reads it to choose
     * a branch; AsyncTask makes the background write visible there.
     */
    int statusCode;
    ImageButton detail_edit,sample_edit;
    SharedPreferences sharedPreferences;
    /**
     * Name of the private preference file. The key constants below index into it, and the editor
     * commits every change made on this screen.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String LOGIN_ROLE_ID = "login_role_id";
    public static final String DETAIL_RESULT = "detail_result";
    /**
     * The value stored under this key becomes required_key, which getRequiredValue turns into the
     * flag that decides whether products are shown.
     */
    public static final String REQUIRED_VAL = "required_val";
    String username,password,basicAuth,role_id,jsonResponse;
    String required_key = "";
    /**
     * This key records which edit button opened the edit screen: "false" for detail_edit and
     * "true" for sample_edit. It is reset to "false" each time this screen is created.
     */
    public static final String SECOND = "second";
    ConnectionDetector cd;
    boolean isInternetPresent = false;
    SharedPreferences.Editor  editor;
    /**
     * Raw text of the last response, or null after a failed request. It is also saved under
     * DETAIL_RESULT and passed to the edit screens.
     */
    String detail_result = "";
    SessionManager sessionManager;
    DatabaseHandler db;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every findViewById lookup below goes through this inflated view, not through the
        // activity.
        View view = inflater.inflate(R.layout.visit_detail_screen, container, false);
        setHasOptionsMenu(true);
        // Credentials, role and the required flag are read here, before the product section's
        // visibility is decided, because getRequiredValue depends on required_key.
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        sessionManager = new SessionManager(getActivity());
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        role_id = sharedPreferences.getString(LOGIN_ROLE_ID,"");
        // A missing key gives "", which getRequiredValue treats as "true", so the product section
        // is shown by default.
        required_key = sharedPreferences.getString(REQUIRED_VAL,"");

        product_layout = (RelativeLayout) view.findViewById(R.id.product_layout);
        // The product section is hidden only when the stored value is exactly "0".
        if(getRequiredValue().equals("false")){
            product_layout.setVisibility(View.GONE);
        }else{
            product_layout.setVisibility(View.VISIBLE);
        }


        //Reset values in shared preference
        editor.putString(DETAIL_RESULT,"");
        // SECOND is reset here as well, so an edit screen opened before this load finishes does
        // not see a flag or response left from a previous visit.
        editor.putString(SECOND,"false");
        // commit writes synchronously, so the cleared values are already stored before the request
        // starts.
        editor.commit();

        cd = new ConnectionDetector(getActivity());
        db = new DatabaseHandler(getActivity());
        // Both local tables are emptied each time this screen is created, so no rows from an
        // earlier visit remain in them.
        db.removeAll("issued_products");
        db.removeAll("delete_issued_product");

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        doctor_name = (TextView)view.findViewById(R.id.doctor_name);
        visit_date = (TextView)view.findViewById(R.id.visit_date);
        discussion = (TextView)view.findViewById(R.id.discussion);
        no_data_found = (TextView)view.findViewById(R.id.no_data_found);
        location = (TextView)view.findViewById(R.id.location);
        mr_name = (TextView)view.findViewById(R.id.mr_name);
        next_followup = (TextView)view.findViewById(R.id.next_followup);
        overall_feedback = (TextView)view.findViewById(R.id.overall_feedback);
        parent_layout = (RelativeLayout) view.findViewById(R.id.parent_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        detail_edit = (ImageButton)view.findViewById(R.id.detail_edit);
        sample_edit = (ImageButton)view.findViewById(R.id.sample_edit);
        detail_edit.setOnClickListener(this);
        sample_edit.setOnClickListener(this);
        // The caller must pass a bundle that contains "id". A null bundle throws here, and a
        // missing key leaves visit_id null, which string concatenation turns into the text "null"
        // in the URL.
        visit_id = getArguments().getString("id");

        // Only role "1" sees the MR name line. For other roles it stays gone, even though
        // onPostExecute still sets its text.
        if(role_id.equals("1")){
            mr_name.setVisibility(View.VISIBLE);
        }else{
            mr_name.setVisibility(View.GONE);
        }
        // Without a connection no request runs: the progress bar is never shown and only the
        // dialog appears.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent)
        {
            // The network work runs off the main thread, and the result comes back to
            // onPostExecute on the main thread.
            new getVisitDetail().execute();
        }
        else
        {

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.internet_title);
            dialog.setMessage(R.string.internet_error_message);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.cancel();

                }
            });
            dialog.show();

        }

        return view;
    }

    @Override
    public void onResume() {
        // The action bar title is reset on every resume, for example after returning from an edit
        // screen that set it to "Edit Visit". The cast assumes the host is an AppCompatActivity.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Visit Detail");
    }

    @Override
    public void onClick(View view) {
        // Both buttons replace frame_container with an edit fragment and add it to the back stack,
        // so Back returns to this screen.
        switch (view.getId()){

            case R.id.detail_edit:
                // The cast assumes the host activity is DashBoard.
                DashBoard mainActivity = (DashBoard) getActivity();
                FragmentManager fm = mainActivity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment mFragment;
                Bundle bundle = new Bundle();
                bundle.putString("detail_result", detail_result);
                bundle.putString("visit_id", visit_id);
                bundle.putString("user_id", user_id);
                // With a required value of "false", the detail button opens EditNewVisit;
                // otherwise it opens EditVisitTabs. The sample button below always opens
                // EditVisitTabs.
                if(getRequiredValue().equals("false")){
                    mFragment = new EditNewVisit();
                }else{
                    mFragment = new EditVisitTabs();
                }

                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                ft.replace(R.id.frame_container, mFragment).addToBackStack("DashBoard");
                // Arguments are set after replace but before commit. Because the transaction runs
                // only after commit, the fragment already has its arguments when it is created.
                mFragment.setArguments(bundle);
                mainActivity.getSupportActionBar().setTitle("Edit Visit");
                ft.commit();

                // SECOND is set to "false" to mark the detail button as the source; the sample
                // branch stores "true" instead.
                editor.putString(SECOND,"false");
                editor.commit();
                break;

            case R.id.sample_edit:
                DashBoard mainActivity1 = (DashBoard) getActivity();
                FragmentManager fmm = mainActivity1.getSupportFragmentManager();
                FragmentTransaction ftt = fmm.beginTransaction();
                Fragment mFragmentt;
                Bundle bundle1 = new Bundle();
                bundle1.putString("detail_result", detail_result);
                bundle1.putString("visit_id", visit_id);
                bundle1.putString("user_id", user_id);
                mFragmentt = new EditVisitTabs();
                ftt.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                ftt.replace(R.id.frame_container, mFragmentt).addToBackStack("DashBoard");
                mFragmentt.setArguments(bundle1);
                mainActivity1.getSupportActionBar().setTitle("Edit Visit");
                ftt.commit();

                editor.putString(SECOND,"true");
                editor.commit();
                break;
        }
    }

    /**
     * Maps required_key to a string flag: "0" gives "false", and any other value, including ""
     * when the key was never saved, gives "true". Callers only compare the result with "false".
     */
    private String getRequiredValue() {
        String req_val = "";
        if(required_key.equals("0")){
            req_val = "false";
        }else{
            req_val = "true";
        }
        return req_val;
    }

    /**
     * One-shot task that loads a single visit. doInBackground returns the response body or null,
     * and onPostExecute updates the views from it.
     */
    private class getVisitDetail extends AsyncTask<String,String,String> {

        URL visit_detail_url = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar appears while loading, and every path through onPostExecute hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection con = null;
            try {

                // The stored username and password are joined with a colon (for example "a" and
                // "b" give "a:b"). The result is then Base64-encoded without line wraps, because a
                // header value must fit on one line.
                String authStr = username+":" +password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                // The visit id is appended directly to the base URL; for example, id "15" gives
                // VISIT_DETAIL followed by "15".
                visit_detail_url = new URL(Config.VISIT_DETAIL+visit_id);
                Log.e("Url", ""+visit_detail_url.toString());
                con = (HttpURLConnection) visit_detail_url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                con.setRequestProperty("User-Agent", "CodeJava Agent");
                // getResponseCode sends the request, and the code is kept in the field for
                // onPostExecute.
                statusCode = con.getResponseCode();
                Log.e("StatusCode", ": " + statusCode);


                // A 200 response is read from the input stream and any other code from the error
                // stream. getInputStream throws for error codes, and the error body carries the
                // "message" shown later.
                if(statusCode == 200){
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    // readLine drops line breaks, so the whole body is joined into one line, which
                    // still parses as JSON.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    jsonResponse = response.toString();
                }
                else {
                    // getErrorStream can return null when there is no error body. The resulting
                    // exception goes to the catch block, which returns null.
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    } in.close();

                    jsonResponse = response.toString();
                    System.out.println("GET request not worked");
                }
            }catch (Exception e){
                e.printStackTrace();
                // Any failure, such as no connection or a read error, yields null. onPostExecute's
                // JSON parsing then throws on it and shows the generic error dialog.
                jsonResponse = null;
            }finally {
                // The connection is released on every path, including after an exception.
                if (con != null) {
                    con.disconnect();
                }
            }
            return jsonResponse;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                Log.e("resultVisit", ": " + result);
                // The raw text is stored even for error responses and for null, so the edit
                // screens receive whatever came back.
                detail_result = result;
                editor.putString(DETAIL_RESULT,detail_result);
                editor.commit();
                // Parsing happens before the status check, so a non-JSON body, or null, goes
                // straight to the catch block in every branch.
                JSONObject json = new JSONObject(result);

                // A 200 response fills the screen. A 401 offers logout, and a 404 or any other
                // code shows the server's "message" in a dialog.
                if(statusCode == 200) {


                    requestList.clear();
                    // "result" must be an object; if it is missing, getJSONObject throws into the
                    // catch block.
                    JSONObject detail = json.getJSONObject("result");
                    // optString returns "" for a missing key and "null" for a JSON null. The later
                    // "null" checks therefore show N/A only for explicit nulls, and a missing key
                    // leaves the caption with nothing after it.
                    String doctor_name_st = detail.optString("doctor_name");
                    String doctor_id = detail.optString("username");
                    String id = detail.optString("id");
                    String doctor_ids = detail.optString("doctor_id");
                    String visitant_type = detail.optString("visitant_type");
                    // visitant_type "1" hides only the detail edit button; the sample edit button
                    // stays visible.
                    if(visitant_type.equals("1")){
                        detail_edit.setVisibility(View.GONE);
                    }else{
                        detail_edit.setVisibility(View.VISIBLE);
                    }
                    String name = detail.optString("name");
                    if(name.equals("null")){
                        String text = "<b>MR Name: </b> N/A";
                        mr_name.setText(Html.fromHtml(text));
                    }else{
                        String text = "<b>MR Name: </b> "+name;
                        mr_name.setText(Html.fromHtml(text));
                    }

                    // user_id is set only on a 200 response, and onClick later passes it to the
                    // edit screens.
                    user_id = detail.optString("user_id");
                    String visit_date_st = detail.optString("visit_date");
                    String next_followup_date_st = detail.optString("next_followup_date");
                    String discussion_st = detail.optString("discussion");

                    // When present, "city" must be a JSON object. Any other value, including a
                    // JSON null, makes getJSONObject throw into the catch block.
                    if (detail.has("city")) {
                        JSONObject city_json = detail.getJSONObject("city");
                        String city_id = city_json.optString("id");
                        String city_name = city_json.optString("name");

                        if(city_name.equals("null")){
                            String text = "<b>City: </b> N/A";
                            location.setText(Html.fromHtml(text));
                        }else{
                            String text = "<b>City: </b> "+city_name;
                            location.setText(Html.fromHtml(text));
                        }

                    }else{
                        String text = "<b>City: </b> N/A";
                        location.setText(Html.fromHtml(text));
                    }

                    // Same rule as for city: "overall_feedback" must be an object when present,
                    // and only its "name" is displayed.
                    if (detail.has("overall_feedback")) {
                        JSONObject overal_json = detail.getJSONObject("overall_feedback");
                        String overal_id = overal_json.optString("id");
                        String overal_name = overal_json.optString("name");
                        if(overal_name.equals("null")){
                            String text = "<b>Feedback: </b> N/A";
                            overall_feedback.setText(Html.fromHtml(text));
                        }else{
                            String text = "<b>Feedback: </b> "+overal_name;
                            overall_feedback.setText(Html.fromHtml(text));
                        }
                    }else{
                        String text = "<b>Feedback: </b> N/A";
                        overall_feedback.setText(Html.fromHtml(text));
                    }

                    // Products are parsed only when the product section is visible, that is, when
                    // the required value is not "false".
                    if(!getRequiredValue().equals("false")) {

                        // If "products" is absent, neither the list nor no_data_found is changed.
                        if (detail.has("products")) {
                            JSONArray overal_json = detail.getJSONArray("products");
                            if (overal_json.length() > 0) {
                                if (no_data_found.getVisibility() == View.VISIBLE) {
                                    no_data_found.setVisibility(View.GONE);
                                }

                                // Each array item becomes one IssuedRequestModel, with ids and
                                // quantity kept as strings; for example, two items give two rows.
                                for (int i = 0; i < overal_json.length(); i++) {
                                    JSONObject c = (JSONObject) overal_json.get(i);

                                    String product_id = c.optString("product_id");
                                    String product_name = c.optString("product_name");
                                    String quantity = c.optString("quantity");
                                    String allotement_id = c.optString("allotement_id");

                                    IssuedRequestModel requestListModel = new IssuedRequestModel(product_id, product_name, quantity, allotement_id);
                                    requestList.add(requestListModel);
                                }
                                // A new adapter is built over requestList on each load. The layout
                                // manager, animator and a vertical divider are set up here, only
                                // when there is at least one product.
                                mAdapter = new EditSampleListAdapter(getActivity(), requestList);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setHasFixedSize(true);
                                recyclerView.setNestedScrollingEnabled(false);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setAdapter(mAdapter);
                            } else {
                                // An empty array shows the no-data message instead of the list.
                                no_data_found.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Same pattern as the other labels: an explicit JSON null shows "N/A".
                    if(doctor_name_st.equals("null")){
                        String text = "<b>Name: </b> N/A";
                        doctor_name.setText(Html.fromHtml(text));
                    }else{
                        String text = "<b>Name: </b> "+doctor_name_st;
                        doctor_name.setText(Html.fromHtml(text));
                    }

                    if(visit_date_st.equals("null")){
                        String text = "<b>Visit Date: </b> N/A";
                        visit_date.setText(Html.fromHtml(text));
                    }else{
                        String text = "<b>Visit Date: </b> "+visit_date_st;
                        visit_date.setText(Html.fromHtml(text));
                    }

                    if(discussion_st.equals("null")){
                        String text = "<b>Discussion: </b> N/A";
                        discussion.setText(Html.fromHtml(text));
                    }else{
                        String text = "<b>Discussion: </b> "+discussion_st;
                        discussion.setText(Html.fromHtml(text));
                    }

                    if(next_followup_date_st.equals("null")){
                        String text = "<b>Next Followup: </b> N/A";
                        next_followup.setText(Html.fromHtml(text));
                    }else{
                        String text = "<b>Next Followup: </b> "+next_followup_date_st;
                        next_followup.setText(Html.fromHtml(text));

                    }

                    // The content appears only after every label is set, so a partly filled screen
                    // is never shown.
                    progressBar.setVisibility(View.GONE);
                    parent_layout.setVisibility(View.VISIBLE);

                    // The notification keys are cleared after the 200, 404 and other-code
                    // branches; the 401 branch leaves them untouched.
                    editor.putString("notification_type_id","");
                    editor.putString("notification_type","");
                    editor.commit();
                }
                else if(statusCode == 401){
                    // The dialog cannot be cancelled, so the user must press OK, which starts the
                    // logout call.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                            // The logout result is compared with "200". On success, the session
                            // and every key in MyPrefs (credentials included) are cleared, Login
                            // opens with CLEAR_TOP, and this activity finishes. Any other result
                            // shows the connection dialog and nothing is cleared.
                            String logoutStatus = CommonAsync.getJsonResponse(getActivity(),Config.LOGOUT);
                            if(logoutStatus.equals("200")){
                                sessionManager.logoutUser();
                                editor.clear();
                                editor.commit();
                                Intent logou_intent = new Intent(getActivity(), Login.class);
                                logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(logou_intent);
                                getActivity().finish();
                            }else{
                                AlertDialog.Builder internetDialog = new AlertDialog.Builder(getActivity());
                                internetDialog.setTitle(R.string.internet_title);
                                internetDialog.setMessage(R.string.internet_error_message);
                                internetDialog.setCancelable(false);
                                internetDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();

                                    }
                                });
                                internetDialog.show();
                            }

                        }
                    });
                    dialog.show();
                }
                else if(statusCode == 404){
                    // For a 404, the server message is shown without a title, and the content area
                    // is revealed even though no labels were filled.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();

                        }
                    });
                    dialog.show();
                    progressBar.setVisibility(View.GONE);
                    parent_layout.setVisibility(View.VISIBLE);

                    editor.putString("notification_type_id","");
                    editor.putString("notification_type","");
                    editor.commit();

                }else{
                    // Any other status code shows the server message under an "Error" title and
                    // reveals the content area.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();

                        }
                    });
                    dialog.show();
                    progressBar.setVisibility(View.GONE);
                    parent_layout.setVisibility(View.VISIBLE);

                    editor.putString("notification_type_id","");
                    editor.putString("notification_type","");
                    editor.commit();
                }

                // This step matters for the 401 branch, which does not hide the bar itself. That
                // branch also leaves parent_layout as it was.
                if(progressBar.getVisibility() == View.VISIBLE){
                    progressBar.setVisibility(View.GONE);
                }

            }
            catch (Exception e){
                // Reached when the response is null or not JSON, when "result" is missing, or when
                // city, feedback or products has the wrong type. The content is shown and the bar
                // hidden before the dialog.
                parent_layout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Log.e("Detail Exception",": "+e.getMessage());
                // The fragment may already be detached when the task finishes, so the dialog is
                // built only while an activity is attached.
                if (getActivity() != null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Error");
                    dialog.setMessage("Unable to load visit detail.");
                    dialog.setPositiveButton("OK", null);
                    dialog.show();
                }
            }



        }
    }

}
