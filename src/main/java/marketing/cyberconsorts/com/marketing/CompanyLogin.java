/*
 * Collects a company authorization code, posts it to the company authorization endpoint, and on
 * success stores the returned company details before handing over to the Login screen. A click on
 * submit runs validate(), checks connectivity, hides the keyboard and starts a new sendCompanyCode
 * task. The task's background step writes the shared fields jsonResponse and statusCode, and its
 * UI-thread step reads them to choose between saving and moving on, showing a field error, or
 * showing an error dialog. Separately, onCreate and onRestart request fine location and call-phone
 * access, and onRequestPermissionsResult handles denials with a retry dialog or a link to the app
 * settings.
 */
package marketing.cyberconsorts.com.marketing;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompanyLogin extends AppCompatActivity implements View.OnClickListener {
    TextInputLayout companyTextInput;
    AppCompatButton submit_button;
    AppCompatEditText company_textField;
    String final_company_code = "";
    ConnectionDetector cd;
    boolean isInternetPresent = false;
    /**
     * HTTP status of the last authorization request, written on the background thread and read in
     * onPostExecute; it is 0 when the request threw before a status was read.
     */
    int statusCode;
    InputMethodManager imm;
    /**
     * Name of the preferences file that receives the company id and restrict value after a 200
     * response.
     */
    public static final String COMPANY_PREFERENCES = "ComPrefs";
    public static final String COMPANY_ID = "company_id";
    String jsonResponse = "";
    SharedPreferences sharedPreferences1;
    SharedPreferences.Editor editor1;
    public static final String RESTRICT = "restrict";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Request code shared by requestPermissions and the matching onRequestPermissionsResult case;
     * it covers the location and call-phone request.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 123;
    GPSTracker gpsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_login);
        gpsTracker  = new GPSTracker(getApplicationContext());
        // Called for its side effect: if either permission is missing, the system prompt starts
        // and its answer arrives in onRequestPermissionsResult.
        if (checkAndRequestPermissions()) {

        }
        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sharedPreferences1 = getSharedPreferences(COMPANY_PREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Kept as fields so onPostExecute can write the company values without reopening the
        // preferences.
        editor1 = sharedPreferences1.edit();
        cd = new ConnectionDetector(getApplicationContext());
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        companyTextInput = (TextInputLayout) findViewById(R.id.companyTextInput);
        submit_button = (AppCompatButton) findViewById(R.id.submit);
        company_textField = (AppCompatEditText) findViewById(R.id.company_code);
        submit_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                if (validate()) {
                    // Connectivity is checked on every click rather than once, so a connection
                    // lost after launch is still caught before sending.
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        if (imm.isAcceptingText()) {
                            // getCurrentFocus() supplies the window token needed to close the
                            // keyboard, so a focused view is required whenever the keyboard
                            // accepts text.
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                        String st_code = company_textField.getText().toString();
                        // A fresh task is built per click because an AsyncTask instance can only
                        // be executed once.
                        new sendCompanyCode().execute(st_code);
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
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
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a blocking progress dialog on the UI thread, performs the multipart POST in the
     * background, then parses the body and routes on statusCode back on the UI thread.
     */
    private class sendCompanyCode extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(CompanyLogin.this, "Processing",
                    "Please Wait", true, true);
            // Overrides the cancelable flag passed to show(), so back cannot dismiss the dialog
            // while the request runs.
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reset before each request so a thrown exception leaves an empty body and status 0
            // instead of values from an earlier submission.
            jsonResponse = "";
            statusCode = 0;
            try {

                final_company_code = strings[0];
                MultipartUtility multipart = new MultipartUtility(CompanyLogin.this, Config.COMPANY_AUTHORIZATION, "");
                Log.e("Ck", Config.COMPANY_AUTHORIZATION);
                multipart.addFormField("auth_code", strings[0]);
                jsonResponse = multipart.finish();
                // The status is read after finish(), which sends the request and returns the
                // response body.
                statusCode = multipart.getStatusCode();
            } catch (Exception e) {
                // The error is only logged; the empty body returned here fails JSON parsing in
                // onPostExecute and ends in the retry toast.
                Log.e("LoginException", String.valueOf(e.getMessage()));
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The body is parsed before the status is checked, so any non-JSON response, even
                // with status 200, goes to the catch block.
                JSONObject json = new JSONObject(s);
                if (statusCode == 200) {
                    // getJSONObject throws when "result" is absent, sending that case to the
                    // catch, while optString returns an empty string for missing fields.
                    JSONObject jsonObject = json.getJSONObject("result");
                    String company_id = jsonObject.optString("company_id");
                    String message = json.optString("message");
                    String restrict = jsonObject.optString("restrict");
                    editor1.putString(CompanyLogin.COMPANY_ID, company_id);
                    editor1.putString(CompanyLogin.RESTRICT, restrict);
                    // commit() writes synchronously, so the stored company id is on disk before
                    // Login starts.
                    editor1.commit();
                    Toast.makeText(CompanyLogin.this, message, Toast.LENGTH_SHORT).show();
                    final Intent in = new Intent(CompanyLogin.this, Login.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    finish();
                } else if (statusCode == 404) {
                    String message = json.optString("message");
                    // A 404 with no message clears any earlier error instead of showing a blank
                    // one.
                    if (!message.isEmpty()) {
                        companyTextInput.setErrorEnabled(true);
                        companyTextInput.setError(message);
                    } else {
                        companyTextInput.setError(null);
                        companyTextInput.setErrorEnabled(false);
                    }
                } else {
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CompanyLogin.this);
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                Log.e("ExceptionLogin", String.valueOf(e
                        .getMessage()));
                Toast.makeText(CompanyLogin.this, "Unable to verify authorization code. Please try again.", Toast.LENGTH_SHORT).show();
            }
            // Runs after the success, error and exception paths alike, since the catch does not
            // return early.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    private boolean validate() {
        boolean valid = true;
        String st_code = company_textField.getText().toString();
        // The trim check rejects whitespace-only input, for example "   " trims to length 0 and
        // shows the required-field error.
        if (st_code.isEmpty() || st_code.trim().length() < 1) {
            companyTextInput.setErrorEnabled(true);
            companyTextInput.setError("Authorization code field is required.");
            valid = false;
        } else {
            companyTextInput.setError(null);
            companyTextInput.setErrorEnabled(false);
        }
        return valid;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("AHD", "Permission callback called-------");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_CALENDAR: {
                // Fine location is seeded as granted so that when only CALL_PHONE was requested,
                // because location was already allowed, the check below still passes.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with the location permission
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    // Results are paired by index, relying on permissions and grantResults having
                    // the same length.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for only fine location permissions
                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        Log.d("TAG", "sms & location services permission granted");
                        // process the normal flow
                    } else {
                        Log.d("TAG", "Some permissions are not granted ask again ");
                        // permission is denied but may still be asked again, so explain the usage and try again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            showDialogOK("Location Services Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // OK repeats the request for whatever is still
                                                    // missing, and Cancel closes the activity's task.
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // quit the app
                                                    finishAndRemoveTask();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        // permission is denied and no rationale may be shown, so send the user to the app settings
                        else {
                            // Reached when no rationale may be shown, typically a permanent
                            // denial, so the only way forward is the system settings page.
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setTitle("Permission Required");
                            dialog.setMessage("Go to settings and enable location permission");
                            dialog.setCancelable(false);
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                    // The package URI opens the details page for this app
                                    // specifically, where the user can grant location.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when both fine location and CALL_PHONE are already granted; otherwise it
     * requests just the missing ones in a single call and returns false before the user answers.
     */
    private boolean checkAndRequestPermissions() {
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int locationPermission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (locationPermission2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The result comes back asynchronously through onRequestPermissionsResult under this
            // request code.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
            return false;
        }
        return true;
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument, BUTTON_POSITIVE
     * or BUTTON_NEGATIVE.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-checking on restart re-prompts for anything still missing, for example after the user
        // returns from the settings page without enabling location.
        if (checkAndRequestPermissions()) {
        }
    }
}
