/*
 * Builds and submits the form that adds a doctor or customer, in one of two layouts chosen by a
 * flag stored in the private SharedPreferences file. onCreateView wires every view, then parses
 * the cached product JSON into parallel name and id lists for qualifications, specializations and
 * cities. The two multi-choice dialogs record the ids the user picks in TinyDB, and the spinner
 * records the chosen city id in the field check. Every text field is copied to SharedPreferences
 * as it changes. On save, vaildate gates the submit: saveDoctorDetail then posts a multipart form
 * and routes on the HTTP status, or, in the other layout, the shared pager moves to its next page.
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
import android.support.v7.widget.RecyclerView;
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

import marketing.cyberconsorts.com.marketing.adapter.QualificationAdapter;
import marketing.cyberconsorts.com.marketing.adapter.SpecializationAdapter;
import marketing.cyberconsorts.com.marketing.model.QualificationModel;
import marketing.cyberconsorts.com.marketing.model.SpecializationModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the save button and as the item-selection listener for the city
 * spinner. Every other listener is an anonymous class created in onCreateView or setDateTimeField.
 */
public class BasicInformation extends Fragment implements  View.OnClickListener, AdapterView.OnItemSelectedListener
{

    /**
     * Name of the private SharedPreferences file. The fragment reads credentials, the required
     * flag and the product JSON from it, and writes each form value into it.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * Key of the cached JSON string. It must hold a "result" object with "qualifications",
     * "specializations" and "cities" arrays, each entry having "id" and "name".
     */
    public static final String PRODUCT_DATA = "product_data";

    /**
     * Root of whichever layout onCreateView inflated. onClick searches it for the checked radio
     * button.
     */
    View view=null;

    /**
     * These fields are static, so every instance of the fragment shares them. onDestroyView sets
     * them all to null when the view is torn down.
     */
    public static EditText et_docter_name, et_clinic_name, et_email, et_mobile, et_dob, et_aniversary, et_Phone, et_address, et_qualification, et_specialization, et_age;
    public static TextInputLayout textDocterName, textClinicName, textEmail, textMobile, textDob, textAniversary, textPhone, textAddress, textQualification, textSpecialization, textAge;
    RadioGroup radioGroupType;
    RadioButton radioButton;
    AppCompatButton save;
    ScrollView scrol;

    /**
     * JSON arrays parsed from product_data. They are filled on whichever thread runs the parsing.
     */
    JSONArray result_array=null, result_array_sp=null, city_name=null;

    /**
     * Model lists built in the same order as the parallel name and id lists below.
     */
    private ArrayList<QualificationModel> qualificationList;
    private ArrayList<SpecializationModel> specializationList;
    QualificationAdapter mAdapter;
    SpecializationAdapter mAdapter_sp;
    RecyclerView recyclerView;

    SharedPreferences sharedPreferences;
    /**
     * Raw product JSON read once in onCreateView. Each parsing block builds a fresh JSONObject
     * from it.
     */
    String product_data=null;

    DatePickerDialog dobDialog, aniversaryDialog;
    /**
     * Formats picked dates as a two-digit day, a two-digit month and a four-digit year, separated
     * by dashes. The US locale keeps the digits ASCII on any device locale.
     */
    private SimpleDateFormat dateFormatter;

    /**
     * Parallel with cityId below: position i in both lists describes the same city. onItemSelected
     * relies on this to turn the chosen name into an id.
     */
    final ArrayList<String> cityName = new ArrayList<String>();
    final ArrayList<String> cityId = new ArrayList<String>();

    /**
     * The three qualification lists are indexed alike. Status starts as "" for every entry and
     * becomes "1" or "0" each time the dialog is confirmed with Ok.
     */
    private ArrayList<String> qualification_name=new ArrayList<>();
    private ArrayList<String> qualification_id=new ArrayList<>();
    private ArrayList<String> qualification_status=new ArrayList<>();

    /**
     * Specialization counterparts of the qualification lists, kept in the same order and with the
     * same status values.
     */
    private ArrayList<String> specialization_name=new ArrayList<>();
    private ArrayList<String> specialization_id=new ArrayList<>();
    private ArrayList<String> specialization_status=new ArrayList<>();

    /**
     * SharedPreferences keys, one per form field. textListener and onClick write to them and the
     * date pickers also write DOB and ANIVERSARY.
     */
    public static final String DOCTER_NAME = "docter_name";
    public static final String CLINIV_NAME = "clinic_name";
    public static final String EMAIL = "email";
    public static final String MOBILE = "mobile";
    public static final String DOB = "dob";
    public static final String AGE = "age";
    public static final String VISITANT_TYPE = "visitant_type";
    public static final String ANIVERSARY = "aniversary";
    public static final String PHONE = "phone";
    public static final String ADDRESS = "address";
    public static final String CITY = "city";
    public static final String CUST_CHECK = "cust_check";
    public static final String QUALIFICATION_ID = "qualification_id";
    /**
     * Keys of the stored login. saveDoctorDetail joins the two values into the credentials sent
     * with the request.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    InputMethodManager imm;

    /**
     * Text shown under the spinner when vaildate finds no usable city id.
     */
    TextView error_city;
    Spinner et_city;
    /**
     * Id of the selected city. It stays "" until the cities are parsed, and vaildate rejects both
     * "" and "0".
     */
    String check="";
    /**
     * Key of the stored flag that getRequiredValue turns into "true" or "false".
     */
    public static final String REQUIRED_VAL = "required_val";
    String required_key="";
    /**
     * Holds the confirmed selection ids: "id_list2" for qualifications and "id_list" for
     * specializations. saveDoctorDetail reads both back.
     */
    TinyDB tinydb;

    /**
     * Positions toggled in the dialogs. A check appends the position and an uncheck removes the
     * first matching entry.
     */
    ArrayList<Integer> mUserItems = new ArrayList<>();
    ArrayList<Integer> mUserItemsSp = new ArrayList<>();
    ArrayList<Integer> mUserItemsId = new ArrayList<>();

    /**
     * Arrays made from the qualification name and id lists, in the same order. The dialog needs a
     * String[] for its items.
     */
    String[] mStringArray,mStringArrayId;
    /**
     * array_list collects the confirmed qualification ids and arraySp_list the specialization ids.
     * Each is rebuilt on every Ok.
     */
    private ArrayList<String> array_list, array_list_empty, arraySp_list;
    boolean[] checkedItems, checkedItemsId;

    String[] mStringArraySp;
    String[] mStringArrayIdSp;
    boolean[] checkedItemsSp;
    boolean[] checkedItemsIdSp;
    /**
     * Divider under the city spinner. vaildate recolours it to mark the city as invalid or valid.
     */
    View city_view;
    String username, password;
    ImageButton remove_date;
    SessionManager sessionManager;

    /**
     * Set by doInBackground from the response and read by onPostExecute to pick a branch. It keeps
     * its last value across submits.
     */
    int statusCode;
    /**
     * Editor shared by every listener. Each commit writes synchronously before the listener
     * returns.
     */
    SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {

        // Preferences are opened first because both the stored flag and the layout choice depend
        // on them.
        sharedPreferences = this.getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        sessionManager = new SessionManager(getActivity());

        username=sharedPreferences.getString(USERNAME, "");
        password=sharedPreferences.getString(PASSWORD, "");

        required_key=sharedPreferences.getString(REQUIRED_VAL, "");

        // A flag of "0" selects add_doctor_detail, whose save posts directly. Any other value
        // selects basic_information, which continues to the next pager page.
        if (getRequiredValue().equals("false"))
        {
            view = inflater.inflate(R.layout.add_doctor_detail, container, false);
        }
        else
        {
            view = inflater.inflate(R.layout.basic_information, container, false);
        }
        // Keeps the soft keyboard hidden when the form opens, since most fields here are filled
        // through dialogs.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        sharedPreferences = this.getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); //to handle the keyboard events

        // getCurrentFocus is checked for null because its window token is needed to hide the
        // keyboard.
        if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null)
        {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        tinydb = new TinyDB(getActivity());
        // Cleared before any dialog can run, so the id lists read on save can only come from
        // selections confirmed in this view.
        tinydb.clear();

        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        textDocterName = (TextInputLayout) view.findViewById(R.id.textDocterName);
        textClinicName = (TextInputLayout) view.findViewById(R.id.textClinicName);
        textEmail = (TextInputLayout) view.findViewById(R.id.textEmail);
        textMobile = (TextInputLayout) view.findViewById(R.id.textMobile);
        textDob = (TextInputLayout) view.findViewById(R.id.textDob);
        textAniversary = (TextInputLayout) view.findViewById(R.id.textAniversary);
        textPhone = (TextInputLayout) view.findViewById(R.id.textPhone);
        textAddress = (TextInputLayout) view.findViewById(R.id.textAddress);
        textQualification = (TextInputLayout) view.findViewById(R.id.textQualification);
        textSpecialization = (TextInputLayout) view.findViewById(R.id.textSpecialization);
        textAge = (TextInputLayout) view.findViewById(R.id.textAge);
        radioGroupType=(RadioGroup) view.findViewById(R.id.radioType);


        // In the "false" layout qualification and specialization are not collected, so their input
        // wrappers are removed from the layout entirely.
        if (getRequiredValue().equals("false"))
        {
            textQualification.setVisibility(View.GONE);
            textSpecialization.setVisibility(View.GONE);
        }
        else
        {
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
        et_address = (EditText) view.findViewById(R.id.et_address);
        et_city = (Spinner) view.findViewById(R.id.et_city);
        et_qualification = (EditText) view.findViewById(R.id.et_qualification);
        et_specialization = (EditText) view.findViewById(R.id.et_specialization);
        et_age = (EditText) view.findViewById(R.id.et_age);
        error_city = (TextView) view.findViewById(R.id.error_city);
        city_view = (View) view.findViewById(R.id.city_view);

        // Clears the DOB field. The DOB text watcher then also hides this button, because the text
        // becomes empty.
        remove_date = (ImageButton) view.findViewById(R.id.remove_date);
        remove_date.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                et_dob.setText("");
                remove_date.setVisibility(View.GONE);
            }
        });

        save = (AppCompatButton) view.findViewById(R.id.save);
        save.setOnClickListener(this);

        // The label follows the two save paths: "Save" posts at once, "Next" moves to the next
        // page.
        if (getRequiredValue().equals("false"))
        {
            save.setText("Save");
        }
        else
        {
            save.setText("Next");
        }

        scrol = (ScrollView)view.findViewById(R.id.ScrlView);

        qualificationList = new ArrayList<>();
        specializationList = new ArrayList<>();

        arraySp_list = new ArrayList<>();
        array_list = new ArrayList<>();
        array_list_empty = new ArrayList<>();

        // Returns "" when nothing is cached. Each parse below then throws, the exception is
        // logged, and the lists stay empty.
        product_data = sharedPreferences.getString(PRODUCT_DATA, "");

        // Runs the parse on the UI thread when an activity is attached; otherwise it parses on
        // this background thread. Either path clears the lists first, so a rerun never duplicates
        // entries. If parsing fails, mStringArray stays unset and showDialog later fails inside
        // its own try and only logs.
        new Thread()
        {
            public void run()
            {
                if (getActivity()!= null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                qualificationList.clear();
                                qualification_name.clear();
                                qualification_id.clear();
                                qualification_status.clear();

                                // Both "result" and "qualifications" are required keys, so
                                // getJSONObject and getJSONArray throw when either is missing.
                                JSONObject result_ = new JSONObject(product_data);
                                JSONObject result_obj = result_.getJSONObject("result");
                                result_array = result_obj.getJSONArray("qualifications");

                                for (int i = 0; i <result_array.length(); i++)
                                {
                                    JSONObject c = (JSONObject) result_array.get(i);

                                    // optString returns "" for a missing id or name, so an entry
                                    // without them still takes a slot and keeps the lists aligned.
                                    String id = c.optString("id");
                                    String name = c.optString("name");

                                    qualification_id.add(id);
                                    qualification_name.add(name);
                                    // An empty status means "never confirmed", and showDialog
                                    // treats it as unchecked.
                                    qualification_status.add("");

                                    QualificationModel qualification = new QualificationModel(id, name);

                                    qualificationList.add(qualification);
                                }

                                // Copying in list order keeps names and ids aligned. For example,
                                // qualifications [{id "3", name "A"}, {id "7", name "B"}] give
                                // mStringArray ["A","B"] and mStringArrayId ["3","7"].
                                mStringArray = new String[qualification_name.size()];
                                mStringArray = qualification_name.toArray(mStringArray);

                                mStringArrayId = new String[qualification_id.size()];
                                mStringArrayId = qualification_id.toArray(mStringArrayId);

                                // These flags have one slot per item. showDialog builds its own
                                // checked array from qualification_status rather than reading
                                // these.
                                checkedItems = new boolean[mStringArray.length];
                                checkedItemsId = new boolean[mStringArrayId.length];
                            }
                            catch (Exception e)
                            {
                                Log.e("QualiException", ":: "+ e.getMessage());
                            }
                        }
                    });
                }
                else
                {
                    // Off-UI-thread copy of the same parse, used when no activity is attached when
                    // the thread runs.
                    try
                    {
                        qualificationList.clear();
                        qualification_name.clear();
                        qualification_id.clear();
                        qualification_status.clear();

                        JSONObject result_ = new JSONObject(product_data);
                        JSONObject result_obj = result_.getJSONObject("result");
                        result_array = result_obj.getJSONArray("qualifications");

                        for (int i = 0; i <result_array.length(); i++)
                        {
                            JSONObject c = (JSONObject) result_array.get(i);

                            String id = c.optString("id");
                            String name = c.optString("name");

                            qualification_id.add(id);
                            qualification_name.add(name);
                            qualification_status.add("");

                            QualificationModel qualification = new QualificationModel(id, name);

                            qualificationList.add(qualification);
                        }

                        mStringArray = new String[qualification_name.size()];
                        mStringArray = qualification_name.toArray(mStringArray);

                        mStringArrayId = new String[qualification_id.size()];
                        mStringArrayId = qualification_id.toArray(mStringArrayId);

                        checkedItems = new boolean[mStringArray.length];
                        checkedItemsId = new boolean[mStringArrayId.length];
                    }
                    catch (Exception e)
                    {
                        Log.e("QualiExceptionEl", ":: "+ e.getMessage());
                    }
                }
            }
        }.start();



        // Same two-path pattern as the qualification thread above, reading the "specializations"
        // array instead.
        new Thread()
        {
            public void run()
            {
                if (getActivity()!= null)
                {

                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                specializationList.clear();
                                specialization_name.clear();
                                specialization_id.clear();
                                specialization_status.clear();

                                JSONObject result_ = new JSONObject(product_data);
                                JSONObject result_obj = result_.getJSONObject("result");
                                // A missing "specializations" key throws here and leaves the
                                // specialization lists empty.
                                result_array_sp = result_obj.getJSONArray("specializations");

                                for (int i = 0; i <result_array_sp.length(); i++)
                                {
                                    JSONObject c = (JSONObject) result_array_sp.get(i);

                                    String id = c.optString("id");
                                    String name = c.optString("name");

                                    specialization_name.add(name);
                                    specialization_id.add(id);
                                    specialization_status.add("");

                                    SpecializationModel specialization = new SpecializationModel(id, name);

                                    specializationList.add(specialization);
                                }

                                // Names and ids are copied in the same order, so showDialogSpecial
                                // can map a dialog position straight to an id.
                                mStringArraySp = new String[specialization_name.size()];
                                mStringArraySp = specialization_name.toArray(mStringArraySp);

                                mStringArrayIdSp = new String[specialization_id.size()];
                                mStringArrayIdSp = specialization_id.toArray(mStringArrayIdSp);

                                checkedItemsSp = new boolean[mStringArraySp.length];
                                checkedItemsIdSp = new boolean[mStringArrayIdSp.length];
                            }
                            catch (Exception e)
                            {
                                Log.e("SpecException", ":: "+ e.getMessage());
                            }
                        }
                    });

                }
                else
                {
                    // Background-thread version of the specialization parse, used when
                    // getActivity() returned null.
                    try
                    {
                        specializationList.clear();
                        specialization_name.clear();
                        specialization_id.clear();
                        specialization_status.clear();

                        JSONObject result_ = new JSONObject(product_data);
                        JSONObject result_obj = result_.getJSONObject("result");
                        result_array_sp = result_obj.getJSONArray("specializations");

                        for (int i = 0; i <result_array_sp.length(); i++)
                        {
                            JSONObject c = (JSONObject) result_array_sp.get(i);

                            String id = c.optString("id");
                            String name = c.optString("name");

                            specialization_name.add(name);
                            specialization_id.add(id);
                            specialization_status.add("");

                            SpecializationModel specialization = new SpecializationModel(id, name);

                            specializationList.add(specialization);
                        }

                        mStringArraySp = new String[specialization_name.size()];
                        mStringArraySp = specialization_name.toArray(mStringArraySp);

                        mStringArrayIdSp = new String[specialization_id.size()];
                        mStringArrayIdSp = specialization_id.toArray(mStringArrayIdSp);

                        checkedItemsSp = new boolean[mStringArraySp.length];
                        checkedItemsIdSp = new boolean[mStringArrayIdSp.length];
                    }
                    catch (Exception e)
                    {
                        Log.e("SpecExceptionElse", ":: "+ e.getMessage());
                    }
                }
            }
        }.start();


        // TYPE_NULL stops a soft keyboard from opening, so these two fields change only through
        // their dialogs.
        et_qualification.setInputType(InputType.TYPE_NULL);
        et_specialization.setInputType(InputType.TYPE_NULL);

        // Making the field focusable in touch mode lets the first tap give it focus, which opens
        // the dialog through the focus listener. Later taps while it is still focused go through
        // the click listener instead.
        et_qualification.setFocusableInTouchMode(true);
        et_qualification.setFocusable(true);

        // The keyboard is hidden before the dialog appears, so it does not cover the list.
        et_qualification.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (b)
                {
                    hideKeyboard(view);
                    showDialog();
                }
            }
        });

        et_qualification.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog();
            }
        });

        // Mirrors the qualification wiring. This field is not made focusable in touch mode here,
        // so its layout setting decides whether a tap triggers the focus path.
        et_specialization.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (b)
                {
                    hideKeyboard(view);
                    showDialogSpecial();
                }
            }
        });

        et_specialization.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialogSpecial();
            }
        });


        // Each field's text is written to SharedPreferences under its key after every edit. Typing
        // "Ram" commits three times: "R", "Ra", "Ram".
        textListener(et_docter_name, DOCTER_NAME);
        textListener(et_clinic_name, CLINIV_NAME);
        textListener(et_email, EMAIL);
        textListener(et_mobile, MOBILE);
        textListener(et_dob, DOB);
        textListener(et_aniversary, ANIVERSARY);
        textListener(et_Phone, PHONE);
        textListener(et_address, ADDRESS);
        textListener(et_age, AGE);


        // A second watcher on DOB. It writes DOB again and shows the clear button only while the
        // text is non-empty.
        et_dob.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void afterTextChanged(Editable arg0) {

                String str=et_dob.getText().toString();
                editor.putString(DOB, str);
                editor.commit();

                if(str.length()>0)
                {
                    remove_date.setVisibility(View.VISIBLE);
                }
                else
                {
                    remove_date.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // The same visibility rule runs here as well as in afterTextChanged, so the button
                // matches the text after either callback.
                String str=et_dob.getText().toString();
                if(str.length()>0)
                {
                    remove_date.setVisibility(View.VISIBLE);
                }
                else
                {
                    remove_date.setVisibility(View.GONE);
                }
            }

        });

        // Order matters: setDateTimeField creates the date dialogs that its own focus and click
        // listeners show, and findViewsById then turns off typing in both date fields.
        cityDropDown();

        setDateTimeField();
        findViewsById();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the shared static view references so they do not outlive this view. Any code
        // using them after this point gets null.
        et_docter_name = et_clinic_name = et_email = et_mobile = et_dob = et_aniversary = et_Phone = et_address = et_qualification = et_specialization = et_age = null;
        textDocterName = textClinicName = textEmail = textMobile = textDob = textAniversary = textPhone = textAddress = textQualification = textSpecialization = textAge = null;
    }


    /**
     * Opens the multi-choice qualification list. Checked state is rebuilt from
     * qualification_status on every open.
     */
    private void showDialog()
    {
        try
        {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());

            // A status of "1" means checked; "0" or "" means unchecked. For example, if Ok
            // confirmed only the second of three items, the status becomes ["0","1","0"] and
            // reopening shows just that item ticked.
            final boolean[] checkedColors = new boolean[qualification_status.size()];

            for (int i=0;i<qualification_status.size(); i++)
            {
                if (!qualification_status.get(i).isEmpty())
                {
                    if (qualification_status.get(i).equals("1"))
                    {
                        checkedColors[i] = Boolean.TRUE;
                    }
                    else
                    {
                        checkedColors[i] = Boolean.FALSE;
                    }
                }
                else
                {
                    checkedColors[i] = Boolean.FALSE;
                }
            }

            // Fixed-size list views of the arrays, so a dialog position indexes both the name and
            // the id directly.
            final List<String> colorsList = Arrays.asList(mStringArray);
            final List<String> colorsListID = Arrays.asList(mStringArrayId);

            mBuilder.setTitle("Select Qualification");
            // Ticks change only the local checkedColors copy. Cancel therefore leaves
            // qualification_status, the field and TinyDB as they were.
            mBuilder.setMultiChoiceItems(mStringArray, checkedColors, new DialogInterface.OnMultiChoiceClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int position, boolean isChecked)
                {
                    checkedColors[position] = isChecked;
                    String currentItem = colorsList.get(position);
                    String currentItem_id = colorsListID.get(position);

                    if (isChecked)
                    {
                        // If the user checked the item, add it to the selected items
                        mUserItems.add(position);
                    }
                    else
                    {
                        // Else, if the item is already in the array, remove it
                        mUserItems.remove((Integer.valueOf(position)));
                    }
                }
            });

            // Not cancelable, so the dialog closes only through Ok or Cancel.
            mBuilder.setCancelable(false);
            mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int which)
                {
                    // Ok rebuilds everything from checkedColors: the id list and the stored key
                    // are cleared, and qualification_status receives exactly one "1" or "0" per
                    // item.
                    String item = "";
                    array_list.clear();
                    tinydb.remove("id_list2");
                    qualification_status.clear();
                    for(int i = 0; i<checkedColors.length; i++)
                    {
                        boolean checked = checkedColors[i];
                        try
                        {
                            if (checked)
                            {
                                // Each checked name is followed by ", ". With [A,B,C] and A and C
                                // ticked, the loop gives "A, C, " and the trim below gives "A, C".
                                item = item + colorsList.get(i) + ", ";
                                array_list.add(colorsListID.get(i));
                                qualification_status.add("1");
                            }
                            else
                            {
                                qualification_status.add("0");
                            }

                        }
                        catch (Exception e)
                        {
                            Log.e("Index", ": "+e.getMessage());
                        }
                    }

                    // With nothing ticked, item stays "" and the field is cleared.
                    if (item.endsWith(", ")){
                        item = item.substring(0, item.length()-2);
                    }
                    et_qualification.setText(item);

                    // Stores the confirmed ids for saveDoctorDetail, which reads "id_list2" when
                    // building the request.
                    tinydb.putListString("id_list2", array_list);
                    List<String> qualificationIds = tinydb.getListString("id_list2");

                    for (int i = 0; i <qualificationIds.size(); i++)
                    {
                        Log.e("Abcsrtgr", ": "+qualificationIds.get(i));
                    }
                }
            });

            // Cancel only dismisses. The earlier confirmed selection remains in effect.
            mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            });

            AlertDialog mDialog = mBuilder.create();
            mDialog.show();
        }
        catch (Exception e){
            // Any failure, such as arrays that were never built, is only logged and no dialog
            // appears.
            Log.e("ExcDia", ": " + e.getMessage());
        }
    }


    /**
     * Specialization twin of showDialog. It uses specialization_status, mStringArraySp and
     * mStringArrayIdSp, and stores ids under "id_list".
     */
    private void showDialogSpecial()
    {
        try
        {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());

            // Checked state is rebuilt from the last confirmed statuses, where "1" means checked,
            // so ticks that were cancelled do not come back.
            final boolean[] checkedColors = new boolean[specialization_status.size()];

            for (int i=0;i<specialization_status.size(); i++)
            {
                if (!specialization_status.get(i).isEmpty())
                {
                    if (specialization_status.get(i).equals("1"))
                    {
                        checkedColors[i] = Boolean.TRUE;
                    }
                    else
                    {
                        checkedColors[i] = Boolean.FALSE;
                    }
                }
                else
                {
                    checkedColors[i] = Boolean.FALSE;
                }
            }

            final List<String> colorsList = Arrays.asList(mStringArraySp);
            final List<String> colorsListID = Arrays.asList(mStringArrayIdSp);

            mBuilder.setTitle("Select Specialization");
            // Toggles apply only to the local array until Ok is pressed.
            mBuilder.setMultiChoiceItems(mStringArraySp, checkedColors, new DialogInterface.OnMultiChoiceClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int position, boolean isChecked)
                {
                    checkedColors[position] = isChecked;
                    String currentItem = colorsList.get(position);
                    String currentItem_id = colorsListID.get(position);

                    if (isChecked)
                    {
                        // If the user checked the item, add it to the selected items
                        mUserItemsSp.add(position);

                    } else
                    {
                        // Else, if the item is already in the array, remove it
                        mUserItemsSp.remove((Integer.valueOf(position)));

                    }
                }
            });

            mBuilder.setCancelable(false);
            mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int which)
                {
                    // Resets the id list, the stored key and the statuses before refilling them in
                    // dialog order.
                    String item = "";
                    arraySp_list.clear();
                    tinydb.remove("id_list");
                    specialization_status.clear();

                    for(int i = 0; i<checkedColors.length; i++)
                    {
                        boolean checked = checkedColors[i];
                        try
                        {
                            if (checked)
                            {
                                item = item + colorsList.get(i) + ", ";
                                arraySp_list.add(colorsListID.get(i));
                                specialization_status.add("1");
                            }
                            else
                            {
                                specialization_status.add("0");
                            }

                        }
                        catch (Exception e)
                        {
                            Log.e("Index", ": "+e.getMessage());
                        }
                    }
                    // Removes the trailing separator. An empty selection leaves the field blank.
                    if (item.endsWith(", ")){
                        item = item.substring(0, item.length()-2);
                    }
                    et_specialization.setText(item);

                    // Saved under "id_list", the key the save path reads for specializations.
                    tinydb.putListString("id_list", arraySp_list);
                    List<String> specializationIds = tinydb.getListString("id_list");

                    for (int i = 0; i <specializationIds.size(); i++)
                    {
                        Log.e("AbcSpp", ": "+specializationIds.get(i));
                    }
                }
            });

            mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            });

            // Built and shown inside the try, so a failure to build only logs "SpeExc".
            AlertDialog mDialog = mBuilder.create();
            mDialog.show();
        }
        catch (Exception e){
            Log.e("SpeExc", ": " + e.getMessage());
        }

    }


    /**
     * Fills the city spinner from the cached JSON and keeps check and the CITY preference in step
     * with it.
     */
    private void cityDropDown()
    {

        // The listener is set before the adapter, so the spinner's initial selection also reaches
        // onItemSelected.
        et_city.setOnItemSelectedListener(this);

        // Same pattern as the other parsers: it parses on the UI thread when an activity exists,
        // otherwise in this thread.
        new Thread()
        {
            public void run()
            {
                if (getActivity() != null)
                {

                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                JSONObject result_ = new JSONObject(product_data);
                                JSONObject result_obj = result_.getJSONObject("result");
                                // Both lists are cleared after the array is read and before they
                                // are refilled, so a rerun does not duplicate cities.
                                city_name = result_obj.getJSONArray("cities");
                                cityName.clear();
                                cityId.clear();

                                for (int i = 0; i < city_name.length(); i++)
                                {
                                    // Reads the first city's id on every pass. After the loop,
                                    // check and CITY hold the first city's id until the user picks
                                    // another.
                                    check = city_name.getJSONObject(0).optString("id");

                                    editor.putString(CITY, check);
                                    editor.commit();

                                    JSONObject c = city_name.getJSONObject(i);

                                    // getString throws when id or name is missing. Cities already
                                    // added stay in the lists, but the adapter is never set.
                                    String party_id = c.getString("id");
                                    String party_name_text = c.getString("name");

                                    HashMap<String, String> request = new HashMap<>();
                                    request.put("id", party_id);
                                    request.put("name", party_name_text);

                                    cityName.add(party_name_text);
                                    cityId.add(party_id);
                                }

                                // The adapter shows cityName in list order, so a spinner position
                                // matches the same position in cityId.
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_selectable_list_item, cityName);
                                et_city.setAdapter(dataAdapter);
                            }
                            catch (Exception e)
                            {
                                Log.e("CityException", ":: "+ e.getMessage());
                            }
                        }
                    });

                }
                else
                {
                    try
                    {
                        // Same parse as above, reached when no activity was attached.
                        JSONObject result_ = new JSONObject(product_data);
                        JSONObject result_obj = result_.getJSONObject("result");
                        city_name = result_obj.getJSONArray("cities");
                        cityName.clear();
                        cityId.clear();

                        for (int i = 0; i < city_name.length(); i++)
                        {
                            check = city_name.getJSONObject(0).optString("id");

                            editor.putString(CITY, check);
                            editor.commit();

                            JSONObject c = city_name.getJSONObject(i);

                            String party_id = c.getString("id");
                            String party_name_text = c.getString("name");

                            HashMap<String, String> request = new HashMap<>();
                            request.put("id", party_id);
                            request.put("name", party_name_text);

                            cityName.add(party_name_text);
                            cityId.add(party_id);
                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_selectable_list_item, cityName);
                        et_city.setAdapter(dataAdapter);
                    }
                    catch (Exception e)
                    {
                        Log.e("CityExceptionElse", ":: "+e.getMessage());
                    }
                }
            }
        }.start();
    }


    /**
     * Adds a watcher that writes the field's whole text under the given key after every change.
     * The other two callbacks do nothing.
     */
    private void textListener(final EditText et_value, final String st_value)
    {

        et_value.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable arg0) {

                String str= et_value.getText().toString();
                editor.putString(st_value, str);
                editor.commit();
            }

            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

        });
    }


    /**
     * Only the save button is registered with this listener.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.save:

                // Nothing is stored or sent unless every client-side check passes.
                if (vaildate())
                {
                    String visitant_type_val="";

                    // Finds the checked radio button inside the inflated root view.
                    int selectedId = radioGroupType.getCheckedRadioButtonId();
                    radioButton = (RadioButton) view.findViewById(selectedId);

                    // The label is lower-cased before comparing. "Direct Marketing" maps to "1",
                    // and "Doctor" or any other label maps to "2".
                    if(radioButton.getText().toString().toLowerCase().equals("direct marketing"))
                    {
                        visitant_type_val = "1";
                    }
                    else if(radioButton.getText().toString().toLowerCase().equals("doctor"))
                    {
                        visitant_type_val = "2";
                    }
                    else
                    {
                        visitant_type_val = "2";
                    }


                    String st_docter_name = et_docter_name.getText().toString();
                    String st_clinic_name = et_clinic_name.getText().toString();

                    String st_email = et_email.getText().toString();
                    String st_mobile = et_mobile.getText().toString();
                    String st_dob = et_dob.getText().toString();
                    String st_aniversary = et_aniversary.getText().toString();
                    String st_Phone = et_Phone.getText().toString();
                    String st_address = et_address.getText().toString();
                    String st_age = et_age.getText().toString();

                    // These are written again in one batch before submitting. ADDRESS is not put
                    // here; its text watcher keeps it current.
                    editor.putString(DOCTER_NAME, st_docter_name);
                    editor.putString(CLINIV_NAME, st_clinic_name);
                    editor.putString(EMAIL, st_email);
                    editor.putString(MOBILE, st_mobile);
                    editor.putString(DOB, st_dob);
                    editor.putString(ANIVERSARY, st_aniversary);
                    editor.putString(PHONE, st_Phone);
                    editor.putString(AGE, st_age);
                    editor.putString(VISITANT_TYPE, visitant_type_val);
                    // Marks in preferences that customer details were entered.
                    editor.putString(CUST_CHECK, "true");
                    editor.commit();

                    if (getRequiredValue().equals("false"))
                    {
                        // Argument order is the contract with doInBackground: index 8 is the city
                        // id in check and index 10 is age.
                        new saveDoctorDetail().execute(st_docter_name, st_clinic_name, st_email, st_mobile, st_dob, st_aniversary, st_Phone, st_address, check, visitant_type_val, st_age);
                    }

                    else
                    {
                        // In the two-step layout nothing is posted here. The stored ids are logged
                        // and the shared pager moves to page index 1.
                        hideKeyboard(view);

                        List<String> specializationIds = tinydb.getListString("id_list");
                        for (int i = 0; i <specializationIds.size(); i++)
                        {
                            Log.e("Abc", ": "+specializationIds.get(i));
                        }

                        List<String> qualificationIds = tinydb.getListString("id_list2");
                        for (int i = 0; i <qualificationIds.size(); i++)
                        {
                            Log.e("Abc2", ": "+qualificationIds.get(i));
                        }
                        AddDocter.tabs.setViewPager(AddDocter.pager, true);
                        AddDocter.pager.setCurrentItem(1);
                    }
                }

                break;
        }
    }


    /**
     * Runs every check without stopping, so all errors show at once. Each failure requests focus
     * and scrolls, so the last failing field wins, in the order name, city, email, mobile, DOB.
     * For example, if the name is empty and the mobile is empty too, focus ends on the mobile
     * field.
     */
    private boolean vaildate()
    {
        boolean valid = true;

        String st_docter_name = et_docter_name.getText().toString();
        String st_clinic_name = et_clinic_name.getText().toString();

        String st_email = et_email.getText().toString();
        String st_mobile = et_mobile.getText().toString();
        String st_dob = et_dob.getText().toString();
        String st_age = et_age.getText().toString();

        if (st_docter_name.isEmpty())
        {
            textDocterName.setErrorEnabled(true);
            textDocterName.setError("The name is required.");
            requestFocus(et_docter_name);
            focusOnView(et_docter_name);

            valid=false;
        }
        else
        {
            textDocterName.setError(null);
            textDocterName.setErrorEnabled(false);
        }

        // The city passes only when check holds a real id: neither "" (cities never loaded) nor
        // "0".
        if (check.isEmpty() || check.equals("0") )
        {
            error_city.setVisibility(View.VISIBLE);

            city_view.setBackgroundColor(Color.parseColor("#D50000"));

            requestFocus(et_city);
            focusOnView(et_city);

            valid=false;
        }
        else
        {
            city_view.setBackgroundColor(Color.parseColor("#cccccc"));
            error_city.setVisibility(View.GONE);
        }

        // Email is optional. It is matched against the platform email pattern only when something
        // was entered.
        if (!st_email.isEmpty())
        {
            if (!Patterns.EMAIL_ADDRESS.matcher(st_email).matches())
            {
                textEmail.setErrorEnabled(true);
                textEmail.setError("The email must be a valid email address.");
                requestFocus(et_email);
                focusOnView(et_email);

                valid=false;
            }
            else
            {
                textEmail.setError(null);
                textEmail.setErrorEnabled(false);
            }
        }
        else
        {
            textEmail.setError(null);
            textEmail.setErrorEnabled(false);
        }

        // Mobile is required. Any non-empty text passes here, and the server may still reject it
        // through the 406 path.
        if (st_mobile.isEmpty())
        {
            textMobile.setErrorEnabled(true);
            textMobile.setError("The mobile field is required.");
            requestFocus(et_mobile);
            focusOnView(et_mobile);

            valid=false;
        }
        else
        {
            textMobile.setError(null);
            textMobile.setErrorEnabled(false);
        }

        // DOB and age are alternatives. Both empty passes, one filled passes, both filled fails
        // with an error on DOB.
        if (!st_dob.isEmpty() && !st_age.isEmpty())
        {
            textDob.setErrorEnabled(true);
            textDob.setError("Either enter DOB or Age.");
            requestFocus(et_dob);
            focusOnView(et_dob);

            valid=false;
        }

        else
        {
            textDob.setError(null);
            textDob.setErrorEnabled(false);
        }

        return valid;
    }

    /**
     * The scroll is posted so it runs after pending layout. getTop is the view's offset within its
     * parent, which matches the scroll position only when the view sits directly in the scroll
     * content.
     */
    private final void focusOnView(final View editText)
    {
        scrol.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrol.smoothScrollTo(0, editText.getTop());
            }
        });
    }

    /**
     * Only when focus is actually taken does it ask for the keyboard to be visible, reversing the
     * hidden mode set in onCreateView.
     */
    private void requestFocus(View view)
    {
        if (view.requestFocus())
        {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    private void setDateTimeField()
    {
        // Gaining focus opens the DOB picker and losing focus hides it. Typing is off, so the
        // picker is the only way to enter a date.
        et_dob.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {

                if (hasFocus)
                {
                    dobDialog.show();
                    if (imm.isAcceptingText())
                    {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }

                else
                {
                    dobDialog.hide();
                }
            }
        });

        // Covers taps while the field already has focus, when the focus listener does not fire
        // again.
        et_dob.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dobDialog.show();

                if (imm.isAcceptingText())
                {
                    // getCurrentFocus supplies the window token. The check only looks at whether
                    // the keyboard accepts text.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });



        et_aniversary.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus)
                {
                    aniversaryDialog.show();
                    if (imm.isAcceptingText())
                    {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }

                else
                {
                    aniversaryDialog.hide();
                }
            }
        });

        et_aniversary.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                aniversaryDialog.show();

                if (imm.isAcceptingText())
                {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });


        /******DOB *******/
        Calendar newCalendar = Calendar.getInstance();
        // Starts on today's date. The listener gets a zero-based month, which Calendar.set also
        // expects, so it passes through unchanged before formatting.
        dobDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                et_dob.setText(dateFormatter.format(newDate.getTime()));
                // Written directly as well, alongside the text watchers that fire when the text is
                // set.
                editor.putString(DOB, dateFormatter.format(newDate.getTime()));
                editor.commit();

            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // Caps the DOB at the moment the calendar was read, so no future date can be chosen.
        dobDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());



        /*****Aniversary Date*******/
        Calendar newCalendar2 = Calendar.getInstance();
        // Same construction for the anniversary date, also starting on today.
        aniversaryDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                et_aniversary.setText(dateFormatter.format(newDate.getTime()));
                editor.putString(ANIVERSARY, dateFormatter.format(newDate.getTime()));
                editor.commit();

            }

        },newCalendar2.get(Calendar.YEAR), newCalendar2.get(Calendar.MONTH), newCalendar2.get(Calendar.DAY_OF_MONTH));
        // Also capped at the instant held by newCalendar, so anniversaries cannot be in the future
        // either.
        aniversaryDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());


    }


    private void findViewsById()
    {
        // TYPE_NULL keeps the keyboard away from both date fields, so only the pickers fill them.
        et_dob.setInputType(InputType.TYPE_NULL);
        et_aniversary.setInputType(InputType.TYPE_NULL);
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Maps the shown name back to its id through the parallel lists. With duplicate names,
        // indexOf returns the first match, so picking the second of two cities named X stores the
        // first one's id.
        int index = cityName.indexOf(et_city.getSelectedItem());
        check = cityId.get(index);

        editor.putString(CITY, check);
        editor.commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void hideKeyboard(View view)
    {
        // Hides the keyboard using the given view's window token.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume()
    {
        // The title is reset each time the fragment resumes, so it overrides whatever title the
        // previous screen set.
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Add Doctor/Customer");
    }


    // A stored required value of "0" means qualifications and specializations are not collected.
    private String getRequiredValue()
    {
        String req_val="";

        // Any value other than "0", including "" when the key was never stored, gives "true",
        // meaning qualification and specialization are collected.
        if (required_key.equals("0"))
        {
            req_val="false";
        }
        else
        {
            req_val="true";
        }
        return req_val;
    }


    /**
     * Posts the form off the UI thread and reacts on the UI thread. doInBackground fills response
     * and statusCode, which onPostExecute reads.
     */
    private class saveDoctorDetail extends AsyncTask<String, String, String>
    {
        /**
         * Stays null when the request throws before finish returns.
         */
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created as cancelable and then made non-cancelable, so the user cannot
            // dismiss it while the request runs.
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params)
        {

            try
            {
                // The stored login is encoded as Base64 without line breaks and passed to
                // MultipartUtility with the target Config.CREATE_DOCTOR.
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);

                MultipartUtility multipart = new MultipartUtility(getActivity(), Config.CREATE_DOCTOR, base64EncodedCredentials);

                // List fields are sent only in the layout that collects them. An empty list still
                // sends one empty value, so the field name always appears.
                if (!getRequiredValue().equals("false"))
                {
                    List<String> specializationIds = tinydb.getListString("id_list");
                    if (specializationIds.size() > 0)
                    {
                        for (int i = 0; i < specializationIds.size(); i++)
                        {
                            // Repeats the "[]" field once per id. The ids ["2","5"] give two
                            // specializations[] parts.
                            multipart.addFormField("specializations[]", specializationIds.get(i));
                        }
                    }
                    else
                    {
                        multipart.addFormField("specializations[]", "");
                    }

                    List<String> qualificationIds = tinydb.getListString("id_list2");
                    if (qualificationIds.size() > 0)
                    {
                        for (int i = 0; i < qualificationIds.size(); i++)
                        {
                            multipart.addFormField("qualifications[]", qualificationIds.get(i));
                        }
                    }
                    else
                    {
                        multipart.addFormField("qualifications[]", "");
                    }

                }

                // Fixed order matching the execute call in onClick. The address is sent as
                // "address" and the phone as "landline_no".
                multipart.addFormField("doctor_name", params[0]);
                multipart.addFormField("clinic_name", params[1]);
                multipart.addFormField("email", params[2]);
                multipart.addFormField("mobile", params[3]);
                multipart.addFormField("dob", params[4]);
                multipart.addFormField("anniversary", params[5]);
                multipart.addFormField("landline_no", params[6]);
                multipart.addFormField("address", params[7]);
                multipart.addFormField("city", params[8]);
                multipart.addFormField("visitant_type", params[9]);
                multipart.addFormField("age", params[10]);

                // The body is kept as text and the status code is stored for onPostExecute to
                // branch on.
                response = multipart.finish();
                statusCode = multipart.getStatusCode();

                Log.e("StatusCode", ": "+statusCode);

            }
            catch (Exception e)
            {
                // After an exception, response stays null. onPostExecute then fails to parse it
                // and lands in its catch, which shows the network error toast.
                Log.e("Exception", e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // The body is parsed before branching so that every status branch can read
                // "message" and, for 406, "errors".
                JSONObject json = new JSONObject(result);

                // On 200 the new record's id and name come from "result". The follow-up dialog
                // appears only when "message" is non-empty.
                if (statusCode==200)
                {
                    JSONObject result_data = json.getJSONObject("result");

                    final String id = result_data.optString("id");
                    final String name = result_data.optString("name");

                    String message = json.optString("message");

                    if (!message.isEmpty())
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        // Adds the visit prompt from resources. YES opens AddNewVisit for this
                        // doctor and NO opens ListDocter.
                        dialog.setMessage(message+"\n\n"+getActivity().getString(R.string.visit_message));
                        dialog.setPositiveButton(
                                "YES",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                        DashBoard mainActivity = (DashBoard) getActivity();

                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        Bundle bundle = new Bundle();

                                        bundle.putString("Category_Name", "Add New Visit");
                                        bundle.putString("Category_Id", "11");
                                        // The new doctor's id and name are passed on so the visit
                                        // screen starts with this doctor.
                                        bundle.putString("doctor_id", id);
                                        bundle.putString("doctor_name", name);

                                        AddNewVisit homeFragment = new AddNewVisit();

                                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                        fragmentTransaction.replace(R.id.frame_container, homeFragment);
                                        // Pops the top back-stack entry, then records this
                                        // transaction under "Dashboard". Arguments are set before
                                        // commit.
                                        fragmentManager.popBackStack();
                                        fragmentTransaction.addToBackStack("Dashboard");
                                        homeFragment.setArguments(bundle);
                                        mainActivity.getSupportActionBar().setTitle("Add New Visit");
                                        fragmentTransaction.commit();

                                    }
                                });

                        dialog.setNegativeButton(
                                "NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                        DashBoard mainActivity = (DashBoard) getActivity();
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                        Bundle bundle = new Bundle();
                                        // Arguments for the list screen. This transaction is
                                        // recorded under AddDocter's class name instead.
                                        bundle.putString("Category_Name", "List ");
                                        bundle.putString("Category_Id", "25");

                                        ListDocter homeFragment = new ListDocter();
                                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                        fragmentTransaction.replace(R.id.frame_container, homeFragment);
                                        fragmentManager.popBackStack();
                                        fragmentTransaction.addToBackStack(AddDocter.class.getName());
                                        homeFragment.setArguments(bundle);
                                        mainActivity.getSupportActionBar().setTitle("List Doctor");
                                        fragmentTransaction.commit();

                                    }
                                });

                        dialog.show();
                    }
                }

                else if (statusCode==401)
                {
                    String message = json.optString("message");

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                            String status = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);

                            if (status.equals("200"))
                            {
                                sessionManager.logoutUser();

                                // Clears every key in the shared preferences file, including the
                                // stored login, before leaving.
                                editor.clear();
                                editor.commit();

                                Intent logou_intent = new Intent(getActivity(), Login.class);
                                logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(logou_intent);
                                getActivity().finish();
                            }

                            else
                            {
                                AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                                dialog1.setTitle(R.string.internet_title);
                                dialog1.setMessage(R.string.internet_error_message);
                                dialog1.setCancelable(false);
                                dialog1.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.cancel();
                                    }
                                });
                                dialog1.show();
                            }

                        }
                    });
                    dialog.show();
                }

                else if (statusCode==406)
                {
                    String message = json.optString("message");

                    if (!message.isEmpty())
                    {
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

                    if (json.has("errors"))
                    {
                        JSONObject errors = json.getJSONObject("errors");
                        // Reads the key "docter_name" exactly as spelled. The other keys match the
                        // form field names sent in the request.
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

                        // Each present message sets that input's error and moves focus there. An
                        // absent message clears it, so only fields the server rejected stay
                        // marked.
                        if (!st_docter_name.isEmpty())
                        {
                            textDocterName.setErrorEnabled(true);
                            textDocterName.setError(st_docter_name);
                            requestFocus(et_docter_name);
                            focusOnView(et_docter_name);
                        }
                        else
                        {
                            textDocterName.setError(null);
                            textDocterName.setErrorEnabled(false);
                        }

                        if (!st_clinic_name.isEmpty())
                        {
                            textClinicName.setErrorEnabled(true);
                            textClinicName.setError(st_clinic_name);
                            requestFocus(et_clinic_name);
                            focusOnView(et_clinic_name);
                        }
                        else
                        {
                            textClinicName.setError(null);
                            textClinicName.setErrorEnabled(false);
                        }


                        if (!st_email.isEmpty())
                        {
                            textEmail.setErrorEnabled(true);
                            textEmail.setError(st_email);
                            requestFocus(et_email);
                            focusOnView(et_email);
                        }
                        else
                        {
                            textEmail.setError(null);
                            textEmail.setErrorEnabled(false);
                        }


                        if (!st_mobile.isEmpty())
                        {
                            textMobile.setErrorEnabled(true);
                            textMobile.setError(st_mobile);
                            requestFocus(et_mobile);
                            focusOnView(et_mobile);
                        }
                        else
                        {
                            textMobile.setError(null);
                            textMobile.setErrorEnabled(false);
                        }


                        if (!st_dob.isEmpty())
                        {
                            textDob.setErrorEnabled(true);
                            textDob.setError(st_dob);
                            requestFocus(et_dob);
                            focusOnView(et_dob);
                        }
                        else
                        {
                            textDob.setError(null);
                            textDob.setErrorEnabled(false);
                        }


                        // Age errors are shown on the DOB wrapper and the DOB picker is hidden. If
                        // both dob and age have messages, the age text replaces the dob text. The
                        // error is cleared only when neither is present.
                        if (!st_age.isEmpty())
                        {
                            textDob.setErrorEnabled(true);
                            textDob.setError(st_age);

                            if (dobDialog.isShowing())
                            {
                                dobDialog.hide();
                            }
                        }
                        else if (st_dob.isEmpty())
                        {
                            textDob.setError(null);
                            textDob.setErrorEnabled(false);
                        }


                        if (!st_aniversary.isEmpty())
                        {
                            textAniversary.setErrorEnabled(true);
                            textAniversary.setError(st_aniversary);
                            requestFocus(et_aniversary);
                            focusOnView(et_aniversary);
                        }
                        else
                        {
                            textAniversary.setError(null);
                            textAniversary.setErrorEnabled(false);
                        }

                        if (!st_Phone.isEmpty())
                        {
                            textPhone.setErrorEnabled(true);
                            textPhone.setError(st_Phone);
                            requestFocus(et_Phone);
                            focusOnView(et_Phone);
                        }
                        else
                        {
                            textPhone.setError(null);
                            textPhone.setErrorEnabled(false);
                        }


                        if (!st_address.isEmpty())
                        {
                            textAddress.setErrorEnabled(true);
                            textAddress.setError(st_address);
                            requestFocus(et_address);
                            focusOnView(et_address);
                        }
                        else
                        {
                            textAddress.setError(null);
                            textAddress.setErrorEnabled(false);
                        }

                        // The spinner has no error wrapper, so a city error is shown as a toast.
                        if (!st_city.isEmpty())
                        {
                            Toast.makeText(getActivity(), "City field is required.", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                else if (statusCode==500)
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Server Error!");
                    dialog.setMessage("Something went wrong server error!");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }

                else
                {
                    // Any other status shows the server's "message", which is empty when the body
                    // has none.
                    String message = json.optString("message");

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }

            }
            catch (Exception e)
            {
                // Parse failures and null bodies both end here. The toast appears only while the
                // fragment is still attached.
                Log.e("Exception", "--" + e.getMessage());
                if (getActivity() != null)
                {
                    Toast.makeText(getActivity(), R.string.internet_error_message, Toast.LENGTH_LONG).show();
                }
            }

            // Runs after every branch and after the catch, so the progress dialog is always
            // closed.
            progressDialog.dismiss();
        }
    }

}
