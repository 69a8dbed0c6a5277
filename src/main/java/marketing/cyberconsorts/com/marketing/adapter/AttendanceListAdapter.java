/*
 * Shows a paged list of attendance records in a RecyclerView and, for users whose stored role id
 * is "1", lets them open a record's location on a map or edit the record in a dialog. The
 * constructor reads login credentials, role and a cached JSON of attendance types from
 * SharedPreferences. Tapping a row fills the type lists from that JSON and opens
 * openAttendanceDialog. Its Mark button runs markAttendance, which posts the edit and, on HTTP
 * 200, writes it back into the list model. The final_* fields carry the edit in progress from the
 * row click through the dialog to onPostExecute, so only one edit should be in flight at a time.
 */
package marketing.cyberconsorts.com.marketing.adapter;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import marketing.cyberconsorts.com.marketing.AttendenceMap;
import marketing.cyberconsorts.com.marketing.ConnectionDetector;
import marketing.cyberconsorts.com.marketing.MRSuggestion;
import marketing.cyberconsorts.com.marketing.Config;
import marketing.cyberconsorts.com.marketing.MultipartUtility;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.model.AttendanceModel;
import marketing.cyberconsorts.com.marketing.model.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A null entry in attendances marks the loading footer. A caller appends one while fetching the
 * next page, removes it when done, and then calls notifyDataChanged.
 */
public class AttendanceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int TYPE_ITEM = 0;
    public final int TYPE_LOAD = 1;
    List<AttendanceModel> attendances;
    AutoCompleteTextView agent_name_et;
    /**
     * Static, so these fields are shared by every adapter instance and always point at the inputs
     * of the most recently opened dialog.
     */
    static EditText date_et;
    static EditText remarks_et;
    TextInputLayout textAgentName;
    TextInputLayout textDate;
    ConnectionDetector cd;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String SESSION_ID = "id";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";
    public static final String LOGIN_ROLE_ID = "login_role_id";
    public static final String REFRESH_PARTY = "refresh_party";
    /**
     * Written by markAttendance.doInBackground and read in its onPostExecute to choose the
     * success, validation-error or generic-error branch.
     */
    int statusCode;
    public static final String DATE_DIALOG = "date_dialog";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Context context;
    String username, password;
    /**
     * Adapter position of the record being edited, kept as a string because it travels through the
     * AsyncTask's String parameters; onPostExecute parses it back to find the model to update.
     */
    String final_position = "";
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    OnLoadMoreListener loadMoreListener;
    /**
     * isLoading stops onLoadMore from firing again while a page is loading, and notifyDataChanged
     * clears it. isMoreDataAvailable stops paging once the caller reports no more data.
     */
    boolean isLoading = false, isMoreDataAvailable = true;
    boolean isInternetPresent = false;
    String role_id = "";
    String attendanceId = "";
    String agent_id = "";
    String result_attendance = "";
    /**
     * Parallel lists of attendance type names and ids, filled in the same order, so index i of one
     * matches index i of the other. The dialog's ListView shows the names, and a chosen name is
     * mapped back to its id through the shared index.
     */
    ArrayList<String> attendance_name, attendance_id;
    /**
     * Values of the record being edited, set from the row on click and updated by the dialog, so
     * that onPostExecute can copy them into the model after a successful save.
     */
    String final_type_id = "", final_type_name = "", final_user_id = "", final_date = "", final_remarks = "", final_username = "";

    public AttendanceListAdapter(Context context, List<AttendanceModel> attendances) {
        this.attendance_name = new ArrayList<String>();
        this.attendance_id = new ArrayList<String>();
        this.context = context;
        this.attendances = attendances;
        cd = new ConnectionDetector(context);
        // Credentials, role and the cached "overal" JSON are read once here, so changes saved to
        // preferences later are not seen by this adapter.
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");
        result_attendance = sharedPreferences.getString("overal", "");
        // dd-MM-yyyy is the format written into the date field and into DATE_DIALOG;
        // setDateTimeField relies on it when it splits a stored date on '-'.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder;
        // getItemViewType returns TYPE_LOAD for null entries, so the footer gets the row_load
        // layout and a plain LoadHolder that binds nothing.
        if (viewType == TYPE_ITEM) {
            View v1 = layoutInflater.inflate(R.layout.attendance_list_row, parent, false);
            viewHolder = new ItemHolder(v1);
        } else {
            View v = layoutInflater.inflate(R.layout.row_load, parent, false);
            viewHolder = new LoadHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding the last position, for example position 19 of 20 items, asks the listener for
        // the next page. isLoading is set first so that later binds do not call onLoadMore again
        // before notifyDataChanged clears it.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        if (getItemViewType(position) == TYPE_ITEM) {
            ((ItemHolder) holder).bindData(attendances.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return attendances.get(position) == null ? TYPE_LOAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return attendances.size();
    }

    /**
     * Binds one attendance record to a row. It also attaches the admin-only map and edit click
     * handlers, which look up the record by the holder's current position when clicked.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView marked_on;
        public TextView agent_name;
        public TextView type;
        public TextView remarks;
        ImageView icon;

        public ItemHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            agent_name = (TextView) itemView.findViewById(R.id.agent_name);
            type = (TextView) itemView.findViewById(R.id.type);
            remarks = (TextView) itemView.findViewById(R.id.remarks);
            marked_on = (TextView) itemView.findViewById(R.id.marked_on);
            icon = (ImageView) itemView.findViewById(R.id.icon);

            Log.e("TAG", "MovieHolder: " + role_id);


            // role_id is fixed at construction, so every row of this adapter shows or hides the
            // map icon and agent name in the same way.
            if (role_id.equals("1")) {
                if (icon.getVisibility() == View.GONE) {
                    icon.setVisibility(View.VISIBLE);
                }
            } else {
                if (icon.getVisibility() == View.VISIBLE) {
                    icon.setVisibility(View.GONE);
                }
            }

            if (role_id.equals("1")) {

                agent_name.setVisibility(View.VISIBLE);
            } else {
                agent_name.setVisibility(View.GONE);
            }
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The map screen gets the record's latitude and longitude as "lat" and "lang"
                // extras. FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context
                // is not an Activity.
                if(role_id.equals("1")) {
                    int position = getPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    AttendanceModel attendance = attendances.get(position);
                    attendance.getId();
                    Intent intent = new Intent(context, AttendenceMap.class);
                    Log.e("TAG", "onClick: " + attendance.getLatitude() + ", " + attendance.getLongitude());
                    intent.putExtra("lat", attendance.getLatitude());
                    intent.putExtra("lang", attendance.getLongitude());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (role_id.equals("1")) {
                        try {
                            int position = getPosition();
                            // The type lists are cleared before each fill. Without this, repeated
                            // row taps would append the same types again and the dialog list would
                            // show duplicates.
                            attendance_name.clear();
                            attendance_id.clear();
                            AttendanceModel attendance = attendances.get(position);
                            String id = attendance.getId();
                            final_type_id = attendance.getTypeId();
                            final_type_name = attendance.getType();
                            final_user_id = attendance.getUserId();
                            final_username = attendance.getUsername();
                            final_date = attendance.getDate();
                            final_remarks = attendance.getRemarks();
                            // The cached JSON must hold a "result" object. If it is missing or
                            // unparsable, the exception is caught below and no dialog opens. Each
                            // element of attendance_types must have string "name" and "id" keys.
                            JSONObject obj_result = new JSONObject(result_attendance);
                            JSONObject json_result = obj_result.getJSONObject("result");

                            if (json_result.has("attendance_types")) {
                                JSONArray jArr = json_result.getJSONArray("attendance_types");
                                if (jArr.length() > 0)
                                    for (int i = 0; i < jArr.length(); i++) {
                                        JSONObject c = (JSONObject) jArr.get(i);
                                        String po_name = c.getString("name");
                                        String po_id = c.getString("id");
                                        attendance_name.add(po_name);
                                        attendance_id.add(po_id);
                                    }

                            }

                            openAttendanceDialog(final_user_id, final_username, final_date, final_remarks, final_type_id, id, String.valueOf(position));
                        } catch (Exception e) {
                            Log.e("ExceDial", e.getMessage());
                        }
                    }

                }
            });
        }


        /**
         * Each text field shows "--" when the model value is null, so a recycled row never keeps
         * text from an earlier record.
         */
        void bindData(AttendanceModel attendance) {
            try {

                if (attendance.getDate() == null) {
                    date.setText("--");
                } else {
                    date.setText(attendance.getDate());
                }
                if (attendance.getType() == null) {
                    type.setText("--");
                } else {
                    type.setText(attendance.getType());
                }
                if (attendance.getUsername() == null) {
                    agent_name.setText("--");
                } else {
                    agent_name.setText(attendance.getUsername());
                }
                if (attendance.getRemarks() == null) {
                    remarks.setText("--");
                } else {
                    remarks.setText(attendance.getRemarks());
                }
                if (attendance.getMarkedOn() == null) {
                    marked_on.setText("--");
                } else {
                    marked_on.setText(attendance.getMarkedOn());
                }
            } catch (Exception e) {
                Log.e("Exce", ": " + e.getMessage());
            }
        }

    }

    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Called by the loader once the last page arrives, so that binding the final row no longer
     * calls onLoadMore.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        // Clearing isLoading here, after the refresh, lets the next bind of the last row ask for
        // another page.
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Builds and shows the edit dialog, prefilled with the row's agent, date, remarks and type.
     * The dialog is not cancelable, so it closes only through Cancel or a successful save. Leaving
     * a text field unchanged and pressing Mark resends the row's original values.
     */
    private void openAttendanceDialog(String user_name_id, String user_name_st, String date_st, String remarks_st, String type_id_st, String id, String position) {
        // agent_id starts as the row's user id, so validation passes when the agent name is left
        // unchanged. Picking a suggestion replaces it, and a suggestion with no usable id clears
        // it.
        agent_id = user_name_id;
        final_user_id = user_name_id;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.tour_dialog_admin, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        ListView listView = (ListView) dialogView.findViewById(R.id.lstDemo);
        textAgentName = (TextInputLayout) dialogView.findViewById(R.id.textAgentName);
        textDate = (TextInputLayout) dialogView.findViewById(R.id.textDate);
        agent_name_et = (AutoCompleteTextView) dialogView.findViewById(R.id.agent_name);
        agent_name_et.setText(user_name_st);
        date_et = (EditText) dialogView.findViewById(R.id.et_date);
        date_et.setText(date_st);
        // The row's date is committed to DATE_DIALOG before setDateTimeField runs, because that
        // method reads it back to open the picker on this date rather than today.
        editor.putString(DATE_DIALOG, date_st);
        editor.commit();
        remarks_et = (EditText) dialogView.findViewById(R.id.remarks);
        remarks_et.setText(remarks_st);
        TextView mark_tv = (TextView) dialogView.findViewById(R.id.mark);
        TextView cancel_tv = (TextView) dialogView.findViewById(R.id.cancel);
        dialog.setTitle(Html.fromHtml("<font color='#034997'>Mark Attendance:</font>"));
        try {
            final MRSuggestion mrSuggestion = new MRSuggestion(context,android.R.layout.simple_dropdown_item_1line);
            agent_name_et.setThreshold(1);
            agent_name_et.setAdapter(mrSuggestion);
            agent_name_et.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                    UserModel object = mrSuggestion.getItem(position);

                    agent_name_et.setText(object.getName());
                    // A suggestion whose id is the text "null" or empty clears agent_id, so
                    // validateDialog then rejects the agent even though a name is shown.
                    if (object.getId().equals("null") || object.getId().isEmpty() || object.getId().equals("")) {
                        agent_id = "";
                    } else {
                        agent_id = object.getId();

                        final_user_id = object.getId();
                        // final_username changes only when a valid suggestion is chosen.
                        // onPostExecute uses it as the row's new display name.
                        final_username = object.getName();
                    }
                }
            });
            agent_name_et.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d("AutocompleteContacts", "onItemSelected() position " + i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    agent_id = "";
                }
            });
            mrSuggestion.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Exce", e.getMessage());
        }
        findViewsById();
        setDateTimeField();
        date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDatePickerDialog.show();
            }
        });
        // A view holds one focus listener, so this one replaces the listener installed by
        // setDateTimeField just above. Gaining focus therefore shows the picker without the
        // keyboard-hiding step.
        date_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    fromDatePickerDialog.show();
                } else {
                    fromDatePickerDialog.hide();
                }
            }
        });

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, attendance_name);
        listView.setAdapter(arrayAdapter);
        final AlertDialog dialog2 = dialog.create();

        dialog2.show();

        mark_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read from the fields at click time. The parameter order agent id,
                // date, type id, remarks, attendance id, position must match the params indexes
                // used in doInBackground.
                if (validateDialog()) {
                    String date_st = date_et.getText().toString();
                    String remarks_st = remarks_et.getText().toString();
                    new markAttendance(dialog2).execute(agent_id, date_st, final_type_id, remarks_st, id, position);
                }
            }
        });

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                // Clearing the type id makes the next dialog start with no type chosen unless a
                // row click sets it again.
                final_type_id = "";
                attendanceId = "";
            }
        });

        // The stored type id is used directly as a list index here. Below, it is used as a
        // one-based index, so a type id of 3 checks row 2 of the list.
        listView.setSelection(Integer.parseInt(type_id_st));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                final_type_name = parent.getItemAtPosition(position).toString();
                // The id is found through the name's index in attendance_name. If two types share
                // a name, the id of the first one is used.
                int index = attendance_name.indexOf(parent.getItemAtPosition(position).toString());
                attendanceId = attendance_id.get(index);
                final_type_id = attendanceId;
                // Highlight selected row
                CheckedTextView ctv = (CheckedTextView) view;
                // Only rows on screen have child views. Each is reset to black, and then the
                // tapped row is colored blue to mark the choice.
                for (int i = 0; i < listView.getCount(); i++) {
                    ctv = (CheckedTextView) listView.getChildAt(i);
                    if (ctv != null) {
                        ctv.setTextColor(Color.BLACK);
                    }
                }
                listView.invalidate();
                ctv = (CheckedTextView) view;
                if (ctv != null) {
                    ctv.setTextColor(Color.BLUE);
                }
            }
        });

        listView.setItemChecked(Integer.parseInt(type_id_st) - 1, true);
    }

    /**
     * Every check runs even after one fails, so all missing fields are flagged at once. The agent
     * must have both visible text and an id from the row or from a chosen suggestion.
     */
    private boolean validateDialog() {
        boolean valid = true;

        String agent_name_st = agent_name_et.getText().toString();
        String date_st = date_et.getText().toString();

        if (agent_name_st.isEmpty()) {
            textAgentName.setErrorEnabled(true);
            textAgentName.setError("The agent name is required.");
            valid = false;
        } else if (agent_id.isEmpty()) {
            textAgentName.setErrorEnabled(true);
            textAgentName.setError("The agent name is required.");
            valid = false;
        } else {
            textAgentName.setError(null);
            textAgentName.setErrorEnabled(false);
        }

        if (date_st.isEmpty()) {
            textDate.setErrorEnabled(true);
            textDate.setError("The date is required.");
            valid = false;
        } else {
            textDate.setError(null);
            textDate.setErrorEnabled(false);
        }

        if (final_type_id.isEmpty()) {
            Toast.makeText(context, "Attendence type is required", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        return valid;
    }

    /**
     * Sends the edit to the server off the UI thread while a modal progress dialog blocks input.
     * On success it updates the list in place without reloading; on a 406 it shows the server's
     * field errors in the still-open edit dialog.
     */
    private class markAttendance extends AsyncTask<String, String, String> {
        String response;
        ProgressDialog progressDialog;
        AlertDialog dialog2;

        public markAttendance(AlertDialog dialog2) {
            this.dialog2 = dialog2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(context, "Processing", "Please Wait",
                    true, true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The parameters are copied into the adapter's shared fields because onPostExecute
                // writes these values into the model once the server accepts them.
                final_position = params[5];
                final_user_id = params[0];
                final_date = params[1];
                final_type_id = params[2];
                final_remarks = params[3];
                // The stored username and password are joined with a colon and Base64-encoded with
                // NO_WRAP, so no newline breaks the resulting header value, then passed to
                // MultipartUtility with the request.
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(
                        authStr.getBytes(),
                        Base64.NO_WRAP);

                // The attendance id (params[4]) is appended to the edit endpoint, so each request
                // targets one record.
                MultipartUtility multipart = new MultipartUtility(context, Config.EDIT_ATTENDANCE + params[4], base64EncodedCredentials);
                Log.e("URL", Config.EDIT_ATTENDANCE + params[4]);
                multipart.addFormField("user_id", params[0]);
                multipart.addFormField("date", params[1]);
                multipart.addFormField("type", params[2]);
                multipart.addFormField("remarks", params[3]);

                // If the request throws, response stays null and statusCode keeps its previous
                // value. onPostExecute then fails to parse the null, and only the progress dialog
                // is dismissed.
                response = multipart.finish();
                statusCode = multipart.getStatusCode();
                Log.e("StatusCodeAt", ": " + statusCode);
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // Only 200 closes the edit dialog and changes the model. The type name comes from
                // final_type_name, which is set by the row click or the list tap, not from the
                // server reply.
                if (statusCode == 200) {
                    String message = json.optString("message");
                    AttendanceModel attendanceModel = attendances.get(Integer.parseInt(final_position));
                    attendanceModel.setDate(final_date);
                    attendanceModel.setRemarks(final_remarks);
                    attendanceModel.setType(final_type_name);
                    attendanceModel.setTypeId(final_type_id);
                    attendanceModel.setUserId(final_user_id);
                    attendanceModel.setUsername(final_username);
                    notifyDataSetChanged();
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    dialog2.dismiss();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else if (statusCode == 406) {
                    if(json.has("errors")) {
                        JSONObject errors =json.getJSONObject("errors");
                        String type_st = errors.optString("type");
                        String date_st = errors.optString("date");
                        String user_st = errors.optString("user_id");
                        if(!type_st.isEmpty()){
                            Toast.makeText(context,"Please select attendance type.",Toast.LENGTH_SHORT).show();
                        }
                        if (!user_st.isEmpty()) {
                            textAgentName.setErrorEnabled(true);
                            textAgentName.setError(user_st);
                        } else {
                            textAgentName.setError(null);
                            textAgentName.setErrorEnabled(false);
                        }
                        if (!date_st.isEmpty()) {
                            textDate.setErrorEnabled(true);
                            textDate.setError(date_st);
                        } else {
                            textDate.setError(null);
                            textDate.setErrorEnabled(false);
                        }
                    }
                } else {
                    // Any other status shows the server's "message" in a separate alert and leaves
                    // the edit dialog open for another try.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    dialog.show();
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e("Exce", e.getMessage());
            }
        }
    }


    /**
     * Sets up the date picker for the current dialog. It opens on the date saved in DATE_DIALOG,
     * or on today when none is saved. Every chosen date is written back to both the field and
     * DATE_DIALOG, and future dates are blocked.
     */
    private void setDateTimeField() {
        date_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        hideKeyboard(date_et);
                    } catch (Exception e) {
                        Log.e("KeyBoard Exce", ": " + e.getMessage());
                    }
                    fromDatePickerDialog.show();
                } else {
                    fromDatePickerDialog.hide();
                }
            }
        });
        // Returning false lets the touch continue to the field's normal handling after the picker
        // is shown.
        date_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fromDatePickerDialog.show();
                return false;
            }
        });

        String data = sharedPreferences.getString(DATE_DIALOG, "");
        if (!data.isEmpty()) {
            // A stored dd-MM-yyyy date splits into day, month and year. The month is reduced by
            // one because DatePickerDialog months start at zero, so "03" becomes index 2. Each
            // pass of the loop builds a new dialog, and the last one built is kept.
            String final_array_date[] = data.split("-");
            for (int i = 0; i < final_array_date.length; i++) {
                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        date_et.setText(dateFormatter.format(newDate.getTime()));
                        editor.putString(DATE_DIALOG, dateFormatter.format(newDate.getTime()));
                        editor.commit();
                    }
                }, Integer.parseInt(final_array_date[2]), Integer.parseInt(final_array_date[1]) - 1, Integer.parseInt(final_array_date[0]));
                // The maximum is the current time, taken when the dialog is built, so any day
                // after today cannot be picked.
                fromDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());
            }
        } else {
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    date_et.setText(dateFormatter.format(newDate.getTime()));
                    editor.putString(DATE_DIALOG, dateFormatter.format(newDate.getTime()));
                    editor.commit();
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            fromDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());
        }
    }

    /**
     * TYPE_NULL stops text entry in the date field, so a date can only come from the picker.
     */
    private void findViewsById() {
        date_et.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Uses the field's window token to close the soft keyboard before the picker appears over it.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
