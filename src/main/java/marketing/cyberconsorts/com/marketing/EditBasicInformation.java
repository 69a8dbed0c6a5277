/*
 * Edits one doctor or customer record. onCreateView picks a layout from the stored required flag,
 * wires up the fields, and starts getBasicInfo on the stored "DETAIL" JSON. getBasicInfo fills the
 * fields, builds the qualification and specialization choice arrays, and then fills the city
 * spinner. Text watchers copy each edit into the MyPrefs SharedPreferences store as the user
 * types. The two multi-select dialogs keep a "1"/"0" status list per choice and write the chosen
 * ids to TinyDB under "id_list2" and "id_list". Save runs vaildate and then postProductData, which
 * posts a multipart form with Basic credentials and shows a dialog for each status code.
 */
package marketing.cyberconsorts.com.marketing;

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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import marketing.cyberconsorts.com.marketing.model.QualificationModel;
import marketing.cyberconsorts.com.marketing.model.SpecializationModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that handles its own clicks (only the save button is routed here) and the city
 * spinner's selection events.
 */
public class EditBasicInformation extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener{
    /**
     * The "MyPrefs" store, opened in onCreateView; editor writes to it and each write is committed
     * at once.
     */
    SharedPreferences sharedPreferences;
    /**
     * Keys into MyPrefs. DOCTER_NAME through AGE hold the live form values written by the
     * watchers. CITY holds the selected city id, REQUIRED_VAL holds the mode flag read by
     * getRequiredValue, and USERNAME/PASSWORD hold the login used for the request credentials.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String DOCTER_NAME = "docter_name";
    public static final String CLINIV_NAME = "clinic_name";
    public static final String EMAIL = "email";
    public static final String MOBILE = "mobile";
    public static final String DOB = "dob";
    public static final String ANIVERSARY = "aniversary";
    public static final String PHONE = "phone";
    public static final String ADDRESS = "address";
    public static final String PRODUCT_DATA = "product_data";
    public static final String CITY = "city";
    public static final String AGE = "age";
    public static final String CUST_CHECK = "cust_check";
    public static final String PASSWORD = "password";
    public static final String REQUIRED_VAL = "required_val";
    public static final String USERNAME = "username";

    View view;
    /**
     * Set by postProductData.doInBackground after the response is read and checked in
     * onPostExecute. If the request throws before then, it keeps whatever value it had before.
     */
    int statusCode;
    /**
     * The field and layout references are static, so they belong to the class rather than one
     * fragment; onCreateView assigns them and onDestroyView sets them back to null.
     */
    public static EditText et_docter_name,et_Phone,et_age,et_specialization;
    public static EditText et_clinic_name;
    public static EditText et_email;
    public static EditText et_mobile,et_qualification;
    public static EditText et_dob;
    public static EditText et_aniversary;
    public static EditText et_address;

    public static TextInputLayout textDocterName,textPhone,textAge,textQualification,textSpecialization;
    public static TextInputLayout textClinicName;
    public static TextInputLayout textEmail;
    public static TextInputLayout textMobile,textDob,textAniversary,textAddress;
    ScrollView scrol;
    SessionManager sessionManager;
    AppCompatButton save;
    /**
     * Stored JSON whose "result" object holds "cities", "qualifications" and "specializations"
     * arrays; used for the spinner and as the fallback choice list when the record has none.
     */
    String product_data = "";
    Spinner et_city;
    TextView error_city;
    private SimpleDateFormat dateFormatter;
    InputMethodManager imm;
    /**
     * Raw REQUIRED_VAL preference; getRequiredValue turns "0" into "false" and anything else into
     * "true", and that string selects the layout, the visible fields and whether products are
     * posted.
     */
    String required_key = "";
    /**
     * JSON of the record being edited, read from the "DETAIL" key and parsed by getBasicInfo.
     */
    String jsonResponse;
    TinyDB tinydb;
    RadioGroup radioType;
    RadioButton radioButton,radio1,radio2;
    SharedPreferences.Editor editor;
    /**
     * The qualification name, id and status lists run in parallel: entry i of each describes the
     * same choice, and mStringArray/mStringArrayId are array copies of the name and id lists used
     * by the dialog.
     */
    private ArrayList<QualificationModel> qualificationList = new ArrayList<>();
    private ArrayList<String> qualification_name = new ArrayList<>();
    private ArrayList<String> qualification_id = new ArrayList<>();
    private ArrayList<String> specialization_name = new ArrayList<>();
    private ArrayList<String> specialization_id = new ArrayList<>();
    String[] mStringArray,mStringArrayId,mStringArraySp,mStringArrayIdSp;
    AlertDialog.Builder mBuilder;
    boolean[] checkedItems,checkedItemsSp;
    boolean[] checkedItemsId,checkedItemsIdSp;

    /**
     * Name and id of the record's current city, used by cityDropDown to preselect the spinner and
     * seed check.
     */
    String city_name="",city_id ="";
    String username,password;
    JSONArray qualification_list = null;
    JSONArray specialization_list = null;
    JSONArray city_arry = null;
    /**
     * cityName and cityId are filled together in cityDropDown, so a name's index in cityName is
     * also its id's index in cityId.
     */
    final ArrayList<String> cityName = new ArrayList<String>();
    final ArrayList<Integer> check_id = new ArrayList<Integer>();
    final ArrayList<String> cityId = new ArrayList<String>();
    /**
     * Currently selected city id; vaildate rejects it when empty or "0".
     */
    String check = "";
    DatePickerDialog dobDialog,aniversaryDialog;
    ArrayList<Integer> mUserItems = new ArrayList<>(),mUserItemsSp= new ArrayList<>(),mUserItemsId= new ArrayList<>();
    /**
     * One "1" or "0" per qualification choice, in the same order as mStringArray; showDialog turns
     * it into the initial checks and its Ok button rewrites it.
     */
    private ArrayList<String> qualification_status = new ArrayList<>();
    /**
     * Ids chosen in the specialization and qualification dialogs; the Ok handlers and getBasicInfo
     * rebuild them and store them in TinyDB.
     */
    private ArrayList<String> arraySp_list,array_list;
    private ArrayList<SpecializationModel> specializationList = new ArrayList<>();
    private ArrayList<String> specialization_status = new ArrayList<>();
    ImageButton remove_date;
    JSONArray result_array = null,result_array_sp = null;
    View city_view;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Credentials and the mode flag must be read before the layout choice and the field setup
        // below, which depend on them.
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        sessionManager= new SessionManager(getActivity());
        username=sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD,"");
        required_key = sharedPreferences.getString(REQUIRED_VAL,"");
        // In "false" mode the add_doctor_detail layout is used; in every other case
        // basic_information is used. Both must contain every id looked up below.
        if(getRequiredValue().equals("false")){
            view = inflater.inflate(R.layout.add_doctor_detail, container, false);
        }
        else {
            view = inflater.inflate(R.layout.basic_information, container, false);
        }
        product_data= sharedPreferences.getString(PRODUCT_DATA,"");
        jsonResponse= sharedPreferences.getString("DETAIL","");
        tinydb = new TinyDB(getActivity());
        // Empties TinyDB before getBasicInfo stores this record's id lists under "id_list" and
        // "id_list2".
        tinydb.clear();
        //Set field keyboard
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any open soft keyboard; the focus null check is needed because getWindowToken is
        // called on the focused view.
        if(imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        // Dates are written as two-digit day, two-digit month and four-digit year joined by
        // hyphens; Locale.US keeps the digits ASCII whatever the device locale.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        textDocterName = (TextInputLayout)view.findViewById(R.id.textDocterName);
        textClinicName = (TextInputLayout)view.findViewById(R.id.textClinicName);
        textEmail = (TextInputLayout)view.findViewById(R.id.textEmail);
        textMobile = (TextInputLayout)view.findViewById(R.id.textMobile);
        textDob = (TextInputLayout)view.findViewById(R.id.textDob);
        textAniversary = (TextInputLayout)view.findViewById(R.id.textAniversary);
        textPhone = (TextInputLayout)view.findViewById(R.id.textPhone);
        textAddress = (TextInputLayout)view.findViewById(R.id.textAddress);
        textQualification = (TextInputLayout)view.findViewById(R.id.textQualification);
        textSpecialization = (TextInputLayout)view.findViewById(R.id.textSpecialization);
        textAge = (TextInputLayout)view.findViewById(R.id.textAge);
        radioType = (RadioGroup)view.findViewById(R.id.radioType);
        radio1 = (RadioButton) view.findViewById(R.id.db_mark);
        radio2 = (RadioButton) view.findViewById(R.id.doctor);
        // Qualification and specialization fields appear only when the required flag is not
        // "false".
        if(getRequiredValue().equals("false")){
            textQualification.setVisibility(View.GONE);
            textSpecialization.setVisibility(View.GONE);
        }
        else {
            textQualification.setVisibility(View.VISIBLE);
            textSpecialization.setVisibility(View.VISIBLE);
        }
        et_docter_name = (EditText) view.findViewById(R.id.et_docter_name);
        et_clinic_name = (EditText) view.findViewById(R.id.et_clinic_name);
        et_email = (EditText) view.findViewById(R.id.et_email);
        et_mobile = (EditText) view.findViewById(R.id.et_mobile);
        et_dob = (EditText) view.findViewById(R.id.et_dob);
        et_aniversary = (EditText) view.findViewById(R.id.et_aniversary);
        et_Phone = (EditText) view.findViewById(R.id.et_Phone);
        et_address= (EditText) view.findViewById(R.id.et_address);
        et_city= (Spinner) view.findViewById(R.id.et_city);
        et_age= (EditText) view.findViewById(R.id.et_age);
        et_qualification= (EditText) view.findViewById(R.id.et_qualification);
        et_specialization= (EditText) view.findViewById(R.id.et_specialization);
        error_city= (TextView) view.findViewById(R.id.error_city);
        city_view= view.findViewById(R.id.city_view);
        remove_date= (ImageButton) view.findViewById(R.id.remove_date);
        // Clearing the date also fires the dob watchers, which store the empty value under DOB and
        // hide this button again.
        remove_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_dob.setText("");
                remove_date.setVisibility(View.GONE);
            }
        });
        // Must run after et_dob and et_aniversary are found, because it attaches listeners to them
        // and builds both pickers.
        setDateTimeField();
        //Disable the keyboard on the date fields
        findViewsById();
        save = (AppCompatButton) view.findViewById(R.id.save);
        save.setText("Update");
        save.setOnClickListener(this);
        // Used by focusOnView to scroll a field with a validation error into sight.
        scrol= (ScrollView) view.findViewById(R.id.ScrlView); // Initialize the scroll for errror focus
        //Set all array
        specializationList = new ArrayList<>();
        arraySp_list = new ArrayList<>();
        array_list = new ArrayList<>();
        // TYPE_NULL stops the keyboard for these two fields; their text is set only by the
        // dialogs' Ok buttons and by getBasicInfo.
        et_qualification.setInputType(InputType.TYPE_NULL);
        et_specialization.setInputType(InputType.TYPE_NULL);
        et_qualification.setFocusableInTouchMode(true);
        et_qualification.setFocusable(true);
        // Gaining focus opens the dialog. The click listener below also opens it, because tapping
        // a field that already has focus does not change focus, so this listener would not fire
        // again.
        et_qualification.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b==true)
                {
                    hideKeyboard(view);
                    showDialog();

                }
            }
        });
        et_qualification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        // Same focus-and-click pair as for qualifications, opening the specialization dialog.
        et_specialization.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b==true)
                {
                    hideKeyboard(view);
                    showDialogSpecial();
                }
            }
        });
        et_specialization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogSpecial();
            }
        });
        //Call Text Lister
        textListener(et_docter_name,DOCTER_NAME);
        textListener(et_clinic_name,CLINIV_NAME);
        textListener(et_email,EMAIL);
        textListener(et_mobile,MOBILE);
        textListener(et_dob,DOB);
        textListener(et_aniversary,ANIVERSARY);
        textListener(et_Phone,PHONE);
        textListener(et_address,ADDRESS);
        textListener(et_age,AGE);
        // Second watcher on the dob field: it shows remove_date only while the field has text. It
        // also writes DOB, as the generic watcher does.
        et_dob.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                String text = et_dob.getText().toString();
                if(text.length()>0){
                    remove_date.setVisibility(View.VISIBLE);
                }
                else {
                    remove_date.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                // store it in the preferences
                String text = et_dob.getText().toString();
                editor.putString(DOB,text);
                editor.commit();
                if(text.length()>0){
                    remove_date.setVisibility(View.VISIBLE);
                }
                else {
                    remove_date.setVisibility(View.GONE);
                }
            }
        });
        // Selecting a city maps its name to an id in onItemSelected.
        et_city.setOnItemSelectedListener(this);
        // getBasicInfo's doInBackground returns its input unchanged, so all parsing and field
        // filling happens in onPostExecute on the UI thread.
        new getBasicInfo().execute(jsonResponse);
        return view;
    }



    @Override
    public void onClick(View v) {
        // Only the save button is handled; other ids fall through to default and do nothing.
        switch (v.getId()) {
            // Save the data Information
            case R.id.save:
                // vaildate marks every failing field, so nothing below runs unless all checks
                // pass.
                if (vaildate()) {
                    // Maps the checked radio button's label, lowercased, to a visitant type:
                    // "direct marketing" gives "1"; "doctor" or any other label gives "2".
                    int selectedId = radioType.getCheckedRadioButtonId();
                    radioButton = (RadioButton) view.findViewById(selectedId);
                    String visitant_type_val = "2";
                    if (radioButton.getText().toString().toLowerCase().equals("direct marketing")) {
                        visitant_type_val = "1";
                    } else if (radioButton.getText().toString().toLowerCase().equals("doctor")) {
                        visitant_type_val = "2";
                    } else {
                        visitant_type_val = "2";
                    }
                    hideKeyboard(view);
                    String st_docter_name = et_docter_name.getText().toString();
                    String st_clinic_name = et_clinic_name.getText().toString();
                    String st_email = et_email.getText().toString();
                    String st_mobile = et_mobile.getText().toString();
                    String st_dob = et_dob.getText().toString();
                    String st_aniversary = et_aniversary.getText().toString();
                    String st_Phone = et_Phone.getText().toString();
                    String st_address = et_address.getText().toString();
                    String st_age = et_age.getText().toString();
                    // Snapshots all field values into MyPrefs and sets CUST_CHECK to "true" before
                    // the request starts.
                    editor.putString(DOCTER_NAME, st_docter_name);
                    editor.putString(CLINIV_NAME, st_clinic_name);
                    editor.putString(EMAIL, st_email);
                    editor.putString(MOBILE, st_mobile);
                    editor.putString(PHONE, st_Phone);
                    editor.putString(DOB, st_dob);
                    editor.putString(ANIVERSARY, st_aniversary);
                    editor.putString(ADDRESS, st_address);
                    editor.putString(AGE, st_age);
                    editor.putString(CUST_CHECK, "true");
                    editor.commit();
                    // Logs the stored specialization and qualification ids.
                    List<String> specializationIds = tinydb.getListString("id_list");
                    for (int i = 0; i < specializationIds.size(); i++) {
                        Log.e("Abc", ": " + specializationIds.get(i));
                    }
                    List<String> qualificationIds = tinydb.getListString("id_list2");
                    for (int i = 0; i < qualificationIds.size(); i++) {
                        Log.e("Abc2", ": " + qualificationIds.get(i));
                    }
                    // In "false" mode the form is posted at once. Otherwise TinyDB's "products"
                    // list must have at least one entry, or only a toast is shown and nothing is
                    // sent.
                    if (getRequiredValue().equals("false")) {
                        String doctot_id = sharedPreferences.getString("doctor_id", "");
                        String city = sharedPreferences.getString(CITY, "");
                        // Argument order is fixed: 0 username, 1 password, 2 name, 3 clinic, 4
                        // mobile, 5 email, 6 landline, 7 anniversary, 8 dob, 9 address, 10 city
                        // id, 11 doctor id, 12 visitant type, 13 age. doInBackground reads these
                        // by index.
                        new postProductData().execute(username, password, st_docter_name, st_clinic_name, st_mobile, st_email, st_Phone, st_aniversary, st_dob, st_address, city, doctot_id, visitant_type_val, st_age);
                    } else {
                        if (tinydb.getListString("products").size() > 0) {
                            String doctot_id = sharedPreferences.getString("doctor_id", "");
                            String city = sharedPreferences.getString(CITY, "");
                            new postProductData().execute(username, password, st_docter_name, st_clinic_name, st_mobile, st_email, st_Phone, st_aniversary, st_dob, st_address, city, doctot_id, visitant_type_val, st_age);
                        } else {
                            Toast.makeText(getActivity(), "Please select minimus one interested product. ", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:

                break;
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Finds the selected name in cityName and takes the id at the same index. With duplicate
        // names, indexOf returns the first match, so its id is used.
        int index =cityName.indexOf(et_city.getSelectedItem());
        check=cityId.get(index);
        // Keeps the chosen id both in check, for vaildate, and in CITY, for the save request.
        editor.putString(CITY,check);
        editor.commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    // Remove key board
    public void hideKeyboard(View view) {
        // Hides the soft keyboard attached to the given view's window.
        InputMethodManager inputMethodManager =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //Text changes  listener to store Value
    private void textListener(final EditText et_value, final String st_value) {
        // Registers a watcher that, after every change, stores the field's whole current text
        // under st_value and commits at once.
        et_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                // store it in the preferences
                String text = et_value.getText().toString();
                editor.putString(st_value,text);
                editor.commit();
            }

        });
    }
    //Multi select check box Show dialog for Qualification
    private void showDialog() {
        // Builds the qualification multi-choice dialog from mStringArray and qualification_status,
        // which getBasicInfo fills. If getBasicInfo has not set mStringArray, Arrays.asList
        // throws; the exception is caught and logged, and no dialog appears.
        try {
            mBuilder = new AlertDialog.Builder(getActivity());
            // One checked flag per status entry: "1" becomes checked and any other value
            // unchecked. The dialog reads and toggles this same array.
            final boolean[] checkedColors = new boolean[qualification_status.size()];
            for(int i=0;i<qualification_status.size();i++){
                if(qualification_status.get(i).equals("1")){
                    checkedColors[i] = Boolean.TRUE;
                }
                else {
                    checkedColors[i] = Boolean.FALSE;
                }
            }
            final List<String> colorsList = Arrays.asList(mStringArray);
            final List<String> colorsListID = Arrays.asList(mStringArrayId);
            mBuilder.setTitle("Select Qualification");
            mBuilder.setMultiChoiceItems(mStringArray, checkedColors, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position, boolean isChecked) {


                    // Keeping the local array current lets the Ok handler read the final state.
                    // Cancel leaves qualification_status unchanged, so the next opening starts
                    // from the last confirmed choices.
                    checkedColors[position] = isChecked;


                    String currentItem = colorsList.get(position);
                    String currentItemId = colorsListID.get(position);
                    // Toggled positions are also tracked in mUserItems; removal goes by the
                    // Integer value, not by index.
                    if(isChecked){
                        mUserItems.add(position);
                    }else{
                        mUserItems.remove((Integer.valueOf(position)));
                    }

                }
            });

            // The dialog closes only through Ok or Cancel, not by tapping outside it.
            mBuilder.setCancelable(false);
            mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    // Rebuilds the text, the id list and the status list from the checks. Example:
                    // names A, B, C with B and C checked give the text "B, C", the ids of B and C,
                    // and the statuses "0","1","1".
                    String item = "";
                    array_list.clear();
                    tinydb.remove("id_list2");
                    qualification_status.clear();

                    for (int i = 0; i < checkedColors.length; i++) {
                        boolean checked = checkedColors[i];
                        try {
                            if (checked) {
                                item = item + colorsList.get(i) + ", ";
                                array_list.add(colorsListID.get(i));
                                qualification_status.add("1");
                            }
                            else {
                                qualification_status.add("0");
                            }
                        } catch (Exception e) {
                            Log.e("Index", ": " + e.getMessage());
                        }

                    }


                    // Removes the separator after the last name; with nothing checked the text
                    // stays empty and the field is cleared.
                    if (item.endsWith(", ")) {
                        item = item.substring(0, item.length() - 2);
                    }

                    et_qualification.setText(item);
                    // Stores the chosen ids under "id_list2", which postProductData sends as
                    // qualifications[].
                    tinydb.putListString("id_list2", array_list);
                    List<String> qualificationIds = tinydb.getListString("id_list2");
                    for (int i = 0; i < qualificationIds.size(); i++) {
                        Log.e("Abcsrtgr", ": " + qualificationIds.get(i));
                    }
                }
            });
            // Cancel only dismisses the dialog; the field, TinyDB and the status list keep their
            // previous values.
            mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            AlertDialog mDialog = mBuilder.create();
            mDialog.show();
        }
        catch (Exception e){
            Log.e("ExcDia", ": " + e.getMessage());
        }
    }

    //Multi select check box Show dialog Specialization
    private void showDialogSpecial() {
        // Mirrors showDialog for specializations, using specialization_status,
        // mStringArraySp/mStringArrayIdSp, arraySp_list and the TinyDB key "id_list". Its local
        // mBuilder hides the field of the same name.
        try {
            final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
            // Initial checks come from specialization_status, "1" meaning checked, in the same
            // order as mStringArraySp.
            final boolean[] checkedColors = new boolean[specialization_status.size()];
            for(int i=0;i<specialization_status.size();i++){
                if(specialization_status.get(i).equals("1")){
                    checkedColors[i] = Boolean.TRUE;
                }
                else {
                    checkedColors[i] = Boolean.FALSE;
                }
            }

            final List<String> colorsList = Arrays.asList(mStringArraySp);
            final List<String> colorsListID = Arrays.asList(mStringArrayIdSp);
            mBuilder.setTitle("Select Specialization");
            mBuilder.setMultiChoiceItems(mStringArraySp, checkedColors, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position, boolean isChecked) {


                    // Updated on each tap so that Ok reads the final state; Cancel discards it
                    // because the array is local.
                    checkedColors[position] = isChecked;


                    String currentItem = colorsList.get(position);
                    String currentItemId = colorsListID.get(position);
                    if (isChecked) {
                        mUserItemsSp.add(position);
                    } else {
                        mUserItemsSp.remove((Integer.valueOf(position)));
                    }

                }
            });

            mBuilder.setCancelable(false);
            mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    String item = "";
                    // Starts the Ok handler from empty lists, so only the choices checked now are
                    // kept.
                    arraySp_list.clear();
                    tinydb.remove("id_list");
                    specialization_status.clear();

                    for (int i = 0; i < checkedColors.length; i++) {
                        boolean checked = checkedColors[i];
                        try {


                            if (checked) {
                                item = item + colorsList.get(i) + ", ";
                                arraySp_list.add(colorsListID.get(i));
                                specialization_status.add("1");
                            }
                            else {
                                specialization_status.add("0");
                            }

                        } catch (Exception e) {
                            Log.e("Index", ": " + e.getMessage());
                        }

                    }
                    // Removes the trailing ", " added after the last chosen name.
                    if (item.endsWith(", ")) {
                        item = item.substring(0, item.length() - 2);
                    }

                    et_specialization.setText(item);
                    // Stored under "id_list", which postProductData sends as specializations[].
                    tinydb.putListString("id_list", arraySp_list);
                    List<String> specializationIds = tinydb.getListString("id_list");
                    for (int i = 0; i < specializationIds.size(); i++) {
                        Log.e("AbcSpp", ": " + specializationIds.get(i));
                    }
                }


            });
            mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            AlertDialog mDialog = mBuilder.create();
            mDialog.show();
        }
        catch (Exception e){
            Log.e("SpeExc", ": " + e.getMessage());
        }
    }



    /***** Fills the city spinner from the stored product data
     and selects the current city.*****/
    private void cityDropDown(){
        // Reads every city's id and name from product_data and appends them to the parallel lists
        // in the same order. Any parse failure is logged and leaves the spinner without an
        // adapter.
        try {
            JSONObject jsonObject = new JSONObject(product_data);
            JSONObject result_ = jsonObject.getJSONObject("result");
            city_arry = result_.getJSONArray("cities");
            for (int i = 0; i < city_arry.length(); i++) {
                JSONObject c = city_arry.getJSONObject(i);
                final String party_id = c.getString("id");
                final String party_name_text = c.getString("name");
                // creating new HashMap
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", party_id);
                map.put("name", party_name_text);
                cityName.add(party_name_text);
                cityId.add(party_id);
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_selectable_list_item, cityName);
            // Seeds check with the record's city id so that vaildate passes even if the user never
            // touches the spinner.
            check = city_id;
            et_city.setAdapter(dataAdapter);
            // getPosition finds the first entry equal to the record's city name and selects it.
            et_city.setSelection(dataAdapter.getPosition(city_name));
        } catch (Exception e) {
            Log.e("PartyException", ":: " + e.getMessage());
        }

    }

    private void setDateTimeField() {
        // Focus shows the dob picker and hides the keyboard; losing focus hides the picker. The
        // click listener reopens it when the field already has focus.
        et_dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    dobDialog.show();
                    if(imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                else {
                    dobDialog.hide();
                }
            }
        });
        et_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dobDialog.show();
                if(imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
        // Same show/hide handling for the anniversary picker.
        et_aniversary.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    aniversaryDialog.show();
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                } else {
                    aniversaryDialog.hide();
                }
            }
        });
        et_aniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aniversaryDialog.show();
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        // Both pickers open on the current date.
        Calendar newCalendar = Calendar.getInstance();

        // onDateSet gets a zero-based month, as Calendar.set expects, so it is passed straight
        // through; the formatter prints it one-based, for example month 0 as "01". setText also
        // fires the field's watchers.
        dobDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                et_dob.setText(dateFormatter.format(newDate.getTime()));
                editor.putString(DOB,dateFormatter.format(newDate.getTime()));
                editor.commit();

            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // The date of birth cannot be later than the moment this dialog was built.
        dobDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());

        Calendar newCalendar2 = Calendar.getInstance();
        aniversaryDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                et_aniversary.setText(dateFormatter.format(newDate.getTime()));
                editor.putString(ANIVERSARY,dateFormatter.format(newDate.getTime()));
                editor.commit();
            }

        }, newCalendar2.get(Calendar.YEAR), newCalendar2.get(Calendar.MONTH), newCalendar2.get(Calendar.DAY_OF_MONTH));
        // The anniversary picker is also capped, using newCalendar's time.
        aniversaryDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());
    }
    //Date fields are filled by the pickers only, so no keyboard input.
    private void findViewsById() {
        et_dob.setInputType(InputType.TYPE_NULL);
        et_aniversary.setInputType(InputType.TYPE_NULL);
    }

    //Check vaildation
    private boolean vaildate() {
        // Every check runs even after one fails, so all errors show together. Each failure
        // requests focus and queues a scroll, so the last failing field wins: with an empty name
        // and an empty mobile, both get errors and the mobile field ends up focused.
        boolean valid = true;
        String st_docter_name = et_docter_name.getText().toString();
        et_clinic_name.getText().toString();
        String st_email = et_email.getText().toString();
        String st_mobile = et_mobile.getText().toString();
        String st_dob = et_dob.getText().toString();
        String st_age = et_age.getText().toString();
        // The name is required; an error is set on its layout when it is empty.
        if (st_docter_name.isEmpty()) {
            textDocterName.setErrorEnabled(true);
            textDocterName.setError("The name is required.");
            requestFocus(et_docter_name);
            focusOnView(et_docter_name);
            valid = false;
        } else {
            textDocterName.setError(null);
            textDocterName.setErrorEnabled(false);
        }
        // City fails when no id is held or the id is "0". The error is shown through error_city
        // and city_view's background color, because a Spinner has no TextInputLayout.
        if (check.isEmpty() || (check.equals("0"))) {
            error_city.setVisibility(View.VISIBLE);
            city_view.setBackgroundColor(Color.parseColor("#D50000"));
            requestFocus(et_city);
            focusOnView(et_city);
            valid = false;
        } else {
            city_view.setBackgroundColor(Color.parseColor("#cccccc"));
            error_city.setVisibility(View.GONE);
        }

        // Email is optional: it is checked against Android's EMAIL_ADDRESS pattern only when it is
        // not empty.
        if (!st_email.isEmpty()) {
            if (!Patterns.EMAIL_ADDRESS.matcher(st_email).matches()) {
                textEmail.setErrorEnabled(true);
                textEmail.setError("The email must be a valid email address.");
                requestFocus(et_email);
                focusOnView(et_email);
                valid = false;
            } else {
                textEmail.setError(null);
                textEmail.setErrorEnabled(false);
            }
        } else {
            textEmail.setError(null);
            textEmail.setErrorEnabled(false);
        }
        // Mobile is required.
        if (st_mobile.isEmpty()) {
            textMobile.setErrorEnabled(true);
            textMobile.setError("The mobile field is required.");
            requestFocus(et_mobile);
            focusOnView(et_mobile);
            valid = false;

        } else {
            textMobile.setError(null);
            textMobile.setErrorEnabled(false);
        }

        // DOB and age are exclusive: both filled is an error, while one of them or neither passes.
        if (!st_dob.isEmpty() && !st_age.isEmpty()) {
            textDob.setErrorEnabled(true);
            textDob.setError("Either enter DOB or Age.");
            requestFocus(et_dob);
            focusOnView(et_dob);
            valid = false;
        } else {
            textDob.setError(null);
            textDob.setErrorEnabled(false);
        }

        return valid;

    }
    //Scroll to request to view
    private final void focusOnView(final View editText){
        // Posted so the scroll runs after pending layout. getTop is the view's offset within its
        // direct parent.
        scrol.post(new Runnable() {
            @Override
            public void run() {
                scrol.smoothScrollTo(0, editText.getTop());
            }
        });
    }
    //Request To foucse on handle view
    private void requestFocus(View view) {
        // When the view takes focus, the window is asked to keep the soft keyboard visible.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    //Remove a trailing 'x' from string
    public String removeTrailingX(String str) {
        // Drops one trailing lowercase 'x': "12x" gives "12", "xx" gives "x", "x" gives an empty
        // string. Null and empty input come back unchanged.
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == 'x') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    @Override
    public void onResume() {
        // getBasicInfo also sets the title, to "Edit Customer" or "Edit Doctor"; whichever call
        // runs last decides the title shown.
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Edit Doctor/Customer");
    }

    @Override
    public void onDestroyView() {
        // Sets the static view references to null once the view is gone; onCreateView assigns them
        // again when the view is rebuilt.
        super.onDestroyView();
        et_docter_name = et_Phone = et_age = et_specialization = et_clinic_name = et_email = null;
        et_mobile = et_qualification = et_dob = et_aniversary = et_address = null;
        textDocterName = textPhone = textAge = textQualification = textSpecialization = textClinicName = null;
        textEmail = textMobile = textDob = textAniversary = textAddress = null;
    }



    // Code for post data to sever
    private class postProductData extends AsyncTask<String, String, String> {
        /**
         * Stays null if doInBackground throws; onPostExecute then fails to parse it and falls into
         * its catch branch.
         */
        String response;
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request and dismissed at the end of onPostExecute;
            // setCancelable(false) overrides the cancelable flag passed to show.
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);

        }
        @Override
        protected String doInBackground(String... params) {
            try {
                //Post the data in background as a multipart form
                String authStr = params[0] + ":" + params[1];
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                // The request URL is Config.EDIT_DOCTOR followed by the doctor id in params[11].
                MultipartUtility multipart = new MultipartUtility(getActivity(), Config.EDIT_DOCTOR + params[11], base64EncodedCredentials);
                // Products are sent only when the required flag is not "false". With an empty list
                // a single empty "products[]" field is still sent, and the two id lists below do
                // the same.
                if (!getRequiredValue().equals("false")) {
                    List<String> stList = tinydb.getListString("products");
                    if (stList.size() > 0) {
                        for (int i = 0; i < stList.size(); i++) {
                            multipart.addFormField("products[]", stList.get(i));
                            Log.e("product", ": " + stList.get(i));
                        }
                    } else {
                        multipart.addFormField("products[]", "");
                    }
                }
                List<String> specializationIds = tinydb.getListString("id_list");
                if (specializationIds.size() > 0) {
                    for (int i = 0; i < specializationIds.size(); i++) {
                        multipart.addFormField("specializations[]", specializationIds.get(i));
                    }
                } else {
                    multipart.addFormField("specializations[]", "");
                }
                List<String> qualificationIds = tinydb.getListString("id_list2");
                if (qualificationIds.size() > 0) {
                    for (int i = 0; i < qualificationIds.size(); i++) {
                        multipart.addFormField("qualifications[]", qualificationIds.get(i));
                    }
                } else {
                    multipart.addFormField("qualifications[]", "");
                }
                // Form field names paired with the argument indices fixed in onClick.
                multipart.addFormField("doctor_name", params[2]);
                multipart.addFormField("clinic_name", params[3]);
                multipart.addFormField("mobile", params[4]);
                multipart.addFormField("email", params[5]);
                multipart.addFormField("landline_no", params[6]);
                multipart.addFormField("anniversary", params[7]);
                multipart.addFormField("dob", params[8]);
                multipart.addFormField("address", params[9]);
                multipart.addFormField("city", params[10]);
                multipart.addFormField("visitant_type", params[12]);
                multipart.addFormField("age", params[13]);
                // The body is read first, then the status code is copied into the fragment's
                // statusCode for onPostExecute.
                response = multipart.finish();
                statusCode = multipart.getStatusCode();
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                //Response return the Data in positive cases and error cases
                JSONObject json = new JSONObject(result);
                // 200 shows a success dialog only when "message" is present and not empty; its OK
                // button pops this fragment off the back stack.
                if (statusCode == 200) {
                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            //Delete all sessions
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
                    if (json.has("errors")) {
                        JSONObject errors = json.getJSONObject("errors");
                        String st_docter_name = errors.optString("docter_name");
                        String st_clinic_name = errors.optString("clinic_name");
                        String st_email = errors.optString("email");
                        String st_mobile = errors.optString("mobile");
                        String st_dob = errors.optString("dob");
                        String st_age = errors.optString("age");
                        String st_aniversary = errors.optString("anniversary");
                        String st_Phone = errors.optString("landline_no");
                        String st_address = errors.optString("address");
                        String st_city = errors.optString("city");
                        if (!st_docter_name.isEmpty()) {
                            textDocterName.setErrorEnabled(true);
                            textDocterName.setError(st_docter_name);
                        } else {
                            textDocterName.setError(null);
                            textDocterName.setErrorEnabled(false);
                        }
                        if (!st_clinic_name.isEmpty()) {
                            textClinicName.setErrorEnabled(true);
                            textClinicName.setError(st_clinic_name);
                        } else {
                            textClinicName.setError(null);
                            textClinicName.setErrorEnabled(false);
                        }
                        if (!st_email.isEmpty()) {
                            textEmail.setErrorEnabled(true);
                            textEmail.setError(st_email);
                        } else {
                            textEmail.setError(null);
                            textEmail.setErrorEnabled(false);
                        }
                        if (!st_mobile.isEmpty()) {
                            textMobile.setErrorEnabled(true);
                            textMobile.setError(st_mobile);
                        } else {
                            textMobile.setError(null);
                            textMobile.setErrorEnabled(false);
                        }
                        if (!st_dob.isEmpty()) {
                            textDob.setErrorEnabled(true);
                            textDob.setError(st_dob);
                        } else {
                            textDob.setError(null);
                            textDob.setErrorEnabled(false);
                        }
                        // The age error shares the DOB layout and replaces any DOB message. With
                        // no age error, the layout is cleared only if DOB had no error either, so
                        // a DOB message survives.
                        if (!st_age.isEmpty()) {
                            textDob.setErrorEnabled(true);
                            textDob.setError(st_age);
                            if (dobDialog.isShowing()) {
                                dobDialog.hide();
                            }

                        } else if (st_dob.isEmpty()) {
                            textDob.setError(null);
                            textDob.setErrorEnabled(false);
                        }
                        if (!st_aniversary.isEmpty()) {
                            textAniversary.setErrorEnabled(true);
                            textAniversary.setError(st_aniversary);
                        } else {
                            textAniversary.setError(null);
                            textAniversary.setErrorEnabled(false);
                        }
                        if (!st_Phone.isEmpty()) {
                            textPhone.setErrorEnabled(true);
                            textPhone.setError(st_Phone);
                        } else {
                            textPhone.setError(null);
                            textPhone.setErrorEnabled(false);
                        }
                        if (!st_address.isEmpty()) {
                            textAddress.setErrorEnabled(true);
                            textAddress.setError(st_address);
                        } else {
                            textAddress.setError(null);
                            textAddress.setErrorEnabled(false);
                        }
                        // A city error has no field layout, so only a toast is shown.
                        if (!st_city.isEmpty()) {
                            Toast.makeText(getActivity(), "City field is required.", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if (statusCode == 500) {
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
                } else {
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
                // Reached when the response is null or not valid JSON; the toast is skipped if the
                // fragment has lost its activity.
                Log.e("Exception", "--" + e.getMessage());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                }
            }
            // Runs after both the normal path and the catch branch.
            progressDialog.dismiss();
        }
    }

    // Fills the form from the stored detail JSON
    private class getBasicInfo extends AsyncTask<String, String, String> {

        /**
         * Returns the stored JSON as it is; all work happens in onPostExecute.
         */
        @Override
        protected String doInBackground(String... strings) {
            return strings[0];
        }

        @Override
        public void onPostExecute(String result) {

            try {


                // Everything is read from the "result" object. If it is missing, the outer catch
                // logs the error and the fields, the choice lists and the city spinner stay
                // unfilled.
                JSONObject json = new JSONObject(result);
                JSONObject json_ = json.getJSONObject("result");
                String doctor_name_st = json_.optString("doctor_name");
                String visitant_type_st = json_.optString("visitant_type");
                String clinic_name_st = json_.optString("clinic_name");
                String email_st = json_.optString("email");
                String mobile_st = json_.optString("mobile");
                String landline_no_st = json_.optString("landline_no");
                String age_st = json_.optString("age");
                String address_st = json_.optString("address");
                // Visitant type "1" checks the first radio button and sets the title "Edit
                // Customer"; any other value, including a missing one, checks the second and sets
                // "Edit Doctor".
                if(visitant_type_st.equals("1")){
                    radio1.setChecked(true);
                    radio2.setChecked(false);
                    ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Edit Customer");
                }
                else {
                    radio1.setChecked(false);
                    radio2.setChecked(true);
                    ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Edit Doctor");
                }

                // The record's city id is stored under CITY at once, so saving without touching
                // the spinner still sends it.
                city_name = json_.optString("city_name");
                city_id= json_.optString("city_id");
                editor.putString(CITY, city_id);
                editor.commit();
                json_.optString("state");
                json_.optString("country");
                String dob_st = json_.optString("dob");
                String anniversary_st = json_.optString("anniversary");
                // optString returns the text "null" for a JSON null value, so that text is mapped
                // to an empty field. Missing keys give an empty string, which setText handles
                // directly.
                if (doctor_name_st.equals("null")) {
                    et_docter_name.setText("");
                } else {
                    et_docter_name.setText(doctor_name_st);
                }
                if (clinic_name_st.equals("null")) {
                    et_clinic_name.setText("");
                } else {
                    et_clinic_name.setText(clinic_name_st);
                }
                if (age_st.equals("null")||(age_st.isEmpty())) {
                    et_age.setText("");
                } else {
                    et_age.setText(age_st);
                }
                if (email_st.equals("null")) {
                    et_email.setText("");
                } else {
                    et_email.setText(email_st);
                }
                if (mobile_st.equals("null")) {
                    et_mobile.setText("");
                } else {
                    et_mobile.setText(mobile_st);
                }
                if (landline_no_st.equals("null")) {
                    et_Phone.setText("");
                } else {
                    et_Phone.setText(landline_no_st);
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
                if (anniversary_st.equals("null")) {
                    et_aniversary.setText("");
                } else {
                    et_aniversary.setText(anniversary_st);
                }
                String data = "";

                // Builds the qualification text from entries whose status is "1". Each name is
                // added as ", " plus the name, and substring(1) drops only the first comma: A and
                // B active give ", A, B", shown as " A, B". With none active the field is left as
                // it is.
                if (json_.has("qualifications")) {
                    qualification_list = json_.getJSONArray("qualifications");
                    if (qualification_list.length() > 0) {
                        array_list.clear();
                        for (int i = 0; i < qualification_list.length(); i++) {
                            JSONObject c = (JSONObject) qualification_list.get(i);
                            if (c.optString("status").equals("1")) {
                                data = data + ", " + c.optString("name");
                                array_list.add(c.optString("id"));
                            }
                        }
                        // Storing the active ids means a save without opening the dialog still
                        // sends the record's current qualifications.
                        tinydb.putListString("id_list2", array_list);
                        if (data.length() > 1) {
                            String text = data.substring(1);
                            et_qualification.setText(text);
                        }

                    } else {
                        et_qualification.setText(null);
                    }


                    try {

                        // The four parallel structures are cleared together so their indexes stay
                        // aligned with the dialog arrays.
                        qualificationList.clear();
                        qualification_name.clear();
                        qualification_id.clear();
                        qualification_status.clear();
                        // When the record has qualification entries, they become the dialog's
                        // choices with their own statuses; otherwise the full list from
                        // product_data is used.
                        if (qualification_list.length() > 0) {
                            for (int i = 0; i < qualification_list.length(); i++) {
                                JSONObject c = (JSONObject) qualification_list.get(i);
                                final String id = c.optString("id");
                                final String name = c.optString("name");
                                final String status = c.optString("status");
                                qualification_id.add(id);
                                qualification_name.add(name);
                                qualification_status.add(status);
                                QualificationModel qualification = new QualificationModel(id,
                                        name);
                                qualificationList.add(qualification);
                            }

                            // toArray copies into the presized array; the name and id arrays share
                            // the status list's order.
                            mStringArray = new String[qualification_name.size()];
                            mStringArray = qualification_name.toArray(mStringArray);
                            mStringArrayId = new String[qualification_id.size()];
                            mStringArrayId = qualification_id.toArray(mStringArrayId);
                            checkedItems = new boolean[mStringArray.length];
                            checkedItemsId = new boolean[mStringArrayId.length];

                        } else {
                            // no qualifications on the record, fall back to the full list
                            qualificationList.clear();
                            qualification_name.clear();
                            JSONObject jsonObject = new JSONObject(product_data);
                            JSONObject result_ = jsonObject.getJSONObject("result");
                            result_array = result_.getJSONArray("qualifications");
                            for (int i = 0; i < result_array.length(); i++) {
                                JSONObject c = (JSONObject) result_array.get(i);
                                final String id = c.optString("id");
                                final String name = c.optString("name");
                                final String status = c.optString("status");
                                qualification_id.add(id);
                                qualification_name.add(name);
                                qualification_status.add(status);
                                QualificationModel qualification = new QualificationModel(id,
                                        name);
                                qualificationList.add(qualification);
                            }

                            mStringArray = new String[qualification_name.size()];
                            mStringArray = qualification_name.toArray(mStringArray);
                            mStringArrayId = new String[qualification_id.size()];
                            mStringArrayId = qualification_id.toArray(mStringArrayId);
                            checkedItems = new boolean[mStringArray.length];
                            checkedItemsId = new boolean[mStringArrayId.length];
                        }
                    } catch (Exception e) {
                        Log.e("PartyException", ":: " + e.getMessage());
                    }
                }

                String data2 = "";
                // Same steps as for qualifications, using the specialization lists and the TinyDB
                // key "id_list".
                if (json_.has("specializations")){
                    specialization_list = json_.getJSONArray("specializations");
                    if(specialization_list.length()>0){
                        arraySp_list.clear();
                        for(int i= 0;i<specialization_list.length();i++){
                            JSONObject c = (JSONObject) specialization_list.get(i);
                            if (c.optString("status").equals("1")) {
                                data2 = data2 + ", " + c.optString("name");
                                arraySp_list.add(c.optString("id"));
                            }
                        }
                        tinydb.putListString("id_list", arraySp_list);
                        if (data2.length() > 1) {
                            String text = data2.substring(1);
                            et_specialization.setText(text);
                        }
                    }
                    else {
                        et_specialization.setText(null);
                    }
                    try {

                        specializationList.clear();
                        specialization_name.clear();
                        specialization_id.clear();
                        specialization_status.clear();
                        // A record with specialization entries supplies the choices itself;
                        // otherwise the product_data list is used. The lists were cleared just
                        // above, so neither branch adds to old entries.
                        if (specialization_list.length() > 0) {
                            for (int i = 0; i < specialization_list.length(); i++) {
                                JSONObject c = (JSONObject) specialization_list.get(i);
                                final String id = c.optString("id");
                                final String name = c.optString("name");
                                final String status = c.optString("status");
                                specialization_name.add(name);
                                specialization_id.add(id);
                                specialization_status.add(status);
                                SpecializationModel specialization = new SpecializationModel(id,
                                        name);
                                specializationList.add(specialization);
                            }

                            mStringArraySp = new String[specialization_name.size()];
                            mStringArraySp = specialization_name.toArray(mStringArraySp);
                            mStringArrayIdSp = new String[specialization_id.size()];
                            mStringArrayIdSp = specialization_id.toArray(mStringArrayIdSp);
                            checkedItemsSp = new boolean[mStringArraySp.length];
                            checkedItemsIdSp = new boolean[mStringArrayIdSp.length];

                        } else {
                            // no specializations on the record, fall back to the full list
                            JSONObject jsonObject = new JSONObject(product_data);
                            JSONObject result_ = jsonObject.getJSONObject("result");
                            result_array_sp = result_.getJSONArray("specializations");
                            for (int i = 0; i < result_array_sp.length(); i++) {
                                JSONObject c = (JSONObject) result_array_sp.get(i);
                                final String id = c.optString("id");
                                final String name = c.optString("name");
                                final String status = c.optString("status");
                                specialization_name.add(name);
                                specialization_id.add(id);
                                specialization_status.add(status);
                                SpecializationModel specialization = new SpecializationModel(id,
                                        name);
                                specializationList.add(specialization);
                            }

                            mStringArraySp = new String[specialization_name.size()];
                            mStringArraySp = specialization_name.toArray(mStringArraySp);
                            mStringArrayIdSp = new String[specialization_id.size()];
                            mStringArrayIdSp = specialization_id.toArray(mStringArrayIdSp);
                            checkedItemsSp = new boolean[mStringArraySp.length];
                            checkedItemsIdSp = new boolean[mStringArrayIdSp.length];
                        }
                    } catch (Exception e) {
                        Log.e("PartyException", ":: " + e.getMessage());
                    }

                }
                // The spinner is filled last, after city_name and city_id are set above, so
                // cityDropDown can preselect and seed check.
                cityDropDown();

            } catch (Exception e) {
                Log.e("Exception Details", e.getMessage());
            }
        }


    }


    /**
     * Maps the stored flag to a string: "0" gives "false"; any other stored value, or none, gives
     * "true".
     */
    private String getRequiredValue () {
        String req_val;
        if (required_key.equals("0")) {
            req_val = "false";
        } else {
            req_val = "true";
        }
        return req_val;
    }

}
