/*
 * Loads one user's details, chosen by the "user_id" argument, into an edit form and posts the
 * changes back. When online at creation, getUserDetail fetches the details and then the city list;
 * its onPostExecute fills the fields, saves the birthday and any current area ids, and builds
 * parallel city name, id and status lists for showCityDialog's multi-choice picker. Selected area
 * ids live in TinyDB under "area_id", read by validate and registerUser. The update button runs
 * validate and, if it passes and the device is online, registerUser submits a multipart form and
 * maps the reply, including per-field errors, onto the form.
 */
package marketing.cyberconsorts.com.marketing;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import marketing.cyberconsorts.com.marketing.model.CityModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener so the single update button routes through onClick. The fields
 * below are shared between the UI thread and the two AsyncTask inner classes, whose background
 * halves write response fields that their onPostExecute methods read later on the UI thread.
 */
public class EditUserDetail extends Fragment implements View.OnClickListener {
    ConnectionDetector cd;
    boolean isInternetPresent = false;
    /**
     * MyPREFERENCES holds the login username and password, the user's city id and the birthday
     * string; COMPANY_PREFERENCES is read here only for the company id.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String COMPANY_PREFERENCES = "ComPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String COMPANY_ID = "company_id";
    public static final String USER_CITY = "user_city";
    public static final String BIRTHDAY = "birthday";
    /**
     * user_id comes from the fragment arguments and is appended to both the detail URL and the
     * edit URL.
     */
    String company_id, user_id;
    SharedPreferences sharedPreferences, sharedPreferences1;
    SharedPreferences.Editor editor, editor1;
    String username, password;
    EditText et_name, et_email, et_username, et_mobile, et_address, et_phone, et_dob, et_area, input_password;
    TextInputLayout textName, textUsername, textPhone, textMobile, textAddress, textEmail, textPassword, textDob, textArea;
    ProgressBar progressBar;
    RelativeLayout rlt1;
    ScrollView scrol;
    JSONArray city_name = null;
    final ArrayList<String> cityName = new ArrayList<>();
    final ArrayList<String> cityId = new ArrayList<String>();
    /**
     * Three parallel lists kept at the same index: for each city with a non-empty id, its name,
     * its id and a status of "1" (selected) or anything else (unselected). showCityDialog seeds
     * its checkboxes from city_status_ar and rewrites it when OK is pressed.
     */
    private ArrayList<String> city_name_ar = new ArrayList<String>();
    private ArrayList<String> city_id_ar = new ArrayList<String>();
    private ArrayList<String> city_status_ar = new ArrayList<String>();
    boolean checkedItems[], checkedItemsId[], checkedItemsSp[], checkedItemsIdSp[], checkedItemsCity[], checkedItemsIdCity[];
    /**
     * Array copies of city_name_ar and city_id_ar, used by showCityDialog as the dialog labels and
     * to look up the id at a checked position. They stay null until the city list has been parsed.
     */
    String[] mStringArraySp, mStringArrayIdSp;
    JSONArray result_array_sp = null;
    /**
     * mUserItems gets each city dialog position added when checked and removed when unchecked, as
     * the clicks arrive.
     */
    ArrayList<Integer> mUserItems = new ArrayList<>(), mUserItemsSp = new ArrayList<>();
    /**
     * jsonResponse holds the detail body and is what getUserDetail returns; jsonResponseCity holds
     * the city list body, or stays null when the detail call fails or the city call throws.
     */
    String jsonResponse, jsonResponseCity;
    AppCompatButton update;
    /**
     * statusCode is shared: getUserDetail writes the detail response code and registerUser later
     * overwrites it with the edit response code, and each onPostExecute branches on the value it
     * finds.
     */
    int statusCode, statusCode_city;
    InputMethodManager imm;
    SessionManager sessionManager;
    String basicAuth;
    JSONArray areas_list = null;
    JSONArray result_array = null;
    JSONArray result_array_city = null;
    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    private ArrayList<CityModel> cityList;
    private ArrayList<String> array_list, arraycity_list;
    /**
     * Holds the selected area ids as a string list under the key "area_id"; this is the single
     * source validate and registerUser read.
     */
    TinyDB tinydb;

    /**
     * Binds the views, loads the stored credentials and company id, resets state left by earlier
     * screens and, when online, starts the detail download. The form container rlt1 is made
     * visible only in getUserDetail.onPostExecute after the details are applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.edit_user_detail, container, false);
        // editor is reused for every MyPREFERENCES write in this class, including the birthday and
        // city id saved after the download and the clear on a 401.
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sharedPreferences1 = getActivity().getSharedPreferences(COMPANY_PREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor1 = sharedPreferences1.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        company_id = sharedPreferences1.getString(COMPANY_ID, "");
        // Birthdays are parsed, written and shown as dd-MM-yyyy; the fixed Locale.US keeps the
        // format from following the device locale.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        sessionManager = new SessionManager(getActivity());
        // Clearing BIRTHDAY here means setDateTimeField seeds its picker from the server's dob,
        // not from a date left by an earlier screen; onPostExecute writes the fresh value before
        // calling it.
        editor.putString(BIRTHDAY, "");
        editor.commit();
        // Requires an argument bundle with "user_id"; when no arguments were set, getArguments()
        // returns null and this line throws.
        user_id = getArguments().getString("user_id");
        textName = (TextInputLayout) view.findViewById(R.id.textName);
        textUsername = (TextInputLayout) view.findViewById(R.id.textUserName);
        textEmail = (TextInputLayout) view.findViewById(R.id.textEmail);
        textMobile = (TextInputLayout) view.findViewById(R.id.textMobile);
        textPhone = (TextInputLayout) view.findViewById(R.id.textPhone);
        textDob = (TextInputLayout) view.findViewById(R.id.textDob);
        textAddress = (TextInputLayout) view.findViewById(R.id.textAddress);
        textPassword = (TextInputLayout) view.findViewById(R.id.textPassword);
        textArea = (TextInputLayout) view.findViewById(R.id.textArea);
        et_name = (EditText) view.findViewById(R.id.input_name);
        et_username = (EditText) view.findViewById(R.id.input_user_name);
        et_email = (EditText) view.findViewById(R.id.input_email);
        et_mobile = (EditText) view.findViewById(R.id.input_Mobile);
        et_phone = (EditText) view.findViewById(R.id.input_Phone);
        et_dob = (EditText) view.findViewById(R.id.input_dob);
        et_address = (EditText) view.findViewById(R.id.input_address);
        et_area = (EditText) view.findViewById(R.id.et_area);
        input_password = (EditText) view.findViewById(R.id.input_password);
        cityList = new ArrayList<>();
        array_list = new ArrayList<String>();
        arraycity_list = new ArrayList<String>();

        // TYPE_NULL stops the soft keyboard from opening while the field can still take focus, so
        // focusing or tapping it opens the city picker instead of accepting typed text.
        et_area.setInputType(InputType.TYPE_NULL);
        et_area.setFocusableInTouchMode(true);
        et_area.setFocusable(true);
        et_area.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The focus listener handles the first tap, which only moves focus; the click
                // listener below handles later taps once the field already has focus.
                if (hasFocus) {
                    hideKeyboard(view);
                    showCityDialog();
                }
            }
        });
        et_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCityDialog();
            }
        });
        update = (AppCompatButton) view.findViewById(R.id.update);
        update.setOnClickListener(this);
        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Closes any keyboard left open by the previous screen; getCurrentFocus() may be null, in
        // which case a null token is passed.
        imm.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null :
                getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Calling CD method to check internet
        cd = new ConnectionDetector(getActivity());
        tinydb = new TinyDB(getActivity());
        // Drops area ids left from a previous use so validate only sees ids loaded from the server
        // or picked in the dialog on this screen.
        tinydb.remove("area_id");
        scrol = (ScrollView) view.findViewById(R.id.ScrlView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        rlt1 = (RelativeLayout) view.findViewById(R.id.rlt1);

        // Method to check if user is connected to Internet
        isInternetPresent = cd.isConnectingToInternet();
        // Condition for NetWork
        if (isInternetPresent) {
            //Calling AsyncTask "User Detail"
            new getUserDetail().execute();

        } else {
            // Alert dialog to show NetWork Error
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            // Offline at start: only this notice is shown and getUserDetail is not started, so the
            // fields are not filled and nothing retries the download.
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
     * Builds a multi-choice dialog of all cities, pre-checked from city_status_ar, and on OK
     * stores the checked ids in TinyDB and shows the checked names in et_area. Before the city
     * list has been parsed mStringArraySp is null, Arrays.asList throws, and the outer catch only
     * logs it, so no dialog appears.
     */
    private void showCityDialog() {
        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
            // checkedColors is local to one dialog, so toggles made and then cancelled are
            // discarded; only OK copies them into city_status_ar. An empty status or any value
            // other than "1" starts unchecked.
            final boolean[] checkedColors = new boolean[city_status_ar.size()];
            for (int i = 0; i < city_status_ar.size(); i++) {
                if (!city_status_ar.get(i).isEmpty()) {
                    if (city_status_ar.get(i).equals("1")) {
                        checkedColors[i] = Boolean.TRUE;
                    } else {
                        checkedColors[i] = Boolean.FALSE;
                    }
                } else {
                    checkedColors[i] = Boolean.FALSE;
                }
            }
            // List views over the dialog arrays so a clicked or checked position maps back to its
            // city name and id.
            final List<String> colorsList = Arrays.asList(mStringArraySp);
            final List<String> colorsListID = Arrays.asList(mStringArrayIdSp);
            mBuilder.setTitle("Select City");
            // The dialog starts from checkedColors' values; the listener mirrors each toggle back
            // into that same array, which the OK handler reads position by position.
            mBuilder.setMultiChoiceItems(mStringArraySp, checkedColors, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position, boolean isChecked) {
                    checkedColors[position] = isChecked;
                    String currentItem = colorsList.get(position);
                    String currentItemID = colorsListID.get(position);
                    if (isChecked) {
                        mUserItems.add(position);
                    } else {
                        // Integer.valueOf forces remove(Object), which drops the stored position
                        // value; remove(int) would delete by list index instead.
                        mUserItems.remove((Integer.valueOf(position)));
                    }
                }
            });

            // Not cancelable, so the dialog closes only through OK or Cancel.
            mBuilder.setCancelable(false);
            mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // OK rebuilds array_list, the TinyDB entry and city_status_ar from scratch in
                    // dialog order, so the next opening shows exactly these choices.
                    array_list.clear();
                    tinydb.remove("area_id");
                    String item = "";
                    city_status_ar.clear();
                    for (int i = 0; i < checkedColors.length; i++) {
                        boolean checked = checkedColors[i];
                        try {
                            if (checked) {
                                // Checked names are joined with ", "; for example checked cities A
                                // and C give "A, C, ", and the trim below leaves "A, C".
                                item = item + colorsList.get(i) + ", ";
                                array_list.add(colorsListID.get(i));
                                city_status_ar.add("1");
                            } else {
                                city_status_ar.add("0");
                            }
                        } catch (Exception e) {
                            Log.e("Index", ": " + e.getMessage());
                        }
                    }
                    // Only strips when something was checked; an empty selection leaves item as ""
                    // and clears et_area.
                    if (item.endsWith(", ")) {
                        item = item.substring(0, item.length() - 2);
                    }
                    et_area.setText(item);

                    // Written back to TinyDB so validate and registerUser see the new selection;
                    // the read-back loop below only logs it.
                    tinydb.putListString("area_id", array_list);
                    List<String> areaIds = tinydb.getListString("area_id");
                    for (int i = 0; i < areaIds.size(); i++) {
                        Log.e("Abcsrtgr", ": " + areaIds.get(i));
                    }
                }
            });
            mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel leaves city_status_ar, TinyDB and et_area as they were; mUserItems
                    // keeps any toggles made in this dialog.
                    dialogInterface.dismiss();
                }
            });
            final AlertDialog mDialog = mBuilder.create();
            mDialog.show();
        } catch (Exception e) {
            Log.e("ExcDia", ": " + e.getMessage());
        }
    }

    /**
     * Shared notice for a missing response or a city list that never arrived; its only button
     * dismisses it.
     */
    private void showNetworkError() {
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

    /**
     * Closes the keyboard attached to the given view's window.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        // Sets the action bar title each time the fragment resumes; the host must be an
        // AppCompatActivity with a support action bar, or the cast or the call throws.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Edit MR");
    }

    /**
     * Only the update button is handled. The keyboard is hidden before validation and again after
     * it; getCurrentFocus() can be null, and each catch keeps that from stopping the update.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update:
                //to hide keyboard
                try {
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    Log.e("KeyBoard Exce", ": " + e.getMessage());
                }
                if (validate())
                {
                    try {
                        //to hide keyboard
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        Log.e("KeyBoard Exce", ": " + e.getMessage());
                    }
                    // Values are read on the UI thread and passed as task parameters in the order
                    // registerUser maps to form fields: name, username, password, email, mobile,
                    // phone, dob, address, then an empty ninth value.
                    final String name_text = et_name.getText().toString();
                    final String username_text = et_username.getText().toString();
                    final String email_text = et_email.getText().toString();
                    final String mobile_text = et_mobile.getText().toString();
                    final String phone_text = et_phone.getText().toString();
                    final String dob_text = et_dob.getText().toString();
                    final String address_text = et_address.getText().toString();
                    final String password_text = input_password.getText().toString();
                    // Connectivity is checked again at submit time because it may have changed
                    // since the screen opened.
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        // Calling AsynTask to update
                        new registerUser().execute(name_text, username_text, password_text, email_text, mobile_text,
                                phone_text, dob_text, address_text, "");
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle(R.string.internet_title);
                        dialog.setMessage(R.string.internet_error_message);
                        // Unlike the start-up notice, this one cannot be dismissed by tapping
                        // outside it.
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    }
                }
                break;
        }
    }

    /**
     * Checks only the city selection, name, email and username; mobile, phone, address and dob are
     * left to the server, whose 406 reply registerUser maps onto those fields. Every check runs
     * even after one fails, so all errors show at once, and each passing field has its old error
     * cleared.
     */
    private boolean validate() {
        boolean valid = true;

        String name_ = et_name.getText().toString();
        String dob_ = et_dob.getText().toString();
        String email_ = et_email.getText().toString();
        String username_ = et_username.getText().toString();
        String mobile_ = et_mobile.getText().toString();
        String phone_ = et_phone.getText().toString();
        String address_ = et_address.getText().toString();
        // The city rule reads TinyDB rather than et_area's text, so both a selection made in the
        // dialog and one loaded from the server count.
        List<String> areaIds=tinydb.getListString("area_id");
        if (areaIds.size()>0) {
            textArea.setError(null);
            textArea.setErrorEnabled(false);
        }
        else{
            textArea.setErrorEnabled(true);
            textArea.setError("The city field is required.");
            valid=false;
        }
        // Each failing field requests focus and scrolls to itself; since checks run name, email,
        // username, the last failing one ends up focused and scrolled to.
        if (name_.isEmpty() ) {
            textName.setErrorEnabled(true);
            textName.setError("The name field is required.");
            requestFocus(et_name);
            focusOnView(et_name);
            valid = false;
        }
        else {
            textName.setError(null);
            textName.setErrorEnabled(false);
        }
        if (email_.isEmpty() ) {
            textEmail.setErrorEnabled(true);
            textEmail.setError("The email field is required.");
            requestFocus(et_email);
            focusOnView(et_email);
            valid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email_).matches()) {
            textEmail.setErrorEnabled(true);
            textEmail.setError("The email must be a valid email address.");
            requestFocus(et_email);
            focusOnView(et_email);
            valid = false;
        } else {
            textEmail.setError(null);
            textEmail.setErrorEnabled(false);
        }

        if (username_.isEmpty() ) {
            textUsername.setErrorEnabled(true);
            textUsername.setError("The username field is required.");
            requestFocus(et_username);
            focusOnView(et_username);
            valid = false;
        }
        else{
            textUsername.setError(null);
            textUsername.setErrorEnabled(false);
        }
        return valid;
    }

    // Focus on invalid View
    private final void focusOnView(final View editText) {
        // Posted to the ScrollView so the scroll runs after pending layout work, when getTop()
        // reflects the field's laid-out position.
        scrol.post(new Runnable() {
            @Override
            public void run() {
                scrol.smoothScrollTo(0, editText.getTop());
            }
        });
    }

    /**
     * When the view accepts focus, the window is set to keep the keyboard visible so the user can
     * correct the field at once.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Wires et_dob to fromDatePickerDialog and builds that dialog at the stored BIRTHDAY if
     * present, else today. fromDatePickerDialog stays null until this runs, so it must follow the
     * BIRTHDAY write, which is why getUserDetail calls it only after saving the server's dob.
     */
    private void setDateTimeField() {
        et_dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        //to hide keyboard
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        Log.e("KeyBoard Exce", ": " + e.getMessage());
                    }
                    // Gaining focus shows the picker and losing it hides the picker, so moving to
                    // another field closes it.
                    fromDatePickerDialog.show();
                } else {
                    fromDatePickerDialog.hide();
                }
            }
        });

        et_dob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fromDatePickerDialog.show();
                // Returning false lets the EditText still handle the touch, so it also gains
                // focus.
                return false;
            }
        });
        String data = sharedPreferences.getString(BIRTHDAY, "");
        // A stored date must have three dash-separated numeric parts, day-month-year; fewer parts
        // throw ArrayIndexOutOfBoundsException and a non-numeric part throws
        // NumberFormatException, and both propagate to the caller.
        if (!data.isEmpty()) {
            // Stored date is dd-MM-yyyy
            String[] final_array_date = data.split("-");
            // The loop runs once per part, each pass building the same dialog again; the one built
            // on the last pass is the one kept.
            for (int i = 0; i < final_array_date.length; i++) {
                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        // Writes the chosen date to both the field and BIRTHDAY as dd-MM-yyyy; for
                        // example year 1990, month index 2, day 5 gives "05-03-1990".
                        et_dob.setText(dateFormatter.format(newDate.getTime()));
                        editor.putString(BIRTHDAY, dateFormatter.format(newDate.getTime()));
                        editor.commit();
                    }
                }, Integer.parseInt(final_array_date[2]), Integer.parseInt(final_array_date[1]) - 1, Integer.parseInt(final_array_date[0]));
                // The maximum is the current moment, so future dates cannot be picked.
                fromDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());
            }
        } else {
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    et_dob.setText(dateFormatter.format(newDate.getTime()));
                    editor.putString(BIRTHDAY, dateFormatter.format(newDate.getTime()));
                    editor.commit();
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            fromDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());
        }
    }

    /**
     * Turns off keyboard input for et_dob so the date can only come from the picker.
     */
    private void findViewsById() {
        et_dob.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Downloads the user's details and, only when that returns 200, the full city list, then fills
     * the form on the UI thread. The detail body is the task result; the city body goes into
     * jsonResponseCity.
     */
    private class getUserDetail extends AsyncTask<String, String, String> {

        long startTime = System.currentTimeMillis();
        URL detail_url = null;
        URL city_url = null;

        /**
         * The progress bar shown here is hidden again on every path of onPostExecute, including
         * its catch.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Get user detail
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                detail_url = new URL(Config.GET_USER_DETAIL + user_id);
                HttpURLConnection con3 = (HttpURLConnection) detail_url.openConnection();
                con3.setRequestMethod("GET");
                con3.setRequestProperty("Accept", "*/*");
                con3.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                con3.setRequestProperty("User-Agent", "CodeJava Agent");
                // getResponseCode sends the request; on 200 the body is read, otherwise the error
                // stream.
                statusCode = con3.getResponseCode();
                if (statusCode == 200) {
                    BufferedReader in3 = new BufferedReader(new InputStreamReader(con3.getInputStream()));
                    String inputLine3;
                    StringBuffer response3 = new StringBuffer();
                    while ((inputLine3 = in3.readLine()) != null) {
                        response3.append(inputLine3);
                    }
                    in3.close();
                    jsonResponse = response3.toString();
                    // get all city list
                    try {
                        // The city request carries no Authorization header. Its own failures are
                        // caught here so the already-read detail response is still returned.
                        city_url = new URL(Config.GET_CITY);
                        HttpURLConnection con = (HttpURLConnection) city_url.openConnection();
                        con.setRequestMethod("GET");
                        con.setRequestProperty("Accept", "*/*");
                        con.setRequestProperty("User-Agent", "CodeJava Agent");
                        statusCode_city = con.getResponseCode();
                        if (statusCode_city == 200) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                            String inputLine;
                            StringBuffer response = new StringBuffer();
                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine);
                            }
                            in.close();
                            jsonResponseCity = response.toString();
                        } else {
                            // A non-200 city body is stored as is; onPostExecute later looks for a
                            // "result" array in it.
                            BufferedReader in = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                            String inputLine;
                            StringBuffer response = new StringBuffer();
                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine);
                            }
                            in.close();
                            jsonResponseCity = response.toString();
                        }
                    } catch (Exception e) {
                        Log.e("DashboardException", ":: " + e.getMessage());
                    }
                } else {
                    // getErrorStream can return null when the server sent no body; jsonResponse
                    // then keeps whatever value it already had.
                    InputStream err3 = con3.getErrorStream();
                    if (err3 != null) {
                        BufferedReader in3 = new BufferedReader(new InputStreamReader(err3));
                        String inputLine3;
                        StringBuffer response3 = new StringBuffer();
                        while ((inputLine3 = in3.readLine()) != null) {
                            response3.append(inputLine3);
                        }
                        in3.close();
                        jsonResponse = response3.toString();
                    }
                    System.out.println("GET request not worked");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null when the detail body was never read, for example after an IOException on the
            // first run; onPostExecute treats a null result as a network problem.
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or non-JSON result throws here and falls to the catch, which shows the
                // network notice when result is null.
                JSONObject json = new JSONObject(result);
                if (statusCode == 200) {
                    String city_id = "";
                    JSONObject detail = json.getJSONObject("result");
                    // optString returns the text "null" for JSON null values, so each field below
                    // is compared with that text and shown empty instead.
                    String name_st = detail.optString("name");
                    String user_name = detail.optString("user_id");
                    String username_st = detail.optString("username");
                    String mobile_st = detail.optString("mobile");
                    String phone = detail.optString("phone");
                    String email_st = detail.optString("email");
                    String address_st = detail.optString("address");
                    String dob_st = detail.optString("dob");
                    String id_city = detail.optString("area_id");
                    String city_st = detail.optString("area_name");
                    // The server's area_id is saved as USER_CITY only when it holds a real value,
                    // neither "null" nor empty.
                    if (!id_city.equals("null") && !id_city.isEmpty()) {
                        editor.putString(USER_CITY, id_city);
                        editor.commit();
                    }
                    // BIRTHDAY must be written before setDateTimeField reads it further down.
                    if (dob_st.equals("null")) {
                        editor.putString(BIRTHDAY, "");
                    }
                    else{
                        editor.putString(BIRTHDAY, dob_st);
                    }
                    editor.commit();
                    if (name_st.equals("null")) {
                        et_name.setText("");
                    } else {
                        et_name.setText(name_st);
                    }
                    if (username_st.equals("null")) {
                        et_username.setText("");
                    } else {
                        et_username.setText(username_st);
                    }
                    if (mobile_st.equals("null")) {
                        et_mobile.setText("");
                    } else {
                        et_mobile.setText(mobile_st);
                    }
                    if (phone.equals("null")) {
                        et_phone.setText("");
                    } else {
                        et_phone.setText(phone);
                    }
                    if (email_st.equals("null")) {
                        et_email.setText("");
                    } else {
                        et_email.setText(email_st);
                    }
                    if (address_st.equals("null")) {
                        et_address.setText("");
                    } else {
                        et_address.setText(address_st);
                    }
                    if (dob_st.equals("null")) {
                        et_dob.setText("");
                    } else {
                        et_dob.setText(dob_st);
                    }
                    // These two calls must follow the BIRTHDAY write, and the form is made visible
                    // only after both return normally.
                    findViewsById();
                    setDateTimeField();
                    rlt1.setVisibility(View.VISIBLE);
                    String data="";
                    array_list.clear();
                    // With an "areas" list, the user's current areas go into array_list and TinyDB
                    // and are matched against the full city list to set each status; without it,
                    // each city's status is taken from the city list's own "status" field.
                    if (detail.has("areas")) {
                        areas_list = detail.getJSONArray("areas");
                        if (areas_list.length()>0) {
                            for (int i = 0; i < areas_list.length(); i++) {
                                JSONObject c = (JSONObject) areas_list.get(i);
                                // Names are joined with a leading separator: areas A and B give ",
                                // A, B", and substring(1) leaves " A, B".
                                data = data + ", " + c.optString("name");
                                array_list.add(c.optString("id"));
                            }
                            tinydb.putListString("area_id", array_list);
                            if (data.length()>1) {
                                et_area.setText(data.substring(1));
                            }
                        }
                        else{
                            // An empty areas list clears the field; TinyDB then holds no ids,
                            // since the entry was removed in onCreateView.
                            et_area.setText(null);
                        }
                        try {
                            cityList.clear();
                            city_name_ar.clear();
                            // jsonResponseCity is null when the city request did not complete;
                            // this throws, the catch logs it, and the check after the branches
                            // shows the network notice.
                            JSONObject json_city_arr = new JSONObject(jsonResponseCity);
                            result_array = json_city_arr.getJSONArray("result");
                            if (result_array.length() > 0) {
                                for (int i = 0; i < result_array.length(); i++) {
                                    String status="0";
                                    JSONObject c = (JSONObject) result_array.get(i);
                                    String id = c.optString("id");
                                    String name = c.optString("name");
                                    if (!id.isEmpty()) {
                                        // status becomes "1" once any selected id equals this
                                        // city's id and then stays; for example with selected
                                        // ["4","7"] and id "7", j=0 sets "0" and j=1 sets "1".
                                        for (int j=0; j < array_list.size(); j++) {
                                            if (!status.equals("1")) {
                                                if (array_list.get(j).equals(id)) {
                                                    status = "1";
                                                } else {
                                                    status = "0";
                                                }
                                            }
                                        }
                                        // Only cities with a non-empty id enter the three parallel
                                        // lists, while cityList takes every entry.
                                        city_id_ar.add(id);
                                        city_name_ar.add(name);
                                        city_status_ar.add(status);
                                    }
                                    CityModel city = new CityModel(id, name);
                                    cityList.add(city);
                                }
                                for (int i=0; i < city_status_ar.size(); i++){
                                    Log.e("StatusArray",city_status_ar.get(i) +" : "+city_id_ar.get(i)+" : "+city_name_ar.get(i));
                                }
                                // toArray fills the sized array, giving dialog arrays in the same
                                // order as the parallel lists so positions line up.
                                mStringArraySp = new String[city_name_ar.size()];
                                mStringArraySp = city_name_ar.toArray(mStringArraySp);
                                mStringArrayIdSp = new String[city_id_ar.size()];
                                mStringArrayIdSp = city_id_ar.toArray(mStringArrayIdSp);
                                checkedItems = new boolean[mStringArraySp.length];
                                checkedItemsId = new boolean[mStringArrayIdSp.length];
                            } else {
                                // When the "result" array is empty, this branch reads a
                                // "qualifications" array from a "result" object instead, taking
                                // each status straight from the server.
                                cityList.clear();
                                city_name_ar.clear();
                                JSONObject json2 = new JSONObject(jsonResponseCity);
                                JSONObject result_ = json2.getJSONObject("result");
                                result_array = result_.getJSONArray("qualifications");
                                for (int i = 0; i < result_array.length(); i++) {
                                    JSONObject c = (JSONObject) result_array.get(i);
                                    String id = c.optString("id");
                                    String name = c.optString("name");
                                    String status = c.optString("status");
                                    if (!id.isEmpty()) {
                                        city_id_ar.add(id);
                                        city_name_ar.add(name);
                                        city_status_ar.add(status);
                                        CityModel city = new CityModel(id, name);
                                        cityList.add(city);
                                    }
                                }
                                mStringArraySp = new String[city_name_ar.size()];
                                mStringArraySp = city_name_ar.toArray(mStringArraySp);
                                mStringArrayIdSp = new String[city_id_ar.size()];
                                mStringArrayIdSp = city_id_ar.toArray(mStringArrayIdSp);
                                checkedItems = new boolean[mStringArraySp.length];
                                checkedItemsId = new boolean[mStringArrayIdSp.length];
                            }
                        } catch (Exception e) {
                            Log.e("PartyException", ":: " + e.getMessage());
                        }
                    }
                    else{
                        try {
                            cityList.clear();
                            city_name_ar.clear();
                            JSONObject json2 = new JSONObject(jsonResponseCity);
                            // No current areas: statuses come from each city's "status" field, so
                            // a missing field gives "" and an unchecked box in showCityDialog.
                            result_array = json2.getJSONArray("result");
                            for (int i = 0; i < result_array.length(); i++) {
                                JSONObject c = (JSONObject) result_array.get(i);
                                String id = c.optString("id");
                                String name = c.optString("name");
                                String status = c.optString("status");
                                if (!id.isEmpty()) {
                                    city_id_ar.add(id);
                                    city_name_ar.add(name);
                                    city_status_ar.add(status);
                                    CityModel city = new CityModel(id, name);
                                    cityList.add(city);
                                }
                            }
                            mStringArraySp = new String[city_name_ar.size()];
                            mStringArraySp = city_name_ar.toArray(mStringArraySp);
                            mStringArrayIdSp = new String[city_id_ar.size()];
                            mStringArrayIdSp = city_id_ar.toArray(mStringArrayIdSp);
                            checkedItems = new boolean[mStringArraySp.length];
                            checkedItemsId = new boolean[mStringArrayIdSp.length];
                            } catch (Exception e ) {Log.e("Exce",e.getMessage());}
                    }
                    // Checked after parsing so the user learns the city picker has no data even
                    // though the details themselves loaded.
                    if (jsonResponseCity == null) {
                        showNetworkError();
                    }
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                } else if (statusCode == 401) {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    String message = json.optString("message");
                    // Alert dialog to show Error
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
                    String message = json.optString("message");
                    // Alert dialog to show Error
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
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any parsing or view error lands here; the progress bar is hidden and, only for a
                // missing result while still attached to an activity, the network notice appears.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                Log.e("Detail Except", ": " + e.getMessage());
                if (result == null && getActivity() != null) {
                    showNetworkError();
                }
            }
        }
    }


    /**
     * Posts the edited fields as a multipart form to the edit URL for user_id and reacts to the
     * status code. It takes the nine strings from onClick; the area ids come from TinyDB at send
     * time, not from the parameters.
     */
    private class registerUser extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and, after the next line, not cancelable, so the user waits until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(getActivity(),
                    "Processing",
                    "Please Wait",
                    true,
                    true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                MultipartUtility multipart = new MultipartUtility(getActivity(), Config.USER_EDIT + user_id, base64EncodedCredentials);
                List<String> areaIds = tinydb.getListString("area_id");
                // Each id is sent as a repeated "area[]" field; with none selected, a single empty
                // "area[]" is sent so the key is still present.
                if (areaIds.size()>0) {
                    for (int i = 0; i < areaIds.size(); i++) {
                        multipart.addFormField("area[]", areaIds.get(i));
                    }
                }
                else {
                    multipart.addFormField("area[]", "");
                }
                multipart.addFormField("company_id", company_id);
                multipart.addFormField("name", params[0]);
                multipart.addFormField("username", params[1]);
                multipart.addFormField("password", params[2]);
                multipart.addFormField("email", params[3]);
                multipart.addFormField("mobile", params[4]);
                multipart.addFormField("phone", params[5]);
                multipart.addFormField("dob", params[6]);
                multipart.addFormField("address", params[7]);
                Log.e("data", company_id +" : "+ params[0] +" : "+ params[1] +" : "+ params[3] +" : "+ params[4] +" : "+ params[5] +" : "+ params[6] +" : "+ params[7]);
                // finish() completes the request and returns the body; the status code is then
                // read from the utility and overwrites the shared statusCode.
                response = multipart.finish();
                statusCode = multipart.getStatusCode();
                Log.e("StatusCode", ": " + statusCode);
            } catch (IOException ex) {
                System.err.println(ex.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null if the request threw before finish() returned, which onPostExecute reports as a
            // network problem.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                JSONObject json = new JSONObject(result);
                // 200 with an empty message shows nothing and the screen stays open; with a
                // message, its OK button pops this fragment off the back stack.
                if (statusCode == 200) {

                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        // Alert dialog to show Success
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
                } else if (statusCode == 401) {
                    String message = json.optString("message");
                    // Alert dialog to show Error
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
                } else if (statusCode == 406) {
                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        // Alert dialog to show Error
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
                    if (json.has("errors")) {
                        JSONObject errors = json.getJSONObject("errors");
                        String email_error = errors.optString("email");
                        String name_error = errors.optString("name");
                        String username_error = errors.optString("username");
                        String mobile_no_error = errors.optString("mobile");
                        String address_error = errors.optString("address");
                        String phone_error = errors.optString("phone");
                        String area_error = errors.optString("area");
                        String dob_error = errors.optString("dob");

                        if (!email_error.isEmpty()) {
                            textEmail.setErrorEnabled(true);
                            textEmail.setError(email_error);
                            requestFocus(et_email);
                            focusOnView(et_email);
                        } else {
                            textEmail.setError(null);
                            textEmail.setErrorEnabled(false);
                        }
                        if (!area_error.isEmpty()) {
                            textArea.setErrorEnabled(true);
                            textArea.setError(area_error);
                        } else {
                            textArea.setError(null);
                            textArea.setErrorEnabled(false);
                        }
                        if (!name_error.isEmpty()) {
                            textName.setErrorEnabled(true);
                            textName.setError(name_error);
                            requestFocus(et_name);
                            focusOnView(et_name);
                        } else {
                            textName.setError(null);
                            textName.setErrorEnabled(false);
                        }
                        if (!username_error.isEmpty()) {
                            textUsername.setErrorEnabled(true);
                            textUsername.setError(username_error);
                            requestFocus(et_username);
                            focusOnView(et_username);
                        } else {
                            textUsername.setError(null);
                            textUsername.setErrorEnabled(false);
                        }
                        if (!mobile_no_error.isEmpty()) {
                            textMobile.setErrorEnabled(true);
                            textMobile.setError(mobile_no_error);
                            requestFocus(et_mobile);
                            focusOnView(et_mobile);
                        } else {
                            textMobile.setError(null);
                            textMobile.setErrorEnabled(false);
                        }
                        if (!address_error.isEmpty()) {
                            textAddress.setErrorEnabled(true);
                            textAddress.setError(address_error);
                            requestFocus(et_address);
                            focusOnView(et_address);
                        } else {
                            textAddress.setError(null);
                            textAddress.setErrorEnabled(false);
                        }
                        if (!phone_error.isEmpty()) {
                            textPhone.setErrorEnabled(true);
                            textPhone.setError(phone_error);
                            requestFocus(et_phone);
                            focusOnView(et_phone);
                        } else {
                            textPhone.setError(null);
                            textPhone.setErrorEnabled(false);
                        }

                        if (!dob_error.isEmpty()) {
                            textDob.setErrorEnabled(true);
                            textDob.setError(dob_error);
                            requestFocus(et_dob);
                            focusOnView(et_dob);
                        } else {
                            textDob.setError(null);
                            textDob.setErrorEnabled(false);
                        }
                    }
                } else if (statusCode == 500) {
                    // Alert dialog to show Error
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    // 500 ignores the body and shows a fixed message.
                    dialog.setTitle("Server Error!");
                    dialog.setMessage("Something went wrong server error!");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    String message = json.optString("message");
                    // Alert dialog to show Error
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
            } catch (Exception e) {
                Log.e("Exception", "--" + e.getMessage());
                // A null result means no reply came back, so the network notice is shown; other
                // exceptions are only logged.
                if (result == null) {
                    showNetworkError();
                }
            }
            // Placed after the try so the progress dialog is dismissed whether or not the reply
            // parsed.
            progressDialog.dismiss();
        }
    }

}
