/*
 * Presents a registration form, loads the selectable cities from the server when the screen opens,
 * checks the required fields locally, and submits the form as a multipart request. onCreate wires
 * the views and starts getCityList if a connection is reported; otherwise it shows an internet
 * alert. getCityList fills parallel name, id and status lists, and showCityDialog reads those
 * lists to build its multi-choice list. The cities confirmed there are stored under the TinyDB key
 * "area_id", which validate checks and registerUser sends as repeated "area[]" fields, while the
 * company id comes from the "ComPrefs" preferences and the chosen birth date is saved under
 * "birthday" in "MyPrefs". Server replies are routed by HTTP status into dialogs, per-field errors
 * or a cleared form.
 */
package marketing.cyberconsorts.com.marketing;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.BufferedReader;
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
 * Activity that owns the whole form; it is its own click listener, and its onClick only handles
 * the register button.
 */
public class Register extends AppCompatActivity implements View.OnClickListener
{
    ProgressBar progressBar;
    TinyDB tinydb;
    LinearLayout base_layout;
    Toolbar toolbar;
    EditText et_name,et_username,et_email,et_mobile,et_phone,et_dob,et_address,et_area;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    AppCompatButton register;
    InputMethodManager imm;
    TextInputLayout textName,textUsername,textPassword,textEmail,textMobile,textPhone,textDob,textAddress,textArea;
    ScrollView scrol;
    /**
     * Preference file and key names; COMPANY_ID is read in this class but not written here, and
     * validate rejects the form while its value is empty.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String COMPANY_PREFERENCES = "ComPrefs" ;
    public static final String COMPANY_ID = "company_id" ;
    public static final String BIRTHDAY = "birthday" ;
    /**
     * sharedPreferences is the "MyPrefs" file holding the birthday; sharedPreferences1 is the
     * "ComPrefs" file holding the company id.
     */
    SharedPreferences sharedPreferences,sharedPreferences1;
    SharedPreferences.Editor editor,editor1;
    ShowHidePasswordEditText et_password;
    /**
     * Refreshed from ConnectionDetector right before each network call instead of relying on the
     * first check.
     */
    boolean isInternetPresent=false;
    ConnectionDetector cd;
    private ArrayList<CityModel> cityList;
    private ArrayList<String> array_list;
    /**
     * Parallel lists indexed by city: a name, its id and a status string, where "1" means selected
     * and "" or "0" means not; showCityDialog relies on position i meaning the same city in all
     * three.
     */
    private ArrayList<String> city_name_ar = new ArrayList<>();
    private ArrayList<String> city_id_ar = new ArrayList<>();
    private ArrayList<String> city_status_ar = new ArrayList<>();
    /**
     * Set on the background thread by doInBackground and read in onPostExecute to pick the branch,
     * so each request's code is stored before its result is handled.
     */
    int statusCode_city,statusCode;
    String jsonResponse,jsonResponseCity;
    JSONArray city_array = null;
    /**
     * Array forms of the city names and ids, built after loading; they stay null until the city
     * list has been parsed.
     */
    String[] mStringArraySp;
    boolean[] checkedItemsCity;
    String[] mStringArrayIdSp;
    boolean[] checkedItemsIdCity;
    /**
     * mUserItems holds positions toggled in the city dialog; the OK handler builds the selection
     * from the dialog's checked array, not from this list.
     */
    ArrayList<Integer> mUserItems = new ArrayList<>();
    ArrayList<Integer> mUserItemsSp = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registeration);
        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Registration");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences =getSharedPreferences(MyPREFERENCES,MODE_PRIVATE);
        sharedPreferences1 =getSharedPreferences(COMPANY_PREFERENCES,MODE_PRIVATE);

        editor =sharedPreferences.edit();
        editor1 =sharedPreferences1.edit();

        // Blanks the saved birthday on every creation, so setDateTimeField, which runs later in
        // onCreate, takes the branch that opens the picker on today's date.
        editor.putString(BIRTHDAY,"");
        editor.commit();

        imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        cd = new ConnectionDetector(getApplicationContext());
        tinydb = new TinyDB(getApplicationContext());

        // Drops any city selection left in TinyDB from an earlier visit, so validate and
        // registerUser see only what is picked on this screen.
        tinydb.remove("area_id");

        base_layout =(LinearLayout)findViewById(R.id.base_layout);
        progressBar =(ProgressBar)findViewById(R.id.progressBar1);
        scrol =(ScrollView)findViewById(R.id.ScrlView);
        register =(AppCompatButton)findViewById(R.id.register);

        // Fixed day-month-year pattern with a fixed locale; setDateTimeField splits stored dates
        // on "-" expecting this same form.
        dateFormatter =new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        // Hides a keyboard left open by the previous screen; getCurrentFocus can return null here,
        // and the resulting exception is only logged.
        try {
            if(imm.isAcceptingText())
            {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch (Exception e)
        {
            Log.e("KeyBoard Exce",": "+e.getMessage());
        }


        textName =(TextInputLayout) findViewById(R.id.textName);
        textUsername =(TextInputLayout) findViewById(R.id.textUserName);
        textPassword =(TextInputLayout) findViewById(R.id.textPassword);
        textEmail =(TextInputLayout) findViewById(R.id.textEmail);
        textMobile =(TextInputLayout) findViewById(R.id.textMobile);
        textPhone =(TextInputLayout) findViewById(R.id.textPhone);
        textDob =(TextInputLayout) findViewById(R.id.textDob);
        textAddress =(TextInputLayout) findViewById(R.id.textAddress);
        textArea =(TextInputLayout) findViewById(R.id.textArea);

        et_name =(EditText)findViewById(R.id.input_name);
        et_username =(EditText)findViewById(R.id.input_user_name);
        et_password =(ShowHidePasswordEditText) findViewById(R.id.input_password);
        et_email =(EditText)findViewById(R.id.input_email);
        et_mobile =(EditText)findViewById(R.id.input_Mobile);
        et_phone =(EditText)findViewById(R.id.input_Phone);
        et_dob =(EditText)findViewById(R.id.input_dob);
        et_address =(EditText)findViewById(R.id.input_address);
        et_area =(EditText)findViewById(R.id.et_area);
        cityList = new ArrayList<CityModel>();
        array_list = new ArrayList<String>();
        // TYPE_NULL keeps the soft keyboard away from the city field while it stays focusable, so
        // gaining focus opens the city dialog instead of allowing typing.
        et_area.setInputType(InputType.TYPE_NULL);
        et_area.setFocusableInTouchMode(true);
        et_area.setFocusable(true);
        et_area.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (b) {
                    Register.this.hideKeyboard(view);
                    showCityDialog();
                }
            }
        });
        // A click handler is needed too, because once the field already holds focus a second tap
        // fires no focus change.
        et_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityDialog();
            }
        });

        // Sets the birth-date field to TYPE_NULL so only the date picker edits it.
        findViewsById();

        setDateTimeField();

        register.setOnClickListener(this);

        // The city list is fetched only here; with no connection the city arrays stay null, so
        // showCityDialog logs an exception and opens nothing until the activity is created again.
        isInternetPresent = cd.isConnectingToInternet();
        if(isInternetPresent)
        {
            new getCityList().execute();
        }
        else
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(Register.this);
            dialog.setTitle(R.string.internet_title);
            dialog.setMessage(R.string.internet_error_message);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            dialog.show();
        }

    }

    /**
     * Builds a multi-choice dialog over the loaded cities, pre-checked from city_status_ar, and on
     * OK writes the selection to the field text, to city_status_ar and to TinyDB "area_id". Cancel
     * leaves all three unchanged because the checked array belongs to one dialog only.
     */
    private void showCityDialog()
    {
        try
        {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(Register.this);

            // Rebuilt from city_status_ar each time the dialog opens, so ticks made before Cancel
            // are lost and only an OK-confirmed selection reappears.
            boolean[] checkedColors = new boolean[city_status_ar.size()]; // this will checked the items when user open the dialog
            for(int i=0;i<city_status_ar.size();i++)
            {
                if(!city_status_ar.get(i).isEmpty())
                {
                    if(city_status_ar.get(i).equals("1"))
                    {
                        checkedColors[i] = true;
                    }
                    else
                    {
                        checkedColors[i] = false;
                    }
                }
                else
                {
                    checkedColors[i] = false;
                }
            }
            // If the city list has not loaded, mStringArraySp is null, Arrays.asList throws here
            // and the outer catch only logs it, so no dialog appears.
            final List<String> colorsList = Arrays.asList(mStringArraySp);
            final List<String> colorsListID = Arrays.asList(mStringArrayIdSp);
            mBuilder.setTitle("Select City");

            mBuilder.setMultiChoiceItems(mStringArraySp, checkedColors, new DialogInterface.OnMultiChoiceClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int position, boolean isChecked)
                {
                    // Writes into the same array the dialog was given, which is what the OK
                    // handler reads back.
                    checkedColors[position] = isChecked;
                    String currentItem = colorsList.get(position);
                    String colorId = colorsListID.get(position);

                    if(isChecked){
                        mUserItems.add(position);
                    }else{
                        // The Integer cast selects remove(Object), so the value equal to position
                        // is removed rather than the element at index position.
                        mUserItems.remove((Integer)position);
                    }

                }
            });
            // Not cancelable, so the dialog closes only through Ok or Cancel.
            mBuilder.setCancelable(false);
            mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Example: with cities A, B, C and B and C checked, item becomes "B, " then
                    // "B, C, ", trimmed to "B, C"; array_list holds the ids of B and C, and
                    // city_status_ar becomes "0", "1", "1".
                    String item = "";
                    array_list.clear();
                    tinydb.remove("area_id");
                    // Cleared and refilled with exactly one "1" or "0" per city, keeping it
                    // aligned with the name and id arrays.
                    city_status_ar.clear();
                    for (int i = 0; i < checkedColors.length; i++)
                    {
                        boolean checked = checkedColors[i];
                        try {
                            if (checked) {
                                item = item + colorsList.get(i) + ", ";
                                array_list.add(colorsListID.get(i));
                                city_status_ar.add("1");
                            } else {
                                city_status_ar.add("0");
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e("Index",": "+e.getMessage());
                        }
                    }
                    // Drops the trailing separator; with nothing checked item stays "" and the
                    // field is emptied.
                    if (item.endsWith(", ")) {
                        item = item.substring(0, item.length() - 2);
                    }
                    et_area.setText(item);
                    // Replaces the stored list, so an empty selection stores an empty list and
                    // validate then flags the city field.
                    tinydb.putListString("area_id", array_list);


                    // Reads the stored ids back and logs each one.
                    List<String> areaIds = tinydb.getListString("area_id");
                    for (int i = 0; i < areaIds.size(); i++)
                    {
                        Log.e("Abcsrtgr",": "+areaIds.get(i));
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
        catch (Exception e)
        {
            Log.e("ExcDia",": "+e.getMessage());
        }

    }

    /**
     * Hides the soft keyboard using the given view's window token.
     */
    public void hideKeyboard(View view)
    {
        InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Hides the keyboard and runs validate; only when it passes are the fields read and
            // registerUser started.
            case R.id.register:
                try {
                    if(imm.isAcceptingText())
                    {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
                catch (Exception e)
                {
                    Log.e("KeyBoard Exce",": "+e.getMessage());
                }
                if (validate())
                {
                    try {
                        if(imm.isAcceptingText())
                        {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("KeyBoard Exce",": "+e.getMessage());
                    }

                    String name_text =et_name.getText().toString();
                    String username_text =et_username.getText().toString();
                    String password_text =et_password.getText().toString();
                    String email_text =et_email.getText().toString();
                    String mobile_text =et_mobile.getText().toString();
                    String phone_text =et_phone.getText().toString();
                    String dob_text =et_dob.getText().toString();
                    String address_text =et_address.getText().toString();
                    // The empty default applies only when the key is missing; validate has already
                    // rejected an empty or "null" company id.
                    String companyId =sharedPreferences1.getString(COMPANY_ID,"");

                    isInternetPresent = cd.isConnectingToInternet();
                    if(isInternetPresent)
                    {
                        // Parameter order is fixed: registerUser reads name at index 0 through
                        // address at 7 and the company id at 9; index 8 is an empty placeholder
                        // that is never sent.
                        new registerUser().execute(name_text,username_text,password_text,email_text,mobile_text,phone_text,dob_text,address_text,"",companyId);
                    }
                    else
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Register.this);
                        dialog.setTitle(R.string.internet_title);
                        dialog.setMessage(R.string.internet_error_message);
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    }

                }

                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home)
        {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Links the birth-date field to a DatePickerDialog: gaining focus or touching the field shows
     * the picker, losing focus hides it, and a chosen date is written to the field and to the
     * "birthday" preference.
     */
    private void setDateTimeField()
    {
        et_dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        if(imm.isAcceptingText())
                        {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("KeyBoard Exce",": "+e.getMessage());
                    }
                    fromDatePickerDialog.show();
                } else {
                    fromDatePickerDialog.hide();
                }
            }
        });
        // Returning false lets the EditText process the touch as well, so it can also gain focus
        // and the focus listener may show the same dialog.
        et_dob.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                fromDatePickerDialog.show();
                return false;
            }
        });
        // A saved birthday in "dd-MM-yyyy" form preloads the picker; an empty value starts it on
        // today.
        String data = sharedPreferences.getString(BIRTHDAY,"");
        if (!data.isEmpty() )
        {
            // Example: "05-03-1990" splits into "05", "03", "1990", giving year 1990, month index
            // 2 after subtracting 1 (picker months start at zero) and day 5. The loop runs once
            // per part and rebuilds the same dialog each time, keeping the last one; a value
            // without three numeric parts throws here.
            String[] final_array_date = data.split("-");
            for (int i = 0; i < final_array_date.length; i++)
            {
                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        // Formats with dd-MM-yyyy, so year 1990, month index 2, day 5 becomes
                        // "05-03-1990", the same form this method parses back.
                        et_dob.setText(dateFormatter.format(newDate.getTime()));
                        editor.putString(BIRTHDAY, dateFormatter.format(newDate.getTime()));
                        editor.commit();
                    }
                },Integer.parseInt(final_array_date[2]), Integer.parseInt(final_array_date[1]) - 1, Integer.parseInt(final_array_date[0]));
                // Caps the picker at the current moment so no future birth date can be chosen.
                fromDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());
            }
        }
        else {
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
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

    private void findViewsById()
    {
        et_dob.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Checks the company id, the city selection, email, password, username and name, setting or
     * clearing each TextInputLayout error, and returns false if any check fails. Every failing
     * text field requests focus and scrolls, so the one checked last wins: with email and name
     * both empty, name ends up focused. Mobile, phone, date of birth and address are not checked
     * here; the server reports problems with them through the 406 branch of registerUser.
     */
    private boolean validate()
    {
        boolean valid = true;
        String name_ =et_name.getText().toString();
        String dob_ =et_dob.getText().toString();
        String email_ =et_email.getText().toString();
        String username_ =et_username.getText().toString();
        String password_ =et_password.getText().toString();
        String mob_ =et_mobile.getText().toString();
        String phone_ =et_phone.getText().toString();
        String address_ =et_address.getText().toString();
        String CompnyID =sharedPreferences1.getString(COMPANY_ID,"");

        // The stored company id is rejected when it is empty or the literal text "null".
        if (CompnyID.isEmpty() || CompnyID.equals("null") || COMPANY_ID == null)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(Register.this);
            dialog.setTitle("Invalid Company");
            dialog.setMessage("Inavalid company name.");
            dialog.setCancelable(false);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            dialog.show();
            valid = false;
        }
        // At least one city id must have been confirmed with Ok in the city dialog.
        List<String> areaIds = tinydb.getListString("area_id");
        if(areaIds.size()>0)
        {
            textArea.setError(null);
            textArea.setErrorEnabled(false);
        }
        else
        {
            textArea.setErrorEnabled(true);
            textArea.setError("The city field is required.");
            valid = false;
        }

        if (email_.isEmpty())
        {
            textEmail.setErrorEnabled(true);
            textEmail.setError("The email field is required.");
            requestFocus(et_email);
            focusOnView(et_email);
            valid = false;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email_).matches())
        {
            textEmail.setErrorEnabled(true);
            textEmail.setError("The email must be a valid email address.");
            requestFocus(et_email);
            focusOnView(et_email);
            valid = false;
        }
        else
        {
            textEmail.setError(null);
            textEmail.setErrorEnabled(false);
        }
        if (password_.isEmpty() )
        {
            textPassword.setErrorEnabled(true);
            textPassword.setError("The password field is required.");
            requestFocus(et_password);
            focusOnView(et_password);
            valid = false;
        }   else {
            textPassword.setError(null);
            textPassword.setErrorEnabled(false);
        }
        if (username_.isEmpty() )
        {
            textUsername.setErrorEnabled(true);
            textUsername.setError("The username field is required.");
            requestFocus(et_username);
            focusOnView(et_username);
            valid = false;
        }else {
            textUsername.setError(null);
            textUsername.setErrorEnabled(false);
        }
        if (name_.isEmpty() )
        {
            textName.setErrorEnabled(true);
            textName.setError("The name field is required.");
            requestFocus(et_name);
            focusOnView(et_name);
            valid = false;
        }  else {
            textName.setError(null);
            textName.setErrorEnabled(false);
        }

        return valid;
    }

    /**
     * Posts the scroll to the ScrollView's message queue so it runs after pending layout, then
     * scrolls vertically to the view's top offset.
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
     * If the view accepts focus, the window is told to keep the soft keyboard visible so the user
     * can correct the field.
     */
    private void requestFocus(View view)
    {
        if (view.requestFocus())
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Fetches the city list with a GET in the background and, on HTTP 200, parses its "result"
     * array into the parallel city lists; any other status shows the server's "message" in a
     * dialog.
     */
    private class getCityList extends AsyncTask<String,String,String>
    {
        URL city_url = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            HttpURLConnection con = null;
            try {
                // The same Accept and User-Agent headers are sent with every city request.
                city_url = new URL(Config.GET_CITY);
                con = (HttpURLConnection) city_url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("User-Agent", "CodeJava Agent");
                // Stored in the shared field so onPostExecute can branch on it; asking for the
                // code also sends the request.
                statusCode_city = con.getResponseCode();
                Log.e("StausCode", ": " + statusCode_city);
                // A non-200 reply has its body on the error stream, which is read the same way so
                // the server's message can still be shown.
                if (statusCode_city == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    // readLine drops line breaks, which doesn't matter for the JSON parsed
                    // afterwards.
                    while ((inputLine = in.readLine()) != null)
                    {
                        response.append(inputLine);
                    }
                    in.close();
                    jsonResponseCity = response.toString();
                }
                else
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = in.readLine()) != null)
                    {
                        response.append(inputLine);
                    }
                    in.close();
                    jsonResponseCity = response.toString();
                }
            }
            catch (Exception e)
            {
                // On any failure the exception is only logged and whatever jsonResponseCity holds
                // is returned; a result that isn't JSON makes onPostExecute fall into its catch
                // and show the toast.
                Log.e("DashboardException", ":: " + e.getMessage());
            }
            finally
            {
                if (con != null)
                {
                    con.disconnect();
                }
            }
            return jsonResponseCity;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // Parsed before the status check so both the success data and an error "message"
                // come from the same object.
                final JSONObject json = new JSONObject(result);
                if (statusCode_city == 200)
                {
                    // The parsing is posted back to the UI thread from a new thread, so the lists
                    // are filled when that runnable runs, after the lines below have already shown
                    // the form.
                    new Thread()
                    {
                        public void run()
                        {
                            Register.this.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    try
                                    {
                                        // Names and ids are cleared before refilling;
                                        // city_status_ar gets one "" appended per kept city below.
                                        cityList.clear();
                                        city_name_ar.clear();
                                        city_id_ar.clear();
                                        city_array = json.getJSONArray("result");
                                        for (int i = 0; i < city_array.length(); i++) {
                                            JSONObject c = (JSONObject) city_array.get(i);
                                            String id = c.optString("id");
                                            String name = c.optString("name");

                                            // optString returns "" for a missing id, so entries
                                            // without an id are skipped and never reach the
                                            // dialog.
                                            if (!id.isEmpty()) {
                                                city_name_ar.add(name);  // City names
                                                city_id_ar.add(id);
                                                city_status_ar.add("");  // Status for ROWS
                                                CityModel city = new CityModel(id,name);
                                                cityList.add(city);
                                            }
                                        }

                                        // Copies to arrays for setMultiChoiceItems; index i in
                                        // mStringArraySp and mStringArrayIdSp names and identifies
                                        // the same city.
                                        mStringArraySp = new String[city_name_ar.size()];
                                        mStringArraySp = city_name_ar.toArray(mStringArraySp);

                                        mStringArrayIdSp = new String[city_id_ar.size()];
                                        mStringArrayIdSp = city_id_ar.toArray(mStringArrayIdSp);

                                        checkedItemsCity = new boolean[mStringArraySp.length];
                                        checkedItemsIdCity = new boolean[mStringArrayIdSp.length];
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e("SpecException", ":: " + e.getMessage());
                                    }
                                }
                            });
                        }
                    }.start();
                    // Makes base_layout visible and hides the spinner once a 200 reply arrives.
                    base_layout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
                else
                {
                    // optString gives "" when the server sent no message, so the dialog may show
                    // only its title.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Register.this);
                    dialog.setTitle("Error");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                    progressBar.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                Log.e("ExceptionCity",": "+e.getMessage());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Register.this,"Unable to load the city list.",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the registration as a multipart request with the strings passed by onClick plus the
     * TinyDB city ids, then maps the HTTP status to a success dialog, field errors or an error
     * dialog.
     */
    private class registerUser extends AsyncTask<String, String, String>
    {
        String response;
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The last argument of show makes the dialog cancelable, so the setCancelable(false)
            // right after is what keeps the user from dismissing it while the request runs.
            progressDialog = ProgressDialog.show(Register.this, "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                MultipartUtility multipart = new MultipartUtility(Register.this, Config.REGISTER, "");
                // Each selected city id is sent as a separate "area[]" field, so two cities give
                // two fields; with none selected, one empty "area[]" is sent.
                List<String> areaIds = tinydb.getListString("area_id");
                if(areaIds.size()>0)
                {
                    for(int i=0;i<areaIds.size();i++)
                    {
                        multipart.addFormField("area[]",areaIds.get(i));
                    }
                }
                else
                {
                    multipart.addFormField("area[]","");
                }
                multipart.addFormField("company_id", params[9]);
                multipart.addFormField("name", params[0]);
                multipart.addFormField("username", params[1]);
                multipart.addFormField("password", params[2]);
                multipart.addFormField("email", params[3]);
                multipart.addFormField("mobile", params[4]);
                multipart.addFormField("phone", params[5]);
                multipart.addFormField("dob", params[6]);
                multipart.addFormField("address", params[7]);

                // finish returns the reply body and getStatusCode its status; if anything throws,
                // response stays null and statusCode keeps its earlier value, and onPostExecute's
                // catch shows the failure toast when the result cannot be parsed.
                response = multipart.finish();
                statusCode = multipart.getStatusCode();
                Log.e("StatusCode",": "+statusCode);
            }
            catch (Exception e)
            {
                Log.e("Register Exce",": "+e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // The body is parsed before the status is checked, so a non-JSON reply of any
                // status lands in the catch and only shows the failure toast.
                final JSONObject json = new JSONObject(result);
                if (statusCode == 200)
                {
                    // On success the stored city ids and the text fields are cleared; the success
                    // dialog appears only when the server sent a non-empty message, and its OK
                    // leaves the screen.
                    tinydb.remove("area_id");
                    et_name.setText("");
                    et_username.setText("");
                    et_password.setText("");
                    et_email.setText("");
                    et_mobile.setText("");
                    et_phone.setText("");
                    et_dob.setText("");
                    et_address.setText("");
                    String message =json.optString("message");
                    if(!message.isEmpty())
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Register.this);
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Register.this.onBackPressed();
                            }
                        });

                        dialog.show();
                    }
                }
                else if (statusCode == 401)
                {
                    // A 401 shows the server's message under an authorization title and keeps the
                    // form as entered.
                    String message =json.optString("message");

                    AlertDialog.Builder dialog = new AlertDialog.Builder(Register.this);
                    dialog.setTitle("Authorization Required.");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();

                        }
                    });
                    dialog.show();
                }
                else if (statusCode == 406)
                {
                    // A 406 carries validation failures: an optional "message" dialog, then an
                    // "errors" object whose keys map to the form fields.
                    String message =json.optString("message");
                    if(!message.isEmpty())
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Register.this);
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

                    // Every field error is set or cleared from this one reply, so errors from an
                    // earlier attempt don't linger; only email and city also take focus and
                    // scroll, city last, so a city error wins focus over an email one.
                    if (json.has("errors"))
                    {
                        JSONObject errors = json.getJSONObject("errors");
                        String email_error =errors.optString("email");
                        String name_error =errors.optString("name");
                        String username_error =errors.optString("username");
                        String password_error =errors.optString("password");
                        String mobile_no_error =errors.optString("mobile");
                        String address_error =errors.optString("address");
                        String phone_error =errors.optString("phone");
                        String dob_error =errors.optString("dob");
                        String company_id =errors.optString("company_id");
                        String area_id =errors.optString("area");

                        if (!email_error.isEmpty()) {
                            textEmail.setErrorEnabled(true);
                            textEmail.setError(email_error);
                            requestFocus(et_email);
                            focusOnView(et_email);
                        } else {
                            textEmail.setError(null);
                            textEmail.setErrorEnabled(false);
                        }
                        if (!area_id.isEmpty()) {
                            textArea.setErrorEnabled(true);
                            textArea.setError(area_id);
                            requestFocus(et_area);
                            focusOnView(et_area);
                        } else {
                            textArea.setError(null);
                            textArea.setErrorEnabled(false);
                        }

                        if (!name_error.isEmpty()) {
                            textName.setErrorEnabled(true);
                            textName.setError(name_error);
                        } else {
                            textName.setError(null);
                            textName.setErrorEnabled(false);
                        }
                        if (!username_error.isEmpty()) {
                            textUsername.setErrorEnabled(true);
                            textUsername.setError(username_error);
                        } else {
                            textUsername.setError(null);
                            textUsername.setErrorEnabled(false);
                        }
                        if (!password_error.isEmpty()) {
                            textPassword.setErrorEnabled(true);
                            textPassword.setError(password_error);
                        } else {
                            textPassword.setError(null);
                            textPassword.setErrorEnabled(false);
                        }
                        if (!mobile_no_error.isEmpty()) {
                            textMobile.setErrorEnabled(true);
                            textMobile.setError(mobile_no_error);
                        } else {
                            textMobile.setError(null);
                            textMobile.setErrorEnabled(false);
                        }
                        if (!address_error.isEmpty()) {
                            textAddress.setErrorEnabled(true);
                            textAddress.setError(address_error);
                        } else {
                            textAddress.setError(null);
                            textAddress.setErrorEnabled(false);
                        }
                        if (!phone_error.isEmpty()) {
                            textPhone.setErrorEnabled(true);
                            textPhone.setError(phone_error);
                        } else {
                            textPhone.setError(null);
                            textPhone.setErrorEnabled(false);
                        }
                        if (!dob_error.isEmpty()) {
                            textDob.setErrorEnabled(true);
                            textDob.setError(dob_error);
                        } else {
                            textDob.setError(null);
                            textDob.setErrorEnabled(false);
                        }
                        // No input shows the company id, so its error is shown as a toast instead.
                        if (!company_id.isEmpty())
                        {
                            Toast.makeText(Register.this,"Invalid company id.",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else if (statusCode == 500)
                {
                    // A 500 shows a fixed message whatever the body says, though the body still
                    // had to parse as JSON to get this far.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Register.this);
                    dialog.setTitle("Server Error!");
                    dialog.setMessage("Something went wrong server error!");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();

                        }
                    });
                    dialog.show();
                }
                else
                {
                    // Any other status shows the server's message under a generic title.
                    String message =json.optString("message");

                    AlertDialog.Builder dialog = new AlertDialog.Builder(Register.this);
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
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
                Log.e("Exception","--"+e.getMessage());
                Toast.makeText(Register.this,"Registration failed. Please try again.",Toast.LENGTH_SHORT).show();
            }
            // Runs after the try and its catch, so the progress dialog closes on every outcome.
            progressDialog.dismiss();

        }
    }
}
