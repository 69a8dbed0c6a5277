/*
 * Records a customer visit. The stored REQUIRED_VAL flag picks the layout and the save button's
 * behaviour. Feedback options come from JSON cached in preferences, and cities come from a
 * background request that reveals the form when it finishes. Every field is mirrored into the
 * shared "MyPrefs" preferences through static fields, so the nested static picker dialogs can read
 * and write the same date strings ("d-M-yyyy hh:mm AM/PM") that the form shows. When the flag is
 * "0", a valid form is posted with the latest fused-location coordinates and the reply's status
 * code picks success, logout, field-error or generic-error handling. Otherwise a valid form sets
 * CUST_CHECK and moves the tab pager to its second page. Location updates start when the Google
 * API client connects and stop in onDestroyView.
 */
package marketing.cyberconsorts.com.marketing;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import marketing.cyberconsorts.com.marketing.model.DocterModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own save-button click listener, feedback-spinner listener, Google API connection
 * callback and location listener; the city spinner and customer field use anonymous listeners
 * instead.
 */
public class AddNewVisit extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Keys into the shared "MyPrefs" preferences; each form field is copied under one of these
     * keys so the static picker fragments below can read back the current values.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String DOCTOR_NAME = "doctor_name";
    public static final String DOCTOR_ID = "doctor_id";
    public static final String VISIT_DATE = "visit_date";
    public static final String DISCUSSION = "discussion";
    public static final String NEXT_DATE = "next_date";
    public static final String FEEDBACK = "feedback";
    public static final String AREA = "area";
    public static final String CUST_CHECK = "cust_check";
    public static final String REQUIRED_VAL = "required_val";
    public static final String PRODUCT_DATA = "product_data";
    private static final String TAG = "AddNewVisit: ";
    /**
     * These are static because the nested static picker fragments hold no reference to this
     * fragment and reach the views, preferences and time dialogs only through the class; a newly
     * created form replaces them, and the date dialogs' cancel buttons dismiss the time dialogs
     * kept here.
     */
    static TimePickerDialog timePickerDialog = null, timePickerDialog2 = null;
    static TextView tv_error;
    static TextView spinner_error;
    static AppCompatEditText next_date;
    static TextView city_arror;
    static AppCompatEditText visit_date;
    static TextInputLayout textCustomer, textVisitDate, textNextDate, textFeedback;
    static String final_visit_date;
    static AppCompatEditText discussion;
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    ConnectionDetector cd;
    /**
     * Refreshed from ConnectionDetector right before each network step rather than trusted from an
     * earlier check.
     */
    boolean isInternetPresent = false;
    AppCompatButton save;
    String city_id = "";
    /**
     * Holds the selected ids for customer, feedback and city; an empty string means nothing valid
     * is chosen and makes validate() fail. required_key is the raw REQUIRED_VAL string,
     * interpreted only through getRequiredValue().
     */
    String docter_check = "", feedback_check = "", city_check = "", required_key = "", visit_id = "";
    String visit_name = "";
    AutoCompleteTextView customer_name;
    AppCompatSpinner overall_feedback, city_spinner;
    ProgressBar progressBar;
    RelativeLayout rlt3;
    String product_data = "";
    ArrayList<String> feed_name = new ArrayList<>();
    /**
     * Parallel lists: the name at index i belongs to the id at the same index, which is how a
     * spinner's displayed name is turned back into the id that gets stored and posted.
     */
    final ArrayList<String> feed_id = new ArrayList<>(), city_id_ar = new ArrayList<>(), city_name_ar = new ArrayList<>();
    String username, password;
    JSONArray feedback_array = null, city_array = null;
    SessionManager sessionManager;
    InputMethodManager imm;
    GPSTracker gpsTracker;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private FusedLocationProviderApi locationProvider = LocationServices.FusedLocationApi;
    /**
     * Latest fused-location coordinates as text; they stay empty strings until the first
     * onLocationChanged call, and these, not the GPSTracker values, are what a saved visit sends.
     */
    String new_lat = "", new_long = "";
    View spinner_id, city_view;
    String jsonCityResponse = "";
    /**
     * Status of the latest request from either background task, written on the worker thread and
     * read in the matching onPostExecute to choose how the body is handled.
     */
    int statusCode;
    /**
     * Set by the customer text watcher when three or more typed characters match no suggestion, so
     * validate() leaves that hint in place instead of replacing it with its own message.
     */
    private Boolean count0;

    public AddNewVisit() {
        // Required empty public constructor
    }

    /**
     * Reads credentials and REQUIRED_VAL before inflating, because the flag picks the layout: "0"
     * gives add_visit_detail, any other value gives add_new_visit. The Google API client starts
     * connecting here, and location updates are only requested later, from onConnected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        sessionManager = new SessionManager(getActivity());
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        required_key = sharedPreferences.getString(REQUIRED_VAL, "");
        product_data = sharedPreferences.getString(PRODUCT_DATA, "");
        View view;
        // getRequiredValue() reads required_key, so the preference must be loaded before this
        // check.
        if (getRequiredValue().equals("false")) {
            view = inflater.inflate(R.layout.add_visit_detail, container, false);
        } else {
            view = inflater.inflate(R.layout.add_new_visit, container, false);
        }
        initializeVariable(view);

        return view;
    }


    /**
     * Wires the form after inflation. It hides the keyboard, resets the stored visit fields, binds
     * views and listeners, fills the feedback spinner, starts the city fetch and prefills customer
     * and visit date from the arguments. Views are looked up in whichever layout was inflated, so
     * both layouts need every id used here.
     */
    private void initializeVariable(View view) {

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() returns null when nothing holds focus, so the window token is only
        // taken from a focused view.
        if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        cd = new ConnectionDetector(getActivity());
        gpsTracker = new GPSTracker(getActivity());
        // Clears every stored visit field and sets CUST_CHECK to "false" so values left from an
        // earlier visit do not seed the pickers. commit() writes synchronously, so the reset is in
        // place before anything below reads these keys.
        editor.putString(DOCTOR_NAME, "");
        editor.putString(DOCTOR_ID, "");
        editor.putString(VISIT_DATE, "");
        editor.putString(NEXT_DATE, "");
        editor.putString(DISCUSSION, "");
        editor.putString(FEEDBACK, "");
        editor.putString(AREA, "");
        editor.putString(CUST_CHECK, "false");
        editor.commit();
        rlt3 = (RelativeLayout) view.findViewById(R.id.rlt3);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        // The form container stays hidden behind the progress bar until the city request finishes;
        // getCitiesData.onPostExecute reverses both visibilities.
        rlt3.setVisibility(View.GONE);
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        textCustomer = (TextInputLayout) view.findViewById(R.id.textCustomer);
        textVisitDate = (TextInputLayout) view.findViewById(R.id.textVisitDate);
        textNextDate = (TextInputLayout) view.findViewById(R.id.textNextDate);
        textFeedback = (TextInputLayout) view.findViewById(R.id.textFeedback);
        visit_date = (AppCompatEditText) view.findViewById(R.id.visit_date);
        discussion = (AppCompatEditText) view.findViewById(R.id.discussion);
        next_date = (AppCompatEditText) view.findViewById(R.id.next_date);
        tv_error = (TextView) view.findViewById(R.id.error);
        spinner_error = (TextView) view.findViewById(R.id.spinner_error);
        city_arror = (TextView) view.findViewById(R.id.city_error);
        overall_feedback = (AppCompatSpinner) view.findViewById(R.id.overall_feedback);
        city_spinner = (AppCompatSpinner) view.findViewById(R.id.city_spinner);
        customer_name = (AutoCompleteTextView) view.findViewById(R.id.customer_name);
        spinner_id = (View) view.findViewById(R.id.spinner_id);
        city_view = (View) view.findViewById(R.id.city_view);
        save = (AppCompatButton) view.findViewById(R.id.save);
        save.setOnClickListener(this);
        // With flag "0" the button posts the visit directly, so it reads Save; otherwise it only
        // advances to the next tab, so it reads Next.
        if (getRequiredValue().equals("false")) {
            save.setText("Save");
        } else {
            save.setText("Next");
        }
        overall_feedback.setOnItemSelectedListener(this);
        city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Maps the displayed city name back to its id through the parallel lists; if two
                // cities share a name, the first one's id wins. The id is committed to AREA at
                // once so the stored value follows the spinner.
                int index_city = city_name_ar.indexOf(adapterView.getItemAtPosition(position).toString());
                city_check = city_id_ar.get(index_city);
                editor.putString(AREA, city_check);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // A cleared selection empties both the field and AREA, which makes validate() flag
                // the city.
                city_check = "";
                editor.putString(AREA, city_check);
                editor.commit();
            }

        });
        // The cached JSON has the shape {"result":{"overall_feedback":[{"id","name"}]}}. If that
        // entry is missing or malformed, the JSONException jumps to the catch at the end of this
        // block, skipping the city fetch and the prefill from arguments, and the progress bar
        // stays showing.
        try {
            String result = sharedPreferences.getString("overal", "");
            JSONObject jsonObj = new JSONObject(result);
            JSONObject dashboardResult = jsonObj.getJSONObject("result");
            feedback_array = dashboardResult.getJSONArray("overall_feedback");
            for (int i = 0; i < feedback_array.length(); i++) {
                JSONObject c = feedback_array.getJSONObject(i);
                String group_id = c.optString("id");
                String group_name_text = c.optString("name");
                feed_name.add(group_name_text);
                feed_id.add(group_id);
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, feed_name);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            overall_feedback.setAdapter(dataAdapter);
            // Cities are fetched only when a connection is reported; otherwise the alert appears
            // and the form stays hidden, since only getCitiesData makes rlt3 visible.
            isInternetPresent = cd.isConnectingToInternet();
            Log.e("Cor", ": " + isInternetPresent);
            if (isInternetPresent) {
                new getCitiesData().execute();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.internet_title);
                dialog.setMessage(R.string.internet_error_message);
                dialog.setCancelable(false);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        paramDialogInterface.dismiss();
                    }
                });
                dialog.show();
            }
            // Arguments may carry a preselected customer. A name equal to the literal string
            // "null" leaves the field empty and no id chosen. Any other name is taken as already
            // picked, with its id stored as if chosen from the list.
            Bundle bundle = getArguments();
            visit_id = bundle.getString(DOCTOR_ID);
            visit_name = bundle.getString(DOCTOR_NAME);
            if ((visit_id != null) && (visit_name != null)) {
                if (visit_name.equals("null")) {
                    customer_name.setText("");
                } else {
                    customer_name.setText(visit_name);
                    docter_check = visit_id;
                    editor.putString(DOCTOR_NAME, visit_name);
                    editor.putString(DOCTOR_ID, visit_id);
                    editor.commit();
                }
                // Builds the default visit date in the "dd-MM-yyyy hh:mm a" form that the picker
                // fragments split on spaces into date, time and AM/PM.
                String final_val = "";
                try {
                    Calendar c = Calendar.getInstance();
                    System.out.println("Current time => " + c.getTime());
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    String formattedDate = df.format(c.getTime());
                    String split_date_time[] = formattedDate.split(" ");
                    // The tokenizer skips the date token and keeps the 24-hour time. The default
                    // lenient parser accepts it under the 12-hour pattern and rolls it over:
                    // 14:30:15 becomes 02:30 PM and 00:10:00 becomes 12:10 AM.
                    StringTokenizer tk = new StringTokenizer(formattedDate);
                    tk.nextToken();
                    String time = tk.nextToken();
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
                    SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a");
                    Date dt;
                    try {
                        dt = sdf.parse(time);
                        Log.e("Time Display: ", ": " + sdfs.format(dt));
                        final_val = split_date_time[0] + " " + sdfs.format(dt);
                        Log.e("FinalVal", ": " + final_val);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // If parsing failed, final_val is still empty and an empty visit date is shown
                    // and stored, which validate() then reports as missing.
                    visit_date.setText(final_val);
                    editor.putString(VISIT_DATE, final_val);
                    editor.commit();
                } catch (Exception e) {
                    Log.e("InTime", e.getMessage());
                }
            } else {
                Log.e("vis", "Null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        discussion.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // keep the typed discussion text in the preferences
                String text = discussion.getText().toString();
                editor.putString(DISCUSSION, text);
                editor.commit();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // No-op
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // No-op
            }
        });
        try {
            // The suggestion adapter's items are DocterModel objects, read back in onItemClick; a
            // threshold of 1 starts suggesting after the first typed character.
            final DocterSuggestion customerSuggestion = new DocterSuggestion(getActivity(), android.R.layout.simple_dropdown_item_1line);
            customer_name.setThreshold(1);
            customer_name.setAdapter(customerSuggestion);
            customer_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit that makes the text differ from the stored DOCTOR_NAME drops the
                    // chosen id. A name typed by hand therefore fails validate() until it is
                    // picked from the list again.
                    if (!s.toString().equals(sharedPreferences.getString(DOCTOR_NAME, ""))) {
                        docter_check = "";
                    }
                    // The hint appears once at least three characters are typed and the adapter
                    // reports no items; at one or two characters, or with any match, the hint and
                    // count0 are cleared.
                    if (s.length() >= 3 & customerSuggestion.getCount() == 0) {
                        textCustomer.setErrorEnabled(true);
                        textCustomer.setError("No customer found, please add customer first.");
                        count0 = true;
                    } else {
                        textCustomer.setError(null);
                        textCustomer.setErrorEnabled(false);
                        count0 = false;
                    }
                }
            });
            customer_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // setText triggers the watcher above first, which clears docter_check because
                    // the new name is not stored yet. The id is only assigned afterwards, so these
                    // steps have to stay in this order.
                    DocterModel object = customerSuggestion.getItem(position);
                    customer_name.setText(object.getName());

                    // An id that is empty or the literal "null" leaves no customer selected, so
                    // validate() asks the user to choose from the list.
                    if (object.getId().equals("null") || object.getId().isEmpty() || object.getId().equals("")) {
                        docter_check = "";
                    } else {
                        docter_check = object.getId();
                        editor.putString(DOCTOR_NAME, customer_name.getText().toString());
                        editor.putString(DOCTOR_ID, docter_check);
                        editor.commit();
                        // Closes the keyboard once a real customer is picked, so the rest of the
                        // form is visible.
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                }
            });

            customer_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d("AutocompleteContacts", "onItemSelected() position " + i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            customerSuggestion.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Unca", e.getMessage());
        }

        // Click and focus both open the pickers. The time dialog is shown first and the date
        // dialog after it, so the date dialog is the one on top. The date handler writes the date,
        // then the time handler appends the time and commits the combined string.
        visit_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                showTimePickerDialog();
                showDatePickerDialog();
            }
        });
        visit_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard(v);
                    showTimePickerDialog();
                    showDatePickerDialog();
                }
            }
        });


        // The follow-up field uses the "2" picker classes, which read and write NEXT_DATE instead
        // of VISIT_DATE.
        next_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    hideKeyboard(v);
                    showTimePickerDialog2();
                    showDatePickerDialog2();

                }
            }
        });

        next_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                showTimePickerDialog2();
                showDatePickerDialog2();
            }
        });
        // The date fields get TYPE_NULL here, so focusing them opens the pickers but no soft
        // keyboard.
        findViewsById();

    }


    /**
     * Uses the given view's token, so unlike the imm calls elsewhere it does not depend on which
     * view currently holds focus.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Each call adds a new dialog fragment; the visit and follow-up pickers share the tags
     * "datePicker" and "timePicker".
     */
    public void showDatePickerDialog() {
        DialogFragment newFragment = new AddNewVisit.DatePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    public void showTimePickerDialog() {
        DialogFragment newFragment = new AddNewVisit.TimePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    public void showDatePickerDialog2() {
        DialogFragment newFragment = new AddNewVisit.DatePickerFragment2();
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    public void showTimePickerDialog2() {
        DialogFragment newFragment = new AddNewVisit.TimePickerFragment2();
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    /**
     * Requests fused updates only if fine or coarse location permission is already granted.
     * Without either, no updates arrive and new_lat and new_long stay empty.
     */
    private void requestLocationUpdates() {
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Runs once the client started in onCreateView has connected; location updates can be
     * requested only from this point.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Each fix overwrites the previous one, so a saved visit carries whatever fix arrived last.
     */
    @Override
    public void onLocationChanged(Location location) {
        new_lat = Double.toString(location.getLatitude());
        new_long = Double.toString(location.getLongitude());
        Log.e("new_lat_long", new_lat + " : " + new_long);
    }

    /**
     * Returns true if either the GPS or the network provider is enabled. An exception from either
     * query counts as disabled, so the result is false only when neither query returns true.
     */
    public boolean checkLocation() {
        boolean val;
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }
        try {

            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {

        }

        if (!gps_enabled && !network_enabled) {

            val = false;
        } else {
            val = true;
        }

        return val;
    }

    /**
     * Every check runs, with no stop at the first failure, so all field errors show at once; the
     * result is false if any check fails. Customer checks go in order: empty text, then no id
     * chosen from the list. The second message is skipped while count0 shows the no-customer hint.
     * A field that passes has its error cleared, so repeated saves keep the display current.
     */
    private boolean validate() {
        boolean valid = true;

        String customer_name_comp = customer_name.getText().toString();
        String visitDate = visit_date.getText().toString();
        String discussion_ = discussion.getText().toString();
        next_date.getText().toString();

        if (customer_name_comp.isEmpty()) {
            textCustomer.setErrorEnabled(true);
            textCustomer.setError("The name is required.");
            valid = false;
        } else if (docter_check.isEmpty()) {
            if (!count0) {
                textCustomer.setErrorEnabled(true);
                textCustomer.setError("Please select customer from list.");
            }
            valid = false;
        } else {
            textCustomer.setError(null);
            textCustomer.setErrorEnabled(false);
        }
        if (visitDate.isEmpty()) {
            textVisitDate.setErrorEnabled(true);
            textVisitDate.setError("The visit date is required.");
            valid = false;
        } else {
            textVisitDate.setError(null);
            textVisitDate.setErrorEnabled(false);
        }
        if (discussion_.isEmpty()) {
            discussion.setBackgroundResource(R.drawable.error_message);
            tv_error.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            discussion.setBackgroundResource(R.drawable.check_message);
            tv_error.setVisibility(View.GONE);
        }
        // feedback_check and city_check are empty until a spinner reports a selection, or after
        // onNothingSelected.
        if (feedback_check.isEmpty()) {
            // The view next to each spinner is recoloured together with its error label, and both
            // switch back once a value is chosen.
            spinner_id.setBackgroundColor(Color.parseColor("#D50000"));
            spinner_error.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            spinner_id.setBackgroundColor(Color.parseColor("#747474"));
            spinner_error.setVisibility(View.GONE);
        }
        if (city_check.isEmpty()) {
            city_view.setBackgroundColor(Color.parseColor("#D50000"));
            city_arror.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            city_view.setBackgroundColor(Color.parseColor("#747474"));
            city_arror.setVisibility(View.GONE);
        }
        return valid;
    }

    /**
     * Both date fields take their text only from the pickers, because TYPE_NULL gives them no
     * keyboard input.
     */
    private void findViewsById() {
        visit_date.setInputType(InputType.TYPE_NULL);
        next_date.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Only the save button is handled. After validation, flag "0" posts the visit at once,
     * provided a connection and a location provider are available. Any other flag sets CUST_CHECK
     * to "true" and moves to the pager's second tab, which also requires a connection.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                if (validate()) {
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                    String visit_text = visit_date.getText().toString();
                    String discussion_text = discussion.getText().toString();
                    String next_text = next_date.getText().toString();
                    isInternetPresent = cd.isConnectingToInternet();
                    if (getRequiredValue().equals("false")) {
                        if (isInternetPresent) {
                            if (checkLocation()) {
                                // The GPSTracker coordinates are only logged; the request carries
                                // new_lat and new_long from the fused listener, which can still be
                                // empty strings.
                                String latitude = String.valueOf(gpsTracker.getLatitude());
                                String longitude = String.valueOf(gpsTracker.getLongitude());
                                Log.e("new_lat_long_mark", new_lat + " : " + latitude + " : " + new_long + " : " + longitude);
                                // The argument order must match the indices read in
                                // postVisitData.doInBackground: customer id, visit date,
                                // discussion, next date, feedback id, city id, latitude,
                                // longitude.
                                new postVisitData().execute(docter_check, visit_text, discussion_text, next_text, feedback_check, city_check, new_lat, new_long);
                            } else {
                                // The only button opens the system location settings, and the
                                // dialog cannot be cancelled any other way. The user must save
                                // again after returning, because nothing here retries.
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setTitle("GPS Required");
                                dialog.setCancelable(false);
                                dialog.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(myIntent);
                                    }
                                });
                                dialog.show();
                            }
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
                    } else {
                        if (isInternetPresent) {
                            // Uses static fields of AddVisitTabs, so the activity hosting this
                            // fragment must have set them. The pager is attached to the tabs again
                            // before page 1 is selected.
                            editor.putString(CUST_CHECK, "true");
                            editor.commit();
                            AddVisitTabs.tabs.setViewPager(AddVisitTabs.pager, true);
                            AddVisitTabs.pager.setCurrentItem(1);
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

                }
                break;

            default:
                break;
        }

    }

    /**
     * Set on every resume because the success path replaces this screen and changes the same
     * action bar title to "List Visit".
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Add New Visit");
    }

    /**
     * Updates are removed only while the client is connected, since the removal call is only valid
     * then. disconnect() runs either way, matching the connect() in onCreateView.
     */
    @Override
    public void onDestroyView() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        super.onDestroyView();
    }

    /**
     * Feedback spinner: the displayed name is mapped back to its id through the parallel lists,
     * the first match winning for duplicate names, and the id is committed to FEEDBACK.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        adapterView.getItemAtPosition(i).toString();
        int index = feed_name.indexOf(adapterView.getItemAtPosition(i).toString());
        feedback_check = feed_id.get(index);
        editor.putString(FEEDBACK, feedback_check);
        editor.commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        feedback_check = "";
        editor.putString(FEEDBACK, feedback_check);
        editor.commit();
    }

    /**
     * Returns the string "false" only when REQUIRED_VAL is exactly "0". Any other value, including
     * the empty default when the key is absent, gives "true"; callers compare the result with
     * "false".
     */
    private String getRequiredValue() {
        String req_val = "";
        if (required_key.equals("0")) {
            req_val = "false";
        } else {
            req_val = "true";
        }
        return req_val;
    }


    /**
     * Fetches the common-data document with HTTP Basic auth and fills the city spinner from
     * result.cities. It is started once from initializeVariable, and its onPostExecute is what
     * reveals the form.
     */
    private class getCitiesData extends AsyncTask<String, String, String> {
        String commonResponse = "";
        URL common_data_url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("BackGr", "backdsagd");
            HttpURLConnection con3 = null;
            BufferedReader in3 = null;
            try {
                String authStr = username + ":" + password;
                Log.e("user", username + " : http://api.example/api/v1/common-data");
                // The Authorization value is Base64 of "username:password"; NO_WRAP keeps it free
                // of line breaks, which a single header line needs.
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                common_data_url = new URL(Config.COMMON_DATA);
                con3 = (HttpURLConnection) common_data_url.openConnection();
                con3.setRequestMethod("GET");
                con3.setRequestProperty("Accept", "*/*");
                con3.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                con3.setRequestProperty("User-Agent", "CodeJava Agent");
                statusCode = con3.getResponseCode();
                Log.e("Stats", ": " + statusCode);
                // A non-200 reply is still read, from the error stream, so its message can be
                // shown. Both kinds of body land in jsonCityResponse, and statusCode tells
                // onPostExecute which kind it got.
                if (statusCode == 200) {
                    in3 = new BufferedReader(new InputStreamReader(con3.getInputStream()));
                    String inputLine3;
                    StringBuffer response3 = new StringBuffer();
                    while ((inputLine3 = in3.readLine()) != null) {
                        response3.append(inputLine3);
                    }
                    in3.close();
                    jsonCityResponse = response3.toString();
                } else {
                    in3 = new BufferedReader(new InputStreamReader(con3.getErrorStream()));
                    String inputLine3;
                    StringBuffer response3 = new StringBuffer();
                    while ((inputLine3 = in3.readLine()) != null) {
                        response3.append(inputLine3);
                    }
                    in3.close();
                    jsonCityResponse = response3.toString();
                }
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            } finally {
                // Runs on every path, including exceptions, so the reader and connection are
                // released even when reading fails part way.
                if (in3 != null) {
                    try {
                        in3.close();
                    } catch (Exception ignored) {
                    }
                }
                if (con3 != null) {
                    con3.disconnect();
                }
            }
            // If an exception hit before a body was read, the field keeps its earlier content
            // (empty on first use) and parsing in onPostExecute then fails into its catch.
            return jsonCityResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.e("resultCity", ": " + result);
                JSONObject result_all = new JSONObject(result);
                if (statusCode == 200) {
                    city_name_ar.clear();
                    city_id_ar.clear();
                    JSONObject jsonObj_city = result_all.getJSONObject("result");
                    city_array = jsonObj_city.getJSONArray("cities");
                    for (int i = 0; i < city_array.length(); i++) {
                        JSONObject c = city_array.getJSONObject(i);
                        String group_id = c.optString("id");
                        String group_name_text = c.optString("name");
                        city_name_ar.add(group_name_text);
                        city_id_ar.add(group_id);
                    }
                    ArrayAdapter<String> dataAdapter_city = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, city_name_ar);
                    dataAdapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    city_spinner.setAdapter(dataAdapter_city);
                } else {
                    String message = result_all.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            paramDialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (rlt3.getVisibility() == View.GONE) {
                    rlt3.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e("PostException", e.getMessage());
                progressBar.setVisibility(View.GONE);
                rlt3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the visit as multipart form fields with Basic auth and reacts to the status code; its
     * string arguments are positional, as passed from onClick.
     */
    private class postVisitData extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show(..., true, true) creates an indeterminate, cancelable dialog, and
            // setCancelable(false) then turns cancelling off. It closes only through the dismiss
            // at the end of onPostExecute.
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                MultipartUtility multipart = new MultipartUtility(getActivity(), Config.CREATE_VISIT, base64EncodedCredentials);
                multipart.addFormField("doctor_id", strings[0]);
                multipart.addFormField("visit_date", strings[1]);
                multipart.addFormField("discussion", strings[2]);
                multipart.addFormField("next_followup_date", strings[3]);
                multipart.addFormField("overall_feedback", strings[4]);
                multipart.addFormField("city_id", strings[5]);
                multipart.addFormField("latitude", strings[6]);
                multipart.addFormField("longitude", strings[7]);
                // The text returned by finish() is what onPostExecute parses. If anything here
                // throws, response stays null and statusCode keeps the value from the previous
                // request.
                response = multipart.finish();
                statusCode = multipart.getStatusCode();
                Log.e("StatusCode", ": " + statusCode);
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                String message;
                JSONObject json = new JSONObject(result);
                if (statusCode == 200) {
                    message = json.optString("message");
                    // With an empty message no dialog appears, and the form stays open with its
                    // values.
                    if (!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // OK swaps the container content for the visit list.
                                // popBackStack() is only scheduled, so the current back-stack top
                                // goes before this transaction is recorded under this class's
                                // name. The list fragment receives its arguments before the
                                // commit.
                                DashBoard mainActivity = (DashBoard) getActivity();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                Fragment homeFragment;
                                Bundle bundle = new Bundle();
                                bundle.putString("Category_Name", "List Visit");
                                bundle.putString("Category_Id", "32");
                                homeFragment = new ListVisit();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                fragmentTransaction.replace(R.id.frame_container, homeFragment);
                                fragmentManager.popBackStack();
                                fragmentTransaction.addToBackStack(AddNewVisit.class.getName());
                                homeFragment.setArguments(bundle);
                                mainActivity.getSupportActionBar().setTitle("List Visit");
                                fragmentTransaction.commit();

                            }
                        });
                        dialog.show();
                    }

                } else if (statusCode == 401) {
                    message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle("Authentication Error!");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The result of the logout call is compared with "200". Only then are
                            // the session and all "MyPrefs" values cleared and Login started with
                            // CLEAR_TOP, finishing this activity; any other result shows the
                            // connection error and keeps the user here.
                            String logout = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);
                            if (logout.equals("200")) {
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
                } else if (statusCode == 406) {
                    message = json.optString("message");
                    if (!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Error");
                        // Flattens a JSON-looking message into readable lines:
                        // {"a":["x"],"b":["y"]} loses its braces, quotes and brackets, each colon
                        // gets spaces, and each comma becomes a blank line, giving "a : x", a
                        // blank line, then "b : y".
                        dialog.setMessage(message.replaceAll("\\{", "").replaceAll("\\}", "").replaceAll(":", " : ").replace("\"", "").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(",", "\n \n"));
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    }
                    // optString returns "" for absent keys, so any field the server does not list
                    // has its error cleared, and only the failing fields stay marked.
                    if (json.has("errors")) {
                        JSONObject errors = json.getJSONObject("errors");
                        String customer_id = errors.optString("doctor_id");
                        String visit_error = errors.optString("visit_date");
                        String next_followup_date_er = errors.optString("next_followup_date");
                        String discussion_er = errors.optString("discussion");
                        String overall_feedback = errors.optString("overall_feedback");
                        String area_st = errors.optString("city_id");
                        if (!customer_id.isEmpty()) {
                            textCustomer.setErrorEnabled(true);
                            textCustomer.setError(customer_id);
                        } else {
                            textCustomer.setError(null);
                            textCustomer.setErrorEnabled(false);
                        }
                        if (!visit_error.isEmpty()) {
                            textVisitDate.setErrorEnabled(true);
                            textVisitDate.setError(visit_error);
                        } else {
                            textVisitDate.setError(null);
                            textVisitDate.setErrorEnabled(false);
                        }
                        if (!next_followup_date_er.isEmpty()) {
                            textNextDate.setErrorEnabled(true);
                            textNextDate.setError(next_followup_date_er);
                        } else {
                            textNextDate.setError(null);
                            textNextDate.setErrorEnabled(false);
                        }
                        if (!discussion_er.isEmpty()) {
                            discussion.setBackgroundResource(R.drawable.error_message);
                            tv_error.setVisibility(View.VISIBLE);
                            tv_error.setText(discussion_er);
                        } else {
                            discussion.setBackgroundResource(R.drawable.check_message);
                            tv_error.setVisibility(View.GONE);
                        }
                        if (!overall_feedback.isEmpty()) {
                            // Server feedback errors appear on textFeedback, whereas validate()
                            // marks feedback through spinner_id and spinner_error.
                            textFeedback.setErrorEnabled(true);
                            textFeedback.setError(overall_feedback);
                        } else {
                            textFeedback.setError(null);
                            textFeedback.setErrorEnabled(false);
                        }
                        if (!area_st.isEmpty()) {
                            city_view.setBackgroundColor(Color.parseColor("#D50000"));
                            city_arror.setVisibility(View.VISIBLE);
                            city_arror.setText(area_st);
                        } else {
                            city_view.setBackgroundColor(Color.parseColor("#747474"));
                            city_arror.setVisibility(View.GONE);
                        }
                    }
                } else if (statusCode == 500) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle("Server Error!");
                    dialog.setMessage("Something went wrong server error!");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    message = json.optString("message");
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

            } catch (Exception e) {
                Log.e("Exception", "--" + e.getMessage());
                // A null listener on the button still closes the dialog when tapped, because
                // AlertDialog buttons dismiss by default.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.internet_title);
                dialog.setMessage(R.string.internet_error_message);
                dialog.setPositiveButton("OK", null);
                dialog.show();
            }
            // Placed after the try/catch so the dialog closes on success, on every status branch
            // and after an exception.
            progressDialog.dismiss();
        }
    }

    /**
     * Time picker for the follow-up date. If NEXT_DATE holds a "date hh:mm AM/PM" value the picker
     * opens at that time, otherwise at the current time. onTimeSet appends the chosen time to the
     * field's date text and commits the whole string to NEXT_DATE.
     */
    public static class TimePickerFragment2 extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Reads the static preferences set in onCreateView, so this fragment works only after
            // the form has been created.
            String date = sharedPreferences.getString(NEXT_DATE, "");
            try {
                if (!date.isEmpty()) {
                    // Index 1 of the space split is "hh:mm" and index 2 the AM/PM marker. A stored
                    // value with fewer parts throws into the catch below, which only logs.
                    String[] final_array_date = date.split(" ");
                    String final_date = null;
                    String final_am_pm = null;
                    int i;
                    if (final_array_date.length > 0) {
                        for (i = 0; i < final_array_date.length; i++) {
                            final_date = final_array_date[1];
                            final_am_pm = final_array_date[2];
                        }
                        String[] finalDate = final_date.split(":");
                        for (i = 0; i < finalDate.length; i++) {

                        }
                        // convert the stored 12-hour time to 24-hour
                        int hours;
                        if (final_am_pm.toLowerCase().equals("pm")) {
                            // Worked values: "02" with PM gives 2 % 12 + 12 = 14, "12" with PM
                            // gives 12, and "12" with AM gives 0.
                            hours = Integer.parseInt(finalDate[0]) % 12 + 12;
                        } else {
                            hours = Integer.parseInt(finalDate[0]) % 12;
                        }
                        // The dialog goes into the static field so that DatePickerFragment2's
                        // cancel button can dismiss it together with the date dialog.
                        timePickerDialog2 = new TimePickerDialog(getActivity(), this, hours, Integer.parseInt(finalDate[1]), DateFormat.is24HourFormat(getActivity()));
                        timePickerDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel restores the last committed NEXT_DATE, dropping any date
                                // the date picker just wrote but had not yet joined with a time.
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    next_date.setText(null);
                                    String date_check = sharedPreferences.getString(NEXT_DATE, "");
                                    next_date.setText(date_check);
                                }
                            }
                        });
                        timePickerDialog2.show();
                    }
                } else {
                    // Create a new instance of TimePickerDialog and return it
                    timePickerDialog2 = new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
                    timePickerDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With nothing stored, cancel just empties the field.
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                next_date.setText("");
                            }
                        }
                    });
                    timePickerDialog2.show();
                }
            } catch (Exception e) {
                Log.e("Exce", ": " + e.getMessage());
            }
            return timePickerDialog2;
        }

        /**
         * Converts to a 12-hour clock: hourOfDay 0 shows as 12 AM, 12 as 12 PM, 13 as 01 PM. The
         * appended " hh:mm AM/PM" is the shape every parser here splits on spaces.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            int hour = hourOfDay % 12;
            if (hour == 0) {
                hour = 12;
            }
            next_date.setText(next_date.getText() + " " + String.format("%02d:%02d %s", hour, minute, hourOfDay < 12 ? "AM" : "PM"));

            String text = next_date.getText().toString();
            editor.putString(NEXT_DATE, text);
            editor.commit();
        }
    }


    /**
     * Date picker for the follow-up date, limited to today or later. It opens on the stored
     * NEXT_DATE day if there is one, otherwise on today. onDateSet only replaces the field text;
     * the value reaches preferences when the time picker appends its time.
     */
    public static class DatePickerFragment2 extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = null;
            try {
                String date = sharedPreferences.getString(NEXT_DATE, "");
                if (!date.isEmpty()) {
                    // Index 0 of the space split is the day-month-year text. After splitting it on
                    // "-", index 2 is the year, index 1 minus one is the zero-based month the
                    // dialog expects, and index 0 is the day, so day 5 of month 3 opens with month
                    // index 2.
                    String[] final_array_date = date.split(" ");
                    String final_date = null;
                    int i;
                    if (final_array_date.length > 0) {
                        for (i = 0; i < final_array_date.length; i++) {
                            final_date = final_array_date[0];
                        } String[] finalDate = final_date.split("-");
                        for (i = 0; i < finalDate.length; i++) {

                        }

                        // Create a new instance of DatePickerDialog and return it
                        datePickerDialog = new DatePickerDialog(getActivity(), this, Integer.parseInt(finalDate[2]), (Integer.parseInt(finalDate[1]) - 1), Integer.parseInt(finalDate[0]));
                        // A minimum of the current moment stops earlier days from being picked.
                        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    // Cancel also closes the paired time dialog through the static
                                    // field. Both call sites show the time picker before this one,
                                    // so that dialog already exists by then.
                                    timePickerDialog2.dismiss();
                                    next_date.setText(null);
                                    String date_check = sharedPreferences.getString(NEXT_DATE, "");
                                    next_date.setText(date_check);
                                }
                            }
                        });
                        datePickerDialog.show();
                    }
                } else {
                    datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                timePickerDialog2.dismiss();
                                // With nothing stored there is nothing to restore, so the field is
                                // left empty.
                                next_date.setText(null);
                                sharedPreferences.getString(NEXT_DATE, "");
                                next_date.setText("");
                            }
                        }
                    });
                    datePickerDialog.show();
                }
            } catch (Exception e) {
                Log.e("ExceDs", ": " + e.getMessage());
            }
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            next_date.setText(day + "-" + (month + 1) + "-" + year);
        }
    }

    /**
     * Visit-date twin of TimePickerFragment2: it reads and writes VISIT_DATE and keeps its dialog
     * in timePickerDialog for DatePickerFragment's cancel button. The stored form "date hh:mm
     * AM/PM" first comes from initializeVariable or from an earlier onTimeSet.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            String date = sharedPreferences.getString(VISIT_DATE, "");
            try {
                if (!date.isEmpty()) {
                    String[] final_array_date = date.split(" ");
                    String final_date = null;
                    String final_am_pm = null;
                    int i;
                    if (final_array_date.length > 0) {
                        for (i = 0; i < final_array_date.length; i++) {
                            final_date = final_array_date[1];
                            // Takes "hh:mm" and the AM/PM marker from the second and third
                            // space-separated parts of the stored visit date.
                            final_am_pm = final_array_date[2];
                        }
                        String[] finalDate = final_date.split(":");
                        for (i = 0; i < finalDate.length; i++) {

                        }
                        // convert the stored 12-hour time to 24-hour
                        int hours;
                        if (final_am_pm.toLowerCase().equals("pm")) {
                            // "12 AM" gives 0 and "12 PM" gives 12, because % 12 folds 12 to 0
                            // before the PM offset is added.
                            hours = Integer.parseInt(finalDate[0]) % 12 + 12;

                        } else {
                            hours = Integer.parseInt(finalDate[0]) % 12;
                        }
                        // Create a new instance of TimePickerDialog and return it
                        timePickerDialog = new TimePickerDialog(getActivity(), this, hours, Integer.parseInt(finalDate[1]), DateFormat.is24HourFormat(getActivity()));
                        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel puts back the last committed visit date, so a half-edited
                                // date without a time is not kept.
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    visit_date.setText(null);
                                    String date_check = sharedPreferences.getString(VISIT_DATE, "");
                                    visit_date.setText(date_check);

                                }
                            }
                        });
                        timePickerDialog.show();
                    }
                } else {
                    // Create a new instance of TimePickerDialog and return it
                    timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
                    timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                // Nothing was stored, so cancelling leaves an empty field, which
                                // validate() reports as missing.
                                visit_date.setText("");
                            }
                        }
                    });
                    timePickerDialog.show();
                }
            } catch (Exception e) {
                Log.e("Exce", ": " + e.getMessage());
            }
            return timePickerDialog;
        }

        /**
         * Same 12-hour conversion as TimePickerFragment2. The combined text is committed to
         * VISIT_DATE so the next opening of either picker starts from it.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            int hour = hourOfDay % 12;
            if (hour == 0) {
                hour = 12;
            }

            visit_date.setText(visit_date.getText() + " " + String.format("%02d:%02d %s", hour, minute, hourOfDay < 12 ? "AM" : "PM"));
            String text = visit_date.getText().toString();
            editor.putString(VISIT_DATE, text);
            editor.commit();
        }
    }

    /**
     * Visit date picker, bounded from a fixed number of milliseconds before now up to the current
     * moment, so no future day can be picked. It opens on the stored VISIT_DATE day when one
     * exists, otherwise on today.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = null;
            try {
                String date = sharedPreferences.getString(VISIT_DATE, "");
                if (!date.isEmpty()) {
                    String[] final_array_date = date.split(" ");
                    String final_date = null;
                    int i;
                    if (final_array_date.length > 0) {
                        for (i = 0; i < final_array_date.length; i++) {
                            final_date = final_array_date[0];
                        }
                        // Splits the day-month-year part on "-": index 2 is the year, index 1
                        // minus one the zero-based month, index 0 the day.
                        String[] finalDate = final_date.split("-");
                        for (i = 0; i < finalDate.length; i++) {
                            final_visit_date = final_array_date[i];
                        }
                        // Create a new instance of DatePickerDialog and return it
                        datePickerDialog = new DatePickerDialog(getActivity(), this, Integer.parseInt(finalDate[2]), (Integer.parseInt(finalDate[1]) - 1), Integer.parseInt(finalDate[0]));
                        // Both bounds are computed from the clock when the dialog is created, so
                        // the allowed window moves with the time it is opened.
                        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 259200000);
                        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    // Cancel also dismisses the visit time dialog kept in the
                                    // static field, then restores the last committed visit date.
                                    timePickerDialog.dismiss();
                                    visit_date.setText(null);
                                    String date_check = sharedPreferences.getString(VISIT_DATE, "");
                                    visit_date.setText(date_check);
                                }
                            }
                        });
                        datePickerDialog.show();
                    }
                } else {
                    datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 259200000);
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                // With no stored date, cancelling both dialogs leaves the visit
                                // field empty.
                                timePickerDialog.dismiss();
                                visit_date.setText(null);
                                sharedPreferences.getString(VISIT_DATE, "");
                                visit_date.setText("");
                            }
                        }
                    });
                    datePickerDialog.show();
                    datePickerDialog.show();
                }
            } catch (Exception e) {

                Log.e("ExceDs", ": " + e.getMessage());
            }
            return datePickerDialog;
        }

        /**
         * Writes only the date; the preference is updated when the time picker appends its time
         * and commits the combined string.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            visit_date.setText(day + "-" + (month + 1) + "-" + year);
        }
    }

}
