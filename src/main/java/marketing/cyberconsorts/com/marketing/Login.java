/*
 * Runs the sign-in screen: it checks location permission and providers, loads preferences and
 * helpers, and sends the user straight to DashBoard when a session already exists. Pressing the
 * sign-in button or the keyboard Done action validates both fields, swaps the form for a progress
 * indicator and, when online, starts LoginAsync with the username, password and stored company id.
 * The background task posts the credentials with a Basic auth header and, for role "1", also posts
 * the Firebase registration id as a device token. onPostExecute then branches on the HTTP status:
 * on 200 it saves the profile, feature flags and credentials to MyPrefs, creates the session,
 * schedules an alarm for other roles and opens DashBoard; on 401, 500 or any other code it
 * restores the form and blanks the stored credentials. The fields statusCode, token_code,
 * TokenResponse, final_username and final_password are written in doInBackground and read in
 * onPostExecute.
 */
package marketing.cyberconsorts.com.marketing;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import marketing.cyberconsorts.com.marketing.util.Utils;

import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick dispatches on the clicked view's id.
 */
public class Login extends AppCompatActivity implements View.OnClickListener{

    DatabaseHandler db;
    /**
     * HTTP status codes of the login request and the device-token request. statusCode is reset to
     * 0 at the start of each attempt, but token_code is not.
     */
    int statusCode,token_code;
    /**
     * Two preference files: MyPrefs receives the logged-in user's data, and ComPrefs is only read
     * here, for the company id.
     */
    public static final String MyPREFERENCES = "MyPrefs" ,
            COMPANY_PREFERENCES = "ComPrefs";
    /**
     * Public preference keys. COMPANY_ID is read from ComPrefs, and the others are written into
     * MyPrefs after a successful login.
     */
    public static final String USERNAME = "username",
            PASSWORD = "password",
            LOGIN_USERNAME = "login_username",
            LOGIN_EMAIL = "login_email",
            LOGIN_ROLE_ID = "login_role_id",
            COMPANY_ID = "company_id",  SAMPLING = "sampling",
            EXPENSE = "expense",  TOUR = "tour", ATTENDANCE = "attendance";
    /**
     * Key under which the user id from the login response is stored in MyPrefs.
     */
    private static final String MR_ID = "id";
    SharedPreferences sharedPreferences,sharedPreferences1;
    SharedPreferences.Editor editor,editor1;
    InputMethodManager imm;
    /**
     * Key that stores the sampling value a second time, next to SAMPLING.
     */
    public static final String REQUIRED_VAL = "required_val";
    AppCompatEditText et_username, et_password;
    ImageView image_lay;
    TextInputLayout textUserName, textPassword;
    TextView forgot_password,progressTitle;
    RelativeLayout relative_layout2;
    AppCompatButton sign_in,register;
    ProgressBar progressBar;
    /**
     * TokenResponse starts empty, so onPostExecute skips token handling unless a token request has
     * filled it.
     */
    String final_username, final_password, jsonResponse, role_id,response,TokenResponse = "";
    boolean isInternetPresent = false;
    ConnectionDetector cd;
    SessionManager sessionManager;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Filled by displayFirebaseRegId and sent as the device token. It is null when no id has been
     * stored.
     */
    String regId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        // On API 23 and above this asks for the location permissions before the form is set up.
        marshmallowGPSPremissionCheck();

        // This must run before the listener below, because it binds et_password. It can also start
        // DashBoard and finish the activity when a session already exists.
        variableInitialization();
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Only the Done action starts a sign-in; any other action returns false and is
                // left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (imm.isAcceptingText())
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    // This mirrors the sign_in_button branch of onClick, so a change to one path
                    // should be made in the other as well.
                    if (validate()) {
                        // Hides the form and shows progress; onPostExecute makes the form visible
                        // again on every path except success.
                        relative_layout2.setVisibility(View.GONE);
                        image_lay.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressTitle.setVisibility(View.VISIBLE);
                        String st_username = et_username.getText().toString();
                        String st_Password = et_password.getText().toString();
                        // Uses an empty string when no company id was ever saved, and sends it
                        // unchanged.
                        String companyId = sharedPreferences1.getString(COMPANY_ID, "");

                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            new LoginAsync().execute(st_username, st_Password, companyId);
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Login.this);
                            dialog.setTitle(R.string.internet_title);
                            dialog.setMessage(R.string.internet_error_message);
                            dialog.setCancelable(false);
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                    }
                    // Done counts as handled even when validation fails or there is no connection.
                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * Calling finish() does not return early, so every view lookup, listener and receiver below is
     * still set up after a redirect to DashBoard.
     */
    private void variableInitialization() {
        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        sharedPreferences1 = getSharedPreferences(COMPANY_PREFERENCES, Context.MODE_PRIVATE);
        editor1 = sharedPreferences1.edit();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        cd = new ConnectionDetector(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());
        sessionManager = new SessionManager(getBaseContext());
        role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");
        if (sessionManager.isLoggedIn()) {
            Intent i = new Intent(getApplicationContext(), DashBoard.class);
            // Intent is used to switch from one activity to another.
            startActivity(i);
            finish();
            // the current activity will get finished.
        }
        textUserName = (TextInputLayout) findViewById(R.id.textInputUserName);
        textPassword = (TextInputLayout) findViewById(R.id.textInputPassword);
        et_username = (AppCompatEditText) findViewById(R.id.user_name);
        et_password = (AppCompatEditText) findViewById(R.id.password);
        relative_layout2 = (RelativeLayout) findViewById(R.id.relative_layout2);
        image_lay = (ImageView) findViewById(R.id.textView2);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressTitle = (TextView)findViewById(R.id.progressTitle);
        forgot_password = (TextView) findViewById(R.id.forgot_password);
        sign_in = (AppCompatButton) findViewById(R.id.sign_in_button);
        register = (AppCompatButton) findViewById(R.id.sign_up_button);

        sign_in.setOnClickListener(this);
        register.setOnClickListener(this);

        forgot_password.setOnClickListener(this);
        // Shows a non-cancelable dialog when both the GPS and the network location providers are
        // off.
        checkLocation();

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On registration complete, it subscribes to the global topic and reloads regId. A
                // push-notification intent only reads its message extra.
                if (intent.getAction().equals(Config.REGISTRATION_COMPLETE)) {

                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic(Config.TOPIC_GLOBAL);

                    displayFirebaseRegId();

                } else if (intent.getAction().equals(Config.PUSH_NOTIFICATION)) {
                    String message = intent.getStringExtra("message");
                }
            }
        };
        // Loads any id already stored, so regId is set even if the registration broadcast never
        // arrives while this screen is open.
        displayFirebaseRegId();
    }

    /**
     * Reads "regId" from the Config.SHARED_PREF file into the regId field, using null as the
     * default, and logs it.
     */
    private void displayFirebaseRegId() {
        Context ctx = this.getApplicationContext();
        SharedPreferences pref = ctx.getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE);
        regId = pref.getString("regId", null);

        Log.e("TAG", "Firebase reg id: " + regId);
    }

    @Override
    protected void onResume() {
        // The receiver is registered for both actions here and removed in onPause, so it only
        // hears broadcasts while the activity is in the foreground.
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver,
                new IntentFilter(Config.REGISTRATION_COMPLETE));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver,
                new IntentFilter(Config.PUSH_NOTIFICATION));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Both fields are always checked, with no early return, so both error messages can show at
     * once. For example, an empty username with password "x" shows the username error, clears the
     * password error and returns false.
     */
    private boolean validate() {
        boolean valid = true;

        String st_username = et_username.getText().toString();
        String st_Password = et_password.getText().toString();

        if (st_username.isEmpty()) {
            textUserName.setErrorEnabled(true);
            textUserName.setError("The username field is required.");

            valid = false;
        } else {
            textUserName.setError(null);
            textUserName.setErrorEnabled(false);
        }
        if (st_Password.isEmpty()) {
            textPassword.setErrorEnabled(true);
            textPassword.setError("The password field is required.");
            valid = false;
        } else {
            textPassword.setError(null);
            textPassword.setErrorEnabled(false);
        }

        return valid;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.sign_in_button:
                // Hides the soft keyboard before validating when it is showing.
                if (imm.isAcceptingText())
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    // Same flow as the Done action: hide the form, read the fields and company id,
                    // then either start LoginAsync or show the no-internet dialog.
                    if (validate()){

                         relative_layout2.setVisibility(View.GONE);
                        image_lay.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressTitle.setVisibility(View.VISIBLE);
                        String st_username = et_username.getText().toString();
                        String st_Password = et_password.getText().toString();
                        String companyId = sharedPreferences1.getString(COMPANY_ID, "");
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            new LoginAsync().execute(st_username, st_Password, companyId);
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setTitle(R.string.internet_title);
                            dialog.setMessage(R.string.internet_error_message);
                            dialog.setCancelable(false);
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                }

                break;
            // Opens Register without finishing this activity, so Back returns here.
            case R.id.sign_up_button:
                if (imm.isAcceptingText())
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                Intent intent = new Intent(getApplicationContext(), Register.class);
                startActivity(intent);
                break;



        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Handles the result of request code 200, the code used by marshmallowGPSPremissionCheck.
        switch (requestCode) {
            case 200: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                }
            }
        }
    }

    private void marshmallowGPSPremissionCheck() {

        // Runtime permissions exist only from API 23. Below that, the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A request is made only when neither permission is granted; if either one is already
            // held, nothing is asked.
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 200);
            }
        }
    }
    @Override
    protected void onRestart() {
        // Checks again after the user comes back, for example from the location settings, so the
        // dialog reappears while both providers are still off.
        super.onRestart();
        checkLocation();
    }





    public void checkLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false, network_enabled = false;

        // An exception from isProviderEnabled leaves the flag false, so that provider is treated
        // as disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("GPS Required");
            dialog.setCancelable(false);
            // The only button opens the system location settings; the dialog cannot be dismissed
            // any other way.
            dialog.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });

            dialog.show();
        }
    }


    /**
     * execute() takes its parameters in the order username, password, company id.
     */
    private class LoginAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // Resetting these means a failure before the request finishes returns null, with
            // statusCode 0.
            jsonResponse = null;
            statusCode = 0;
            try {
                final_username = params[0];
                final_password = params[1];


                // Builds Basic auth as base64 of "user:pass" with no line wrap. For example, "a:b"
                // becomes "YTpi".
                String authStr = params[0] + ":" + params[1];
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);

                // The credentials travel both in the auth header and as form fields, along with
                // the company id.
                MultipartUtility multipart = new MultipartUtility(Login.this, Config.LOGIN, base64EncodedCredentials);
                multipart.addFormField("username", params[0]);
                multipart.addFormField("password", params[1]);
                multipart.addFormField("company_id", params[2]);

                jsonResponse = multipart.finish();
                // The status code is read after finish(), which returns the response body.
                statusCode = multipart.getStatusCode();
                // Only a 200 response is parsed here, for the user id and role needed by the token
                // request.
                if (statusCode == 200) {
                    JSONObject mmjsonObj = new JSONObject(jsonResponse);
                    JSONObject json_result = mmjsonObj.getJSONObject("result");
                    JSONObject json_user_date = json_result.getJSONObject("user_data");
                    String id = json_user_date.optString("id");
                    String login_role_id = json_user_date.optString("role_id");
                    // A fixed "10" is stored as request_time, and onPostExecute reads it back as
                    // the alarm interval.
                    String request_time = "10";
                    editor.putString("request_time",request_time);
                    editor.commit();
                    Log.e("Login ID", ": " + id +" RoleId: "+login_role_id);

                    // Only role "1" posts the device token; the other roles get an alarm in
                    // onPostExecute instead.
                    if (login_role_id.equals("1")) {
                        MultipartUtility token = new MultipartUtility(Login.this, Config.DEVICE_TOKEN, base64EncodedCredentials);
                        token.addFormField("user_id", id);
                        token.addFormField("token", regId);
                        TokenResponse = token.finish();
                        token_code = token.getStatusCode();
                        Log.e("TokenCode", ": " + token_code + " : " + TokenResponse);
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged. A null jsonResponse then makes new JSONObject in
                // onPostExecute throw, which lands in its outer catch.
                Log.e("LoginException", ": " + e.getMessage());
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // The token block has its own try, so a token body that cannot be parsed does not
                // stop the login result from being handled.
                try {
                    if (!TokenResponse.isEmpty() ){
                            JSONObject json_token = new JSONObject(TokenResponse);
                            // The server's token message is shown only when the token request did
                            // not return 200.
                            if (token_code != 200){
                                String token_meessage = json_token.optString("message");
                                Toast.makeText(Login.this, token_meessage ,Toast.LENGTH_SHORT).show();
                            }
                    }
                } catch (Exception e1) {
                    Log.e("Exce", e1.getMessage());
                }

                // The body is parsed before the status check, so a body that is not JSON sends
                // every status code to the outer catch.
                JSONObject json = new JSONObject(result);
                if (statusCode == 200) {

                    // Clears the "location" table before storing the new user's data.
                    db.removeAll("location");
                    JSONObject json_result = json.getJSONObject("result");
                    JSONObject json_user_date = json_result.getJSONObject("user_data");
                    String login_username = json_user_date.optString("username");
                    String login_email = json_user_date.optString("email");
                    String id = json_user_date.optString("id");
                    String sampling = json_user_date.optString("sampling");
                    String is_attendance_enable = json_user_date.optString("is_attendance_enable");
                    String is_expense_enable = json_user_date.optString("is_expense_enable");
                    String is_tour_enable = json_user_date.optString("is_tour_enable");
                    String login_role_id = json_user_date.optString("role_id");
                    editor.putString("login_val", "true");
                    editor.putString(LOGIN_USERNAME, login_username);
                    editor.putString(LOGIN_EMAIL, login_email);
                    editor.putString(LOGIN_ROLE_ID, login_role_id);
                    editor.putString(MR_ID, id);
                    editor.putString(REQUIRED_VAL, sampling);
                    editor.putString(SAMPLING, sampling);
                    editor.putString(EXPENSE, is_expense_enable);
                    editor.putString(TOUR, is_tour_enable);
                    editor.putString(ATTENDANCE, is_attendance_enable);
                    // The raw username and password are kept under USERNAME and PASSWORD, and
                    // MRAttendanceSuggestion reads them for Basic auth.
                    editor.putString(USERNAME, final_username);
                    editor.putString(PASSWORD, final_password);

                    editor.commit();
                    // request_time is read back and parsed, with 10 as the fallback. For example,
                    // "10" gives 10, and "" throws NumberFormatException, which also gives 10.
                    String string = sharedPreferences.getString("request_time", "");
                    int req_int_val;

                    try {
                        req_int_val = Integer.parseInt(string);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                        Log.e("NumberFormat",e.getMessage());
                        req_int_val = 10;
                    }
                    sessionManager.createLoginSession(final_username, final_password);
                    // Every role except "1" gets an alarm, scheduled with req_int_val and the tag
                    // "login".
                    if (!login_role_id.equals("1")){
                        Log.e("Call", "Call");
                        Utils.CheckForAlarm(Login.this,req_int_val,"login");
                    }


                    // After 500 ms this opens DashBoard with CLEAR_TOP and finishes, so Back does
                    // not return to the login screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), DashBoard.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }, 500);
                } else if (statusCode == 401) {
                    relative_layout2.setVisibility(View.VISIBLE);
                    image_lay.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressTitle.setVisibility(View.GONE);

                    String message = json.optString("message");
                    Toast.makeText(Login.this, message, Toast.LENGTH_SHORT).show();
                    editor.putString(USERNAME,"");
                    editor.putString(PASSWORD,"");
                    editor.commit();
                } else if (statusCode == 500) {
                    relative_layout2.setVisibility(View.VISIBLE);
                    image_lay.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressTitle.setVisibility(View.GONE);
                    editor.putString(USERNAME,"");
                    editor.putString(PASSWORD,"");
                    editor.commit();
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Login.this);
                    dialog.setTitle("Server Error!");
                    dialog.setMessage(message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    relative_layout2.setVisibility(View.VISIBLE);
                    image_lay.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressTitle.setVisibility(View.GONE);
                    editor.putString(USERNAME,"");
                    editor.putString(PASSWORD,"");
                    editor.commit();
                    String message = json.optString("message");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // The catch path restores the form but leaves the stored credentials unchanged.
                Log.e("PostException", ": " + e.getMessage());
                relative_layout2.setVisibility(View.VISIBLE);
                image_lay.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressTitle.setVisibility(View.GONE);
                Toast.makeText(Login.this, "Unable to login. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
