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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDetail extends Fragment implements View.OnClickListener {
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    InputMethodManager imm;
    ConnectionDetector cd;
    SessionManager sessionManager;

    boolean isInternetPresent = false;
    TextView et_name, et_username, et_email, et_mobile, et_phone, et_dob, et_address, et_city, et_status;
    ProgressBar progressBar;
    AppCompatButton basic_edit, approve, delete;
    RelativeLayout rlt3;

    int statusCode;

    String username, password, user_id;
    String jsonResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_detail, container, false);

        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        sessionManager = new SessionManager(getActivity());

        Bundle args = getArguments();
        user_id = args.getString("user_id");

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus() == null ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        cd = new ConnectionDetector(getActivity());

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        rlt3 = (RelativeLayout) view.findViewById(R.id.rlt3);

        basic_edit = (AppCompatButton) view.findViewById(R.id.basic_edit);
        basic_edit.setOnClickListener(this);
        approve = (AppCompatButton) view.findViewById(R.id.approve);
        approve.setOnClickListener(this);
        delete = (AppCompatButton) view.findViewById(R.id.delete);
        delete.setOnClickListener(this);

        et_name = (TextView) view.findViewById(R.id.customer_name);
        et_username = (TextView) view.findViewById(R.id.username);
        et_email = (TextView) view.findViewById(R.id.email);
        et_mobile = (TextView) view.findViewById(R.id.mobile);
        et_phone = (TextView) view.findViewById(R.id.phone);
        et_dob = (TextView) view.findViewById(R.id.dob);
        et_address = (TextView) view.findViewById(R.id.address);
        et_city = (TextView) view.findViewById(R.id.city);
        et_status = (TextView) view.findViewById(R.id.status);

        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {

            new getUserDetail().execute();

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
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("MR Detail");
    }

    //"<b>Label: </b> value", N/A when the server sent null
    private void setText(TextView textView, String label, String value) {
        if (value.equals("null")) {
            textView.setText(Html.fromHtml("<b>" + label + ": </b> N/A"));
        } else {
            textView.setText(Html.fromHtml("<b>" + label + ": </b> " + value));
        }
    }

    //GET with Basic auth; the body, also of an error, goes to jsonResponse
    private String getResponse(String url_text) {
        jsonResponse = null;
        HttpURLConnection con = null;
        BufferedReader in = null;
        try {

            String authStr = username + ":" + password;
            String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);

            URL detail_url = new URL(url_text);
            Log.e("URL", detail_url.toString());
            con = (HttpURLConnection) detail_url.openConnection();

            con.setRequestMethod("GET");
            con.setRequestProperty("Accept", "*/*");
            con.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
            con.setRequestProperty("User-Agent", "CodeJava Agent");
            statusCode = con.getResponseCode();
            Log.e("StatusCode", ": " + statusCode);

            if (statusCode == 200) {
                in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            } else {
                InputStream errorStream = con.getErrorStream();
                if (errorStream == null) {
                    return null;
                }
                in = new BufferedReader(new InputStreamReader(errorStream));
                System.out.println("GET request not worked");
            }
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            jsonResponse = response.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }

        return jsonResponse;
    }

    private void showLogout(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Authentication Error!");
        dialog.setCancelable(false);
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
    }

    private void showMessage(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(false);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private class getUserDetail extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return getResponse(Config.GET_USER_DETAIL + user_id);
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                JSONObject json = new JSONObject(result);
                if (statusCode == 200) {
                    try {

                        JSONObject detail = json.getJSONObject("result");

                        String city_st = detail.optString("area_name");
                        if (detail.has("areas")) {
                            JSONArray areas = detail.getJSONArray("areas");
                            if (areas.length() > 0) {
                                city_st = "";
                                for (int i = 0; i < areas.length(); i++) {
                                    JSONObject c = areas.getJSONObject(i);
                                    if (city_st.isEmpty()) {
                                        city_st = c.optString("name");
                                    } else {
                                        city_st = city_st + ", " + c.optString("name");
                                    }
                                }
                            }
                        }

                        String status_st = detail.optString("status");

                        setText(et_name, "Name", detail.optString("name"));
                        setText(et_username, "Username", detail.optString("username"));
                        setText(et_email, "Email", detail.optString("email"));
                        setText(et_mobile, "Mobile", detail.optString("mobile"));
                        setText(et_phone, "Phone", detail.optString("phone"));
                        setText(et_dob, "DOB", detail.optString("dob"));
                        setText(et_address, "Address", detail.optString("address"));
                        setText(et_city, "City", city_st);

                        if (status_st.equals("0")) {
                            setText(et_status, "Status", "Not Approved");
                            approve.setVisibility(View.VISIBLE);
                        } else {
                            setText(et_status, "Status", "Approved");
                            approve.setVisibility(View.GONE);
                        }

                        rlt3.setVisibility(View.VISIBLE);

                    } catch (Exception e) {

                        Log.e("Exception", ": " + e.getMessage());
                    }
                } else if (statusCode == 401) {
                    showLogout(json.optString("message"));

                } else {
                    showMessage("Error", json.optString("message"));
                }
            } catch (Exception e) {
                Log.e("Detail Except", ": " + e.getMessage());
                if (result == null && getActivity() != null) {
                    showMessage("Error", "Unable to reach the server. Please try again.");
                }
            }
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    //Approve (USER_ACTIVATE) or delete (DELETE_USER) the MR, then go back
    private class userAction extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            return getResponse(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                String message = json.optString("message");
                if (statusCode == 200) {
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
                } else if (statusCode == 401) {
                    showLogout(message);
                } else if (statusCode == 500) {
                    showMessage("Server Error!", "Something went wrong server error!");
                } else {
                    showMessage("Error", message);
                }
            } catch (Exception e) {
                Log.e("MessageExc", ": " + e.getMessage());
                if (result == null) {
                    showMessage("Error", "Unable to reach the server. Please try again.");
                }
            }
            progressDialog.dismiss();
        }
    }

    private void confirm(String message, final String url) {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setCancelable(false);
            dialog.setTitle("Confirmation!");
            dialog.setMessage(message);
            dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    new userAction().execute(url);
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.basic_edit:

                DashBoard mainActivity = (DashBoard) getActivity();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", user_id);
                Fragment homeFragment = new EditUserDetail();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                fragmentTransaction.replace(R.id.frame_container, homeFragment);
                fragmentTransaction.addToBackStack(UserDetail.class.getName());
                homeFragment.setArguments(bundle);
                mainActivity.getSupportActionBar().setTitle("Edit MR");
                fragmentTransaction.commit();

                break;

            case R.id.approve:
                confirm("Are you sure you want to approve this MR?", Config.USER_ACTIVATE + user_id);
                break;

            case R.id.delete:
                confirm("Are you sure you want to delete this MR?", Config.DELETE_USER + user_id);
                break;

            default:

                break;
        }

    }
}
