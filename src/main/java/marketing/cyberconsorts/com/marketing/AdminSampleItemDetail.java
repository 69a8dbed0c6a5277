/*
 * Shows one sample request's detail to an admin. It reads the saved credentials from the MyPrefs
 * preferences, then fetches the request named by the "ID" argument over HTTP with Basic auth in a
 * background task. It fills the code, date, a read-only two-bar status tracker and a product list.
 * The requestDetail task writes statusCode and jsonResponse on its worker thread, and
 * onPostExecute reads them on the UI thread to choose between filling the screen and one of
 * several error dialogs. The parsed code, date and status are kept in fields so the two buttons
 * can pass them on to the next screen. A 401 response starts a logout flow that wipes the session
 * and preferences and returns to Login.
 */
package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.adapter.AdminDetailProduct;
import marketing.cyberconsorts.com.marketing.adapter.EditDetailProduct;
import marketing.cyberconsorts.com.marketing.model.SampleListModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminSampleItemDetail extends Fragment implements  View.OnClickListener {

    RecyclerView recyclerView;
    TextView no_data;
    DatabaseHandler db;
    ProgressBar progressBar;
    TextView date;
    TextView request_code;
    TextView pending_text;
    TextView partial_text;
    TextView completed_text;
    /**
     * Static, so these two buttons are shared by every instance of this fragment and point at the
     * views of whichever instance last ran onCreateView.
     */
    static AppCompatButton view_products;
    static AppCompatButton issue_products;
    SeekBar seekBar;
    SeekBar seekBar2;
    ImageButton detail_edit;
    String login_role_id;
    String username;
    String password;
    String basicAuth;
    /**
     * Written by doInBackground and read in onPostExecute; if the connection fails before a
     * response code is read, it keeps its earlier value, which starts at 0.
     */
    int statusCode;
    /**
     * Raw response body, or null when the request threw; it is also the task's result.
     */
    String jsonResponse;
    String request_id;
    private AdminSampleListAdapter mAdapter;
    private List<SampleListModel> requestList = new ArrayList<SampleListModel>();
    ConnectionDetector cd;
    boolean isInternetPresent = false;
    SharedPreferences sharedPreferences;
    RelativeLayout layout;
    SharedPreferences.Editor editor;
    SessionManager sessionManager;
    JSONArray request_array = null;
    /**
     * Filled from a successful fetch and handed to the next screen by onClick; they stay empty
     * strings if a button is tapped before a fetch succeeds.
     */
    String date_final = "";
    String code_final = "";
    String request_status = "";
    // Shared preferences file name
    public static final String MyPREFERENCES = "MyPrefs";
    // Session parameters
    public static final String LOGIN_ROLE_ID = "login_role_id";
    /**
     * Keys under which the login role, username and password are stored in MyPrefs; the password
     * is read back as stored to build the Basic auth header.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstaceState){

        View view = inflater.inflate(R.layout.sample_detail_screen,container,false);

        // Shared Preferences
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        sessionManager = new SessionManager(getActivity());
        // Missing keys fall back to empty strings rather than null, so the auth string is never
        // built from null.
        login_role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        seekBar = (SeekBar)view.findViewById(R.id.sbBar);
        seekBar2 = (SeekBar)view.findViewById(R.id.seekBar1);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar1);
        cd = new ConnectionDetector(getActivity());
        db = new DatabaseHandler(getActivity());
        // Calls removeAll with the admin_products table name, which AdminSampleListAdapter writes
        // rows into while binding, and then removeProduct; both run each time the view is created,
        // before any fetch starts.
        db.removeAll("admin_products");
        db.removeProduct();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layout = (RelativeLayout)view.findViewById(R.id.layout);
        detail_edit = (ImageButton)view.findViewById(R.id.detail_edit);
        date = (TextView)view.findViewById(R.id.date);
        request_code = (TextView)view.findViewById(R.id.request_code);
        pending_text = (TextView)view.findViewById(R.id.pending_text);
        partial_text = (TextView)view.findViewById(R.id.partial_text);
        completed_text = (TextView)view.findViewById(R.id.completed_text);
        view_products = (AppCompatButton)view.findViewById(R.id.view_products);
        issue_products = (AppCompatButton)view.findViewById(R.id.issue_products);
        view_products.setVisibility(View.VISIBLE);
        issue_products.setVisibility(View.VISIBLE);
        view_products.setOnClickListener(this);
        issue_products.setOnClickListener(this);
        no_data = (TextView)view.findViewById(R.id.no_data);
        detail_edit.setVisibility(View.GONE);
        detail_edit.setOnClickListener(this);
        // Only the first bar gets the tinted progress and thumb; the second bar's progress is
        // drawn white.
        seekBar.getProgressDrawable().setColorFilter(Color.parseColor("#673AB7"), PorterDuff.Mode.SRC_IN);
        seekBar2.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        seekBar.getThumb().setColorFilter(Color.parseColor("#673AB7"), PorterDuff.Mode.SRC_IN);
        // Both touch listeners consume every event by returning true, so the bars cannot be
        // dragged and show only the progress set in onPostExecute.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // this will disable the touch for seek bar
            }
        });
        seekBar2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // this will disable the touch for seek bar
            }
        });

        // Requires the caller to set arguments holding the request ID under "ID"; with no
        // arguments, getArguments() returns null and this line throws.
        request_id = getArguments().getString("ID");

        // The fetch runs only when ConnectionDetector reports connectivity; otherwise a
        // dismissible dialog is shown and the fields stay unfilled.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            new requestDetail().execute();
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
        return view;

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Assumes the host is an AppCompatActivity; the title is set again on every resume,
        // including when returning from the back stack.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle("Sample Detail");
    }

    @Override
    public void onClick(View v) {
        // Both buttons build the same five-entry bundle from request_id and the fetched fields,
        // and differ only in the fragment they open: ViewProducts or AdminDetailProduct.
        switch (v.getId()) {
            case R.id.view_products:
                // The cast requires the host activity to be DashBoard; any other host throws
                // ClassCastException here.
                DashBoard mainActivity = (DashBoard) getActivity();
                android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Add data to bundle
                Bundle bundle = new Bundle();
                bundle.putString("Category_Name","Edit Sample Product");
                bundle.putString("detail_id",request_id);
                bundle.putString("DATE",date_final);
                bundle.putString("CODE",code_final);
                bundle.putString("STATUS",request_status);

                // Initializing instance of Fragment class to transfer data from one to another
                Fragment homeFragment = new ViewProducts();

                // Set custom animation on fragment
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);

                fragmentTransaction.replace(R.id.frame_container, homeFragment);
                // replace plus addToBackStack lets the back button return to this detail screen;
                // both branches tag the entry with EditDetailProduct's class name.
                fragmentTransaction.addToBackStack(EditDetailProduct.class.getName());

                // setArguments has to run before the fragment is added, so it stays ahead of
                // commit.
                homeFragment.setArguments(bundle);
                mainActivity.getSupportActionBar().setTitle("Edit Sample Products");
                fragmentTransaction.commit();
                break;
            case R.id.issue_products:
                DashBoard ActivityMain = (DashBoard) getActivity();
                android.support.v4.app.FragmentManager frgManager = getFragmentManager();
                FragmentTransaction frgTransaction = frgManager.beginTransaction();

                // Add data to bundle
                Bundle issue_bundle = new Bundle();
                issue_bundle.putString("Category_Name","Edit Sample Product");
                issue_bundle.putString("detail_id",request_id);
                issue_bundle.putString("DATE",date_final);
                issue_bundle.putString("CODE",code_final);
                issue_bundle.putString("STATUS",request_status);

                // Initializing instance of Fragment class to transfer data from one to another
                Fragment frgHomeFragment = new AdminDetailProduct();

                // Set custom animation on fragment
                frgTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);

                frgTransaction.replace(R.id.frame_container, frgHomeFragment);
                frgTransaction.addToBackStack(EditDetailProduct.class.getName());

                frgHomeFragment.setArguments(issue_bundle);
                ActivityMain.getSupportActionBar().setTitle("Edit Sample Products");
                frgTransaction.commit();
                break;

        }
    }
    /**
     * Fetches one request's detail off the UI thread; it ignores its params, and the URL,
     * credentials and outputs all go through fragment fields.
     */
    private class requestDetail extends AsyncTask<String, String, String> {

        URL detail_url = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress bar
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                // authentication
                String authStr = username + ":" + password;
                // NO_WRAP keeps the encoded credentials on one line, as an HTTP header value
                // needs; default flags would append a line break.
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                // The request ID is appended directly to the REQUEST_DETAIL base, so that base
                // must already end where the ID belongs.
                detail_url = new URL(Config.REQUEST_DETAIL + request_id);
                con = (HttpURLConnection) detail_url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                con.setRequestProperty("User-Agent", "CodeJava Agent");
                // getResponseCode sends the request; the code is stored in the shared field before
                // the body is read, so onPostExecute can branch on it.
                statusCode = con.getResponseCode();
                Log.e("StatusCode" ,": " + statusCode);
                // Non-200 codes read the error stream so the error dialogs can show the server's
                // "message"; if the server sent no error body, getErrorStream returns null, the
                // reader constructor throws, and the result becomes null.
                if (statusCode == HttpURLConnection.HTTP_OK) {

                    in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuffer response = new StringBuffer();

                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    // Lines are joined without separators, which JSON tolerates because line
                    // breaks between tokens carry no meaning.
                    jsonResponse = response.toString();
                } else {
                    // Read the error body sent by the server
                    in = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                    StringBuffer response = new StringBuffer();

                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    jsonResponse = response.toString();
                }

            } catch (Exception e) {
                Log.e("DashboardException", ":: " + e.getMessage());
                // A null result makes the JSONObject constructor in onPostExecute throw, which
                // leads to the generic error dialog.
                jsonResponse = null;
            } finally {
                if (in != null) {
                    try {
                        // Closing an already closed reader has no effect, so this close only
                        // matters when an exception struck mid-read.
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return jsonResponse;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Clearing first keeps a repeated run of the task from appending to the rows of an
                // earlier run.
                requestList.clear();
                // Every branch needs the body as a JSON object; a null or non-JSON body throws
                // here and skips to the catch, which also hides the progress bar.
                JSONObject json = new JSONObject(result);

                // onPostExecute runs only after doInBackground returns, so this read sees the
                // status code written on the worker thread.
                if (statusCode == 200)// status code is 200
                {
                    JSONObject json2 = json.getJSONObject("result");
                    // optString yields an empty string for a missing key, so absent fields show as
                    // blank text rather than failing.
                    String request_code_st = json2.optString("request_code");
                    code_final = request_code_st;
                    String date_st = json2.optString("request_date");
                    date_final = date_st;
                    String status_st = json2.optString("status");
                    request_status = status_st;

                    // The status is matched after lowercasing: for example, "Partially Completed"
                    // becomes "partially completed", sets both bars to 50 and highlights the
                    // partial label. Any unrecognised status is shown like pending, at 0.
                    if (status_st.toLowerCase().equals("pending")) {
                        seekBar.setProgress(0);
                        seekBar2.setProgress(0);
                        pending_text.setTextColor(Color.parseColor("#673AB7"));
                    } else if (status_st.toLowerCase().equals("partially completed")) {
                        seekBar.setProgress(50);
                        seekBar2.setProgress(50);
                        partial_text.setTextColor(Color.parseColor("#673AB7"));
                    } else if (status_st.toLowerCase().equals("completed")) {
                        seekBar.setProgress(100);
                        seekBar2.setProgress(100);
                        completed_text.setTextColor(Color.parseColor("#673AB7"));
                    } else {
                        seekBar.setProgress(0);
                        seekBar2.setProgress(0);
                        pending_text.setTextColor(Color.parseColor("#673AB7"));
                    }
                    request_code.setText(request_code_st);
                    date.setText(date_st);
                    // A result without a products key leaves both the list container and the
                    // no_data text untouched; only an empty array shows no_data.
                    if (json2.has("products")) {
                        request_array = json2.getJSONArray("products");
                        if (request_array.length() > 0) {
                            for (int i = 0; i < request_array.length(); i++) {
                                JSONObject c = (JSONObject) request_array.get(i);
                                // optString turns a JSON null allotted quantity into the string
                                // "null", which the adapter checks for when binding.
                                SampleListModel requestListModel = new SampleListModel(c.optString("product_id"), c.optString("product_name"), c.optString("request_quantity"), c.optString("allotted_quantity"), c.optString("request_product_id"));
                                requestList.add(requestListModel);

                            }
                            // The adapter is built once all rows are in requestList and holds that
                            // same list, not a copy.
                            mAdapter = new AdminSampleListAdapter(getActivity(), requestList);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setNestedScrollingEnabled(false);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                            recyclerView.setAdapter(mAdapter);
                            // The container holding the list becomes visible only when at least
                            // one product was parsed.
                            layout.setVisibility(View.VISIBLE);
                        } else {
                            if (no_data.getVisibility() == View.GONE) {
                                no_data.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                else if(statusCode == 401)
                {
                    // Status code is 401
                    final String message = json.optString("message");
                    // Not cancellable, so the user must press OK, and OK always starts the logout
                    // attempt.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The logout call's result is compared with "200"; any other value
                            // shows the internet error dialog instead of logging out.
                            String logoutStatus = CommonAsync.getJsonResponse(getActivity(),
                                    Config.LOGOUT);
                            if (logoutStatus.equals("200"))
                            {
                                // Reset values in session
                                sessionManager.logoutUser();

                                // Reset values in shared preferences
                                editor.clear();
                                // Clearing the editor wipes the whole MyPrefs file, including the
                                // saved username and password, and commit writes it synchronously.
                                editor.commit();

                                // Redirect to Login Screen
                                Intent logou_intent = new Intent(getActivity(), Login.class);
                                logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(logou_intent);
                                // finish() closes the current activity, so pressing back after
                                // logout does not return to it.
                                getActivity().finish();

                            }
                            else {
                                final AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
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

                }
                else if(statusCode == 500)
                {
                    // Status code is 500
                    final String message = json.optString("message");

                    // Unlike the 401 dialog, this dialog and the 404 and fallback dialogs stay
                    // cancellable and only dismiss themselves.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Server Error!");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
                else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    // Status code is 404
                    final String message = json.optString("message");
                    // The 404 dialog has no title, only the server's message.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
                else
                {
                    // Any other status code
                    final String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Error!");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
                // Hide the progress bar after receiving data from API
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                // Any parsing or UI failure lands here; the progress bar is hidden first so it
                // never keeps spinning after a failure.
                Log.e("DetailExce", ": " + e.getMessage());
                progressBar.setVisibility(View.GONE);
                // A detached fragment has no activity to build a dialog with, so the error is only
                // logged.
                if (getActivity() == null) return;
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("Error!");
                dialog.setMessage(R.string.internet_error_message);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        }

    }
}
