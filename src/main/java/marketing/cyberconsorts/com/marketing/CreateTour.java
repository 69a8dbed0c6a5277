/*
 * Builds and submits a tour-creation form with a customer name, from and to dates picked from
 * calendar dialogs, a city spinner, a multi-select area dialog and remarks. onCreateView reads the
 * stored credentials and cached city JSON from the MyPrefs shared preferences, and
 * initializeVariable wires the views and fills both the spinner and the area dialog from that
 * JSON. Text watchers and the spinner listener write the current field values back into the same
 * preferences as the user edits. Pressing save runs validate, checks connectivity and starts
 * postVisitData, which posts a multipart form and turns the HTTP status into dialogs, field
 * errors, a logout or a move to the tour list.
 */
package marketing.cyberconsorts.com.marketing;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import marketing.cyberconsorts.com.marketing.model.CityModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is its own click listener for the save button and its own item-selected listener
 * for the city spinner, so both callbacks are the onClick and onItemSelected methods below.
 */
public class CreateTour extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Keys in the MyPrefs shared preferences: USERNAME, PASSWORD, REQUIRED_VAL and PRODUCT_DATA
     * are read when the view is created, while the form-field keys and CITY_ID are written as the
     * user edits.
     */
    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";
    public static final String CUSTOMER_NAME = "customer_name";
    public static final String FROM_DATE = "from_date";
    public static final String TO_DATE = "to_date";
    public static final String REMARKS = "remarks";
    public static final String CITY = "city";
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String REQUIRED_VAL = "required_val";
    public static final String PRODUCT_DATA = "product_data";
    public static final String CITY_ID = "city_id";
    private static final String TAG = "CreateTour: ";
    String username, password;
    /**
     * These views, and the preferences and editor further down, are static, so every instance of
     * this class shares them and the latest onCreateView call decides which views they point at.
     */
    static EditText customer_name_et,remarks_et;
    static TextView tv_error,spinner_error;
    static TextInputLayout textCustomer,textFromDate,textToDate,textCity,textRemarks;
    /**
     * City names and ids from the cached cities JSON, kept at matching indexes; they become the
     * items and the id lookup of the area dialog.
     */
    String[] mStringArraySp,mStringArrayIdSp;

    /**
     * Sized to the number of cities once the city arrays are built.
     */
    boolean[] checkedItemsCity;
    boolean[] checkedItemsIdCity;

    /**
     * Holds the ids of the areas chosen in the dialog under the key "multi_area_id".
     */
    TinyDB tinydb;
    /**
     * Positions ticked in the area dialog: a position is added on check and removed by value on
     * uncheck, so removing 3 takes out the entry equal to 3, not the one at index 3.
     */
    ArrayList<Integer> mUserItems = new ArrayList<>();
    ArrayList<Integer> mUserItemsSp = new ArrayList<>();
    AppCompatButton save;

    InputMethodManager imm;

    /**
     * Ids of the areas that were ticked when Ok was last pressed; this list is what gets written
     * to TinyDB.
     */
    private ArrayList<String> array_list;
    SessionManager sessionManager;

    private ArrayList<CityModel> cityList;
    /**
     * Parallel lists indexed like mStringArraySp; city_status_ar holds "1" for a city ticked at
     * the last Ok, "0" for one left unticked and "" before the dialog was first confirmed, and it
     * seeds the checked state the next time the dialog opens.
     */
    private ArrayList<String> city_name_ar = new ArrayList<>();
    private ArrayList<String> city_id_ar = new ArrayList<>();
    private ArrayList<String> city_status_ar = new ArrayList<>();

    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    /**
     * city_id_check is the id of the city currently chosen in the spinner; an empty value makes
     * validate fail.
     */
    String docter_check = "", city_id_check = "";

    ConnectionDetector cd;
    boolean isInternetPresent = false;

    AppCompatSpinner city_spinner;
    String required_key = "";
    private SimpleDateFormat dateFormatter;
    /**
     * Written by the background task and read in onPostExecute to pick which response branch runs.
     */
    int statusCode;
    String visit_id = "",visit_name="";
    View spinner_id;
    /**
     * Both dialogs are built only by setDateTimeField, the first for the from date and the second
     * for the to date.
     */
    private DatePickerDialog fromDatePickerDialog,fromDatePickerDialog2;

    AppCompatEditText to_date_et,from_date_et;

    EditText et_area;
    TextInputLayout textArea;

    /**
     * Both fields end up holding the same "cities" array from the cached JSON; the spinner loop
     * reads the first and the area-list loop reads the second.
     */
    JSONArray city_array = null;
    JSONArray result_array_sp = null;

    //Spinner CityType
    ArrayList<String> cityName = new ArrayList<String>();
    /**
     * Filled in the same order as cityName, so an index found in cityName gives the matching id
     * here.
     */
    final ArrayList<String> cityId = new ArrayList<String>();

    /**
     * Inflates the form, loads the stored credentials and required value, clears any earlier area
     * selection, then hands the view to initializeVariable for all wiring.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_tour_screen, container, false);

        // Later listeners commit through this one shared editor, so every stored form value lands
        // in the same MyPrefs file.
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        //SessionManager
        sessionManager = new SessionManager(getActivity());

        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        required_key = sharedPreferences.getString(REQUIRED_VAL, "");

        tinydb = new TinyDB(getActivity());
        // Removing the saved area ids here means each new form starts with no areas carried over
        // from an earlier visit to this screen.
        tinydb.remove("multi_area_id");
        initializeVariable(v);
        return v;
    }

    /**
     * Sets the toolbar title on every resume; the cast needs the host to be an AppCompatActivity
     * with a support action bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Create Tour");
    }

    /**
     * Opens a calendar dialog seeded from a dd-MM-yyyy string and writes the picked day into the
     * given field; callers wrap it in try/catch because a malformed string makes the split or
     * parse throw.
     */
    private void showDatePicker(String date, final AppCompatEditText edit) {
        Log.e(TAG, "showDatePicker: Calling" );
        // For "05-11-YYYY" the parts are day 5, month 11 and the year; the text month is 1-based
        // while DatePickerDialog wants 0-based, so 11 is passed as 10 below.
        String[] date_ = date.split("-");


        int year = Integer.parseInt(date_[2]);
        int month = Integer.parseInt(date_[1]);
        int day = Integer.parseInt(date_[0]);
        Log.e(TAG, "showDatePicker: date " + year + "--" + month + "--" + day);
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The pick is formatted back to dd-MM-yyyy so the other date field's click handler
                // can split it the same way.
                Calendar c = Calendar.getInstance();
                c.set(year, month, dayOfMonth);

                edit.setText(dateFormatter.format(c.getTime()));

            }
        }, year, month - 1, day);
        // The earliest selectable day is now, so past days are disabled even when the seed date
        // lies before today.
        datePicker.getDatePicker().setMinDate(System.currentTimeMillis());
        datePicker.show();

    }

    /**
     * Wires every view of the form, clears the stored form values, fills the city spinner and the
     * area dialog arrays from the cached JSON, and attaches the listeners that keep the
     * preferences current.
     */
    private void initializeVariable(View view) {

        //InputMethod
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        //close keyboard
        if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
            // Runs only when the keyboard is up and some view has focus; the null check keeps
            // getWindowToken from being called on nothing.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        }

        //Call Connection Detector
        cd = new ConnectionDetector(getActivity());


        // Blanks every stored form value at each view creation, so the watchers and pickers below
        // start from empty preferences and not from an earlier form.
        editor.putString(CUSTOMER_NAME, "");
        editor.putString(FROM_DATE, "");
        editor.putString(TO_DATE, "");
        editor.putString(CITY, "");
        editor.putString(CITY_ID, "");
        editor.putString(REMARKS, "");
        editor.commit();

        //Text Input Layout

        textCustomer = view.findViewById(R.id.textCustomer);
        textFromDate = view.findViewById(R.id.textFromDate);
        textToDate = view.findViewById(R.id.textToDate);
        textCity = view.findViewById(R.id.textCity);
        textArea = view.findViewById(R.id.textArea);


        customer_name_et = view.findViewById(R.id.customer_name);


        to_date_et = view.findViewById(R.id.to_date);
        from_date_et = view.findViewById(R.id.from_date);
        // The from-date picker opens on the to date when one is set and on today otherwise;
        // dateFormatter is only assigned further down, which works because a click can only come
        // after this setup has finished.
        from_date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (to_date_et.getText().toString().trim().isEmpty()) {
                        // SimpleDateFormat.format accepts a Number as epoch milliseconds, so the
                        // boxed timestamp becomes today's date in dd-MM-yyyy.
                        String date = dateFormatter.format(Long.valueOf(new Date().getTime()));
                        showDatePicker(date, from_date_et);
                    } else {
                        String date = to_date_et.getText().toString();
                        showDatePicker(date, from_date_et);

                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: Exeption:from: " + e.getMessage());
                }
            }
        });
        // Mirror of the from-date handler: the to-date picker opens on the from date when one is
        // set, else on today.
        to_date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (from_date_et.getText().toString().trim().isEmpty()) {
                        String date = dateFormatter.format(Long.valueOf(new Date().getTime()));
                        showDatePicker(date, to_date_et);
                    } else {
                        Log.e(TAG, "onClick: callingToElse");
                        String date = from_date_et.getText().toString();
                        showDatePicker(date, to_date_et);

                    }

                }
                catch (Exception e) {
                    Log.e(TAG, "onClick: Exception: " + e.getMessage());
                }
            }
        });
        remarks_et = view.findViewById(R.id.remarks);
        et_area = view.findViewById(R.id.et_area);

        //Spinner CityType
        cityList = new ArrayList<>();
        array_list = new ArrayList<>();



        // TYPE_NULL keeps the soft keyboard from opening, while the field stays focusable so the
        // focus listener can react to the first tap; once the field already has focus, later taps
        // reach the click listener, so both are needed to open the dialog every time.
        et_area.setInputType(InputType.TYPE_NULL);
        et_area.setFocusableInTouchMode(true);
        et_area.setFocusable(true);
        et_area.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    showCityDialog();
                }
            }
        });
        et_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityDialog();
            }
        });

        tv_error = view.findViewById(R.id.error);
        spinner_error = view.findViewById(R.id.spinner_error);

        city_spinner = view.findViewById(R.id.city);
        spinner_id = view.findViewById(R.id.spinner_id);

        save = view.findViewById(R.id.save);
        save.setOnClickListener(this);
        // The dd-MM-yyyy pattern matches the day, month, year split order that showDatePicker and
        // setDateTimeField rely on.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        city_spinner.setOnItemSelectedListener(this);

        //City Spinner
        try {
            // Expects a cached object of the form {"result":{"cities":[{"id":...,"name":...}]}};
            // an empty or malformed string throws JSONException, which is only printed, and the
            // spinner is left without an adapter.
            String result = sharedPreferences.getString(PRODUCT_DATA, "");
            JSONObject commonData = new JSONObject(result);
            JSONObject commonResult = commonData.getJSONObject("result");
            city_array = commonResult.getJSONArray("cities");

            result_array_sp = commonResult.getJSONArray("cities");
            for (int i = 0; i < city_array.length(); i++) {
                JSONObject c = city_array.getJSONObject(i);
                String city_id = c.optString("id");
                String city_name_text = c.optString("name");

                HashMap<String, String> request = new HashMap<String, String>();
                request.put("id", city_id);
                request.put("name", city_name_text);


                // Names and ids are added at the same index, and entries with an empty id are kept
                // here, so spinner positions line up with cityName and cityId.
                cityName.add(city_name_text);
                cityId.add(city_id);

            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, cityName);

            dataAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);

            city_spinner.setAdapter(dataAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //get Cities
        try {
            // Clearing first keeps the lists from growing if this block runs again; any failure
            // here, including a missing cities array, is logged and the city arrays stay unset.
            cityList.clear();
            city_name_ar.clear();
            city_id_ar.clear();
            for (int i = 0; i < result_array_sp.length(); i++) {
                JSONObject c = (JSONObject) result_array_sp.get(i);
                String id = c.optString("id");
                String name = c.optString("name");
                // optString returns "" for a missing id, and such cities are skipped, so the
                // dialog list can be shorter than the spinner list.
                if (!(id.isEmpty())) {
                    city_name_ar.add(name);
                    city_id_ar.add(id);
                    // Each kept city starts with status "", which showCityDialog reads as
                    // unchecked.
                    city_status_ar.add("");
                    CityModel city = new CityModel(id, name);
                    cityList.add(city);
                }

            }
            // toArray fills and returns the presized array, keeping the same index order as
            // city_id_ar.
            mStringArraySp = new String[city_name_ar.size()];
            mStringArraySp = city_name_ar.toArray(mStringArraySp);

            mStringArrayIdSp = new String[city_id_ar.size()];
            mStringArrayIdSp = city_id_ar.toArray(mStringArrayIdSp);
            checkedItemsCity = new boolean[mStringArraySp.length];
            checkedItemsIdCity = new boolean[mStringArrayIdSp.length];

        } catch (Exception e) {
            Log.e("SpecException", ":: " + e.getMessage());

        }


        // Every finished edit of the name is committed to CUSTOMER_NAME at once; commit writes
        // synchronously on the UI thread.
        customer_name_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                String text = customer_name_et.getText().toString();
                editor.putString(CUSTOMER_NAME, text);
                editor.commit();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });

        // Same pattern as the name watcher, keeping REMARKS in step with the remarks field.
        remarks_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                String text = remarks_et.getText().toString();
                editor.putString(REMARKS, text);
                editor.commit();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });


        // Makes both date fields keyboard-less, so tapping them only opens the pickers.
        findViewsById();
    }

    /**
     * Shows a multi-choice list of cities whose checks start from the last confirmed selection; Ok
     * stores the choice as text in et_area and as ids in TinyDB, while Cancel discards it because
     * the working checks live only in the local temp array.
     */
    private void showCityDialog() {
        try {
            final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());

            // temp has one slot per city: a status of "1" gives true, while "0" or "" give false.
            final boolean temp[] = new boolean[city_status_ar.size()];

            for (int i = 0; i < city_status_ar.size(); i++) {

                if (!(city_status_ar.get(i).isEmpty())) {

                    if (city_status_ar.get(i).equals("1")) {
                        temp[i] = Boolean.TRUE;
                    } else {
                        temp[i] = Boolean.FALSE;
                    }
                } else {
                    temp[i] = Boolean.FALSE;
                }
            }

            // Fixed-size list views over the same arrays, so position i of the dialog maps to the
            // name and id at i.
            final List<String> colorsList = Arrays.asList(mStringArraySp);
            final List<String> colorsListID = Arrays.asList(mStringArrayIdSp);

            mBuilder.setTitle("Select City");

            // The same temp array is handed to the dialog and updated in the listener, so Ok reads
            // the final state of every row.
            mBuilder.setMultiChoiceItems(mStringArraySp, temp, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position, boolean isChecked) {
                    temp[position] = isChecked;
                    String s = colorsList.get(position);
                    String s1 = colorsListID.get(position);
                    if (isChecked) {
                        // Boxed positions are stored, so the Integer.valueOf removal below matches
                        // by value and not by index.
                        mUserItems.add(position);

                    } else {
                        mUserItems.remove((Integer.valueOf(position)));
                    }

                }
            });
            // Not cancelable, so only Ok or Cancel can close the dialog.
            mBuilder.setCancelable(false);
            mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    // Rebuilds the id list and the status list from scratch with one entry per
                    // row. For example, with rows A, B, C and A and C ticked, the text becomes "A,
                    // C", the ids list holds A's and C's ids, and the statuses become "1", "0",
                    // "1".
                    array_list.clear();
                    tinydb.remove("multi_area_id");
                    String item = "";
                    city_status_ar.clear();
                    for (int i = 0; i < temp.length; i++) {

                        boolean temp1 = temp[i];
                        try {
                            if (temp1) {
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
                    // Drops the trailing ", " left after the last ticked name; with nothing ticked
                    // the text stays empty.
                    if (item.endsWith(", ")) {
                        item = item.substring(0, item.length() - 2);
                    }
                    et_area.setText(item);

                    // Saving overwrites the key removed at the start of this handler; the
                    // read-back that follows only logs each stored id.
                    tinydb.putListString("multi_area_id", array_list);

                    List<String> areaIds = tinydb.getListString("multi_area_id");
                    for (int i = 0; i < areaIds.size(); i++) {
                        Log.e("Abcsrtgr", ": " + areaIds.get(i));
                    }
                }
            });
            // Cancel only closes the dialog, leaving city_status_ar and the saved ids as they were
            // at the last Ok.
            mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog mDialog = mBuilder.create();
            mDialog.show();
        }
        catch (Exception e1) {
            Log.e("ExcDia", ": " + e1.getMessage());
        }
    }

    /**
     * Hides the keyboard using the window token of whichever view is passed in.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds the two calendar dialogs for the date fields, seeding each from its stored preference
     * value (dd-MM-yyyy) or from today, with today as the earliest allowed day; each pick is
     * written both to its field and to its preference.
     */
    private void setDateTimeField() {
        // Gaining focus hides the keyboard and shows the dialog, and losing focus hides the dialog
        // again.
        from_date_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        Log.e("KeyBoard Exce", ": " + e.getMessage());
                    }
                    fromDatePickerDialog.show();
                } else {
                    fromDatePickerDialog.hide();
                }

            }
        });
        // Returning false lets the normal touch handling go on after the dialog is shown, so focus
        // and clicks still reach the field.
        from_date_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                fromDatePickerDialog.show();
                return false;
            }
        });


        // A stored value such as "05-11-YYYY" seeds the dialog with that year, month 10 (0-based)
        // and day 5.
        String data = sharedPreferences.getString(FROM_DATE, "");
        if (!(data.isEmpty())) {
            String[] final_array_date = data.split("-");
            for (int i = 0; i < final_array_date.length; i++) {
                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        from_date_et.setText(dateFormatter.format(newDate.getTime()));
                        editor.putString(FROM_DATE, dateFormatter.format(newDate.getTime()));
                        editor.commit();
                    }

                }, Integer.parseInt(final_array_date[2]), Integer.parseInt(final_array_date[1]) - 1, Integer.parseInt(final_array_date[0]));
                fromDatePickerDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
            }
        } else {
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    from_date_et.setText(dateFormatter.format(newDate.getTime()));
                    editor.putString(FROM_DATE, dateFormatter.format(newDate.getTime()));
                    editor.commit();
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            fromDatePickerDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
        }


        // Same focus, touch and seeding logic as the from date, applied to the to-date field, the
        // TO_DATE key and the second dialog.
        to_date_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        Log.e("KeyBoard Exce", ": " + e.getMessage());
                    }

                    fromDatePickerDialog2.show();
                } else {
                    fromDatePickerDialog2.hide();
                }

            }
        });
        to_date_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                fromDatePickerDialog2.show();
                return false;
            }
        });


        String data2 = sharedPreferences.getString(TO_DATE, "");
        if (!(data2.isEmpty())) {
            String[] final_array_date = data2.split("-");
            for (int i = 0; i < final_array_date.length; i++) {
                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog2 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        to_date_et.setText(dateFormatter.format(newDate.getTime()));
                        editor.putString(TO_DATE, dateFormatter.format(newDate.getTime()));
                        editor.commit();
                    }

                }, Integer.parseInt(final_array_date[2]), Integer.parseInt(final_array_date[1]) - 1, Integer.parseInt(final_array_date[0]));
                fromDatePickerDialog2.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
            }
        } else {
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog2 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    to_date_et.setText(dateFormatter.format(newDate.getTime()));
                    editor.putString(TO_DATE, dateFormatter.format(newDate.getTime()));
                    editor.commit();
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            fromDatePickerDialog2.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
        }

    }

    //Validate Input Fields
    private boolean validate() {
        // Checks that the name and both dates are filled, that the from date is not after the to
        // date, and that a city is chosen; every check sets or clears its own error, so a later
        // press also clears errors that are now fixed. Remarks are not checked.
        boolean valid = true;
        String customer_name_comp = customer_name_et.getText().toString();
        String from_date = from_date_et.getText().toString();
        String remarks = remarks_et.getText().toString();
        String to_date = to_date_et.getText().toString();

        // Each layout gets error text when its field is empty and has its error removed otherwise.
        if (customer_name_comp.isEmpty()) {
            textCustomer.setErrorEnabled(true);
            textCustomer.setError("The name is required.");
            valid = false;
        } else {
            textCustomer.setError(null);
            textCustomer.setErrorEnabled(false);
        }
        if (from_date.isEmpty()) {
            textFromDate.setErrorEnabled(true);
            textFromDate.setError("The from date is required.");
            valid = false;
        } else {
            textFromDate.setError(null);
            textFromDate.setErrorEnabled(false);
        }

        if (to_date.isEmpty()) {
            textToDate.setErrorEnabled(true);
            textToDate.setError("The to date is required.");
            valid = false;
        } else {
            textToDate.setError(null);
            textToDate.setErrorEnabled(false);
        }

        // The order check runs only when both dates are present; for a from date on the 10th and a
        // to date on the 9th of the same month, from.after(to) is true and the to-date field gets
        // the error.
        if (!from_date.isEmpty() & !to_date.isEmpty()) {
            try {
                Date from = dateFormatter.parse(from_date);
                Date to = dateFormatter.parse(to_date);
                if (from.after(to)) {
                    textToDate.setErrorEnabled(true);
                    textToDate.setError("To date must be after From date.");
                    valid = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                valid = false;
            }

        }

        List<String> areaIds = tinydb.getListString("multi_area_id");

        // city_id_check comes from the spinner listener; an empty value paints the spinner frame
        // red and shows its error label, while a value restores the grey frame.
        if (city_id_check.isEmpty()) {
            spinner_id.setBackgroundColor(Color.parseColor("#D50000"));
            spinner_error.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            spinner_id.setBackgroundColor(Color.parseColor("#747474"));
            spinner_error.setVisibility(View.GONE);
        }

        return valid;
    }


    private void findViewsById() {
        from_date_et.setInputType(InputType.TYPE_NULL);

        to_date_et.setInputType(InputType.TYPE_NULL);

    }


    /**
     * Only the save button is routed here; any other view id falls through the switch and nothing
     * happens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.save:
                // The keyboard is hidden both before and after validation, so it is down whether
                // or not errors appear.
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                }
                if (validate()) {
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                    }
                    String from_date = from_date_et.getText().toString();
                    String remarks_text = remarks_et.getText().toString();
                    String to_date = to_date_et.getText().toString();
                    String customer_name = customer_name_et.getText().toString();
                    //Check Internet Connection
                    isInternetPresent = cd.isConnectingToInternet();
                    // The task is started only with a connection; without one, a dialog shows the
                    // stored connection-error strings.
                    if (isInternetPresent) {
                        // Argument order must match the indexes read in doInBackground: name, from
                        // date, to date, remarks, city id.
                        new postVisitData().execute(customer_name, from_date, to_date, remarks_text, city_id_check);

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

                break;


        }
    }

    /**
     * Maps the chosen spinner label back to its id through cityName and stores it in city_id_check
     * and CITY_ID; with duplicate names, indexOf returns the first match, so its id is used. A
     * Spinner also reports its initial selection, so the first city is picked without any user
     * action.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String targe_cat_name = adapterView.getItemAtPosition(i).toString();
        int index = cityName.indexOf(adapterView.getItemAtPosition(i).toString());
        city_id_check = cityId.get(index);
        editor.putString(CITY_ID, city_id_check);
        editor.commit();

    }

    /**
     * Clears the city id so validate reports that no city is chosen.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        city_id_check = "";
        editor.putString(CITY_ID, city_id_check);
        editor.commit();
    }

    /**
     * Background task that posts the tour as a multipart form; the five string parameters arrive
     * in the order given at execute, and the result is the response body or null.
     */
    private class postVisitData extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        String response;

        /**
         * Shows a blocking progress dialog; it is dismissed at the end of onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            // Overrides the cancelable flag passed to show, so the user cannot back out of the
            // wait.
            progressDialog.setCancelable(false);
        }

        /**
         * Runs off the UI thread: sends the five fields with the encoded credentials, keeps the
         * status code in the outer field, and on any exception logs it and returns whatever
         * response holds, which is null if finish was never reached.
         */
        @Override
        protected String doInBackground(String... f_url) {
            try {
                // Joins the credentials as "username:password" and base64-encodes them; NO_WRAP
                // keeps the result on one line with no trailing newline.
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                MultipartUtility multipart = new MultipartUtility(getActivity(), Config.CREATE_TOUR, base64EncodedCredentials);

                //Request parameters

                multipart.addFormField("name", f_url[0]);
                multipart.addFormField("from_date", f_url[1]);
                multipart.addFormField("to_date", f_url[2]);
                multipart.addFormField("remarks", f_url[3]);
                multipart.addFormField("city", f_url[4]);

                // finish returns the response body, and the status is read after it so the code
                // reflects the completed request.
                response = multipart.finish();
                statusCode = multipart.getStatusCode();
                Log.e("StatusCode", ": " + statusCode);
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
            return response;
        }

        /**
         * Runs on the UI thread and branches on statusCode: 200 shows the message and moves to the
         * tour list, 401 offers a logout, 406 shows the message and the field errors, 500 shows a
         * generic error, and any other code shows the server message; any exception is logged, and
         * the progress dialog is dismissed after all branches.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // A null body means the request never finished, so the connection-error dialog is
                // shown.
                if (result == null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.internet_title);
                    dialog.setMessage(R.string.internet_error_message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", null);
                    dialog.show();
                }
                JSONObject json = new JSONObject(result);
                if (statusCode == 200) {
                    String message = json.optString("message");
                    // A 200 reply with an empty message shows no dialog, and the user stays on the
                    // form.
                    if (!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                        // Replaces the frame container with the tour list, passing
                                        // the list title and an id string as arguments; the cast
                                        // needs the host activity to be DashBoard.
                                        DashBoard mainActivity = (DashBoard) getActivity();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        Bundle bundle = new Bundle();
                                        String screen_name = "List Tour";
                                        String screen_id = "52";
                                        bundle.putString("Category_Name", screen_name);
                                        bundle.putString("Category_Id", screen_id);
                                        Fragment homeFragment = new ListTour();
                                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                        fragmentTransaction.replace(R.id.frame_container, homeFragment);
                                        fragmentManager.popBackStack();
                                        // popBackStack pops the current top entry, and this
                                        // transaction is recorded under this class's name, so Back
                                        // undoes the replace.
                                        fragmentTransaction.addToBackStack(CreateTour.class.getName());
                                        homeFragment.setArguments(bundle);
                                        mainActivity.getSupportActionBar().setTitle(screen_name);
                                        fragmentTransaction.commit();
                                    }
                                });

                        dialog.show();
                    }
                } else if (statusCode == 401) {
                    // On a 401 the server message is shown, and OK calls the logout endpoint; only
                    // a result equal to "200" ends the session.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle("Authentication Error!");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                    //Calling Logout Method
                                    String result1 = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);
                                    // On a "200" result, editor.clear removes every key in MyPrefs
                                    // including the stored credentials, and CLEAR_TOP plus finish
                                    // leaves the login screen in front; any other result shows the
                                    // connection-error dialog.
                                    if (result1.equals("200")) {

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
                    // Flattens the message for display by removing braces, quotes and brackets,
                    // spacing colons, and turning each comma into a line break with a blank line;
                    // {"name":["Required"]} becomes name : Required.
                    String message = json.optString("message");
                    if (!message.isEmpty()) {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Error");
                        dialog.setMessage(message.replaceAll("\\{", "").replaceAll("\\}", "")
                                .replaceAll(":", " : ").replace("\"", "")
                                .replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(",", "\n" + " \n"));
                        dialog.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        dialog.show();
                    }

                    //errors
                    if (json.has("errors")) {
                        // optString returns "" for keys the errors object lacks, so each field is
                        // either shown its server error or has its old error cleared.
                        JSONObject errors = json.getJSONObject("errors");
                        String name_st = errors.optString("name");
                        String from_date = errors.optString("from_date");
                        String to_date_st = errors.optString("to_date");
                        String remarks = errors.optString("remarks");
                        String city_st = errors.optString("city");

                        if (!(name_st.isEmpty())) {
                            textCustomer.setErrorEnabled(true);
                            textCustomer.setError(name_st);
                        } else {
                            textCustomer.setError(null);
                            textCustomer.setErrorEnabled(false);
                        }
                        if (!(from_date.isEmpty())) {
                            textFromDate.setErrorEnabled(true);
                            textFromDate.setError(from_date);
                        } else {
                            textFromDate.setError(null);
                            textFromDate.setErrorEnabled(false);
                        }

                        if (!(to_date_st.isEmpty())) {
                            textToDate.setErrorEnabled(true);
                            textToDate.setError(to_date_st);
                        } else {
                            textToDate.setError(null);
                            textToDate.setErrorEnabled(false);
                        }


                        // Remarks has no input layout, so its error is shown by swapping the
                        // background drawable and the tv_error label.
                        if (!(remarks.isEmpty())) {
                            remarks_et.setBackgroundResource(R.drawable.error_message);
                            tv_error.setVisibility(View.VISIBLE);
                        } else {
                            remarks_et.setBackgroundResource(R.drawable.check_message);
                            tv_error.setVisibility(View.GONE);

                        }
                        if (!(city_st.isEmpty())) {
                            textCity.setErrorEnabled(true);
                            textCity.setError(city_st);
                        } else {
                            textCity.setError(null);
                            textCity.setErrorEnabled(false);
                        }


                    }
                } else if (statusCode == 500) {
                    // A 500 shows the stored generic exception strings and not the server text.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.exception);
                    dialog.setMessage(R.string.exception_messsage);
                    dialog.setCancelable(false);

                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    dialog.show();

                } else {
                    // Any other status shows the server's message field, which may be empty.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    dialog.show();
                }

            } catch (Exception e) {
                Log.e("Exception", "--" + e.getMessage());
            }
            // Sits after the try/catch, so the progress dialog is closed whether a branch finished
            // or an exception was logged.
            progressDialog.dismiss();

        }
    }


}
