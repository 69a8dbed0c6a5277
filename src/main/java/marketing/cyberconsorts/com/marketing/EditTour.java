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
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTour extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String PRODUCT_DATA = "product_data";
    private static final String TAG = "EditTour: ";
    String username, password, tour_id = "", tour_result = "";
    EditText customer_name_et, remarks_et;
    TextView tv_error, spinner_error;
    TextInputLayout textCustomer, textFromDate, textToDate, textCity, textArea;
    AppCompatButton save;

    InputMethodManager imm;
    SessionManager sessionManager;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String city_id_check = "";

    ConnectionDetector cd;
    boolean isInternetPresent = false;

    AppCompatSpinner city_spinner;
    private SimpleDateFormat dateFormatter;
    int statusCode;
    View spinner_id;

    AppCompatEditText to_date_et, from_date_et;

    //Spinner CityType
    ArrayList<String> cityName = new ArrayList<String>();
    final ArrayList<String> cityId = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_tour_screen, container, false);

        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        //SessionManager
        sessionManager = new SessionManager(getActivity());

        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        tour_id = getArguments().getString("tour_id");
        tour_result = getArguments().getString("tour_result");

        initializeVariable(v);
        setDetail();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Edit Tour");
    }

    private void showDatePicker(String date, final AppCompatEditText edit) {
        String[] date_ = date.split("-");

        int year = Integer.parseInt(date_[2]);
        int month = Integer.parseInt(date_[1]);
        int day = Integer.parseInt(date_[0]);
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.set(year, month, dayOfMonth);

                edit.setText(dateFormatter.format(c.getTime()));

            }
        }, year, month - 1, day);
        datePicker.getDatePicker().setMinDate(System.currentTimeMillis());
        datePicker.show();

    }

    private void initializeVariable(View view) {

        //InputMethod
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        //Call Connection Detector
        cd = new ConnectionDetector(getActivity());

        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        //Text Input Layout
        textCustomer = view.findViewById(R.id.textCustomer);
        textFromDate = view.findViewById(R.id.textFromDate);
        textToDate = view.findViewById(R.id.textToDate);
        textCity = view.findViewById(R.id.textCity);

        // The multi city field of CreateTour is not posted, so it is not shown here.
        textArea = view.findViewById(R.id.textArea);
        textArea.setVisibility(View.GONE);

        customer_name_et = view.findViewById(R.id.customer_name);

        to_date_et = view.findViewById(R.id.to_date);
        from_date_et = view.findViewById(R.id.from_date);
        from_date_et.setInputType(InputType.TYPE_NULL);
        to_date_et.setInputType(InputType.TYPE_NULL);
        from_date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (from_date_et.getText().toString().trim().isEmpty()) {
                        String date = dateFormatter.format(new Date());
                        showDatePicker(date, from_date_et);
                    } else {
                        showDatePicker(from_date_et.getText().toString(), from_date_et);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: Exeption:from: " + e.getMessage());
                }
            }
        });
        to_date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (to_date_et.getText().toString().trim().isEmpty()) {
                        String date = dateFormatter.format(new Date());
                        showDatePicker(date, to_date_et);
                    } else {
                        showDatePicker(to_date_et.getText().toString(), to_date_et);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: Exception: " + e.getMessage());
                }
            }
        });
        remarks_et = view.findViewById(R.id.remarks);

        tv_error = view.findViewById(R.id.error);
        spinner_error = view.findViewById(R.id.spinner_error);

        city_spinner = view.findViewById(R.id.city);
        spinner_id = view.findViewById(R.id.spinner_id);

        save = view.findViewById(R.id.save);
        save.setOnClickListener(this);
        city_spinner.setOnItemSelectedListener(this);

        //City Spinner
        try {
            String result = sharedPreferences.getString(PRODUCT_DATA, "");
            JSONObject commonData = new JSONObject(result);
            JSONObject commonResult = commonData.getJSONObject("result");
            JSONArray city_array = commonResult.getJSONArray("cities");

            for (int i = 0; i < city_array.length(); i++) {
                JSONObject c = city_array.getJSONObject(i);
                cityName.add(c.optString("name"));
                cityId.add(c.optString("id"));
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, cityName);

            dataAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);

            city_spinner.setAdapter(dataAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Fill the form from the tour detail response; the city is matched by its name
    private void setDetail() {
        try {
            JSONObject json = new JSONObject(tour_result);
            JSONObject detail = json.getJSONObject("result");

            String name_st = detail.optString("name");
            String from_date_st = detail.optString("from_date");
            String to_date_st = detail.optString("to_date");
            String remarks_st = detail.optString("remarks");
            String city_st = detail.optString("area");

            if (!name_st.equals("null")) {
                customer_name_et.setText(name_st);
            }
            if (!from_date_st.equals("null")) {
                from_date_et.setText(from_date_st);
            }
            if (!to_date_st.equals("null")) {
                to_date_et.setText(to_date_st);
            }
            if (!remarks_st.equals("null")) {
                remarks_et.setText(remarks_st);
            }

            int index = cityName.indexOf(city_st);
            if (index >= 0) {
                city_spinner.setSelection(index);
                city_id_check = cityId.get(index);
            }
        } catch (Exception e) {
            Log.e(TAG, "setDetail: " + e.getMessage());
        }
    }

    //Validate Input Fields
    private boolean validate() {
        boolean valid = true;
        String customer_name_comp = customer_name_et.getText().toString();
        String from_date = from_date_et.getText().toString();
        String to_date = to_date_et.getText().toString();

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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.save:
                if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                if (validate()) {
                    String from_date = from_date_et.getText().toString();
                    String remarks_text = remarks_et.getText().toString();
                    String to_date = to_date_et.getText().toString();
                    String customer_name = customer_name_et.getText().toString();
                    //Check Internet Connection
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        new updateTourData().execute(customer_name, from_date, to_date, remarks_text, city_id_check);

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

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        int index = cityName.indexOf(adapterView.getItemAtPosition(i).toString());
        city_id_check = cityId.get(index);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        city_id_check = "";
    }

    private class updateTourData extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                MultipartUtility multipart = new MultipartUtility(getActivity(), Config.TOUR_EDIT + tour_id, base64EncodedCredentials);

                //Request parameters
                multipart.addFormField("name", f_url[0]);
                multipart.addFormField("from_date", f_url[1]);
                multipart.addFormField("to_date", f_url[2]);
                multipart.addFormField("remarks", f_url[3]);
                multipart.addFormField("city", f_url[4]);

                response = multipart.finish();
                statusCode = multipart.getStatusCode();
                Log.e("StatusCode", ": " + statusCode);
            } catch (Exception e) {
                Log.e("Exception", "" + e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                progressDialog.dismiss();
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
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                if (statusCode == 200) {
                    String message = json.optString("message");
                    if (!message.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setCancelable(false);
                        dialog.setTitle("Success");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        getFragmentManager().popBackStack();
                                    }
                                });

                        dialog.show();
                    }
                } else if (statusCode == 401) {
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
                                    if (CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT).equals("200")) {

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
                    //errors
                    if (json.has("errors")) {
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

                        if (!(remarks.isEmpty())) {
                            remarks_et.setBackgroundResource(R.drawable.error_message);
                            tv_error.setText(remarks);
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
                    } else {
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
                } else if (statusCode == 500) {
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
            progressDialog.dismiss();

        }
    }


}
