/*
 * Shows one sample request and its products. On creation it reads the stored login and role from
 * the shared preferences, empties the local product table through the database handler and, if a
 * connection is present, starts a background GET for the request id passed in the fragment
 * arguments. The task's callback fills the code and date labels, sets both read-only status bars
 * to 0, 50 or 100 from the status text, and lists the products in the recycler view. Error codes
 * open dialogs, and a 401 leads through a logout call back to the login screen. The edit button
 * passes the id, date and code kept by that callback to one of two edit fragments, chosen by role.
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
import marketing.cyberconsorts.com.marketing.adapter.SampleListAdapter;
import marketing.cyberconsorts.com.marketing.model.SampleListModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the edit button's click listener; the nested task writes the fields that
 * onClick later reads.
 */
public class SampleItemDetail extends Fragment implements View.OnClickListener {

    /**
     * Rows handed to the adapter; cleared at the start of each response so a repeated run does not
     * add duplicates.
     */
    private List<SampleListModel> requestList = new ArrayList<>();
    /**
     * Status of the last detail request; written on the background thread before the body is
     * returned, then read in onPostExecute to choose the branch.
     */
    int statusCode;
    /**
     * Raw body from the success or error stream, or null when the request threw; a null body
     * cannot be parsed, so it ends in the generic error dialog.
     */
    String jsonResponse;
    SessionManager sessionManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Name of the preference file holding the stored login; the three keys below are read from it
     * in onCreateView.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String LOGIN_ROLE_ID = "login_role_id";
    ProgressBar progressBar;
    ConnectionDetector cd;
    boolean isInternetPresent = false;
    private SampleListAdapter mAdapter;
    RecyclerView recyclerView;
    TextView date,request_code,no_data;
    DatabaseHandler db;
    RelativeLayout button_screen,layout;
    ImageButton detail_edit;
    /**
     * Products array of the last response, used only inside onPostExecute.
     */
    JSONArray request_array = null;
    String login_role_id,username,password,basicAuth,request_id;
    /**
     * Request date and code from the last successful response; they stay empty until then, so a
     * click on edit before the response arrives passes empty strings to the editor.
     */
    String date_final = "",code_final = "";
    /**
     * Two bars that are always given the same progress value to show the request status.
     */
    SeekBar seekBar,seekBar2;
    TextView pending_text,partial_text,completed_text;

    /**
     * Expects arguments carrying the request id under the key "ID"; it binds the views and starts
     * the detail request only when a connection is reported.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstaceState) {
        View view = inflater.inflate(R.layout.sample_detail_screen, container, false);

        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        // Kept so the 401 path can clear these preferences after a successful logout.
        editor = sharedPreferences.edit();
        // Missing keys read as empty strings; an empty role id is not "1", so onClick then opens
        // the standard editor.
        login_role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        sessionManager = new SessionManager(getActivity());

        seekBar = (SeekBar) view.findViewById(R.id.sbBar);
        seekBar2 = (SeekBar) view.findViewById(R.id.seekBar1);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        button_screen = (RelativeLayout) view.findViewById(R.id.button_screen);
        // Hidden here, and no code in this fragment shows it again.
        button_screen.setVisibility(View.GONE);

        cd = new ConnectionDetector(getActivity());
        db = new DatabaseHandler(getActivity());
        // Empties the local product table each time the view is created.
        db.removeProduct();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layout = (RelativeLayout)view.findViewById(R.id.layout);
        detail_edit = (ImageButton)view.findViewById(R.id.detail_edit);
        date = (TextView)view.findViewById(R.id.date);
        request_code = (TextView)view.findViewById(R.id.request_code);
        pending_text = (TextView)view.findViewById(R.id.pending_text);
        partial_text = (TextView)view.findViewById(R.id.partial_text);
        completed_text = (TextView)view.findViewById(R.id.completed_text);
        no_data = (TextView)view.findViewById(R.id.no_data);

        detail_edit.setVisibility(View.VISIBLE);

        detail_edit.setOnClickListener(this);

        // The first bar's progress takes the same color string as the thumb below and the second's
        // is white; SRC_IN keeps each drawable's shape and replaces its color.
        seekBar.getProgressDrawable().setColorFilter(
                Color.parseColor("#673AB7"), PorterDuff.Mode.SRC_IN);
        seekBar2.getProgressDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(Color.parseColor("#673AB7"), PorterDuff.Mode.SRC_IN);
        // The status bars are display-only, so touches are swallowed
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            // Consuming the event keeps the SeekBar's own handler from moving the progress.
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekBar2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Id of the request to show; appended to the detail URL and passed on to the editor.
        request_id = getArguments().getString("ID");

        // Without a connection no request runs, so the labels and list stay empty and the progress
        // bar is never shown.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            new requestDetail().execute();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.internet_title);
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
     * Runs on every resume, so the title returns to this screen's title when the back button
     * leaves the editor.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Sample Detail");
    }

    /**
     * Both branches build the same bundle; role id "1" gets AdminDetailProduct and any other role
     * EditDetailProduct.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.detail_edit:

                if (login_role_id.equals("1")) {

                    DashBoard mainActivity = (DashBoard) getActivity();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    Bundle bundle = new Bundle();
                    bundle.putString("Category_Name", "Edit Sample Product");
                    bundle.putString("detail_id", request_id);
                    bundle.putString("DATE", date_final);
                    bundle.putString("CODE", code_final);

                    Fragment homeFragment = new AdminDetailProduct();

                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    fragmentTransaction.replace(R.id.frame_container, homeFragment);
                    // The back-stack entry lets the back button return to this detail screen.
                    fragmentTransaction.addToBackStack(EditDetailProduct.class.getName());
                    // Arguments are attached before commit(), so they are in place when the new
                    // fragment is created.
                    homeFragment.setArguments(bundle);
                    mainActivity.getSupportActionBar().setTitle("Edit Sample Products");
                    fragmentTransaction.commit();

                } else {

                    DashBoard mainActivity = (DashBoard) getActivity();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    Bundle bundle = new Bundle();
                    bundle.putString("Category_Name", "Edit Sample Product");
                    bundle.putString("detail_id", request_id);
                    bundle.putString("DATE", date_final);
                    bundle.putString("CODE", code_final);

                    Fragment homeFragment = new EditDetailProduct();

                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    fragmentTransaction.replace(R.id.frame_container, homeFragment);
                    fragmentTransaction.addToBackStack(EditDetailProduct.class.getName());
                    homeFragment.setArguments(bundle);
                    mainActivity.getSupportActionBar().setTitle("Edit Sample Products");
                    fragmentTransaction.commit();

                }


                break;
        }
    }

    /**
     * Loads the request detail off the main thread and renders it in onPostExecute, sharing
     * statusCode and jsonResponse with it through the outer fragment.
     */
    private class requestDetail extends AsyncTask<String, String, String> {

        /**
         * Built from the detail endpoint base plus the request id on each run.
         */
        URL detail_url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hidden again at the end of onPostExecute, on both the normal path and the exception
            // path.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(final String... strings) {
            HttpURLConnection con = null;
            BufferedReader in = null;
            try {

                // HTTP Basic credentials: "username:password" is Base64-encoded, and NO_WRAP keeps
                // the header value on one line; for example "a:b" becomes "YTpi".
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);

                // The id is appended to the base string as it stands.
                detail_url = new URL(Config.REQUEST_DETAIL + request_id);

                con = (HttpURLConnection) detail_url.openConnection();
                con.setRequestMethod("GET");

                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                con.setRequestProperty("User-Agent", "CodeJava Agent");

                // getResponseCode sends the request; the code picks the stream read below and
                // later the branch taken in onPostExecute.
                statusCode = con.getResponseCode();
                Log.e("StatusCode", ": " + statusCode);
                // Only 200 reads the success stream; every other code reads the error stream,
                // whose body holds the message the dialogs show.
                if (statusCode==200) {

                    in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    // readLine drops line breaks, so the lines are joined with no separator
                    // between them.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    jsonResponse = response.toString();

                } else {
                    in = new BufferedReader(
                            new InputStreamReader(con.getErrorStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    jsonResponse = response.toString();
                }




            } catch (Exception e) {
                // Any failure ends here with a null body; statusCode keeps whatever value it last
                // had.
                Log.e("DashboardException", ":: " + e.getMessage());
                jsonResponse = null;
            } finally {
                // Closes the reader if the read loop threw before its own close, then releases the
                // connection.
                if (in != null) {
                    try {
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

            // Parsing and view updates share one try, so a bad body at any step falls to the
            // generic error dialog.
            try {
                // Cleared first so the list is rebuilt from this response alone.
                requestList.clear();

                // Parsed before the status check because every branch reads its message from this
                // object.
                JSONObject json = new JSONObject(result);
                if (statusCode==200) {

                    // getJSONObject throws when "result" is absent, which ends in the catch block;
                    // the fields inside use optString and read as empty strings when absent.
                    JSONObject json2 = json.getJSONObject("result");

                    String request_date,request_code_st,status_st;
                    request_code_st = json2.optString("request_code");
                    code_final = request_code_st;
                    request_date = json2.optString("request_date");
                    date_final = request_date;
                    status_st = json2.optString("status");

                    // Compares the status in lower case: "Pending" gives 0, "Partially Completed"
                    // 50 and "Completed" 100, each highlighting its own label; any other text is
                    // shown like pending.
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
                    date.setText(request_date);





                    // A missing products key shows the no-data text; a present but empty array
                    // shows neither the list layout nor that text.
                    if(json2.has("products")) {
                        request_array = json2.getJSONArray("products");
                        if (request_array.length() > 0) {

                            for (int i = 0; i < request_array.length(); i++) {

                                // The cast throws if an entry is not an object, which ends in the
                                // catch block.
                                JSONObject c = (JSONObject) request_array.get(i);

                                // Each field uses optString, so a missing one becomes an empty
                                // string rather than an error.
                                SampleListModel requestListModel = new SampleListModel(
                                        c.optString("product_id"),
                                        c.optString("product_name"),
                                        c.optString("request_quantity"),
                                        c.optString("allotted_quantity"),
                                        c.optString("request_product_id"));

                                requestList.add(requestListModel);
                            }

                            // The adapter and list settings are applied once per response, after
                            // the whole list is filled.
                            mAdapter = new SampleListAdapter(getActivity(), requestList);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setNestedScrollingEnabled(false);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                            recyclerView.setAdapter(mAdapter);

                            // The list layout is made visible only when at least one product was
                            // read.
                            layout.setVisibility(View.VISIBLE);

                        }
                    }else{
                        // Shows the no-data text only if it is currently gone.
                        if(no_data.getVisibility()==View.GONE) {
                            no_data.setVisibility(View.VISIBLE);
                        }
                    }

                } else if (statusCode == 401) {
                    // On 401 the server message is shown; OK calls the logout endpoint and, on
                    // "200", clears the session and the stored login, then opens the login screen.
                    String message = json.optString("message");

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            // The result is compared to "200" as a string; any other value shows
                            // the connection error dialog instead of logging out.
                            String logoutStatus = CommonAsync.getJsonResponse(getActivity(),Config.LOGOUT);
                            if (logoutStatus.equals("200")) {

                                sessionManager.logoutUser();
                                editor.clear();
                                editor.commit();

                                Intent logou_intent = new Intent(getActivity(), Login.class);
                                // CLEAR_TOP plus finish() closes this activity so back does not
                                // return to the dashboard.
                                logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(logou_intent);
                                getActivity().finish();

                            } else {
                                AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                                dialog1.setTitle(R.string.internet_title);
                                dialog1.setMessage(R.string.internet_error_message);
                                // Cannot be dismissed by the back key or an outside touch; only OK
                                // closes it.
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
                } else if (statusCode == 500) {

                    // On 500 the server message is shown under a server error title, with no other
                    // action.
                    String message = json.optString("message");

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Server Error!");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else if (statusCode == 404) {
                    // On 404 the message is shown without a title.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    // Any other code shows the message under a generic title; an absent message
                    // gives an empty body, since optString returns "".
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Error!");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }

                // Reached only when no branch threw; the catch block hides the bar on the other
                // path.
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("DetailExce", ": " + e.getMessage());
                progressBar.setVisibility(View.GONE);
                // Stops if the fragment is no longer attached, since the dialog needs an activity
                // context.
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
