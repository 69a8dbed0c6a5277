/*
 * Shows the details of one tour. onCreateView reads the stored login and the "tour_id" argument,
 * then, if a connection is present, starts getTourDetail, which sends an authenticated GET and
 * fills the labels on the main thread. The task hands its outcome across threads through the
 * fields statusCode and jsonResponse, which are written in doInBackground and read in
 * onPostExecute. A 200 body is also kept in detail_result, which the edit button passes to
 * EditTour with the tour id. A 401 logs the user out.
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
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class TourDetail extends Fragment implements View.OnClickListener {
    /**
     * Keys into the private "MyPrefs" store. The 401 handler clears this whole store through
     * editor, not only these keys.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String LOGIN_ROLE_ID = "login_role_id";

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    InputMethodManager imm;
    ConnectionDetector cd;
    SessionManager sessionManager;

    boolean isInternetPresent = false;
    TextView et_name, et_from_date, et_city, et_to_date, et_remarks, et_username;
    ProgressBar progressBar;
    ImageButton basic_edit;
    RelativeLayout rlt3;

    /**
     * HTTP status of the latest request, set on the background thread and read in onPostExecute to
     * pick a branch. AsyncTask runs onPostExecute only after doInBackground returns, so the value
     * is already in place when it is read.
     */
    int statusCode;

    /**
     * Raw JSON of the last 200 response. It stays empty until one arrives, so an edit tap before
     * loading finishes hands EditTour an empty string.
     */
    String detail_result = "";
    String username, password,basicAuth,tour_id,role_id;
    /**
     * Body text read from the response or the error stream. It remains unchanged when the request
     * throws, or when a non-200 reply has no error stream, and onPostExecute treats null as a
     * connection failure.
     */
    String jsonResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tour_detail, container, false);

        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // The empty defaults keep these values non-null, so role_id.equals below cannot throw, and
        // a header is still built from empty credentials.
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");

        sessionManager = new SessionManager(getActivity());

        // Precondition: the caller must set arguments holding "tour_id". Without a bundle,
        // getArguments returns null and this line throws.
        Bundle args = getArguments();
        tour_id = args.getString("tour_id");

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and in that case a null token is passed.
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus() == null ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        cd = new ConnectionDetector(getActivity());

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        rlt3 = (RelativeLayout) view.findViewById(R.id.rlt3);

        basic_edit=(ImageButton)view.findViewById(R.id.basic_edit);
        basic_edit.setOnClickListener(this);

        et_name = (TextView) view.findViewById(R.id.customer_name);
        et_username = (TextView) view.findViewById(R.id.username);
        et_from_date = (TextView) view.findViewById(R.id.from_date);
        et_city = (TextView) view.findViewById(R.id.city);
        et_to_date = (TextView) view.findViewById(R.id.to_date);
        et_remarks = (TextView) view.findViewById(R.id.remarks);

        // Only role "1" sees the username row. For any other role, including the empty default,
        // the row is GONE and takes no space.
        if (role_id.equals("1")){
            et_username.setVisibility(View.VISIBLE);
        }else{
            et_username.setVisibility(View.GONE);
        }

        // Connectivity is checked once, at creation. Without a connection, no request is made and
        // only the dialog appears.
        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {

            new getTourDetail().execute();

        } else {

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
    public void onResume() {
        // The title is set on every resume, so it comes back when this fragment returns from the
        // back stack. The host must be an AppCompatActivity with a support action bar.
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Tour Detail");
    }

    /**
     * Loads the tour off the main thread. Its pre and post steps show and hide progressBar and
     * fill the views, so it must be started while the fragment's views exist.
     */
    private class getTourDetail extends AsyncTask<String, String, String> {
        URL detail_url = null;
        long startTime = System.currentTimeMillis();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection con = null;
            try {

                // Builds the Basic credentials. For example, "a:b" encodes to "YTpi". NO_WRAP
                // keeps Base64 from appending a line break, which would otherwise end up inside
                // the header value.
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);

                // The tour id is appended as is to the end of Config.TOUR_DETAIL.
                detail_url = new URL(Config.TOUR_DETAIL + tour_id);
                Log.e("URL", detail_url.toString());
                con = (HttpURLConnection) detail_url.openConnection();

                con.setRequestMethod("GET");
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                con.setRequestProperty("User-Agent", "CodeJava Agent");
                // getResponseCode sends the request, so every header must be set before this call.
                statusCode = con.getResponseCode();
                Log.e("StatusCode", ": " + statusCode);

                // A 200 body is read from getInputStream. Other codes use getErrorStream, which
                // can be null, for example when the server sent no body. Lines are joined without
                // separators, which leaves JSON intact.
                if (statusCode == 200) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);

                    }
                    in.close();

                    jsonResponse = response.toString();

                } else if (con.getErrorStream() != null) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getErrorStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);

                    }
                    in.close();

                    jsonResponse = response.toString();
                    System.out.println("GET request not worked");
                }

            } catch (IOException e) {
                // An IOException leaves jsonResponse unchanged, and the finally block below still
                // disconnects.
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {

            // A null result means nothing was read. The progress bar is hidden and the connection
            // dialog is shown, but only while the fragment is attached, because a detached
            // fragment has no activity to build a dialog with.
            if (result == null) {
                progressBar.setVisibility(View.GONE);
                if (getActivity() == null) return;
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.internet_title);
                dialog.setMessage(R.string.internet_error_message);
                dialog.setPositiveButton("OK", null);
                dialog.show();
                return;
            }

            try {

                // Parsing happens before the status check. A body that is not JSON, on any status,
                // falls to the outer catch, which only hides the progress bar and logs.
                JSONObject json = new JSONObject(result);
                if (statusCode == 200) {
                    try {

                        detail_result = result;
                        // getJSONObject throws if "result" is missing or is not an object. The
                        // inner catch then logs, and rlt3 is never made visible. The progress bar
                        // is still hidden further down, because that catch lets execution
                        // continue.
                        JSONObject detail = json.getJSONObject("result");

                        // optString returns JSON null as the text "null", which the checks below
                        // replace with "N/A". For example, {"area": null} shows "City: N/A". A
                        // missing key gives "" instead, which is shown as an empty value.
                        String name_st = detail.optString("name");
                        String from_date_st = detail.optString("from_date");
                        String to_date_st = detail.optString("to_date");
                        String remarks_st = detail.optString("remarks");
                        String city_st = detail.optString("area");
                        String username_st = detail.optString("username");

                        if (name_st.equals("null")) {
                            String cust_name_text = "<b>Name: </b> N/A";
                            et_name.setText(Html.fromHtml(cust_name_text));
                        } else {
                            String cust_name_text = "<b>Name: </b> " + name_st;
                            et_name.setText(Html.fromHtml(cust_name_text));
                        }

                        if (username_st.equals("null")) {
                            String middle_name_text = "<b>MR Name: </b> N/A";
                            et_username.setText(Html.fromHtml(middle_name_text));
                        } else {
                            String middle_name_text = "<b>MR Name: </b> " + username_st;
                            et_username.setText(Html.fromHtml(middle_name_text));
                        }

                        if (from_date_st.equals("null")) {
                            String email_text = "<b>From Date: </b> N/A";
                            et_from_date.setText(Html.fromHtml(email_text));
                        } else {
                            String email_text = "<b>From Date: </b> " + from_date_st;
                            et_from_date.setText(Html.fromHtml(email_text));
                        }

                        if (city_st.equals("null")) {
                            String email_text = "<b>City: </b> N/A";
                            et_city.setText(Html.fromHtml(email_text));
                        } else {
                            String email_text = "<b>City: </b> " + city_st;
                            et_city.setText(Html.fromHtml(email_text));
                        }

                        if (to_date_st.equals("null")) {
                            String mobile_text = "<b>To Date: </b> N/A";
                            et_to_date.setText(Html.fromHtml(mobile_text));
                        } else {
                            String mobile_text = "<b>To Date: </b> " + to_date_st;
                            et_to_date.setText(Html.fromHtml(mobile_text));
                        }

                        if (remarks_st.equals("null")) {
                            String land_text = "<b>Remarks: </b> N/A";
                            et_remarks.setText(Html.fromHtml(land_text));
                        } else {
                            String land_text = "<b>Remarks: </b> " + remarks_st;
                            et_remarks.setText(Html.fromHtml(land_text));
                        }
                        // The detail layout is revealed only after all six labels have been set.
                        rlt3.setVisibility(View.VISIBLE);

                    } catch (Exception e) {

                        Log.e("Exception", ": " + e.getMessage());
                    }
                } else if (statusCode == 401) {
                    // On 401, the server's "message" is shown. Pressing OK ends the session,
                    // clears MyPrefs, opens Login with CLEAR_TOP and finishes the host activity.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    String message = json.optString("message");

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            sessionManager.logoutUser();
                            editor.clear();
                            editor.commit();
                            Intent logou_intent = new Intent(getActivity(), Login.class);
                            logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(logou_intent);
                            getActivity().finish();

                        }
                    });
                    dialog.show();

                } else {
                    // Any other status shows the server's "message" in a dialog that cannot be
                    // cancelled, so only OK closes it.
                    String message = json.optString("message");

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
                // This is reached after every status branch unless an exception escapes, so the
                // progress bar is hidden however the response turned out.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                Log.e("Detail Except", ": " + e.getMessage());
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.basic_edit:

                // The cast requires the host activity to be DashBoard.
                DashBoard mainActivity = (DashBoard) getActivity();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("tour_id", tour_id);
                // The loaded JSON travels with the tour id, so EditTour gets the tour's data from
                // this bundle.
                bundle.putString("tour_result", detail_result);
                Fragment homeFragment = new EditTour();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                fragmentTransaction.replace(R.id.frame_container, homeFragment);
                // The back stack entry is named after UserDetail's class, and Back returns to this
                // fragment.
                fragmentTransaction.addToBackStack(UserDetail.class.getName());
                // The arguments are attached before commit, because the transaction adds EditTour
                // only when the commit executes.
                homeFragment.setArguments(bundle);
                mainActivity.getSupportActionBar().setTitle("Edit MR");
                fragmentTransaction.commit();

                break;

            default:

                break;
        }

    }
}
