/*
 * Shows a paged list of visits fetched from a server, sending HTTP Basic credentials read from
 * shared preferences. onCreateView picks a normal, month or date mode from the fragment arguments
 * and calls retrofitVisit, which loads page 1, builds a new adapter and hooks that adapter's
 * load-more callback to retrofitLoadCall for later pages. A filter bottom sheet built in
 * sweetSheet collects agent, customer, visit date, next follow-up date and type, and its Apply
 * button goes through filterRetrofit and retrofitFilterLoadCall, which page the same endpoint with
 * query parameters. All these paths share current_page, visitList and mAdapter, and handle status
 * codes the same way: 200 fills the list, 401 offers a logout, and other codes show the server's
 * message.
 */
package marketing.cyberconsorts.com.marketing;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mingle.sweetpick.CustomDelegate;
import com.mingle.sweetpick.SweetSheet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import marketing.cyberconsorts.com.marketing.adapter.VisitListAdapter;
import marketing.cyberconsorts.com.marketing.model.DocterModel;
import marketing.cyberconsorts.com.marketing.model.UserModel;
import marketing.cyberconsorts.com.marketing.model.VisitModel;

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
 * The field item is set only in onPrepareOptionsMenu, and the first-page response handlers call
 * methods on it, so the options menu must be prepared before a list response arrives.
 */
public class ListVisit extends Fragment {

    /**
     * Checked before the first load, on each swipe refresh and on each filter Apply; a failed
     * check shows a dialog instead of sending a request.
     */
    ConnectionDetector cd;
    /**
     * Preference key for the last visit date picked in the filter, stored as dd-MM-yyyy and read
     * back by setDateTimeField to open the picker on that day.
     */
    public static final String VISI = "visi";
    /**
     * Preference key for the last next follow-up date picked, in the same dd-MM-yyyy form as VISI.
     */
    public static final String NEXT = "next";
    /**
     * Credential and role keys read from the same preferences file; username and password feed the
     * Basic header, and the role decides whether the agent filter is shown.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String LOGIN_ROLE_ID = "login_role_id";
    SessionManager sessionManager;
    String username, password, role_id;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Name of the shared preferences file, opened in private mode; the 401 logout path clears
     * every key in it, including the saved filter dates.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    InputMethodManager imm;
    /**
     * Backing list passed to each VisitListAdapter; page-1 loads clear it and rebuild it, and
     * load-more calls append to it in place.
     */
    private ArrayList<VisitModel> visitList = new ArrayList<>();
    JSONArray result_array = null;
    boolean isInternetPresent = false;
    AppCompatEditText next_date, visi_date;
    AutoCompleteTextView customer, agent;
    RelativeLayout bottomLayout, parent_layout;
    LinearLayout lin_lay;
    TextView no_data;
    RecyclerView recyclerView;
    private VisitListAdapter mAdapter;
    ProgressDialog progressDialog;
    /**
     * Current filter values; an empty string means the field is unset, and Apply refuses to send a
     * request while all five are empty.
     */
    String customer_id = "", agent_id = "", visit_date_text = "", next_date_text = "", type_check = "";
    SwipeRefreshLayout mSwipeRefreshLayout;
    MenuItem item;
    ProgressBar progressBar;
    /**
     * Page number put into the request URL; every first-page load resets it to 1 and each
     * load-more call adds 1 before sending, for filtered and unfiltered paging alike.
     */
    int current_page;
    ApiInterface apiService;
    /**
     * basicAuth is built once in onCreateView and passed to every getVisitList call in this class.
     */
    String basicAuth, jsonResponse;
    int t = 59;
    /**
     * type_name_ar and type_id_ar are parallel lists filled from the type asset, so a name and its
     * id share one index.
     */
    ArrayList<String> type_name_ar = new ArrayList<>();
    final ArrayList<String> type_id_ar = new ArrayList<>();
    AppCompatSpinner type_spinner;
    JSONArray Type_array = null;
    /**
     * Static, so it holds the visit list of the most recent response across instances; each
     * handler overwrites it before copying or appending.
     */
    static List<VisitModel> visit_arrayList = new ArrayList<>();
    ImageButton cross1, cross2, cross3, cross4;
    int statusCode;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog, fromDatePickerDialog2;
    private LinearLayoutManager mLayoutManager;
    /**
     * Date and month taken from the fragment arguments; null means the key was absent and chooses
     * which query the list uses.
     */
    String vals_date = "", vals_month = "";
    /**
     * Static sheet rebuilt by each sweetSheet call and toggled from the options menu item.
     */
    static SweetSheet mSweetSheet3;

    /**
     * Inflates the layout, reads credentials, builds the Retrofit service and filter sheet, then
     * starts the first load in the mode chosen by the arguments and wires swipe-to-refresh to
     * reload in that same mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.visit_list, container, false);

        setHasOptionsMenu(true);

        int i1 = t / 60; // This will give the minute
        int i2 = t % 60;

        // Credentials come from the private preferences file; missing keys become empty strings,
        // so the header is still built, just with empty parts.
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");
        // Header value is "Basic " followed by Base64 of "username:password"; NO_WRAP keeps the
        // encoded text on one line so it stays a single header value.
        basicAuth = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(),
                Base64.NO_WRAP);

        sessionManager = new SessionManager(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The divider is added once here; later loads only swap the adapter and layout manager, so
        // decorations do not stack up.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        bottomLayout = (RelativeLayout) view.findViewById(R.id.loadItemsLayout_recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        no_data = (TextView) view.findViewById(R.id.no_data);
        // dd-MM-yyyy is the format shown in the date fields, sent to the server and saved in
        // preferences; Locale.US keeps the digits ASCII whatever the device locale.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        cd = new ConnectionDetector(getActivity());
        lin_lay = (LinearLayout) view.findViewById(R.id.lin_lay);
        parent_layout = (RelativeLayout) view.findViewById(R.id.parent_layout);

        // The fragment must be created with an arguments Bundle, because getString is called on it
        // directly; a missing key just gives null.
        Bundle bundle = this.getArguments();
        vals_date = bundle.getString("date");
        vals_month = bundle.getString("month");
        if (vals_date == null) {

        }

        // Every request passes a full relative URL to getVisitList, so the base URL here is joined
        // with paths built from Config.LIST_VISIT.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.ROOT_PATH)
                .addConverterFactory(buildGsonConverter())
                .build();

        apiService = retrofit.create(ApiInterface.class);
        isInternetPresent = cd.isConnectingToInternet();

        // Runs after parent_layout is found above, because the sheet is anchored to that layout.
        sweetSheet();

        // Mode table: only a date gives "date", only a month gives "month", and neither or both
        // give "normal". For example, arguments holding a month and no date request the month
        // query.
        if (isInternetPresent) {
            if (vals_date == null && vals_month == null)
                retrofitVisit("start", "normal");
            else if (vals_date == null && vals_month != null)
                retrofitVisit("start", "month");
            else if (vals_date != null && vals_month == null)
                retrofitVisit("start", "date");
            else retrofitVisit("start", "normal");
        } else {
            // internet connection is not present
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.internet_title);
            dialog.setMessage(R.string.internet_error_message);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }

        // Refresh repeats the same mode selection as the first load but passes "refresh", so
        // retrofitVisit leaves the centre progress bar hidden and the swipe spinner shows progress
        // instead.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    if (vals_date == null && vals_month == null)
                        retrofitVisit("refresh", "normal");
                    else if (vals_date == null && vals_month != null)
                        retrofitVisit("refresh", "month");
                    else if (vals_date != null && vals_month == null)
                        retrofitVisit("refresh", "date");
                    else retrofitVisit("refresh", "normal");
                } else {
                    // No request is sent while offline, so no callback would stop the spinner; it
                    // is stopped here before the dialog appears.
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.internet_title);
                    dialog.setMessage(R.string.internet_error_message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();

                }
            }
        });
        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent,
                R.color.completed);


        return view;
    }

    /**
     * Gson maps each response body onto VisitInformation, whose getVisitList supplies the rows.
     */
    private Converter.Factory buildGsonConverter() {
        return GsonConverterFactory.create();
    }

    /**
     * Loads page 1 for the given mode and replaces the whole list. start is "start" to show the
     * progress bar or "refresh" when the swipe spinner is already showing; value picks the query
     * and is captured for later load-more calls.
     */
    private void retrofitVisit(final String start, final String value) {
        if (start.equals("start"))
            progressBar.setVisibility(View.VISIBLE);
        current_page = 1;
        String url;
        // Example: value "month" gives Config.LIST_VISIT + "1?month=" + vals_month. The month and
        // date values are appended as they are, without URL encoding, and any unknown value falls
        // back to the plain page URL.
        if (value.equals("month"))
            url = Config.LIST_VISIT + current_page + "?month=" + vals_month;
        else if (value.equals("date"))
            url = Config.LIST_VISIT + current_page + "?visit_date=" + vals_date;
        else if (value.equals("normal"))
            url = Config.LIST_VISIT + current_page;
        else url = Config.LIST_VISIT + current_page;
        Log.e("URLVis", url);
        Call<VisitInformation> call = apiService.getVisitList(basicAuth, url);
        call.enqueue(new Callback<VisitInformation>() {
            @Override
            public void onResponse(Call<VisitInformation> call, Response<VisitInformation> response) {
                // The fragment may have been detached while the call was in flight; without an
                // activity, every dialog and adapter step below would fail, so the response is
                // dropped.
                if (getActivity() == null) return;
                int statusCode = response.code();
                // The list is cleared and the adapter detached before any status check, so a
                // non-200 reply leaves the list empty rather than showing stale rows.
                visitList.clear();
                recyclerView.setAdapter(null);

                if (statusCode == 200) {
                    // The filter menu item is shown only when data exists; the 404 and other-error
                    // branches hide it.
                    if (!item.isVisible())
                        item.setVisible(true);
                    try {
                        if (no_data.getVisibility() == View.VISIBLE)
                            no_data.setVisibility(View.GONE);

                        // Each row is copied into a new VisitModel holding only id, name, visit
                        // date, next date and agent name; any exception here is logged and the
                        // list stays as far as it got.
                        visit_arrayList = response.body().getVisitList();
                        for (VisitModel loaded : visit_arrayList) {
                            VisitModel visit = new VisitModel(loaded.getId(),
                                    loaded.getName(), loaded.getVisitDate(), loaded.getNextDate(), loaded.getAgentName());
                            visitList.add(visit);
                        }

                        lin_lay.setVisibility(View.VISIBLE);

                        // A new adapter is made for each page-1 load, so the load-more listener
                        // set on the previous adapter stops being used along with it.
                        mAdapter = new VisitListAdapter(getActivity(), visitList);
                        mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(mAdapter);
                        parent_layout.setVisibility(View.VISIBLE);
                        // The post defers the next-page request to a later pass of the UI loop
                        // instead of running it inside the adapter's callback. Paging starts only
                        // when more than 10 items are held: with 8 rows nothing is sent, with 15
                        // rows page 2 is requested.
                        mAdapter.setLoadMoreListener(new VisitListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAdapter.getItemCount() > 10) {
                                            retrofitLoadCall(value);
                                        }
                                    }
                                });
                            }
                        });

                    } catch (Exception e) {
                        Log.e("Message", "--" + e.getMessage());
                    }

                } else if (statusCode == 401) {

                    // A 401 body is read as JSON and its "message" shown in a dialog that cannot
                    // be dismissed by tapping outside, so the user has to press OK.
                    try {
                        JSONObject mainObject = null;
                        mainObject = new JSONObject(response.errorBody().string());
                        String message = mainObject.getString("message");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Authentication Error!");
                        dialog.setCancelable(false);
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.cancel();

                                // OK asks the server to log out and continues only if the result
                                // is the string "200": it ends the session, clears every
                                // preference including credentials and saved dates, opens Login
                                // with CLEAR_TOP and finishes this activity. Any other result
                                // shows the connection dialog and leaves the user signed in.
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
                                        public void onClick(final DialogInterface dialog, int which) {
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
                } else if (statusCode == 404) {
                    item.setVisible(false);

                    try {


                        parent_layout.setVisibility(View.VISIBLE);

                        lin_lay.setVisibility(View.GONE);

                        JSONObject mainObject = null;
                        mainObject = new JSONObject(response.errorBody().string());
                        String message = mainObject.getString("message");

                        no_data.setVisibility(View.VISIBLE);
                        no_data.setText(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    item.setVisible(false);

                    try {

                        parent_layout.setVisibility(View.VISIBLE);

                        lin_lay.setVisibility(View.GONE);

                        JSONObject mainObject = null;
                        mainObject = new JSONObject(response.errorBody().string());
                        String message = mainObject.getString("message");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Error!");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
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
                // Runs after every status branch, so the progress bar and swipe spinner stop
                // whatever the response was.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }


            // A network or parsing failure only stops the indicators; the list was not cleared on
            // this path, so earlier rows stay visible.
            @Override
            public void onFailure(Call<VisitInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

        });
    }


    /**
     * Fetches the next page for the same mode and appends it. current_page is incremented before
     * the request, so after page 1 this asks for page 2; the footer layout shows while the call
     * runs.
     */
    private void retrofitLoadCall(String value) {
        bottomLayout.setVisibility(View.VISIBLE);
        current_page = current_page + 1;
        String url;
        if (value.equals("month"))
            url = Config.LIST_VISIT + current_page + "?month=" + vals_month;
        else if (value.equals("date"))
            url = Config.LIST_VISIT + current_page + "?visit_date=" + vals_date;
        else if (value.equals("normal"))
            url = Config.LIST_VISIT + current_page;
        else url = Config.LIST_VISIT + current_page;
        Log.e("URLVis", url);
        Call<VisitInformation> call = apiService.getVisitList(basicAuth, url);
        call.enqueue(new Callback<VisitInformation>() {
            @Override
            public void onResponse(Call<VisitInformation> call, Response<VisitInformation> response) {
                if (getActivity() == null) return;
                // Only 2xx responses are used; other status codes just hide the footer without
                // touching the list or paging state.
                if (response.isSuccessful()) {

                    // Any exception from this removal is caught and ignored, so the new page is
                    // still appended below.
                    try {
                        visitList.remove(visitList.size());
                    } catch (Exception e) {

                    }
                    visit_arrayList = response.body().getVisitList();

                    // A non-empty page is appended as received, not copied as page 1 is; an empty
                    // page tells the adapter there is nothing more, so it stops asking, and a
                    // toast says so.
                    if (visit_arrayList.size() > 0) {
                        visitList.addAll(visit_arrayList);
                    } else {
                        mAdapter.setMoreDataAvailable(false);
                        Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                    }

                    // notifyDataChanged is the adapter's own refresh method and is called after
                    // either branch so the list and the load-more state both redraw.
                    mAdapter.notifyDataChanged();
                }
                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<VisitInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                bottomLayout.setVisibility(View.GONE);
            }

        });
    }


    /**
     * Runs each time the menu is prepared: it stores the filter item in the field item used by the
     * response handlers, shows it again, and makes a tap open or close the filter sheet.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        item = menu.findItem(R.id.filter_docter);
        item.setVisible(true);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                mSweetSheet3.toggle(); //If SweetSheet3 is not showing,make it show .Otherwise,make it dismiss


                return true;
            }
        });
    }

    /**
     * The title is set on every resume so it is restored when returning from another screen that
     * changed it.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Visit List");

    }

    /**
     * Builds the filter bottom sheet over parent_layout and wires all its inputs. The type lists
     * are cleared first so rebuilding the sheet does not add duplicate entries. The whole body
     * sits in one try, so an exception is logged and the rest of the setup is skipped.
     */
    private void sweetSheet() {

        try {
            type_name_ar.clear();
            type_id_ar.clear();

            // SweetSheet

            mSweetSheet3 = new SweetSheet(parent_layout);

            //CustomDelegate SweetSheet
            CustomDelegate customDelegate = new CustomDelegate(true,
                    CustomDelegate.AnimationType.DuangAnimation);
            View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.visit_filter_layout, null, false);
            customDelegate.setCustomView(view2);
            mSweetSheet3.setDelegate(customDelegate);


            customer = (AutoCompleteTextView) view2.findViewById(R.id.customer);
            agent = (AutoCompleteTextView) view2.findViewById(R.id.agent);
            visi_date = (AppCompatEditText) view2.findViewById(R.id.visi_date);
            next_date = (AppCompatEditText) view2.findViewById(R.id.next_date);
            cross1 = (ImageButton) view2.findViewById(R.id.pastePin2);
            cross2 = (ImageButton) view2.findViewById(R.id.pastePin);
            cross3 = (ImageButton) view2.findViewById(R.id.pastePin3);
            cross4 = (ImageButton) view2.findViewById(R.id.pastePin4);
            type_spinner = (AppCompatSpinner) view2.findViewById(R.id.type_spinner);
            // The chosen name is looked up in type_name_ar to get the id at the same index. For
            // names A and B with ids 1 and 2, picking B finds index 1 and sets type_check to 2;
            // with duplicate names, indexOf returns the first match.
            type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    parent.getItemAtPosition(position).toString();
                    int index = type_name_ar.indexOf(parent.getItemAtPosition(position).toString());
                    type_check = type_id_ar.get(index);

                }

                // Clearing type_check here means an empty spinner adds no type to the filter
                // check.
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    type_check = "";
                }
            });

            RelativeLayout rlt = (RelativeLayout) view2.findViewById(R.id.agent_layout);

            // Hide Agent
            if (!role_id.equals("1")) {
                rlt.setVisibility(View.GONE);
            }
            // The asset holds a JSON object whose "result" array lists types with "id" and "name";
            // a JSONException is logged and leaves the spinner without an adapter.
            try {
                JSONObject jsonObj = new JSONObject(loadTypeFromAsset());
                // Getting JSON Array node
                Type_array = jsonObj.getJSONArray("result");
                for (int i = 0; i < Type_array.length(); i++) {
                    JSONObject c = Type_array.getJSONObject(i);
                    // optString gives an empty string for a missing key, so an entry without id or
                    // name still takes a slot and keeps the two lists aligned.
                    String type_id = c.optString("id");
                    String type_name_text = c.optString("name");
                    type_name_ar.add(type_name_text);
                    type_id_ar.add(type_id);
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, type_name_ar);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                type_spinner.setAdapter(dataAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {

                // Suggestions appear after one typed character, because the threshold is 1.
                final DocterSuggestion doctorSuggestion = new DocterSuggestion(getActivity(), android.R.layout.simple_dropdown_item_1line);
                customer.setThreshold(1);
                customer.setAdapter(doctorSuggestion);
                customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // The picked entry's name goes into the text box. An id that is empty or
                        // the literal text "null" clears customer_id; otherwise customer_id is set
                        // to the entry's name, which filterRetrofit later sends as the keyword
                        // parameter.
                        DocterModel object = doctorSuggestion.getItem(position);
                        customer.setText(object.getName());
                        if (object.getId().equals("null") || object.getId().isEmpty() || object.getId().equals(""))
                            customer_id = "";
                        else
                            customer_id = object.getName();
                    }
                });
                customer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.d("AutocompleteContacts", "onItemSelected() position " + i);
                    }

                    // Losing the selection clears customer_id so a stale pick is not sent with the
                    // filter.
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        customer_id = "";
                    }
                });
                doctorSuggestion.notifyDataSetChanged();

            } catch (Exception e) {
                Log.e("Unca", e.getMessage());
            }

            try {

                // Same pattern as the customer box, using MRSuggestion and UserModel; agent_id
                // ends up as the picked user's name and is sent as the user parameter.
                final MRSuggestion mrSuggestion = new MRSuggestion(getActivity(), android.R.layout.simple_dropdown_item_1line);
                agent.setThreshold(1);
                agent.setAdapter(mrSuggestion);
                agent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        UserModel object = mrSuggestion.getItem(position);
                        agent.setText(object.getName());
                        // As with customers, an id of "null" or empty clears agent_id instead of
                        // storing the name.
                        if (object.getId().equals("null") || object.getId().isEmpty() || object.getId().equals(""))
                            agent_id = "";
                        else
                            agent_id = object.getName();

                    }
                });
                agent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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

            // Each clear button resets both the stored filter value and the visible text, so the
            // two cannot disagree: cross1 clears agent, cross2 customer, cross3 visit date and
            // cross4 next date.
            cross1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agent_id = "";
                    agent.setText("");
                }
            });

            cross2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customer_id = "";
                    customer.setText("");
                }
            });

            cross3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visit_date_text = "";
                    visi_date.setText("");
                }
            });

            cross4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    next_date_text = "";
                    next_date.setText("");
                }
            });

            // Needs visi_date and next_date assigned above, since it attaches listeners to them
            // and builds the two date pickers.
            setDateTimeField();
            // Sets both date fields to accept no typed input, so dates come only from the pickers.
            findViewsById();

            AppCompatButton apply = (AppCompatButton) view2.findViewById(R.id.apply);
            AppCompatButton cancel = (AppCompatButton) view2.findViewById(R.id.cancel);

            // Cancel hides the keyboard if it is up and closes the sheet without resetting any
            // filter value, so the same values are still there when the sheet reopens.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (imm.isAcceptingText()) {
                        // getCurrentFocus can return null, which would throw here; the date
                        // listeners below wrap the same call in try for that reason.
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }


                    mSweetSheet3.dismiss();

                }
            });

            // Apply checks connectivity, hides the keyboard, demands at least one filter, then
            // sends page 1 of the filtered list and closes the sheet. If filterRetrofit throws,
            // the message is logged and the sheet stays open.
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // get Internet status
                    isInternetPresent = cd.isConnectingToInternet();
                    // check for Internet status
                    if (isInternetPresent) {
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                        // get Internet status
                        isInternetPresent = cd.isConnectingToInternet();
                        // check for Internet status
                        if (isInternetPresent) {
                            // Example: all five values empty shows the toast and sends nothing;
                            // only type_check set to 2 passes and filters by type alone.
                            if (customer_id.equals("") && agent_id.equals("")
                                    & visit_date_text.equals("") && next_date_text.equals("") && type_check.isEmpty())

                                Toast.makeText(getActivity(), "Minimus one field is required.", Toast.LENGTH_SHORT).show();
                            else {
                                try {
                                    filterRetrofit(agent_id, customer_id, visit_date_text, next_date_text, type_check);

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
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }


                    } else {
                        // internet connection is not present
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle(R.string.internet_title);
                        dialog.setMessage(R.string.internet_error_message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    }


                }
            });

        } catch (Exception e) {
            Log.e("SheetException", e.getMessage());
        }

    }

    /**
     * Loads page 1 of the filtered list behind a progress dialog that Back cannot close. Agent and
     * customer values are URL-encoded as UTF-8, so a customer name "ab cd" is sent as
     * keyword=ab+cd; dates and type are appended as they are, and empty values still add their
     * parameter with nothing after the equals sign.
     */
    private void filterRetrofit(final String agent_id, final String customer_id, final String visit_date_text, final String next_date_text, final String type_check) throws UnsupportedEncodingException {
        progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
        progressDialog.setCancelable(false);
        current_page = 1;
        String url = Config.LIST_VISIT + current_page + "?user=" + URLEncoder.encode(agent_id, "UTF-8") + "&keyword=" + URLEncoder.encode(customer_id, "UTF-8") + "&visit_date=" + visit_date_text + "&next_followup_date=" + next_date_text + "&user_type=" + type_check;
        Log.e("Url", ": " + url);
        Call<VisitInformation> call = apiService.getVisitList(basicAuth, url);
        call.enqueue(new Callback<VisitInformation>() {
            @Override
            public void onResponse(Call<VisitInformation> call, Response<VisitInformation> response) {
                if (getActivity() == null) return;
                int statusCode = response.code();
                // Unlike retrofitVisit, the list is cleared only inside the 200 branch, so a
                // failed filter leaves the earlier rows on screen.
                if (statusCode == 200) {
                    try {

                        visitList.clear();
                        if (no_data.getVisibility() == View.VISIBLE)
                            no_data.setVisibility(View.GONE);

                        visit_arrayList = response.body().getVisitList();
                        for (VisitModel loaded : visit_arrayList) {
                            VisitModel visit = new VisitModel(loaded.getId(),
                                    loaded.getName(), loaded.getVisitDate(), loaded.getNextDate(), loaded.getAgentName());
                            visitList.add(visit);
                        }

                        lin_lay.setVisibility(View.VISIBLE);

                        mAdapter = new VisitListAdapter(getActivity(), visitList);
                        mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(mAdapter);

                        // The load-more hook reuses the filter values captured as final
                        // parameters, so later pages keep the same query even if the sheet's
                        // fields change afterwards.
                        mAdapter.setLoadMoreListener(new VisitListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAdapter.getItemCount() > 10) {
                                            try {
                                                retrofitFilterLoadCall(agent_id, customer_id, visit_date_text, next_date_text, type_check);
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        });


                    } catch (Exception e) {
                        Log.e("Message", "--" + e.getMessage());
                    }
                } else if (statusCode == 401) {

                    // Same 401 handling as in retrofitVisit: show the server's message, and on OK
                    // log out only if the logout request reports "200".
                    try {
                        JSONObject mainObject = null;
                        mainObject = new JSONObject(response.errorBody().string());
                        String message = mainObject.getString("message");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Authentication Error!");
                        dialog.setCancelable(false);
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.cancel();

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
                                        public void onClick(final DialogInterface dialog, int which) {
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
                } else if (statusCode == 404) {
                    try {


                        lin_lay.setVisibility(View.VISIBLE);

                        JSONObject mainObject = null;
                        mainObject = new JSONObject(response.errorBody().string());
                        String message = mainObject.getString("message");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {


                        lin_lay.setVisibility(View.VISIBLE);

                        JSONObject mainObject = null;
                        mainObject = new JSONObject(response.errorBody().string());
                        String message = mainObject.getString("message");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Whatever branch ran, the modal dialog is closed and any progress bar or swipe
                // spinner still showing is stopped.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            // On failure only the progress dialog is closed; the list and current_page stay as
            // they were.
            @Override
            public void onFailure(Call<VisitInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        });
    }


    /**
     * Filtered counterpart of retrofitLoadCall: it adds 1 to current_page, sends the same query
     * string as filterRetrofit for that page, then appends results or ends paging on an empty
     * page.
     */
    private void retrofitFilterLoadCall(String agent_id, String customer_id, String visit_date_text, String next_date_text, String type_check) throws UnsupportedEncodingException {
        bottomLayout.setVisibility(View.VISIBLE);
        current_page = current_page + 1;
        String url = Config.LIST_VISIT + current_page + "?user=" + URLEncoder.encode(agent_id, "UTF-8") + "&keyword=" + URLEncoder.encode(customer_id, "UTF-8") + "&visit_date=" + visit_date_text + "&next_followup_date=" + next_date_text + "&user_type=" + type_check;
        Log.e("Url", ": " + url);
        Call<VisitInformation> call = apiService.getVisitList(basicAuth, url);
        call.enqueue(new Callback<VisitInformation>() {
            @Override
            public void onResponse(Call<VisitInformation> call, Response<VisitInformation> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {

                    try {
                        // As in retrofitLoadCall, any exception from this removal is ignored so
                        // the append below still runs.
                        visitList.remove(visitList.size());
                    } catch (Exception e) {

                    }
                    visit_arrayList = response.body().getVisitList();

                    if (visit_arrayList.size() > 0) {
                        visitList.addAll(visit_arrayList);
                    } else {
                        mAdapter.setMoreDataAvailable(false);
                        Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                    }

                    mAdapter.notifyDataChanged();
                }
                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<VisitInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                bottomLayout.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Makes both date fields open date pickers on focus or touch. Each picker starts on the date
     * last saved under its preference key, or today if none is saved, and each choice updates the
     * field, the filter value and the saved preference.
     */
    private void setDateTimeField() {
        visi_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus hides the keyboard first; the call is wrapped because
                // getCurrentFocus can return null, and a failure is only logged so the picker
                // still opens.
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
                    // Losing focus hides the picker so it does not stay over the sheet while
                    // another field is in use.
                    fromDatePickerDialog.hide();
                }
            }
        });

        visi_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                fromDatePickerDialog.show();
                // Returning false lets the field still handle the touch itself, so focus moves as
                // usual and the focus listener above also runs.
                return false;
            }
        });

        // A saved value in dd-MM-yyyy splits on "-" into day, month and year. The picker takes the
        // year from index 2, the month from index 1 minus 1 because Calendar months start at 0,
        // and the day from index 0; a month part of 03 becomes 2.
        String data = sharedPreferences.getString(VISI, "");

        if (!data.isEmpty()) {
            String[] final_array_date = data.split("-");
            for (int i = 0; i < final_array_date.length; i++) {


                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker gives a zero-based month, and Calendar.set takes the same
                        // form, so formatting gives dd-MM-yyyy directly: day 7 with monthOfYear 2
                        // becomes 07-03 followed by the year.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        visi_date.setText(dateFormatter.format(newDate.getTime()));
                        visit_date_text = dateFormatter.format(newDate.getTime());

                        // Saving the chosen date under VISI is what lets the next setDateTimeField
                        // call open the picker on this day.
                        editor.putString(VISI, dateFormatter.format(newDate.getTime()));
                        editor.commit();
                    }

                }, Integer.parseInt(final_array_date[2]), Integer.parseInt(final_array_date[1]) - 1, Integer.parseInt(final_array_date[0]));


            }

        } else {
            // With no saved date the picker opens on the current day from the device calendar.
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    visi_date.setText(dateFormatter.format(newDate.getTime()));
                    visit_date_text = dateFormatter.format(newDate.getTime());

                    editor.putString(VISI, dateFormatter.format(newDate.getTime()));
                    editor.commit();
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        }

        // Same focus behaviour as the visit date, using the second picker for the next follow-up
        // date.
        next_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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

        // As with the visit date, returning false keeps the field's own touch handling and focus
        // change.
        next_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                fromDatePickerDialog2.show();
                return false;
            }
        });

        // The next follow-up date is saved under its own key, so the two pickers remember their
        // dates separately.
        String data2 = sharedPreferences.getString(NEXT, "");

        if (!data2.isEmpty()) {
            String[] final_array_date = data2.split("-");
            for (int i = 0; i < final_array_date.length; i++) {

                Calendar newCalendar = Calendar.getInstance();
                fromDatePickerDialog2 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The chosen date is formatted once per use: into the field text, the
                        // next_date_text filter value and the NEXT preference.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        next_date.setText(dateFormatter.format(newDate.getTime()));
                        next_date_text = dateFormatter.format(newDate.getTime());

                        editor.putString(NEXT, dateFormatter.format(newDate.getTime()));
                        editor.commit();
                    }

                }, Integer.parseInt(final_array_date[2]), Integer.parseInt(final_array_date[1]) - 1, Integer.parseInt(final_array_date[0]));


            }

        } else {
            // No saved follow-up date, so this picker also starts on today's date.
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog2 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    next_date.setText(dateFormatter.format(newDate.getTime()));
                    next_date_text = dateFormatter.format(newDate.getTime());

                    editor.putString(NEXT, dateFormatter.format(newDate.getTime()));
                    editor.commit();
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        }

    }


    /**
     * TYPE_NULL keeps the soft keyboard from opening for these fields, so the pickers are the only
     * way to enter a date.
     */
    private void findViewsById() {
        visi_date.setInputType(InputType.TYPE_NULL);
        next_date.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Reads the type list asset into one string, or returns null if opening or reading fails. The
     * buffer is sized from available() and filled by a single read, and the bytes are decoded as
     * UTF-8.
     */
    public String loadTypeFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("type_json.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            // Returning null lets the caller tell a read failure apart from a file that is merely
            // empty.
            return null;
        }
        return json;

    }

}
