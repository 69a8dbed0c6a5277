package marketing.cyberconsorts.com.marketing;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CreateExpense extends Fragment implements View.OnClickListener {

    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";
    public static final String MyPREFERENCES = "MyPrefs";
    private static final String TAG = "CreateExpense: ";
    private static final int PICK_FILE = 101;

    String username, password;
    protected EditText expense_amount_et, remarks_et;
    protected AppCompatEditText date_et;
    protected TextView tv_error, attachment_name;
    TextInputLayout textDate, textAmount;
    AppCompatButton save, attachment;

    InputMethodManager imm;
    SessionManager sessionManager;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    ConnectionDetector cd;
    boolean isInternetPresent = false;

    private SimpleDateFormat dateFormatter;
    int statusCode;

    Uri file_uri = null;
    String file_name = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_expense, container, false);

        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        //SessionManager
        sessionManager = new SessionManager(getActivity());

        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        initializeVariable(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Create Expense");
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
        datePicker.show();

    }

    private void initializeVariable(View view) {

        //InputMethod
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        //Call Connection Detector
        cd = new ConnectionDetector(getActivity());

        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        //Text Input Layout
        textDate = view.findViewById(R.id.textDate);
        textAmount = view.findViewById(R.id.textAmount);

        date_et = view.findViewById(R.id.date);
        expense_amount_et = view.findViewById(R.id.expense_amount);
        remarks_et = view.findViewById(R.id.remarks);
        tv_error = view.findViewById(R.id.error);
        attachment_name = view.findViewById(R.id.attachment_name);

        date_et.setInputType(InputType.TYPE_NULL);
        date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (date_et.getText().toString().trim().isEmpty()) {
                        String date = dateFormatter.format(new Date());
                        showDatePicker(date, date_et);
                    } else {
                        showDatePicker(date_et.getText().toString(), date_et);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: Exception: " + e.getMessage());
                }
            }
        });

        attachment = view.findViewById(R.id.attachment);
        attachment.setOnClickListener(this);

        save = view.findViewById(R.id.save);
        save.setOnClickListener(this);
    }

    //Validate Input Fields
    private boolean validate() {
        boolean valid = true;
        String date = date_et.getText().toString();
        String amount = expense_amount_et.getText().toString();

        if (date.isEmpty()) {
            textDate.setErrorEnabled(true);
            textDate.setError("The date is required.");
            valid = false;
        } else {
            textDate.setError(null);
            textDate.setErrorEnabled(false);
        }

        if (amount.isEmpty()) {
            textAmount.setErrorEnabled(true);
            textAmount.setError("The expense amount is required.");
            valid = false;
        } else {
            textAmount.setError(null);
            textAmount.setErrorEnabled(false);
        }

        return valid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.attachment:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_FILE);
                break;

            case R.id.save:
                if (imm.isAcceptingText() && getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                if (validate()) {
                    String date = date_et.getText().toString();
                    String amount = expense_amount_et.getText().toString();
                    String remarks_text = remarks_et.getText().toString();
                    //Check Internet Connection
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        new postExpenseData().execute(date, amount, remarks_text);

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            file_uri = data.getData();
            file_name = getFileName(getActivity(), file_uri);
            attachment_name.setText(file_name);
            attachment_name.setError(null);
        }
    }

    //Name the picked file has for the user, else the last part of its uri
    private static String getFileName(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getFileName: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    //Bytes of the picked file, sent as the attachment
    private static byte[] readFile(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    //Where the form is saved; EditExpense saves to the expense's own url
    protected String saveUrl() {
        return Config.CREATE_EXPENSE;
    }

    //After the success dialog: on to the expense list
    protected void onSaved() {
        DashBoard mainActivity = (DashBoard) getActivity();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        String screen_name = "List Expense";
        String screen_id = "42";
        bundle.putString("Category_Name", screen_name);
        bundle.putString("Category_Id", screen_id);
        Fragment homeFragment = new ListExpense();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        fragmentTransaction.replace(R.id.frame_container, homeFragment);
        fragmentManager.popBackStack();
        fragmentTransaction.addToBackStack(CreateExpense.class.getName());
        homeFragment.setArguments(bundle);
        mainActivity.getSupportActionBar().setTitle(screen_name);
        fragmentTransaction.commit();
    }

    private class postExpenseData extends AsyncTask<String, String, String> {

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
                MultipartUtility multipart = new MultipartUtility(getActivity(), saveUrl(), base64EncodedCredentials);

                //Request parameters
                multipart.addFormField("date", f_url[0]);
                multipart.addFormField("expense_amount", f_url[1]);
                multipart.addFormField("remarks", f_url[2]);

                if (file_uri != null) {
                    multipart.addFilePart("attachment[]", file_name, readFile(getActivity(), file_uri));
                }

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
                                        onSaved();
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
                        String date_st = errors.optString("date");
                        String amount_st = errors.optString("expense_amount");
                        String remarks_st = errors.optString("remarks");
                        String attachment_st = errors.optString("attachment");

                        if (!(date_st.isEmpty())) {
                            textDate.setErrorEnabled(true);
                            textDate.setError(date_st);
                        } else {
                            textDate.setError(null);
                            textDate.setErrorEnabled(false);
                        }

                        if (!(amount_st.isEmpty())) {
                            textAmount.setErrorEnabled(true);
                            textAmount.setError(amount_st);
                        } else {
                            textAmount.setError(null);
                            textAmount.setErrorEnabled(false);
                        }

                        if (!(remarks_st.isEmpty())) {
                            remarks_et.setBackgroundResource(R.drawable.error_message);
                            tv_error.setText(remarks_st);
                            tv_error.setVisibility(View.VISIBLE);
                        } else {
                            remarks_et.setBackgroundResource(R.drawable.check_message);
                            tv_error.setVisibility(View.GONE);
                        }

                        if (!(attachment_st.isEmpty())) {
                            attachment_name.setError(attachment_st);
                        } else {
                            attachment_name.setError(null);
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
            }
            progressDialog.dismiss();

        }
    }


}
