/*
 * Shows one expense loaded from the server by the id passed in the fragment arguments, and lets a
 * role "1" user approve it. onCreateView reads the stored credentials and role from shared
 * preferences and, if a connection is present, starts getExpenseDetail, whose onPostExecute fills
 * the text views and the attachment list and stores the raw response under DETAIL_RESULT. The edit
 * button passes that raw response and the id to EditExpense, and the approve button runs
 * approveExpense after a confirmation dialog. Both tasks send the same Basic Authorization header,
 * write the shared statusCode and jsonResponse fields, and branch on the status code, with 401
 * leading to a logout call and a return to Login.
 */
package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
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

import marketing.cyberconsorts.com.marketing.adapter.AttachmentAdapter;
import marketing.cyberconsorts.com.marketing.adapter.EditExpense;
import marketing.cyberconsorts.com.marketing.model.FileModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by DashBoard, because onClick casts the activity to it, and must receive an
 * "expense_id" string argument, because onCreateView reads it without a null check on
 * getArguments().
 */
public class ExpenseDetail extends Fragment implements View.OnClickListener{

    SessionManager sessionManager;
    ConnectionDetector cd;
    AppCompatButton approve;
    /**
     * Preference key for the last raw detail response, written on every detail load whether it
     * succeeded or not.
     */
    public static final String DETAIL_RESULT= "detail_result";
    /**
     * Name of the preferences file that holds the credentials and role read in onCreateView and is
     * wiped by editor.clear() on logout.
     */
    public static final String MyPREFERENCES= "MyPrefs";
    public static final String LOGIN_ROLE_ID= "login_role_id";
    public static final String REQUIRED_VAL= "required_val";

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String SECOND = "second";
    TextView expense_amount,remarks,username_server,date,no_data_found;
    ImageButton sample_edit,basic_edit;
    /**
     * HTTP status of the latest request by either task, which each onPostExecute reads to pick its
     * branch; approveExpense resets it to 0 so that a request that throws falls into its final
     * else branch.
     */
    int statusCode;
    /**
     * Body text of the latest response, read from the input stream on 200 and from the error
     * stream otherwise.
     */
    String jsonResponse;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    SharedPreferences sharedPreferences;
    RelativeLayout rlt3;
    AttachmentAdapter mAdapter;
    SharedPreferences.Editor editor;
    /**
     * detail_result holds the raw detail JSON that onClick hands to EditExpense so it can prefill
     * without a second request; it is "" until the first response arrives.
     */
    String detail_result="",role_id,username,password,expense_id="";
    /**
     * Backing list for AttachmentAdapter, cleared at the start of each detail response before it
     * is refilled.
     */
    private List<FileModel> attachments = new ArrayList<FileModel>();
    String basicAuth;

    boolean isInternetPresent = false;

    /**
     * Turns any parse failure, including a null string after a failed connection, into an empty
     * JSONObject so the optString calls below fall back to their defaults; e.g. a null result with
     * statusCode 0 reaches the final else branch of approveExpense and shows "Something went
     * wrong!". Only approveExpense uses it, while getExpenseDetail parses directly and relies on
     * its catch block.
     */
    private static JSONObject parseJson(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.expense_detail, container, false);
        setHasOptionsMenu(true);

        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        sessionManager=new SessionManager(getActivity());
        // The "" defaults keep these non-null, so role_id.equals and the credential concatenation
        // in the tasks cannot throw a NullPointerException.
        username=sharedPreferences.getString(USERNAME,"");
        password=sharedPreferences.getString(PASSWORD,"");
        role_id=sharedPreferences.getString(LOGIN_ROLE_ID,"");
        cd = new ConnectionDetector(getActivity());
        recyclerView=(RecyclerView)view.findViewById(R.id.recycler_view);
        rlt3=(RelativeLayout) view.findViewById(R.id.rlt3);
        date=(TextView)view.findViewById(R.id.date);
        basic_edit=(ImageButton)view.findViewById(R.id.basic_edit);
        basic_edit.setOnClickListener(this);
        expense_amount=(TextView)view.findViewById(R.id.expense_amount);
        remarks=(TextView)view.findViewById(R.id.remarks);
        username_server=(TextView)view.findViewById(R.id.username_server);
        no_data_found=(TextView)view.findViewById(R.id._no_attachment);
        progressBar=(ProgressBar)view.findViewById(R.id.progressBar1);
        approve=(AppCompatButton)view.findViewById(R.id.approve);
        approve.setOnClickListener(this);
        // Only role "1" sees the submitter's name and the approve button, and every other role has
        // both hidden.
        if(role_id.equals("1"))
        {
            username_server.setVisibility(View.VISIBLE);
            approve.setVisibility(View.VISIBLE);
        }
        else
        {
            username_server.setVisibility(View.GONE);
            approve.setVisibility(View.GONE);
        }

        // Throws a NullPointerException if the fragment was added without arguments; the id is
        // later appended directly to the request URLs.
        expense_id= getArguments().getString("expense_id");
        isInternetPresent = cd.isConnectingToInternet();
        // With no connection only a dialog is shown, no request is made or retried, and the views
        // keep their layout defaults.
        if (isInternetPresent == true) {
            // Runs after every view lookup above, because onPostExecute writes to those fields on
            // the main thread.
            new getExpenseDetail().execute();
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
        return  view;
    }

    @Override
    public  void onResume(){
        // Resets the toolbar title each time the fragment becomes visible, for example after Back
        // from EditExpense, which had set it to "Edit Expense".
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Expense Detail");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.basic_edit:
                DashBoard mainActivity = (DashBoard) getActivity();
                FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                Bundle bundle1 = new Bundle();
                // Passes the raw response as received, so it is "" before the first load finishes
                // and may be null if that load failed.
                bundle1.putString("detail_result", detail_result);
                bundle1.putString("expense_id", expense_id);
                Fragment homeFragment = new EditExpense();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                // Adding to the back stack lets Back return here, and that recreates this
                // fragment's view, so onCreateView runs again and reloads the detail.
                fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
                // Arguments are attached before commit, while the new fragment is not yet added to
                // the manager.
                homeFragment.setArguments(bundle1);
                mainActivity.getSupportActionBar().setTitle("Edit Expense");
                fragmentTransaction.commit();
                break;

            case R.id.approve:
                // The connection is checked again at click time rather than relying on the result
                // from onCreateView.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent == true) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle("Confirmation!");
                    dialog.setMessage("Are you sure you want to approve expense?");
                    dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The approval request starts only from the "Yes" button, so "No" and
                            // closing the dialog leave the server untouched.
                            new approveExpense().execute();


                        }
                    });
                    dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();


                        }
                    });
                    dialog.show();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.internet_title);
                    dialog.setMessage(R.string.internet_error_message);
                    dialog.setCancelable(false);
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

    /**
     * Sends the approval GET for expense_id and shows a result dialog per status; on 200 it also
     * locks the approve button into its approved look.
     */
    private class approveExpense extends AsyncTask<String,String,String> {

        ProgressDialog progressDialog;
        URL approve_url=null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created cancelable and then made non-cancelable, so Back cannot hide
            // it while the request runs; onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "Processing","Please Wait",true,true);
            progressDialog.setCancelable(false);
        }


        @Override
        protected String doInBackground(String... params) {

            // Both shared fields are cleared first, so an exception before getResponseCode leaves
            // statusCode 0 and the returned body null.
            statusCode=0;
            jsonResponse=null;
            HttpURLConnection client = null;
            try
            {
                String authStr = username + ":" + password;
                // NO_WRAP keeps the encoded credentials on one line with no trailing newline,
                // which the Authorization header value requires.
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                approve_url = new URL(Config.APPROVE_EXPENSE+expense_id);
                Log.e("Url",": "+approve_url);
                client = (HttpURLConnection)approve_url.openConnection();
                // optional default is GET
                client.setRequestMethod("GET");
                client.setRequestProperty("Accept", "*/*");

                client.setRequestProperty("Authorization", "Basic "+base64EncodedCredentials);
                client.setRequestProperty("User-Agent", "CodeJava Agent");
                // getResponseCode sends the request and blocks until the status line arrives; this
                // runs on the background thread.
                statusCode=client.getResponseCode();
                Log.e("Status",": "+statusCode);

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(client.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    // Lines are joined without separators, which leaves the JSON intact but drops
                    // any newlines inside the body.
                    while ((inputLine = in.readLine()) != null)
                        response.append(inputLine);

                    in.close();
                    jsonResponse=response.toString();

                } else
                {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(client.getErrorStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null)
                        response.append(inputLine);

                    in.close();
                    jsonResponse=response.toString();
                    System.out.println("GET request not worked");

                }
            }
            catch (Exception e)
            {
                // Any I/O or URL error is only printed, and onPostExecute then works from
                // statusCode 0 and a null or partial body.
                e.printStackTrace();
            }
            finally
            {
                // The finally block disconnects on success, on error status and on exception.
                if (client != null) {
                    client.disconnect();
                }
            }

            return jsonResponse;

        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // parseJson cannot throw, so a missing or malformed body still reaches the status
                // branches.
                JSONObject json=parseJson(result);
                // On 200 the button is locked even if the body has no message, but the fragment
                // pops itself off the back stack only after the user presses OK on the message
                // dialog.
                if(statusCode==200){
                    String message = json.optString("message");
                    approve.setEnabled(false);
                    approve.setText("Approved");
                    // Same green and disabled state that getExpenseDetail applies when the loaded
                    // status is already "1".
                    approve.setBackgroundColor(Color.parseColor("#2E7D32"));
                    if (!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                getFragmentManager().popBackStack();

                            }
                        });
                        dialog.show();
                    }
                }

                else if(statusCode==401) {
                    // A 401 means the stored credentials were rejected; the message may be empty
                    // if the body had none.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The logout result is compared with the string "200", and any other
                            // value keeps the session and shows the connection dialog instead.
                            String logoutStatus = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);
                            if (logoutStatus.equals("200")) {
                                sessionManager.logoutUser();
                                // clear() removes every key in MyPrefs, including the credentials,
                                // the role and DETAIL_RESULT, and commit writes it synchronously.
                                editor.clear();
                                editor.commit();
                                Intent logou_intent = new Intent(getActivity(), Login.class);
                                // CLEAR_TOP combined with finish() below keeps Back from returning
                                // to this screen after logout.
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
                else if(statusCode==406){
                    // A 406 shows a dialog only when the body carries a non-empty message;
                    // otherwise it is silent, and the progress dialog still closes.
                    String message = json.optString("message");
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
                }
                else if(statusCode==500){
                    // A 500 ignores the body and shows a fixed message.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Server Error!");
                    dialog.setMessage("Something went wrong server error!");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });
                    dialog.show();
                }
                else{
                    // The fallback applies only when "message" is missing, which includes the
                    // empty object from parseJson after a failed connection.
                    String message = json.optString("message", "Something went wrong!");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
            catch (Exception e){
                Log.e("MessageExc",": "+e.getMessage());
            }
            // Dismissed after the try block, so the progress dialog closes even if building a
            // result dialog throws.
            progressDialog.dismiss();
        }
    }

    /**
     * Loads the expense by expense_id, fills the detail views and the attachment list on 200, and
     * handles 401, 404 and other statuses with dialogs.
     */
    private class getExpenseDetail extends AsyncTask<String,String,String> {
        URL expense_detail_url=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each branch of onPostExecute, including the catch, hides this again.
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {

            HttpURLConnection client = null;
            try
            {
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                expense_detail_url = new URL(Config.EXPENSE_DETAIL+expense_id);
                Log.e("Url",expense_detail_url.toString());
                client = (HttpURLConnection)expense_detail_url.openConnection();
                // optional default is GET
                client.setRequestMethod("GET");
                client.setRequestProperty("Accept", "*/*");

                client.setRequestProperty("Authorization", "Basic "+base64EncodedCredentials);
                client.setRequestProperty("User-Agent", "CodeJava Agent");
                // Stored in the shared field so onPostExecute can branch on it after
                // doInBackground returns.
                statusCode=client.getResponseCode();

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(client.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null)
                        response.append(inputLine);

                    in.close();
                    jsonResponse=response.toString();

                } else
                {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(client.getErrorStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null)
                        response.append(inputLine);

                    in.close();
                    jsonResponse=response.toString();
                    System.out.println("GET request not worked");

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (client != null) {
                    client.disconnect();
                }
            }

            return jsonResponse;

        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The raw text is saved before parsing, so error bodies and null also end up in
                // detail_result and in preferences.
                detail_result=result;
                editor.putString(DETAIL_RESULT,detail_result);
                editor.commit();
                // Throws on a null or non-JSON result, which skips every status branch and goes to
                // the catch block's generic dialog.
                JSONObject json=new JSONObject(result);
                // Cleared before branching, so the list never mixes items from an earlier load.
                attachments.clear();
                if(statusCode==200){
                    if (rlt3.getVisibility() == View.GONE) {
                        rlt3.setVisibility(View.VISIBLE);

                    }

                    // getJSONObject throws if "result" is missing or not an object, which sends
                    // control to the catch block.
                    JSONObject detail = json.getJSONObject("result");


                    String date_st=detail.optString("date");
                    String expense_amount_st=detail.optString("expense_amount");
                    String remarks_st=detail.optString("remarks");
                    detail.optString("id");
                    String username_st=detail.optString("username");
                    String status=detail.optString("status");
                    String status_name=detail.optString("status_name");
                    // Status "1" marks an approved expense: the button is disabled and labelled
                    // with the server's status_name, e.g. status "1" with status_name "Approved"
                    // shows "Approved" in green.
                    if(status.equals("1")){
                        approve.setEnabled(false);
                        approve.setText(status_name);
                        approve.setBackgroundColor(Color.parseColor("#2E7D32"));
                    }
                    // Users other than role "1" lose the edit button once the expense is approved,
                    // while role "1" keeps it.
                    if(!role_id.equals("1")){
                        if(status.equals("1")){
                            basic_edit.setVisibility(View.GONE);
                        }
                    }


                    // Without an "attachment" key the list and no_data_found keep whatever
                    // visibility they already had.
                    if(detail.has("attachment")) {
                        JSONArray overal_json = detail.getJSONArray("attachment");

                        // For example, two entries hide no_data_found and produce two FileModel
                        // rows; an empty array only shows no_data_found.
                        if(overal_json.length() > 0) {
                            if (no_data_found.getVisibility() == View.VISIBLE) {
                                no_data_found.setVisibility(View.GONE);

                            }
                            for (int i = 0; i < overal_json.length(); i++) {
                                JSONObject c = (JSONObject) overal_json.get(i);
                                // optString gives "" for a missing "name" or "url", so an
                                // incomplete entry still makes a row.
                                FileModel attachment = new FileModel(c.optString("name"), c.optString("url"));
                                attachments.add(attachment);

                            }

                            // A new adapter is built over the refilled list on each load instead
                            // of notifying the old one.
                            mAdapter = new AttachmentAdapter(getActivity(), attachments);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setNestedScrollingEnabled(false);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                            recyclerView.setAdapter(mAdapter);


                        }
                        else {
                            no_data_found.setVisibility(View.VISIBLE);

                        }

                    }

                    // optString returns the text "null" for a JSON null, which is shown as "N/A";
                    // a missing key gives "" and shows only the label, e.g. "Date: ".
                    if(date_st.equals("null")) {
                        date_st = "<b>Date: </b> N/A";
                        date.setText(Html.fromHtml(date_st));
                    }
                    else {
                        date_st = "<b>Date: </b> "+date_st;
                        date.setText(Html.fromHtml(date_st));
                    }

                    if(expense_amount_st.equals("null")) {
                        expense_amount_st = "<b>Expense Amount: </b> N/A";
                        expense_amount.setText(Html.fromHtml(expense_amount_st));
                    }
                    else {
                        expense_amount_st = "<b>Expense Amount: </b> "+expense_amount_st;
                        expense_amount.setText(Html.fromHtml(expense_amount_st));
                    }
                    if(remarks_st.equals("null")) {
                        remarks_st = "<b>Remarks: </b> N/A";
                        remarks.setText(Html.fromHtml(remarks_st));
                    }
                    else {
                        remarks_st = "<b>Remarks: </b> "+remarks_st;
                        remarks.setText(Html.fromHtml(remarks_st));
                    }
                    // Shown under the "MR Name" label, but the view itself is visible only for
                    // role "1", as set in onCreateView.
                    if(username_st.equals("null")) {
                        username_st = "<b>MR Name: </b> N/A";
                        username_server.setText(Html.fromHtml(username_st));
                    }
                    else {
                        username_st = "<b>MR Name: </b> "+username_st;
                        username_server.setText(Html.fromHtml(username_st));
                    }
                    progressBar.setVisibility(View.GONE);
                    // rlt3 is made visible again here, even though it was already shown at the
                    // start of this branch.
                    rlt3.setVisibility(View.VISIBLE);

                }

                else if(statusCode==401) {
                    // Same 401 handling as in approveExpense: a logout request, a cleared session
                    // and a return to Login only when the request answers "200".
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            String logoutStatus = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);
                            if (logoutStatus.equals("200")) {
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
                                });
                                dialog1.show();
                            }

                        }
                    });
                    dialog.show();
                }
                else if(statusCode==404) {
                    // A 404 hides the detail container, and OK pops this fragment, returning to
                    // the previous screen.
                    if (rlt3.getVisibility() == View.VISIBLE) {
                        rlt3.setVisibility(View.GONE);

                    }
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            getFragmentManager().popBackStack();

                        }
                    });
                    dialog.show();
                }
                else{
                    // For any other status the message may be empty, which gives an "Error" dialog
                    // with no text.
                    String message = json.optString("message");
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
                // The non-200 branches do not hide the progress bar themselves, so this check does
                // it after them.
                if (progressBar.getVisibility() == View.VISIBLE){
                    progressBar.setVisibility(View.GONE);

                }

            }
            catch (Exception e){
                Log.e("Detail Exception",": "+e.getMessage());
                progressBar.setVisibility(View.GONE);
                // getActivity() is null once the fragment is detached, for example if the user
                // left before the response arrived, and the dialog would then throw.
                if (getActivity() == null) {
                    return;
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("Error");
                dialog.setMessage("Something went wrong!");
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
                dialog.show();
            }
        }
    }

}
