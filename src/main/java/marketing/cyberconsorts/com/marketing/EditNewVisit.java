/*
 * Edits an existing doctor visit: it fills a form from a saved visit record, lets the user change
 * the doctor, the visit and follow-up date-times, the discussion text, the overall feedback and
 * the city, checks the input locally, and sends the update to the server as multipart form data.
 * onCreateView picks a layout, then initializeVariable clears the visit keys in the "MyPrefs"
 * preferences, wires the listeners, loads feedback options from preferences, and starts
 * getCitiesData and getVisitDetail. The Update button runs validate and then addVisit. The
 * preferences are shared state: the picker fragments read stored date-times to preselect them and
 * write back the ones the user chooses.
 */
package marketing.cyberconsorts.com.marketing;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import marketing.cyberconsorts.com.marketing.model.DocterModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditNewVisit extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Static so the static nested picker fragments can reach them. They always point at the views
     * of whichever instance last ran initializeVariable, because only that method assigns them.
     */
    static TextView tv_error, spinner_error,city_arror;
    /**
     * Wrappers whose error text is set both by validate and by the field errors in a 406 server
     * reply.
     */
    static TextInputLayout textCustomer, textVisitDate, textNextDate, textFeedback;
    /**
     * Static handle to "MyPrefs", shared with the picker fragments, which read VISIT_DATE and
     * NEXT_DATE from it to preselect values and to restore text on cancel.
     */
    static SharedPreferences sharedPreferences;
    AutoCompleteTextView customer_name;
    AppCompatSpinner overall_feedback, city_spinner;
    RelativeLayout rlt3;
    /**
     * Set by TimePickerFragment when its dialog is built. The visit-date picker's Cancel handler
     * dismisses it so that the date and time dialogs close together.
     */
    static TimePickerDialog timePickerDialog = null;
    /**
     * Same role as timePickerDialog, but for the next follow-up date pickers.
     */
    static TimePickerDialog timePickerDialog2 = null;
    /**
     * Read from preferences and joined as "username:password" for the Basic Authorization header
     * in getCitiesData and addVisit.
     */
    String username, password;
    AppCompatButton save;
    boolean isInternetPresent = false;
    DatabaseHandler db;
    SessionManager sessionManager;
    InputMethodManager imm;
    ConnectionDetector cd;
    /**
     * Written by whichever background request ran last, getCitiesData or addVisit, and then read
     * in that task's onPostExecute to choose how the reply is handled.
     */
    int statusCode;
    ProgressBar progressBar;
    /**
     * docter_check, city_check and feedback_check hold the ids of the chosen doctor, city and
     * feedback. An empty string means nothing valid is chosen, and validate rejects the form in
     * that case.
     */
    String docter_check = "", city_check = "", city_id = "", feedback_check = "",
            product_data = "", visit_id = "", user_id = "";
    static String final_visit_date;
    ArrayAdapter<String> dataAdapter;
    ArrayAdapter<String> dataAdapter_city;
    /**
     * feed_name and feed_id are parallel lists: the name at index i belongs to the id at index i.
     * The spinner shows names, and the listener maps a name back to its id through this index.
     */
    ArrayList<String> feed_name = new ArrayList<>();
    final ArrayList<String> feed_id = new ArrayList<>();
    /**
     * Parallel city id and name lists, rebuilt by getCitiesData each time its request returns 200.
     */
    final ArrayList<String> city_id_ar = new ArrayList<>();
    final ArrayList<String> city_name_ar = new ArrayList<>();
    JSONArray feedback_array = null, city_array = null;
    View spinner_id,city_view;
    /**
     * Preference file name and the keys this screen reads and writes in it. The same file also
     * holds the credentials and the raw visit and feedback JSON.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String DOCTOR_NAME = "doctor_name";
    public static final String DOCTOR_ID = "doctor_id";
    public static final String VISIT_DATE = "visit_date";
    public static final String NEXT_DATE = "next_date";
    public static final String VISIT_ID = "visit_id";
    public static final String USER_ID = "user_id";
    public static final String DISCUSSION = "discussion";
    public static final String AREA = "area";
    public static final String CUST_CHECK = "cust_check";
    public static final String FEEDBACK = "feedback";
    /**
     * Key of the raw visit JSON that getVisitDetail parses to fill the form.
     */
    public static final String DETAIL_RESULT = "detail_result";
    public static final String PRODUCT_DATA = "product_data";
    /**
     * Key of a flag that chooses the layout. A stored "0" gives the add_visit_detail layout, and
     * anything else gives add_new_visit.
     */
    public static final String REQUIRED_VAL = "required_val";
    static SharedPreferences.Editor editor;
    /**
     * Response body from getCitiesData. It is read from the error stream on non-200 replies, and
     * it stays at its previous value, at first "", if the request throws before the body is read.
     */
    String jsonCityResponse = "";
    String required_key = "";
    static AppCompatEditText discussion;
    static AppCompatEditText next_date;
    static AppCompatEditText visit_date;

    /**
     * Inflates the layout chosen by the stored REQUIRED_VAL and hands the view to
     * initializeVariable, which does all the wiring and starts loading data.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        sessionManager = new SessionManager(getActivity());

        View home_d_error = null;
        // required_key must be read before getRequiredValue runs, because that method compares
        // this field.
        required_key = sharedPreferences.getString(REQUIRED_VAL, "");
        product_data = sharedPreferences.getString(PRODUCT_DATA, "");
        // "false" only when required_key is exactly "0", so a missing key (empty string) also
        // selects add_new_visit.
        if (getRequiredValue().equals("false")) {
            home_d_error = inflater.inflate(R.layout.add_visit_detail, container, false);
        } else {
            home_d_error = inflater.inflate(R.layout.add_new_visit, container, false);
        }
        initializeVariable(home_d_error);
        return home_d_error;
    }

    /**
     * Wires the whole screen. It resets the stored visit values, binds the views, loads the
     * feedback options, starts the city request and the visit-detail fill, and attaches the date
     * and time picker triggers. It assumes both layouts contain every view id it looks up.
     */
    private void initializeVariable(View view) {
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        EditNewVisit.editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        db = new DatabaseHandler(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any open soft keyboard only when a view has focus, because the window token comes
        // from that focused view.
        if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        cd = new ConnectionDetector(getActivity());
        // Clears the previous visit's stored values so that the pickers and the doctor watcher do
        // not see stale data. getVisitDetail writes the current visit's values back right after.
        editor.putString(DOCTOR_NAME, "");
        editor.putString(DOCTOR_ID, "");
        editor.putString(VISIT_DATE, "");
        editor.putString(NEXT_DATE, "");
        editor.putString(VISIT_ID, "");
        editor.putString(USER_ID, "");
        editor.putString(DISCUSSION, "");
        editor.putString(AREA, "");
        editor.putString(FEEDBACK, "");
        editor.putString(CUST_CHECK, "true");
        editor.commit();

        // The form container rlt3 stays hidden and the progress bar stays visible until
        // getCitiesData finishes, whether or not it succeeds.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        rlt3=(RelativeLayout)view.findViewById(R.id.rlt3);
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
        save.setText("Update");
        save.setOnClickListener(this);
        overall_feedback.setOnItemSelectedListener(this);
        // Maps the chosen city name back to its id and stores it as AREA. validate then needs
        // city_check to be non-empty.
        city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // indexOf finds the first list entry with that name, so if two cities share a
                // name, the first one's id is used.
                int index_city = city_name_ar.indexOf(adapterView.getItemAtPosition(i).toString());
                city_check = city_id_ar.get(index_city);
                editor.putString(AREA, city_check);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Clears the city id so that validate reports the city as missing.
                city_check = "";
                editor.putString(AREA, city_check);
                editor.commit();
            }
        });

        // Loads the feedback options from the "overal" preference, expected as
        // {"result":{"overall_feedback":[{"id","name"},...]}}. A parse failure here jumps to the
        // catch, so the connection check and the city request below are skipped too.
        try {
            String result = sharedPreferences.getString("overal", "");
            JSONObject jsonObj_io = new JSONObject(result);
            JSONObject jsonObj_ipa = jsonObj_io.getJSONObject("result");
            feedback_array = jsonObj_ipa.getJSONArray("overall_feedback");
            for (int i = 0; i < feedback_array.length(); i++) {
                JSONObject c = feedback_array.getJSONObject(i);
                // optString returns "" for a missing key, so every entry still adds one name and
                // one id, which keeps the two lists aligned.
                String group_id = c.optString("id");
                String group_name_text = c.optString("name");
                feed_name.add(group_name_text);
                feed_id.add(group_id);
            }

            dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                    feed_name);

            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            overall_feedback.setAdapter(dataAdapter);
            // Cities are only requested with a connection. Without one, a dialog is shown and the
            // city spinner stays empty, so validate will keep failing on city.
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
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                dialog.show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Persists the discussion text on every edit, so DISCUSSION in preferences always matches
        // the field.
        discussion.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String text=discussion.getText().toString();
                editor.putString(DISCUSSION,text);
                editor.commit();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // The stored visit JSON is parsed by getVisitDetail only when online, even though the
        // record comes from preferences.
        String detail = sharedPreferences.getString(DETAIL_RESULT, "");
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            new getVisitDetail().execute(detail);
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
        try {
            // Doctor name autocomplete backed by DocterSuggestion. A threshold of 1 starts
            // suggestions after the first typed character.
            final DocterSuggestion customerSuggestion = new DocterSuggestion(getActivity(), android.R.layout.simple_dropdown_item_1line);
            customer_name.setThreshold(1);
            customer_name.setAdapter(customerSuggestion);
            customer_name.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Any typed text that differs from the stored DOCTOR_NAME drops the chosen
                    // doctor id. The user must then pick a suggestion again before validate
                    // passes.
                    if (!s.toString().equals(sharedPreferences.getString(DOCTOR_NAME, ""))) {
                        docter_check = "";
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            customer_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a suggestion sets the text first, and only then records the id and
                    // name. The watcher fires on setText while DOCTOR_NAME still holds the old
                    // name, so it clears docter_check, and the lines below set it again.
                    DocterModel object = customerSuggestion.getItem(position);
                    customer_name.setText(object.getName());
                    // A suggestion whose id is "null" or empty leaves the doctor unset, so
                    // validate keeps the name error.
                    if (object.getId().equals("null") || object.getId().isEmpty()) {
                        docter_check = "";
                    } else {
                        docter_check = object.getId();
                        // Storing the picked name as DOCTOR_NAME lets the watcher accept this
                        // exact text later without clearing the id.
                        editor.putString(DOCTOR_NAME,customer_name.getText().toString());
                        editor.putString(DOCTOR_ID,docter_check);
                        editor.commit();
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
                    docter_check = "";
                }
            });
            // Tells the suggestion list it has changed, so the adapter refreshes right after it is
            // attached to the field.
            customerSuggestion.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Unca", e.getMessage());

        }

        // Opens the time picker and then the date picker. The date dialog, opened last, sits on
        // top, so the user picks the date first. This order matters because onDateSet replaces the
        // field text and onTimeSet then appends the time.
        visit_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                showTimePickerDialog();
                showDatePickerDialog();
            }
        });
        // Both focus and click trigger the pickers: the first tap on an unfocused field only gives
        // it focus, and later taps arrive as clicks.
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

        // Same two-dialog sequence for the follow-up date, using the second pair of picker
        // fragments.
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
        findViewsById();
    }

    /**
     * Hides the keyboard using the tapped view's own window token, so it works even when no other
     * view has focus.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Both date picker fragments use the tag "datePicker", and both time pickers use "timePicker".
     */
    public void showDatePickerDialog() {

        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    public void showTimePickerDialog() {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    public void showDatePickerDialog2() {

        DialogFragment newFragment = new DatePickerFragment2();
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    public void showTimePickerDialog2() {
        DialogFragment newFragment = new TimePickerFragment2();
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    /**
     * Checks the form and shows an error marker on every failing field rather than stopping at the
     * first one. It returns false if any check fails. The follow-up date is not checked.
     */
    private boolean validate() {
        boolean valid = true;

        String customer_name_comp = customer_name.getText().toString();
        String visitDate = visit_date.getText().toString();
        String discussion_ = discussion.getText().toString();
        String nextDate = next_date.getText().toString();

        // The name check needs a doctor id chosen from the suggestions. Typed text alone is not
        // enough.
        if (docter_check.isEmpty()) {

            textCustomer.setErrorEnabled(true);
            textCustomer.setError("The name is required.");
            valid = false;
        } else {

            textCustomer.setError(null);
            textCustomer.setErrorEnabled(false);

        }
        // The clearing branch requires docter_check to be non-empty, so an error set by the id
        // check above is not undone here when only the text is present.
        if (customer_name_comp.isEmpty()) {

            textCustomer.setErrorEnabled(true);
            textCustomer.setError("The name is required.");
            valid = false;
        } else if (!docter_check.isEmpty()) {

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

        // The feedback and city spinners have no error wrapper, so their underline view's colour
        // and a separate error label mark the state instead.
        if (feedback_check.isEmpty()) {

            spinner_id.setBackgroundColor(Color.parseColor("#D50000"));
            spinner_error.setVisibility(View.VISIBLE);
            valid = false;

        } else {
            spinner_id.setBackgroundColor(Color.parseColor("#747474"));
            spinner_error.setVisibility(View.GONE);
        }
        Log.e("CityCheck",": "+city_check);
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
     * TYPE_NULL keeps the soft keyboard from editing the two date fields, so their text only
     * changes through the pickers or by code.
     */
    private void findViewsById() {
        visit_date.setInputType(InputType.TYPE_NULL);
        next_date.setInputType(InputType.TYPE_NULL);

    }


    /**
     * Handles the Update button: it validates, then sends the edited visit through addVisit when
     * online, or shows a connection dialog otherwise.
     */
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
                    // Ids come from the selection fields rather than the widgets, so the server
                    // receives the chosen doctor, feedback and city ids, not their display names.
                    String next_text, docter_id_text, visit_text, discussion_text, feedback_text, city_text;
                    docter_id_text = docter_check;
                    visit_text = visit_date.getText().toString();
                    discussion_text = discussion.getText().toString();
                    feedback_text = feedback_check;
                    next_text = next_date.getText().toString();
                    city_text = city_check;

                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {

                        editor.putString(CUST_CHECK, "true");
                        editor.commit();
                        // Visit id and user id were stored by getVisitDetail. The visit id goes
                        // into the request URL, and the user id goes in as a form field.
                        String sh_visit_id = sharedPreferences.getString(VISIT_ID, "");
                        String sh_user_id = sharedPreferences.getString(USER_ID, "");
                        // Argument order is fixed by addVisit: 0 doctor, 1 visit date, 2
                        // discussion, 3 next date, 4 feedback, 5 visit id, 6 user id, 7 city.
                        new addVisit().execute(docter_id_text, visit_text, discussion_text,
                                next_text, feedback_text, sh_visit_id, sh_user_id, city_text);

                    } else {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
            default:
                break;
        }
    }

    /**
     * Feedback spinner selection: it looks up the chosen name's position in feed_name and stores
     * the id at that index in feed_id. The first matching name wins if two are the same.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String group_name_select = adapterView.getItemAtPosition(i).toString();

        int index = feed_name.indexOf(adapterView.getItemAtPosition(i).toString());
        feedback_check = feed_id.get(index);
        editor.putString(FEEDBACK,feedback_check);
        editor.commit();
    }

    /**
     * Clears the feedback id so that validate marks the feedback spinner as missing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        feedback_check = "";
        editor.putString(FEEDBACK,feedback_check);
        editor.commit();
    }

    /**
     * Maps the stored flag to a string. "0" gives "false", and every other value, including an
     * empty one, gives "true".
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
     * Date dialog for the visit date. It preselects the date part of the stored VISIT_DATE when
     * present, otherwise today, and limits the choice to a window ending now.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = null;
            try {
                String date = sharedPreferences.getString(VISIT_DATE, "");
                // Stored value is "d-M-yyyy hh:mm AM/PM"; preselect its date part
                if (!date.isEmpty()) {
                    // Takes the first space-separated token and splits it on "-" into day, month
                    // and year. For example, "7-3-" followed by a year gives day 7 and month index
                    // 3-1=2, because DatePicker months start at zero.
                    String[] array_date = date.split(" ");
                    String final_date = null;
                    if (array_date.length > 0) {
                        for (int i = 0; i < array_date.length; i++) {
                            final_date = array_date[0];
                        }
                        String[] finalDate = final_date.split("-");
                        for (int i = 0; i < finalDate.length; i++) {
                            final_visit_date = finalDate[i];
                        }
                        // A stored value without three dash-separated numeric parts throws here.
                        // The catch logs it and the method returns null.
                        datePickerDialog = new DatePickerDialog(getActivity(), this, Integer.parseInt(finalDate[2]), Integer.parseInt(finalDate[1]) - 1, Integer.parseInt(finalDate[0]));
                        // 259200000 ms is 72 hours, so the visit date can be at most three days in
                        // the past and no later than now.
                        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 259200000);
                        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        // Cancel also dismisses the time dialog opened with this one, then puts
                        // the stored VISIT_DATE back into the field. This undoes a date already
                        // written by onDateSet during the same attempt.
                        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    timePickerDialog.dismiss();
                                    visit_date.setText(null);
                                    String date = sharedPreferences.getString(VISIT_DATE, "");
                                    visit_date.setText(date);
                                }
                            }
                        });
                        datePickerDialog.show();
                    }
                } else {

                        // With no stored value, the picker starts at today's date taken from the
                        // Calendar above, with the same three-day window.
                        datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
                        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 259200000);
                        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    timePickerDialog.dismiss();
                                    visit_date.setText(null);
                                    String date = sharedPreferences.getString(VISIT_DATE, "");
                                    // With no stored value, Cancel leaves the field empty.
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
         * Writes the date as day-month-year without zero padding, turning the zero-based month
         * back into 1-12. The time picker then appends the time and stores the combined text.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            visit_date.setText(day + "-" + (month + 1) + "-" + year);
        }
    }

    /**
     * Date dialog for the next follow-up date. It matches DatePickerFragment but reads NEXT_DATE
     * and allows only dates from now on, with no upper limit.
     */
    public static class DatePickerFragment2 extends DialogFragment implements DatePickerDialog.OnDateSetListener {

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
                    String[] array_date = date.split(" ");
                    String final_date = null;
                    if (array_date.length > 0) {
                        for (int i = 0; i < array_date.length; i++) {
                            final_date = array_date[0];
                        }
                        String[] finalDate = final_date.split("-");
                        for (int i = 0; i < finalDate.length; i++) {
                        }
                        // Create a new instance of DatePickerDialog and return it
                        datePickerDialog = new DatePickerDialog(getActivity(), this, Integer.parseInt(finalDate[2]), Integer.parseInt(finalDate[1]) - 1, Integer.parseInt(finalDate[0]));
                        // A minimum of now means a follow-up date cannot be in the past.
                        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    // Cancel closes the paired time dialog and restores the stored
                                    // follow-up value.
                                    timePickerDialog2.dismiss();
                                    next_date.setText(null);
                                    String date = sharedPreferences.getString(NEXT_DATE, "");
                                    next_date.setText(date);
                                }
                            }
                        });
                        datePickerDialog.show();
                    }
                } else {
                    // With no stored follow-up date, the picker opens on today.
                    datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                timePickerDialog2.dismiss();
                                next_date.setText(null);
                                String date = sharedPreferences.getString(NEXT_DATE, "");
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


        /**
         * Writes "d-M-yyyy". TimePickerFragment2 appends the time and saves the result as
         * NEXT_DATE.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            next_date.setText(day + "-" + (month + 1) + "-" + year);
        }
    }

    /**
     * Time dialog for the follow-up date. It preselects the time stored in NEXT_DATE when present,
     * and on confirm it appends the chosen time to the field and persists the whole value.
     */
    public static class TimePickerFragment2 extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // The stored value is expected as "d-M-yyyy hh:mm AM" or "… PM". Token 1 is the time
            // and token 2 is the AM/PM marker.
            String date = sharedPreferences.getString(NEXT_DATE, "");
            // Create a new instance of TimePickerDialog and return it
            try {
                if (!date.isEmpty()) {
                    String[] array_date = date.split(" ");
                    String final_date = null, final_am_pm = null;
                    if (array_date.length > 0) {
                        for (int i = 0; i < array_date.length; i++) {
                            // A stored value with fewer than three space-separated tokens throws
                            // here. The catch then returns whatever dialog the static field
                            // already holds.
                            final_date = array_date[1];
                            final_am_pm = array_date[2];
                        }
                        String[] finalDate = final_date.split(":");
                        for (int i = 0; i < finalDate.length; i++) {
                        }
                        int hours = 0;
                        // Converts 12-hour to 24-hour time. "03" with PM gives 3%12+12=15, "12"
                        // with AM gives 0, and "12" with PM gives 12.
                        if (final_am_pm.toLowerCase().equals("pm")) {
                            hours = Integer.parseInt(finalDate[0]) % 12 + 12;
                        } else {
                            hours = Integer.parseInt(finalDate[0]) % 12;
                        }
                        // The dialog shows 24-hour or AM/PM mode according to the device setting,
                        // while the stored text always uses the AM/PM form.
                        timePickerDialog2 = new TimePickerDialog(getActivity(), this, hours,
                                Integer.parseInt(finalDate[1]), DateFormat.is24HourFormat(getActivity()));

                        // Cancel restores the stored follow-up date-time, undoing a date part that
                        // onDateSet may already have written.
                        timePickerDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    next_date.setText(null);
                                    String date = sharedPreferences.getString(NEXT_DATE, "");
                                    next_date.setText(date);
                                }
                            }
                        });

                        timePickerDialog2.show();
                    }
                } else {
                    timePickerDialog2 = new TimePickerDialog(getActivity(), this, hour, minute,

                            DateFormat.is24HourFormat(getActivity()));

                    timePickerDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                // With nothing stored, cancelling the time leaves the follow-up
                                // field empty even if a date was just chosen.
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
         * Builds a zero-padded 12-hour time and appends it after the date already in the field,
         * then saves the field as NEXT_DATE. For example, hourOfDay 15 and minute 7 give "03:07
         * PM", and hourOfDay 0 gives hour 0, shown as "12:00 AM".
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Do something with the time chosen by the user
            final int hour = hourOfDay % 12;
            next_date.setText(next_date.getText() + " " + String.format("%02d:%02d %s", (hour == 0) ? 12 : hour, minute, hourOfDay < 12 ? "AM" : "PM"));
            String text=next_date.getText().toString();
            editor.putString(NEXT_DATE,text);
            editor.commit();

        }
    }

    /**
     * Time dialog for the visit date. It works the same way as TimePickerFragment2 but reads and
     * writes VISIT_DATE and fills visit_date.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            String date = sharedPreferences.getString(VISIT_DATE, "");
            // Create a new instance of TimePickerDialog and return it
            try {
                if (!date.isEmpty()) {
                    String[] array_date = date.split(" ");
                    String final_date = null, final_am_pm = null;
                    if (array_date.length > 0) {
                        for (int i = 0; i < array_date.length; i++) {
                            // Expects "d-M-yyyy hh:mm AM/PM". Missing tokens throw into the catch
                            // below.
                            final_date = array_date[1];
                            final_am_pm = array_date[2];
                        }
                        String[] finalDate = final_date.split(":");
                        for (int i = 0; i < finalDate.length; i++) {
                        }
                        int hours = 0;
                        // Same 12-to-24-hour conversion: "12" with AM gives 0, and "07" with PM
                        // gives 19.
                        if (final_am_pm.toLowerCase().equals("pm")) {
                            hours = Integer.parseInt(finalDate[0]) % 12 + 12;
                        } else {
                            hours = Integer.parseInt(finalDate[0]) % 12;
                        }
                        // Stored in the static field so the visit-date picker's Cancel handler can
                        // dismiss this dialog.
                        timePickerDialog = new TimePickerDialog(getActivity(), this, hours,
                                Integer.parseInt(finalDate[1]), DateFormat.is24HourFormat(getActivity()));

                        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Restores the stored visit date-time, so a cancelled edit leaves
                                // the previous value in place.
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    visit_date.setText(null);
                                    String date = sharedPreferences.getString(VISIT_DATE, "");
                                    visit_date.setText(date);
                                }
                            }
                        });

                        timePickerDialog.show();
                    }
                } else {
                    timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute,

                            DateFormat.is24HourFormat(getActivity()));

                    timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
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
         * The result has the form "d-M-yyyy hh:mm AM|PM", which is exactly what both
         * TimePickerFragment and DatePickerFragment parse back when reopened.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Do something with the time chosen by the user
            final int hour = hourOfDay % 12;
            visit_date.setText(visit_date.getText() + " " + String.format("%02d:%02d %s", (hour == 0) ? 12 : hour, minute, hourOfDay < 12 ? "AM" : "PM"));
            String text=visit_date.getText().toString();
            editor.putString(VISIT_DATE,text);
            editor.commit();
        }
    }

    /**
     * Downloads the city list with a Basic-authenticated GET, fills the city spinner on a 200
     * reply, shows the server message otherwise, and finally reveals the form.
     */
    private class getCitiesData extends AsyncTask<String, String, String> {

        URL common_data_url = null;
        String commonResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {
            Log.e("BackGr", "backdsagd");
            try {
                // Credentials are joined with ":" and Base64 encoded without line wraps, as a
                // Basic Authorization header requires.
                String authStr = username + ":" + password;
                Log.e("user", username + " : http://tracker.example/api/v1/common-data");
                String base64EncodedCredentials = android.util.Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                common_data_url = new URL(Config.COMMON_DATA);

                HttpURLConnection con3 = (HttpURLConnection) common_data_url.openConnection();
                BufferedReader in3 = null;
                try {

                // optional default is GET
                con3.setRequestMethod("GET");

                //add request header
                con3.setRequestProperty("Accept", "*/*");
                con3.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                con3.setRequestProperty("User-Agent", "CodeJava Agent");
                // The status is saved in the shared statusCode field so that onPostExecute can
                // tell success from an error reply.
                statusCode = con3.getResponseCode();
                Log.e("Stats", ": " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    in3 = new BufferedReader(new InputStreamReader(
                            con3.getInputStream()));
                    String inputLine3;
                    StringBuffer response3 = new StringBuffer();

                    while ((inputLine3 = in3.readLine()) != null) {
                        response3.append(inputLine3);
                    }
                    in3.close();
                    jsonCityResponse = response3.toString();

                } else {
                    // Non-200 replies are read from the error stream, so a server error body with
                    // a "message" can still be shown.
                    in3 = new BufferedReader(new InputStreamReader(
                            con3.getErrorStream()));
                    String inputLine3;
                    StringBuffer response3 = new StringBuffer();

                    while ((inputLine3 = in3.readLine()) != null) {
                        response3.append(inputLine3);
                    }
                    in3.close();
                    jsonCityResponse = response3.toString();
                }
                } finally {
                    // Disconnects and closes the reader on every path. Closing an already closed
                    // reader is harmless.
                    con3.disconnect();
                    if (in3 != null) {
                        in3.close();
                    }
                }

            } catch (Exception e) {
                // Any network or stream failure leaves jsonCityResponse unchanged, so the reply is
                // still parsed in onPostExecute.
                Log.e("Exception", e.getMessage());
            }
            return jsonCityResponse;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                Log.e("resultCity", ": " + result);
                // The body is parsed before the status check so that error replies can supply a
                // message. An empty body, for example after a failed connection, throws and lands
                // in the catch, which shows the connection dialog.
                JSONObject result_all = new JSONObject(result);
                if (statusCode == 200) {
                    // Both lists are cleared before refilling so that the names and ids stay
                    // aligned at the same indexes.
                    city_name_ar.clear();
                    city_id_ar.clear();
                    JSONObject jsonObj_io = result_all.getJSONObject("result");
                    city_array = jsonObj_io.getJSONArray("cities");
                    for (int i = 0; i < city_array.length(); i++) {
                        JSONObject c = city_array.getJSONObject(i);
                        String group_id = c.optString("id");
                        String group_name_text = c.optString("name");

                        city_name_ar.add(group_name_text);
                        city_id_ar.add(group_id);
                    }

                    // The adapter wraps city_name_ar itself. getVisitDetail uses this adapter to
                    // find the stored city's position.
                    dataAdapter_city = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                            city_name_ar);

                    // Drop down layout style - list view with radio button
                    dataAdapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // attaching data adapter to spinner
                    city_spinner.setAdapter(dataAdapter_city);
                } else {

                    // On a non-200 reply, the server's "message" is shown as is. optString gives
                    // "" when the key is missing.
                    String message = result_all.optString("message");
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(message);

                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();


                        }
                    });
                    dialog.show();
                }
                // Both paths end by hiding the progress bar and showing the form, so the screen
                // never stays stuck on loading.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if(rlt3.getVisibility()==View.GONE){
                    rlt3.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // The getActivity check avoids building a dialog when the fragment is no longer
                // attached.
                Log.e("PostException", e.getMessage());
                progressBar.setVisibility(View.GONE);
                rlt3.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.internet_title);
                    dialog.setMessage(R.string.internet_error_message);
                    dialog.setPositiveButton("OK", null);
                    dialog.show();
                }
            }


        }

    }

    /**
     * Passes the stored visit JSON through unchanged. All parsing and form filling happen in
     * onPostExecute on the UI thread.
     */
    private class getVisitDetail extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return strings[0];
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // Expects {"result":{…}} with "overall_feedback" and "city" as objects. If either
                // is missing, getJSONObject throws and none of the values below are applied.
                JSONObject json = new JSONObject(result);
                JSONObject detail = json.getJSONObject("result");
                String doctor_name_st = detail.optString("doctor_name");
                String user_name_st = detail.optString("username");
                // These are stored as fields and as preferences. onClick later reads the
                // preference copies to build the update request.
                user_id = detail.optString("user_id");
                visit_id = detail.optString("id");
                String doctor_id = detail.optString("doctor_id");
                String visit_date_st = detail.optString("visit_date");
                String next_followup_date_st = detail.optString("next_followup_date");
                String discussion_st = detail.optString("discussion");
                JSONObject overal_json = detail.getJSONObject("overall_feedback");
                String overal_id = overal_json.optString("id");
                String overal_name = overal_json.optString("name");

                JSONObject city_json = detail.getJSONObject("city");
                String city_id = city_json.optString("id");
                String city_name = city_json.optString("name");

                // The city request may not have finished yet. In that case the adapter is null and
                // the city is not preselected, so the user must choose it.
                if (dataAdapter_city != null) {
                    city_spinner.setSelection(dataAdapter_city.getPosition(city_name));
                }
                // getPosition returns -1 when the stored feedback name is not in the list loaded
                // from preferences.
                overall_feedback.setSelection(dataAdapter.getPosition(overal_name));

                // Preferences are written before the texts are set, so the doctor watcher sees a
                // matching DOCTOR_NAME and keeps docter_check.
                editor.putString(DOCTOR_NAME,doctor_name_st);
                editor.putString(DOCTOR_ID,doctor_id);
                editor.putString(VISIT_DATE,visit_date_st);
                editor.putString(NEXT_DATE,next_followup_date_st);
                editor.putString(DISCUSSION,discussion_st);
                editor.putString(FEEDBACK,overal_id);
                editor.putString(AREA,city_id);
                editor.putString(VISIT_ID,visit_id);
                editor.putString(USER_ID,user_id);
                editor.commit();

                // Sets the selected ids directly, so the form can pass validate without touching
                // the doctor field or the feedback spinner.
                docter_check = doctor_id;
                feedback_check = overal_id;

                // optString turns a JSON null into the text "null", so that value is shown as an
                // empty field. An empty doctor name then differs from the stored "null" and clears
                // docter_check.
                if (doctor_name_st.equals("null")) {
                    customer_name.setText("");
                } else {
                    customer_name.setText(doctor_name_st);
                }

                if (visit_date_st.equals("null")) {
                    visit_date.setText("");
                } else {
                    visit_date.setText(visit_date_st);
                }
                if (discussion_st.equals("null")) {
                    discussion.setText("");
                } else {
                    discussion.setText(discussion_st);
                }
                // A null follow-up date is also cleared in preferences, so the follow-up pickers
                // open on today instead of failing to parse "null".
                if (next_followup_date_st.equals("null")) {
                    editor.putString(NEXT_DATE,"");
                    editor.commit();
                    next_date.setText("");
                } else {
                    editor.putString(NEXT_DATE,next_followup_date_st);
                    editor.commit();
                    next_date.setText(next_followup_date_st);
                }

            } catch (Exception e) {
                Log.e("Exception", ": " + e.getMessage());
            }
        }
    }

    /**
     * Sends the edited visit as a multipart form to the edit endpoint, with the visit id appended
     * to the URL. It then reacts to the status code with a success, logout, field-error or generic
     * error dialog.
     */
    private class addVisit extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so the user cannot act on the form until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String authStr = username + ":" + password;
                String base64EncodedCredentials = android.util.Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                // params[5], the visit id, only appears in the URL and is never sent as a form
                // field.
                String url = Config.EDIT_VISIT + params[5];
                MultipartUtility multipart = new MultipartUtility(getActivity(), url, base64EncodedCredentials);
                Log.e("URL", ": http://tracker.example/api/v1/doctor-visit/edit/" + params[5]);

                // The form field names are what the server expects. The fragment's own names
                // (docter_check, AREA) differ from them.
                multipart.addFormField("doctor_id", params[0]);
                multipart.addFormField("visit_date", params[1]);
                multipart.addFormField("discussion", params[2]);
                multipart.addFormField("next_followup_date", params[3]);
                multipart.addFormField("overall_feedback", params[4]);
                multipart.addFormField("user_id", params[6]);
                multipart.addFormField("city_id", params[7]);


                // The reply and its status are kept for onPostExecute. If anything throws,
                // response stays null and the parse in onPostExecute fails into its catch.
                response = multipart.finish();
                statusCode = multipart.getStatusCode();
                Log.e("Status", ": " + statusCode);

            } catch (Exception e) {

                Log.e("PostExce", ": " + e.getMessage());


            }
            return response;
        }

        /**
         * Chooses the dialog from the status code. The body is parsed first, so a missing or
         * non-JSON reply goes straight to the connection-error dialog for every status.
         */
        @Override
        protected void onPostExecute(String result) {
            try {

                JSONObject json = new JSONObject(result);


                // On success, a dialog appears only if the server sent a message. Its OK button
                // pops the back stack to leave this screen.
                if (statusCode == 200) {
                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                        dialog.show();
                    }
                } else if (statusCode == 401) {
                    // On 401, the user is shown the server message, and pressing OK tries to log
                    // out.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Logs out locally only when this call returns the text "200".
                            // Otherwise a connection dialog is shown and the session stays.
                            String response = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);
                            if (response.equals("200")) {
                                sessionManager.logoutUser();
                                // Clears every key in "MyPrefs", including the stored credentials
                                // and the cached visit data.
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
                } else if (statusCode == 406) {
                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
                    if (json.has("errors")) {
                        JSONObject errors = json.getJSONObject("errors");
                        // The server reports the doctor error under "customer_id", and it is shown
                        // on the customer name field.
                        String customer_id = errors.optString("customer_id");
                        String visit_error = errors.optString("visit_date");
                        String next_followup_date_er = errors.optString("next_followup_date");
                        String discussion_er = errors.optString("discussion");
                        String overall_feedback = errors.optString("overall_feedback");
                        String area_st = errors.optString("city_id");

                        // Each field is marked when its error text is non-empty and cleared
                        // otherwise, so errors from an earlier attempt do not stay.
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

                        // The feedback error is shown on textFeedback, which validate itself never
                        // uses.
                        if (!overall_feedback.isEmpty()) {
                            textFeedback.setErrorEnabled(true);
                            textFeedback.setError(overall_feedback);
                        } else {
                            textFeedback.setError(null);
                            textFeedback.setErrorEnabled(false);
                        }
                        // The city error swaps the underline colour and shows the server's text in
                        // the city error label.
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
                    // A 500 reply shows a fixed message and ignores the body's contents.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Server Error!");
                    dialog.setMessage("Something went wrong server error!");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else if (statusCode == 404) {
                    // A 404 reply shows the server's "message"; optString gives "" if it is
                    // missing.
                    String msg = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Error");
                    dialog.setMessage(msg);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    String message = json.optString("message");
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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


            } catch (Exception e) {
                // Reached when the reply is not a JSON object, including a null response after a
                // failed request. It shows the generic connection dialog.
                Log.e("Exception", "--" + e.getMessage());
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.internet_title);
                dialog.setMessage(R.string.internet_error_message);
                dialog.setPositiveButton("OK", null);
                dialog.show();
            }
            // Dismissed after either the try or the catch, because the catch handles every
            // exception before this line.
            progressDialog.dismiss();
        }

    }
}
