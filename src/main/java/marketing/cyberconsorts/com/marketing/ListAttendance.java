/*
 * Shows a paged list of attendance entries fetched with Retrofit, filters it by agent and date
 * range from a bottom sheet, and marks new attendance through a dialog that posts a multipart form
 * from an AsyncTask. onCreateView builds the preferences, credentials, Retrofit service and
 * location client, then loads page one. Swipe refresh and a successful mark reload page one, and
 * the adapter's load-more callback fetches later pages by raising current_page. Role "1" gets an
 * admin dialog with agent, date, type and remarks; every other role gets a dialog that sends type,
 * remarks and the latest fused location reading. The loads, dialogs and tasks share
 * attendanceList, current_page, attendanceId, statusCode, the menu item set in
 * onPrepareOptionsMenu, and the attendance types cached as JSON under the "overal" preference.
 */
package marketing.cyberconsorts.com.marketing;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mingle.sweetpick.CustomDelegate;
import com.mingle.sweetpick.SweetSheet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import marketing.cyberconsorts.com.marketing.adapter.AttendanceListAdapter;
import marketing.cyberconsorts.com.marketing.model.AttendanceModel;
import marketing.cyberconsorts.com.marketing.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements the Play services connection and location callbacks so this fragment itself receives
 * the fused location updates that the non-admin mark request sends as latitude and longitude.
 */
public class ListAttendance extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener{

    /**
     * Keys in the private preference file; USERNAME and PASSWORD are read at create time and
     * become the credentials for every list request and mark task.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";

    /**
     * VISI and NEXT hold saved filter dates; setDateTimeFieldFilter splits them on '-' and reads
     * the parts as day, month, year. An empty value makes the matching picker open on today.
     */
    public static final String VISI = "visi";
    public static final String NEXT  = "next";

    /**
     * Last date picked in the admin dialog, in yyyy-MM-dd form. It is blanked in onCreateView and
     * read back by setDateTimeField to choose where the picker opens.
     */
    public static final String DATE_DIALOG  = "date_dialog";

    public static final String LOGIN_ROLE_ID  = "login_role_id";

    /**
     * Filter from and to dates in dd-MM-yyyy form, written each time a filter date is set and
     * blanked when the view is created.
     */
    public static final String FT_FRM_DATE = "from_date_ft";
    public static final String FT_TO_DATE = "to_date_ft";

    public static final String LOGIN_USERNAME  = "login_username";

    public static final String LOGIN_EMAIL  = "login_email";

    /**
     * dateFormatter gives yyyy-MM-dd for the admin mark date; dateFormatterFilter gives dd-MM-yyyy
     * for the filter dates that are sent as query values.
     */
    private SimpleDateFormat dateFormatter, dateFormatterFilter;
    private DatePickerDialog fromDatePickerDialog, fromDatePickerDialog2, fromDatePickerDialogFilter;
    /**
     * Backing list of the adapter: a page-one load replaces its contents and builds a new adapter
     * around it, while a load-more appends to it and notifies the existing adapter.
     */
    private ArrayList<AttendanceModel> attendanceList = new ArrayList<>();
    RecyclerView recyclerView;
    SharedPreferences sharedPreferences;
    TextView no_data;
    String username,password;
    InputMethodManager imm;
    String basicAuth,role_id;
    ApiInterface apiService;
    SessionManager sessionManager;

    private AttendanceListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    ProgressDialog progressDialog;

    SharedPreferences.Editor editor;
    /**
     * Last page requested; a fresh or filtered load sets it to 1 and each load-more raises it by
     * one before building its URL.
     */
    int current_page;
    SwipeRefreshLayout mSwipeRefreshLayout;

    TextView agent_name_title;

    /**
     * Written by both mark tasks on their background thread and read in their onPostExecute; one
     * field is shared by the two task types.
     */
    int statusCode;

    LinearLayout lin_lay;

    RelativeLayout bottomLayout;
    ProgressBar progressBar;

    JSONArray result_array = null;
    ConnectionDetector cd;
    boolean isInternetPresent = false;

    /**
     * Parallel lists filled from the cached attendance types: the name at an index pairs with the
     * id at the same index, and the type list in both dialogs shows the names.
     */
    ArrayList<String> attendance_name = new ArrayList<>();
    ArrayList<String> attendance_id = new ArrayList<>();

    /**
     * Filter menu item, stored by onPrepareOptionsMenu; the list responses show or hide it
     * depending on whether rows came back.
     */
    MenuItem item;

    RelativeLayout agent_layout;

    FloatingActionButton fab;
    /**
     * Id of the attendance type chosen in a mark dialog; empty means no type was chosen, and both
     * mark paths refuse to send in that case.
     */
    String attendanceId="";

    /**
     * result_attendance is the cached JSON from the "overal" preference. agent_id is the agent
     * picked in the admin dialog and agent_id_filter the one picked in the filter sheet; both stay
     * empty until a suggestion with a usable id is chosen.
     */
    String result_attendance,agent_id = "",agent_id_filter="";

    /**
     * Static fields for the current dialog's date and remarks inputs; each opening of a mark
     * dialog reassigns them to that dialog's views.
     */
    static EditText date_et,remarks_et;
    /**
     * Holds the list from the latest response body; every successful load replaces it before its
     * rows are copied or appended into attendanceList.
     */
    static List<AttendanceModel> attendance_arrayList = new ArrayList<AttendanceModel>();

    private FusedLocationProviderApi locationProvider = LocationServices.FusedLocationApi;

    TextInputLayout textAgentName,textDate;
    AutoCompleteTextView agent_name_et,agent_filter;

    SweetSheet mSweetSheet3;
    RelativeLayout parent_layout,parent_layout1;

    AppCompatEditText from_date,to_date;
    ImageButton from_cross,to_cross,mr_cross;

    /**
     * Filter date strings sent as query values; an empty string means that bound is not set and is
     * sent as an empty parameter.
     */
    String from_date_text = "",to_date_text="";

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    String jsonResponse;
    GPSTracker gpsTracker;

    /**
     * Latest fused location reading as text, empty until onLocationChanged first runs; the
     * non-admin mark request sends these two values.
     */
    String new_lat = "" , new_long = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.attendance_list,container,false);

        // Needed so onPrepareOptionsMenu runs for this fragment and the filter item gets wired to
        // the sheet.
        setHasOptionsMenu(true);

        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        gpsTracker = new GPSTracker(getActivity());

        // Connecting here leads to onConnected, which requests location updates only if a location
        // permission is already granted.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mGoogleApiClient.connect();

        // High-accuracy request; the readings it produces fill new_lat and new_long through
        // onLocationChanged.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Hidden at first without animation, then shown with animation after 300 ms; the fab_in
        // and fab_out animations are attached only after that first show.
        fab.hide(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Show FAB after 0.3 sec
                fab.show(true);
                fab.setShowAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fab_in));
                fab.setHideAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.fab_out));
            }
        }, 300);

        // Credentials and role come from preferences with empty defaults; role "1" selects the
        // admin column, the agent filter row and the admin mark dialog throughout.
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");

        // Blanking DATE_DIALOG makes the first admin date picker of this view open on today rather
        // than on a date saved by an earlier view. The two filter keys are blanked with it.
        editor.putString(FT_FRM_DATE,"");
        editor.putString(FT_TO_DATE,"");
        editor.putString(DATE_DIALOG,"");
        editor.commit();
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormatterFilter = new SimpleDateFormat("dd-MM-yyyy",Locale.US);

        result_attendance = sharedPreferences.getString("overal", "");

        // Basic scheme header: username and password joined by a colon and Base64-encoded; NO_WRAP
        // keeps the encoded value on one line, as an HTTP header needs.
        basicAuth = "Basic " + Base64.encodeToString(String.format("%s:%s",  username,password).getBytes(), Base64.NO_WRAP);
        sessionManager = new SessionManager(getActivity());

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Scrolling down (dy above zero) hides the FAB; any other scroll, including dy of zero,
        // shows it again.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0)
                    fab.hide(true);
                else
                    fab.show(true);
            }

        });

        bottomLayout = (RelativeLayout) view.findViewById(R.id.loadItemsLayout_recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

        no_data = (TextView) view.findViewById(R.id.no_data);

        Log.e("TAG:", "onCreateView: ");

        cd = new ConnectionDetector(getActivity());

        lin_lay = (LinearLayout) view.findViewById(R.id.lin_lay);

        agent_name_title = (TextView) view.findViewById(R.id.agent_name_title);

        // The agent name column title is shown only for role "1".
        if(role_id.equals("1")){
            agent_name_title.setVisibility(View.VISIBLE);
        }

        parent_layout = (RelativeLayout) view.findViewById(R.id.parent_layout);
        parent_layout1 = (RelativeLayout) view.findViewById(R.id.parent_layout1);

        // All list calls go through this Retrofit service with Gson conversion; each call passes
        // its full path with page number and query text.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.ROOT_PATH)
                .addConverterFactory(buildGsonConverter())
                .build();

        apiService = retrofit.create(ApiInterface.class);

        isInternetPresent = cd.isConnectingToInternet();

        // Rebuilds the type lists from the cached JSON at every tap, reading
        // result.attendance_types. Both lists are cleared first, so a parse failure leaves them
        // empty and the dialog still opens with an empty type list.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    attendance_name.clear();
                    attendance_id.clear();

                    JSONObject jsonObject = new JSONObject(result_attendance);

                    JSONObject json_result = jsonObject.getJSONObject("result");

                    if (json_result.has("attendance_types")) {

                        JSONArray attendance_types_arr = json_result.getJSONArray("attendance_types");

                        if (attendance_types_arr.length() > 0) {
                            for (int i = 0; i < attendance_types_arr.length(); i++) {
                                JSONObject c = (JSONObject) attendance_types_arr.get(i);
                                attendance_name.add(c.getString("name"));
                                attendance_id.add(c.getString("id"));
                            }
                        }

                    }

                }catch (Exception e){
                    Log.e("DialogException", e.getMessage());
                }

                // Role "1" marks for a chosen agent and date; every other role marks for itself
                // with the device location.
                if(role_id.equals("1")){
                    openAdminDialog();
                }else{
                    openMRDialog();
                }

            }

        });

        // The first load shows the centre progress bar; without a connection only an alert appears
        // and the list stays empty until a refresh succeeds.
        if (isInternetPresent) {
           retrofitAttendance("start");
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.internet_title);
            dialog.setMessage(R.string.internet_error_message);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);

        // Pull to refresh reloads page one without the centre progress bar. The spinner is stopped
        // by the response handlers, or right here when there is no connection.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    retrofitAttendance("refresh");
                } else {

                    if(mSwipeRefreshLayout.isRefreshing()){
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.internet_title);
                    dialog.setMessage(R.string.internet_error_message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent,
                R.color.completed);

        // Builds the filter sheet once per view; the filter menu item toggles it open and closed.
        sweetSheet();



        return view;
    }


    /**
     * Builds the filter bottom sheet over parent_layout1 and wires its agent suggestions, clear
     * buttons, date pickers and the apply and cancel buttons. The agent row is hidden unless the
     * role is "1", so other roles filter by dates only. Any exception during setup is logged and
     * ends the wiring at that point.
     */
    private void sweetSheet() {

        try {
            mSweetSheet3 = new SweetSheet(parent_layout1);

            CustomDelegate customDelegate1 = new CustomDelegate(true,
                    CustomDelegate.AnimationType.DuangAnimation);

            View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.expense_filter_layout, null, false);
            customDelegate1.setCustomView(view2);
            mSweetSheet3.setDelegate(customDelegate1);

            agent_layout = (RelativeLayout) view2.findViewById(R.id.agent_layout);
            agent_filter = (AutoCompleteTextView) view2.findViewById(R.id.agent);
            from_date = (AppCompatEditText) view2.findViewById(R.id.from_date);
            to_date = (AppCompatEditText) view2.findViewById(R.id.to_date);

            mr_cross = (ImageButton) view2.findViewById(R.id.mr_cross);
            from_cross = (ImageButton) view2.findViewById(R.id.from_cross);
            to_cross = (ImageButton) view2.findViewById(R.id.to_cross);

            RelativeLayout rlt = (RelativeLayout) view2.findViewById(R.id.agent_layout);

            if (!role_id.equals("1")) {
                rlt.setVisibility(View.GONE);
            }

            try {

                // Suggestions appear after one typed character. Picking one stores its id in
                // agent_id_filter, and an id of "null" or empty text is stored as empty, so the
                // user parameter is then sent without a value.
                final MRAttendanceSuggestion mrSuggestion = new  MRAttendanceSuggestion(getActivity(),
                        android.R.layout.simple_dropdown_item_1line);
                agent_filter.setThreshold(1);
                agent_filter.setAdapter(mrSuggestion);

                agent_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                            long arg3) {
                        UserModel object = mrSuggestion.getItem(position);
                        agent_filter.setText(object.getName());

                        if (object.getId().equals("null") || object.getId().isEmpty() || object.getId().equals("")) {
                            agent_id_filter = "";
                        } else {
                            agent_id_filter = object.getId();
                        }
                    }
                });

                agent_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.d("AutocompleteContacts", "onItemSelected() position " + i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // When the selection is cleared, the filter agent id is cleared with it.
                        agent_id_filter = "";
                    }
                });

                mrSuggestion.notifyDataSetChanged();

            }catch (Exception e){
                Log.e("Exce", e.getMessage());
            }

            // Each cross clears both the visible field and the value sent in the query; clearing
            // only the text would leave the old value in the next request.
            mr_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agent_id_filter ="";
                    agent_filter.setText("");
                }
            });

            from_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    from_date_text="";
                    from_date.setText("");
                }
            });

            to_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    to_date_text = "";
                    to_date.setText("");
                }
            });

            // Creates the two filter date pickers and turns off keyboard input in the filter date
            // fields.
            setDateTimeFieldFilter();
            findViewsByIdFilter();

            AppCompatButton apply = (AppCompatButton) view2.findViewById(R.id.apply);
            AppCompatButton cancel = (AppCompatButton) view2.findViewById(R.id.cancel);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hides the soft keyboard, if it is accepting text, before the sheet closes.
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }

                    mSweetSheet3.dismiss();

                }
            });

            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connection is checked twice; a failure at either point shows the same
                    // internet alert.
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {

                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }

                        isInternetPresent = cd.isConnectingToInternet();

                        if (isInternetPresent) {

                            // Apply is refused only when agent, from date and to date are all
                            // empty; any one set value starts a page-one filtered load and closes
                            // the sheet. Example: with only a from date set, user and to_date go
                            // out empty.
                            if ((agent_id_filter.equals("")) & (from_date_text.equals("")) && (to_date_text.equals(""))) {
                                Toast.makeText(getActivity(), "Minimus one field is required.", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    filterRetrofit(agent_id_filter, from_date_text, to_date_text);

                                    mSweetSheet3.dismiss();

                                } catch (Exception e) {
                                    Log.e("UrlExce", ": " + e.getMessage());
                                }
                            }
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setTitle(R.string.internet_title);
                            dialog.setMessage(R.string.internet_error_message);
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle(R.string.internet_title);
                        dialog.setMessage(R.string.internet_error_message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    }
                }
            });


        }catch (Exception e){
            Log.e("SheetException", e.getMessage());
        }

    }

    /**
     * Loads page one of the list with the agent and date filters as URL-encoded query values and,
     * on success, replaces the shown rows. The arguments are captured by the load-more listener,
     * so later pages keep the same filter. Example: agent "7" and no dates give LIST_ATTENDANCE +
     * "1?user=7&from_date=&to_date=".
     */
    private void filterRetrofit(final String agent_id_filter, final String from_date_text, final String to_date_text)
            throws UnsupportedEncodingException {
        // Modal progress dialog, made non-cancelable right after showing; it is dismissed at the
        // end of onResponse or in onFailure.
        progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait",
                true, true);
        progressDialog.setCancelable(false);

        current_page = 1;
        String url = Config.LIST_ATTENDANCE + current_page+"?user="+ URLEncoder.encode(agent_id_filter,"UTF-8")+"&from_date="+
                URLEncoder.encode(from_date_text,"UTF-8")+"&to_date="+URLEncoder.encode(to_date_text,"UTF-8");
        Log.e("Url", ": "+url);
        Call<AttendanceInformation> call = apiService.getAttendanceList(basicAuth, url);

        call.enqueue(new retrofit2.Callback<AttendanceInformation>() {
            @Override
            public void onResponse(Call<AttendanceInformation> call, Response<AttendanceInformation> response) {
                // Skips all view work once the fragment is no longer attached to an activity.
                if (getActivity() == null) return;
                int statusCode = response.code();
                if (statusCode == 200) {

                    // Unlike the unfiltered load, the old rows are cleared only on success, so a
                    // 404 keeps the previous rows on screen while the server message is shown.
                    attendanceList.clear();
                    recyclerView.setAdapter(null);

                    // The filter item stays visible after a filtered load so the user can change
                    // or clear the filter.
                    item.setVisible(true);

                    try {
                        if(no_data.getVisibility() == View.VISIBLE){
                            no_data.setVisibility(View.GONE);
                        }

                        attendance_arrayList  =  response.body().getAttendanceList();

                        // Each model from the body is copied field by field into a new
                        // AttendanceModel before it is added to the adapter's list.
                        for (AttendanceModel loaded : attendance_arrayList) {
                            AttendanceModel attendance = new AttendanceModel(loaded.getId(),
                                    loaded.getDate(),
                                    loaded.getUserId(),
                                    loaded.getRemarks(),
                                    loaded.getUsername(),
                                    loaded.getTypeId(),
                                    loaded.getType(),
                                    loaded.getMarkedOn(),
                                    loaded.getLatitude(),
                                    loaded.getLongitude());

                            attendanceList.add(attendance);

                        }

                        lin_lay.setVisibility(View.VISIBLE);
                        // A new adapter and layout manager are attached on every page-one load, so
                        // the load-more listener set below belongs to this adapter only.
                        mAdapter = new AttendanceListAdapter(getActivity(), attendanceList);

                        mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);

                        recyclerView.setHasFixedSize(true);
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(mAdapter);

                        parent_layout.setVisibility(View.VISIBLE);

                        // Set the load more listener
                        mAdapter.setLoadMoreListener(new AttendanceListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // Posted to the view so the request starts after the adapter's
                                // callback returns. Another page is asked for only when the
                                // adapter already holds more than 10 items; a first page of 8 rows
                                // never triggers page 2.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Loading more items
                                        if (mAdapter.getItemCount() > 10) {
                                            try {
                                                retrofitFilterLoadCall(agent_id_filter, from_date_text, to_date_text);
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        });

                    }catch (Exception e){
                        Log.e("Message", "--" + e.getMessage());
                    }

                }else if(statusCode == 401){

                    // The 401 body is read as JSON with a "message" field; the non-cancelable
                    // alert shows it, and its OK button starts the logout.
                    try {
                        JSONObject error = new JSONObject(response.errorBody().string());
                        final String message = error.getString("message");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Authentication Error!");
                        dialog.setCancelable(false);
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();

                                // The logout call returns a status as text. Only "200" clears the
                                // session and preferences, opens Login with CLEAR_TOP and finishes
                                // this activity; any other value shows the internet alert and
                                // leaves the session as it was.
                                String logoutStatus = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);

                                if (logoutStatus.equals("200")) {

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
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();

                                        }
                                    });

                                    dialog1.show();
                                }

                            }
                        });

                        dialog.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }else if(statusCode == 404){

                    // A 404 on a filtered load shows the server message in a dialog while keeping
                    // the filter item and the list area visible.
                    item.setVisible(true);

                    try {

                        parent_layout.setVisibility(View.VISIBLE);

                        if(lin_lay.getVisibility() == View.VISIBLE){
                            lin_lay.setVisibility(View.VISIBLE);
                        }

                        JSONObject error = new JSONObject(response.errorBody().string());
                        String message = error.getString("message");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }else {
                    // Any other status shows the body's "message" in an error dialog, with the
                    // list area left visible.
                    item.setVisible(true);

                    try {

                        parent_layout.setVisibility(View.VISIBLE);
                        lin_lay.setVisibility(View.VISIBLE);

                        JSONObject error = new JSONObject(response.errorBody().string());
                        String message = error.getString("message");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

                        dialog.setTitle("Error!");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // These steps run after every status branch; the failure handler below dismisses
                // only the progress dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if(progressBar.getVisibility() == View.VISIBLE){
                    progressBar.setVisibility(View.GONE);
                }

                if(mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<AttendanceInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        });

    }

    /**
     * Requests the next page with the same filter values and appends its rows. The footer layout
     * shows while the call runs and is hidden on response or failure. current_page is raised
     * before the URL is built, so the first call after page one asks for page 2.
     */
    private void retrofitFilterLoadCall(final String agent_id_filter, String from_date_text, String to_date_text)
            throws UnsupportedEncodingException {
        bottomLayout.setVisibility(View.VISIBLE);

        current_page = current_page + 1;
        String url = Config.LIST_ATTENDANCE + current_page+"?user="+ URLEncoder.encode(agent_id_filter,"UTF-8")+"&from_date="+
                URLEncoder.encode(from_date_text,"UTF-8")+"&to_date="+URLEncoder.encode(to_date_text,"UTF-8");
        Log.e("UrlLo", ": "+url);

        Call<AttendanceInformation> call = apiService.getAttendanceList(basicAuth, url);
        call.enqueue(new retrofit2.Callback<AttendanceInformation>() {
            @Override
            public void onResponse(Call<AttendanceInformation> call, Response<AttendanceInformation> response) {
                if (getActivity() == null) return;

                if (response.isSuccessful()) {

                    try {
                        attendanceList.remove(attendanceList.size());
                    }catch (Exception e){

                    }

                    attendance_arrayList  =  response.body().getAttendanceList();

                    // An empty page turns off the adapter's more-data flag and tells the user with
                    // a toast; a page with rows is appended to the end of the list.
                    if(attendance_arrayList.size() > 0){
                        attendanceList.addAll(attendance_arrayList);

                    } else{

                        mAdapter.setMoreDataAvailable(false);
                        Toast.makeText(getActivity(),"No More Data Available", Toast.LENGTH_LONG).show();
                    }

                    // Notifies the adapter after rows are appended or the more-data flag is turned
                    // off.
                    mAdapter.notifyDataChanged();
                }

                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<AttendanceInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Non-admin mark dialog with a single-choice list of attendance types and a remarks field.
     * Mark needs a chosen type, an enabled location provider and a location reading, then sends
     * type, remarks and the latest fused reading through markAttendance. The dialog is not
     * cancelable, so it closes through Cancel, which also clears the chosen type, or through a
     * successful mark.
     */
    private void openMRDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.tour_dialog_mr,null);

        dialog.setView(dialogView);
        dialog.setCancelable(false);

        final ListView listView = (ListView) dialogView.findViewById(R.id.lstDemo);
        remarks_et = (EditText) dialogView.findViewById(R.id.remarks);

        TextView mark_tv = (TextView) dialogView.findViewById(R.id.mark);
        TextView cancel_tv = (TextView) dialogView.findViewById(R.id.cancel);

        dialog.setTitle(Html.fromHtml("<font color='#034997'>Mark Attendance:</font>"));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_list_item_single_choice, attendance_name);
        listView.setAdapter(arrayAdapter);

        final AlertDialog dialog2 = dialog.create();
        dialog2.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView arg0, View view, int position, long itemId) {
                arg0.getItemAtPosition(position).toString();

                // The id is found by looking up the tapped name in attendance_name, so with
                // duplicate names the first match's id is used. Example: names A, B, A and a tap
                // on the third row give index 0.
                int index = attendance_name.indexOf(arg0.getItemAtPosition(position).toString());

                attendanceId = attendance_id.get(index);

                CheckedTextView view1 = (CheckedTextView) view;

                // Resets the text colour of the rows currently laid out, since getChildAt covers
                // only those, then paints the tapped row blue as the selection mark.
                for (int i = 0; i < listView.getCount(); i++) {

                    CheckedTextView c = (CheckedTextView) listView.getChildAt(i);
                    if (c != null) {
                        c.setTextColor(Color.BLACK);
                    }
                }
                listView.invalidate();

                CheckedTextView c = (CheckedTextView) view;
                if (c != null) {
                    c.setTextColor(Color.BLUE);
                }
            }
        });

        mark_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String remarks_st = remarks_et.getText().toString();

                // Order of checks: a type must be chosen, then the GPS or network provider must be
                // enabled, then a fused reading must have arrived.
                if(!attendanceId.isEmpty()){

                    if (checkLocation()) {

                        // The GPSTracker values are only logged; the request itself uses new_lat
                        // and new_long from the fused updates.
                        String latitude = String.valueOf(gpsTracker.getLatitude());
                        String longitude = String.valueOf(gpsTracker.getLongitude());

                        Log.e("new_lat_long_mark", new_lat + " : " + latitude +" : "+new_long+" : "+longitude);

                        try {

                            // Sends when either coordinate is non-zero. If no reading has arrived
                            // yet, new_lat is empty, parseDouble throws, and the catch shows the
                            // location toast instead of sending.
                            if (Double.parseDouble(new_lat) != 0.0 || Double.parseDouble(new_long) != 0.0) {


                                new markAttendance(dialog2).execute(attendanceId, remarks_st,
                                        new_lat, new_long);

                            } else {

                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setTitle("Location Error");
                                dialog.setMessage("Something went wrong while getting locations.");
                                dialog.setCancelable(true);
                                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                        paramDialogInterface.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Something went wrong while getting locations.", Toast.LENGTH_SHORT).show();
                            Log.e("LocationExc", e.getMessage());
                        }
                    }else{
                        // With both providers off, a non-cancelable dialog offers the system
                        // location settings through its only button.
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
                }else{
                    Toast.makeText(getActivity(),"Attendence type is required", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                attendanceId = "";
            }
        });
    }

    /**
     * True when either the GPS or the network provider is enabled; a provider whose check throws
     * counts as disabled.
     */
    private boolean checkLocation() {
        LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}
        return gps_enabled || network_enabled;
    }

    /**
     * Admin mark dialog with an agent suggestion field, a date field, a type list and remarks. The
     * agent id comes only from picking a suggestion and the date only from the picker. Mark runs
     * validateDialog and then markAttendanceAdmin; Cancel dismisses the dialog and clears the
     * chosen type.
     */
    private void openAdminDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.tour_dialog_admin,null);

        dialog.setView(dialogView);
        dialog.setCancelable(false);

        final ListView listView = (ListView) dialogView.findViewById(R.id.lstDemo);

        textAgentName = (TextInputLayout) dialogView.findViewById(R.id.textAgentName);
        textDate = (TextInputLayout) dialogView.findViewById(R.id.textDate);

        agent_name_et = (AutoCompleteTextView) dialogView.findViewById(R.id.agent_name);
        date_et = (EditText) dialogView.findViewById(R.id.et_date);
        remarks_et = (EditText) dialogView.findViewById(R.id.remarks);

        TextView mark_tv = (TextView) dialogView.findViewById(R.id.mark);
        TextView cancel_tv = (TextView) dialogView.findViewById(R.id.cancel);

        dialog.setTitle(Html.fromHtml("<font color='#034997'>Mark Attendance:</font>"));

        try {

            final MRAttendanceSuggestion mrSuggestion = new  MRAttendanceSuggestion(getActivity(),
                    android.R.layout.simple_dropdown_item_1line);
            // Suggestions after one character; a picked entry sets agent_id, and an id of "null"
            // or empty text leaves agent_id empty so validation rejects it.
            agent_name_et.setThreshold(1);
            agent_name_et.setAdapter(mrSuggestion);

            agent_name_et.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long arg3) {
                    UserModel object = mrSuggestion.getItem(position);
                    agent_name_et.setText(object.getName());

                    if (object.getId().equals("null") || object.getId().isEmpty() || object.getId().equals("")) {
                        agent_id = "";
                    } else {
                        agent_id = object.getId();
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
                }
            });

            mrSuggestion.notifyDataSetChanged();

        }catch (Exception e){
            Log.e("Exce", e.getMessage());
        }

        // Turns off keyboard input in the date field, then builds the date picker, which has to
        // exist before the click and focus listeners below can show it.
        findViewsById();
        setDateTimeField();

        date_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                fromDatePickerDialog.show();
            }
        });

        // This focus listener replaces the one set in setDateTimeField, because a view keeps only
        // the last focus listener it was given.
        date_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b == true){

                    hideKeyboard(view);
                    try {
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    }catch (Exception e) {
                        Log.e("KeyBoard Exce", ": " + e.getMessage());
                    }

                    fromDatePickerDialog.show();
                }else {
                    // Losing focus hides the picker again.
                    fromDatePickerDialog.hide();
                }
            }
        });

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_list_item_single_choice, attendance_name);
        listView.setAdapter(arrayAdapter);

        final AlertDialog dialog2 = dialog.create();
        dialog2.show();

        mark_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(validateDialog()){

                    String date_st = date_et.getText().toString();
                    String remarks_st = remarks_et.getText().toString();

                    // Either branch starts markAttendanceAdmin with agent id, date, type id and
                    // remarks in that order, matching params 0 to 3 in its doInBackground.
                    if(role_id.equals("1")){
                        new markAttendanceAdmin(dialog2).execute(agent_id,
                                date_st,attendanceId, remarks_st);
                    }else {
                        new markAttendanceAdmin(dialog2).execute(agent_id,
                                date_st,attendanceId, remarks_st);
                    }
                }
            }
        });

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                attendanceId = "";
            }
        });

        // Same lookup and highlight as in the non-admin dialog: the first id whose name matches
        // the tapped row is chosen and the tapped row is painted blue.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView arg0, View view, int position, long itemId) {
                arg0.getItemAtPosition(position).toString();

                int index = attendance_name.indexOf(arg0.getItemAtPosition(position).toString());

                attendanceId = attendance_id.get(index);

                CheckedTextView view1 = (CheckedTextView) view;
                for (int i = 0; i < listView.getCount(); i++) {

                    CheckedTextView c = (CheckedTextView) listView.getChildAt(i);
                    if (c != null) {
                        c.setTextColor(Color.BLACK);
                    }
                }
                listView.invalidate();
                CheckedTextView c = (CheckedTextView) view;
                if (c != null) {
                    c.setTextColor(Color.BLUE);
                }
            }
        });
    }

    /**
     * Checks every admin field without stopping at the first failure, so all errors show at once.
     * A typed agent name without a picked suggestion fails because agent_id stays empty; an empty
     * date sets the date error; no chosen type shows a toast. Returns true only when all three
     * pass, and clears earlier errors on fields that now pass.
     */
    private boolean validateDialog() {
        boolean valid = true;

        String agent_name_st = agent_name_et.getText().toString();
        String date_st = date_et.getText().toString();

        if (agent_name_st.isEmpty()) {
            textAgentName.setErrorEnabled(true);
            textAgentName.setError("The agent name is required.");
            valid = false;
        }else if (agent_id.isEmpty()){
            textAgentName.setErrorEnabled(true);
            textAgentName.setError("The agent name is required.");
            valid = false;
        }else {
            textAgentName.setError(null);
            textAgentName.setErrorEnabled(false);
        }

        if(date_st.isEmpty()){
            textDate.setErrorEnabled(true);
            textDate.setError("The date is required.");
            valid = false;
        }else {
            textDate.setError(null);
            textDate.setErrorEnabled(false);

        }

        if(attendanceId.isEmpty()){
            Toast.makeText(getActivity(),"Attendence type is required", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        return valid;
    }


    /**
     * Starts fused updates to this fragment's onLocationChanged only if fine or coarse location is
     * granted; otherwise nothing is requested and new_lat and new_long stay empty.
     */
    private void requestLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Called once the connect() started in onCreateView succeeds.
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
     * Stores each reading as text for the non-admin mark request; the latest reading overwrites
     * the previous one.
     */
    @Override
    public void onLocationChanged(Location location) {

        new_lat = Double.toString(location.getLatitude());
        new_long = Double.toString(location.getLongitude());

        Log.e("new_lat_long", new_lat + " : " + new_long);

    }

    /**
     * Wires the admin date field to its picker and builds the picker. If DATE_DIALOG holds a
     * yyyy-MM-dd date the picker opens on it, otherwise on today; in both cases days after today
     * are disabled. Picking a date writes it to the field and to DATE_DIALOG, so the next admin
     * dialog opens on it.
     */
    private void setDateTimeField() {

        date_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    try {
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    }catch (Exception e) {
                        Log.e("KeyBoard Exce", ": " + e.getMessage());
                    }

                    fromDatePickerDialog.show();
                }else {
                    fromDatePickerDialog.hide();
                }
            }
        });

        // Shows the picker on touch; returning false lets the touch continue to the view's normal
        // handling.
        date_et.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                fromDatePickerDialog.show();

                return false;
            }
        });

        // Upper bound of today at 23:59:59, so today itself stays selectable while later days are
        // disabled.
        final Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.HOUR_OF_DAY, 23);
        maxDate.set(Calendar.MINUTE, 59);
        maxDate.set(Calendar.SECOND, 59);

        String data  = sharedPreferences.getString(DATE_DIALOG, "");

        if (!data.isEmpty()) {

            // Parts are year, month, day in yyyy-MM-dd order. The month part is reduced by one
            // because the picker counts months from zero, so a stored month part of 03 opens on
            // index 2.
            String[] final_array_date = data.split("-");

            for (int i = 0; i < final_array_date.length; i++) {
                Calendar newCalendar2 = Calendar.getInstance();

                fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Calendar.set keeps the current time of day; only the date part reaches
                        // the formatted text.
                        newDate.set(year, monthOfYear, dayOfMonth);

                        date_et.setText(dateFormatter.format(newDate.getTime()));

                        editor.putString(DATE_DIALOG, dateFormatter.format(newDate.getTime()));
                        editor.commit();
                    }

                }, Integer.parseInt(final_array_date[0]), Integer.parseInt(final_array_date[1]) - 1, Integer.parseInt(final_array_date[2]));

                fromDatePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis()); // Disable future dates
            }
        }else{

            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);

                    date_et.setText(dateFormatter.format(newDate.getTime()));

                    editor.putString(DATE_DIALOG, dateFormatter.format(newDate.getTime()));
                    editor.commit();
                }

            },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

            fromDatePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis()); // Disable future dates

        }
    }

    /**
     * TYPE_NULL stops the soft keyboard from editing the field, so the date can come only from the
     * picker.
     */
    private void findViewsById() {
        date_et.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Hides the soft keyboard through the window token of the given view.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Gson converter that turns the list response bodies into AttendanceInformation.
     */
    private Converter.Factory buildGsonConverter() {
        return GsonConverterFactory.create();
    }

    /**
     * Loads page one of the unfiltered list and replaces what is shown. The argument only decides
     * the centre progress bar: "start" shows it, and any other value, such as "refresh", relies on
     * the swipe spinner. It runs at create time, on pull to refresh and after a successful mark,
     * so those reloads drop any filter in effect.
     */
    private void retrofitAttendance(String start) {
        if (start.equals("start")) {

            progressBar.setVisibility(View.VISIBLE);
        }
        current_page = 1;
        String url = Config.LIST_ATTENDANCE + current_page;
        Log.e("Url", ": "+url);
        Call<AttendanceInformation> call = apiService.getAttendanceList(basicAuth, url);
        call.enqueue(new Callback<AttendanceInformation>() {
            @Override
            public void onResponse(Call<AttendanceInformation> call, Response<AttendanceInformation> response) {
                if (getActivity() == null) return;

                int statusCode = response.code();

                // The old rows are removed before the status is checked, so any non-200 response
                // leaves the list empty.
                attendanceList.clear();
                recyclerView.setAdapter(null);

                if (statusCode == 200) {

                    // Rows came back, so the filter item is shown and any earlier no-data message
                    // is hidden below.
                    item.setVisible(true);

                    try {

                        if(no_data.getVisibility() == View.VISIBLE){
                            no_data.setVisibility(View.GONE);
                        }

                        attendance_arrayList  =  response.body().getAttendanceList();

                        for (AttendanceModel loaded : attendance_arrayList) {
                            AttendanceModel attendance = new AttendanceModel(loaded.getId(),
                                    loaded.getDate(),
                                    loaded.getUserId(),
                                    loaded.getRemarks(),
                                    loaded.getUsername(),
                                    loaded.getTypeId(),
                                    loaded.getType(),
                                    loaded.getMarkedOn(),
                                    loaded.getLatitude(),
                                    loaded.getLongitude());

                            attendanceList.add(attendance);

                        }

                        lin_lay.setVisibility(View.VISIBLE);
                        mAdapter = new AttendanceListAdapter(getActivity(), attendanceList);

                        mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);

                        recyclerView.setHasFixedSize(true);
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(mAdapter);

                        parent_layout.setVisibility(View.VISIBLE);

                        // Set the load more listener
                        mAdapter.setLoadMoreListener(new AttendanceListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Loading more items
                                        if (mAdapter.getItemCount() > 10) {
                                            retrofitLoadCall();
                                        }
                                    }
                                });
                            }
                        });

                    }catch (Exception e){
                        Log.e("Message", "--" + e.getMessage());
                    }

                }else if(statusCode == 401) {

                    try {
                        JSONObject error = new JSONObject(response.errorBody().string());
                        final String message = error.getString("message");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Authentication Error!");
                        dialog.setCancelable(false);
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();

                                String logoutStatus = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);

                                if (logoutStatus.equals("200")) {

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
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();

                                        }
                                    });

                                    dialog1.show();
                                }

                            }
                        });

                        dialog.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }else if(statusCode == 404){

                    // A 404 hides the filter item and the list header and shows the server message
                    // in the no_data text instead of in a dialog.
                    item.setVisible(false);

                    try {

                        parent_layout.setVisibility(View.VISIBLE);
                        lin_lay.setVisibility(View.GONE);

                        JSONObject error = new JSONObject(response.errorBody().string());
                        String message = error.getString("message");

                        no_data.setVisibility(View.VISIBLE);
                        no_data.setText(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }else {
                    // Other statuses hide the filter item and the list header and show the body's
                    // message in an error dialog.
                    item.setVisible(false);

                    try {

                        parent_layout.setVisibility(View.VISIBLE);
                        lin_lay.setVisibility(View.GONE);

                        JSONObject error = new JSONObject(response.errorBody().string());
                        String message = error.getString("message");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

                        dialog.setTitle("Error!");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Stops both progress indicators whichever branch ran.
                if(progressBar.getVisibility() == View.VISIBLE){
                    progressBar.setVisibility(View.GONE);
                }

                if(mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            // On failure only the indicators are stopped; the rows already shown stay, because
            // clearing happens only in onResponse.
            @Override
            public void onFailure(Call<AttendanceInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                progressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Requests the next unfiltered page and appends its rows, with the same footer, page increment
     * and empty-page handling as the filtered load-more.
     */
    private void retrofitLoadCall() {
        bottomLayout.setVisibility(View.VISIBLE);

        current_page = current_page + 1;
        String url = Config.LIST_ATTENDANCE + current_page;
        Log.e("UrlLo", ": "+url);

        Call<AttendanceInformation> call = apiService.getAttendanceList(basicAuth, url);
        call.enqueue(new retrofit2.Callback<AttendanceInformation>() {
            @Override
            public void onResponse(Call<AttendanceInformation> call, Response<AttendanceInformation> response) {
                if (getActivity() == null) return;

                if (response.isSuccessful()) {

                    try {
                        attendanceList.remove(attendanceList.size());
                    }catch (Exception e){

                    }

                    attendance_arrayList  =  response.body().getAttendanceList();

                    if(attendance_arrayList.size() > 0){
                        attendanceList.addAll(attendance_arrayList);

                    } else{

                        mAdapter.setMoreDataAvailable(false);
                        Toast.makeText(getActivity(),"No More Data Available", Toast.LENGTH_LONG).show();
                    }

                    mAdapter.notifyDataChanged();
                }

                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<AttendanceInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stores the filter item for the list responses, shows it, and makes a click toggle the filter
     * sheet; returning true marks the click as handled.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        item = menu.findItem(R.id.filter_docter);

        item.setVisible(true);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mSweetSheet3.toggle();
                return true;
            }
        });
    }

    /**
     * Sets the action bar title each time the fragment resumes; the host has to be an
     * AppCompatActivity with a support action bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("List Attendance");
    }

    /**
     * Removes location updates only while the client is connected, since removal needs a connected
     * client, then disconnects before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        if (mGoogleApiClient.isConnected()) {
            locationProvider.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        super.onDestroyView();
    }

    /**
     * Builds the from and to filter pickers and links each field to its picker. Saved values under
     * VISI and NEXT are read as dd-MM-yyyy, so the parts are day, month, year, the reverse of the
     * admin picker; without them the pickers open on today. Picking sets the field, the query text
     * and the FT_ preference in dd-MM-yyyy. No max date is set on these pickers.
     */
    private void setDateTimeFieldFilter() {
        from_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    try {
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    }catch (Exception e) {
                        Log.e("KeyBoard Exce", ": " + e.getMessage());
                    }

                    fromDatePickerDialogFilter.show();
                }else {
                    fromDatePickerDialogFilter.hide();
                }
            }
        });
        from_date.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                // Hides the keyboard before opening the picker; returning false lets the touch go
                // on to normal handling.
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

                fromDatePickerDialogFilter.show();

                return false;
            }
        });

        String data  = sharedPreferences.getString(VISI, "");

        if (!data.isEmpty()) {
            // Part 2 is the year and part 0 the day; the month part is reduced by one for the
            // zero-based picker.
            String[] final_array_date = data.split("-");

            for (int i = 0; i < final_array_date.length; i++) {
                Calendar newCalendar2 = Calendar.getInstance();

                fromDatePickerDialogFilter = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);

                        // Field and query text get the same dd-MM-yyyy string, so what the user
                        // sees is what is sent.
                        from_date.setText(dateFormatterFilter.format(newDate.getTime()));
                        from_date_text = dateFormatterFilter.format(newDate.getTime());

                        editor.putString(FT_FRM_DATE, dateFormatterFilter.format(newDate.getTime()));
                        editor.commit();

                    }

                }, Integer.parseInt(final_array_date[2]), Integer.parseInt(final_array_date[1]) - 1, Integer.parseInt(final_array_date[0]));

            }
        }else{

            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialogFilter = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);

                    from_date.setText(dateFormatterFilter.format(newDate.getTime()));
                    from_date_text = dateFormatterFilter.format(newDate.getTime());

                    editor.putString(FT_FRM_DATE, dateFormatterFilter.format(newDate.getTime()));
                    editor.commit();

                }

            },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        }

        // The to field follows the from field but uses fromDatePickerDialog2 and the NEXT key.
        to_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    try {
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    }catch (Exception e) {
                        Log.e("KeyBoard Exce", ": " + e.getMessage());
                    }

                    fromDatePickerDialog2.show();
                }else {
                    fromDatePickerDialog2.hide();
                }
            }
        });
        to_date.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }

                fromDatePickerDialog2.show();

                return false;
            }
        });

        String data2  = sharedPreferences.getString(NEXT, "");

        if (!data2.isEmpty()) {
            String[] final_array_date = data2.split("-");
            for (int i = 0; i < final_array_date.length; i++) {
                Calendar newCalendar2 = Calendar.getInstance();

                fromDatePickerDialog2 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);

                        to_date.setText(dateFormatterFilter.format(newDate.getTime()));
                        to_date_text = dateFormatterFilter.format(newDate.getTime());

                        editor.putString(FT_TO_DATE, dateFormatterFilter.format(newDate.getTime()));
                        editor.commit();

                    }

                }, Integer.parseInt(final_array_date[2]), Integer.parseInt(final_array_date[1]) - 1, Integer.parseInt(final_array_date[0]));

            }
        }else{

            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog2 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);

                    to_date.setText(dateFormatterFilter.format(newDate.getTime()));
                    to_date_text = dateFormatterFilter.format(newDate.getTime());

                    editor.putString(FT_TO_DATE, dateFormatterFilter.format(newDate.getTime()));
                    editor.commit();

                }

            },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        }
    }

    /**
     * Neither filter field takes keyboard input; their text is set only by the pickers or cleared
     * by the cross buttons.
     */
    private void findViewsByIdFilter() {
        from_date.setInputType(InputType.TYPE_NULL);
        to_date.setInputType(InputType.TYPE_NULL);
    }


    /**
     * Posts an admin attendance mark as a multipart form off the main thread. The constructor
     * keeps the mark dialog so a success can close it; error outcomes leave it open so the user
     * can correct the fields.
     */
    private class markAttendanceAdmin extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String response;

        AlertDialog dialog2;

        public markAttendanceAdmin(AlertDialog dialog2) {

            this.dialog2 = dialog2;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown cancelable and then made non-cancelable; onPostExecute dismisses it whether
            // parsing succeeds or throws.
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);
        }

        protected String doInBackground(String... params) {

            try {

                // Passes the bare Base64 of username:password, without the "Basic " prefix that
                // the Retrofit calls put in front.
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                MultipartUtility multipart = new MultipartUtility(getActivity(), Config.MARK_ATTENDANCE, base64EncodedCredentials);

                // Form fields follow the execute order: params 0 to 3 are agent id, date, type id
                // and remarks.
                multipart.addFormField("user_id", params[0]);
                multipart.addFormField("date", params[1]);
                multipart.addFormField("type", params[2]);
                multipart.addFormField("remarks", params[3]);

                response = multipart.finish();
                // Stored in the shared field for onPostExecute; if any step throws, the field
                // keeps its previous value and response stays null.
                statusCode = multipart.getStatusCode();

                Log.e("StatusCodeAt", ": " + statusCode);

            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }

            return response;
        }

        /**
         * Parses the body as JSON before looking at the status, so a body that is not JSON skips
         * all status handling and lands in the catch, which only dismisses the progress dialog.
         */
        protected void onPostExecute(String result) {

            try {

                JSONObject json = new JSONObject(result);

                // On 200 the list reloads from page one, the server message is shown as a toast
                // and the mark dialog closes.
                if (statusCode == 200) {

                    String message = json.optString("message");
                    retrofitAttendance("refresh");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    dialog2.dismiss();

                } else if (statusCode == 406) {

                    // A 406 carries per-field messages under "errors": user_id and date go to the
                    // matching input errors and are cleared when absent, while a type error is
                    // shown as a toast.
                    if (json.has("errors")) {

                        JSONObject errors = json.getJSONObject("errors");

                        String type_st = errors.optString("type");
                        String date_st = errors.optString("date");
                        String user_st = errors.optString("user_id");


                        if(!type_st.isEmpty()) {
                            Toast.makeText(getActivity(), "Please select attendance type.", Toast.LENGTH_SHORT).show();
                        }

                        if(!user_st.isEmpty()) {
                            textAgentName.setErrorEnabled(true);
                            textAgentName.setError(user_st);
                        }else {
                            textAgentName.setError(null);
                            textAgentName.setErrorEnabled(false);
                        }

                        if(!date_st.isEmpty()) {
                            textDate.setErrorEnabled(true);
                            textDate.setError(date_st);
                        }else {
                            textDate.setError(null);
                            textDate.setErrorEnabled(false);
                        }
                    }
                } else {
                    // Any other status shows the body's "message" in a non-cancelable error
                    // dialog.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch (Exception e){
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e("Exce", e.getMessage());
            }
        }
    }

    /**
     * Posts a non-admin mark with type, remarks, latitude and longitude as a multipart form. It
     * follows the admin task's flow: credentials from preferences, the shared statusCode, the body
     * parsed on the main thread, and the mark dialog closed only on success.
     */
    private class markAttendance extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String response;

        AlertDialog alertDialog;

        public markAttendance(AlertDialog dialog2) {

            this.alertDialog = dialog2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);
        }

        protected String doInBackground(String... params) {

            try {

                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                MultipartUtility multipart = new MultipartUtility(getActivity(), Config.MARK_ATTENDANCE, base64EncodedCredentials);

                // Fields follow the execute order in openMRDialog: type id, remarks, latitude,
                // longitude.
                multipart.addFormField("type", params[0]);
                multipart.addFormField("remarks", params[1]);
                multipart.addFormField("latitude", params[2]);
                multipart.addFormField("longitude", params[3]);

                response = multipart.finish();
                statusCode = multipart.getStatusCode();

                Log.e("StatusCodeAt", ": " + statusCode);

            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }

            return response;
        }

        /**
         * As in the admin task, a body that is not JSON goes straight to the catch before any
         * status branch runs.
         */
        protected void onPostExecute(String result) {

            try {

                JSONObject json = new JSONObject(result);

                // On success the list reloads, the dialog closes and attendanceId is cleared, so
                // the next dialog starts with no type chosen.
                if (statusCode == 200) {

                    String message = json.optString("message");
                    retrofitAttendance("refresh");
                    alertDialog.dismiss();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    attendanceId = "";

                } else if(statusCode == 401) {
                    // Nothing is shown for an authentication failure here
                } else if (statusCode == 406) {

                    // Only the type error is reported here; this dialog has no agent or date
                    // fields to mark.
                    if (json.has("errors")) {

                        JSONObject errors = json.getJSONObject("errors");

                        String type_st = errors.optString("type");

                        if(!type_st.isEmpty()) {
                            Toast.makeText(getActivity(), "Please select attendance type.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }

                // Dismissed after every status branch, and in the catch as well if parsing or
                // showing a message threw.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch (Exception e){
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e("Exce", e.getMessage());
            }
        }
    }


}
