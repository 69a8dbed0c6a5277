/*
 * Shows a paged list of doctors fetched with Retrofit, sending a Basic authorization header built
 * from the stored username and password. onCreateView starts the first page load, a swipe reloads
 * page 1, and the adapter's load-more callback fetches later pages and appends them to the static
 * DoctorList. A bottom-sheet filter (doctor and clinic autocomplete fields plus a type spinner
 * filled from a bundled JSON asset) starts a filtered page-1 load, and its paging keeps the same
 * query. All loads share current_page, DoctorList and mAdapter. Response handlers use the menu
 * item captured in onPrepareOptionsMenu.
 */
package marketing.cyberconsorts.com.marketing;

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
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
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
import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.adapter.DocterListAdapter;
import marketing.cyberconsorts.com.marketing.model.ClinicModel;
import marketing.cyberconsorts.com.marketing.model.DocterModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ListDocter extends Fragment {
    private List<DocterModel> customerList = new ArrayList<>();
    JSONArray result_array = null;
    /**
     * Replaced by a new adapter on every page-1 load (initial, swipe or filter). Load-more
     * callbacks append to DoctorList and then notify whichever adapter is current at that moment.
     */
    private DocterListAdapter mAdapter;
    /**
     * Static, so it outlives this fragment instance and is shared by every instance. Each adapter
     * is built over this list. It is cleared on each unfiltered page-1 load and on a successful
     * filter load, and grows with each load-more response.
     */
    static ArrayList<DocterModel> DoctorList = new ArrayList<>();
    /**
     * Holds the raw list from the latest response body. Page-1 handlers copy each entry into
     * DoctorList, while load-more handlers add its entries directly.
     */
    static List<DocterModel> doctor_arrayList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    RecyclerView recyclerView;
    /**
     * Preference file and keys that onCreateView reads the credentials from. The same file is
     * wiped on logout after a 401.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    SharedPreferences sharedPreferences;
    /**
     * basicAuth is computed once in onCreateView and sent with every request. Credentials stored
     * later are only picked up when the view is created again.
     */
    String username, password, basicAuth, jsonResponse;
    /**
     * progressBar covers only the initial load, bottomLayout is the loading row shown during
     * load-more requests, and no_data shows the server message when an unfiltered load returns
     * 404.
     */
    ProgressBar progressBar;
    RelativeLayout bottomLayout;
    TextView no_data;
    ConnectionDetector cd;
    ApiInterface apiService;
    /**
     * Re-read from the connection check before each user-triggered request instead of trusting an
     * earlier result.
     */
    boolean isInternetPresent = false;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Each response callback declares its own local statusCode, which shadows this field.
     */
    int statusCode;
    /**
     * Editor on MyPrefs. It is cleared and committed on logout, which removes the stored username
     * and password along with every other key.
     */
    SharedPreferences.Editor editor;
    SessionManager sessionManager;


    /**
     * Built in sweetSheet and toggled by the filter menu item. Cancel dismisses it, and so does
     * Apply once retrofitFilter has been called without throwing.
     */
    SweetSheet mSweetsheet;
    AutoCompleteTextView select_clinic, select_docter;
    ImageButton cross1, cross2;
    RelativeLayout r1;
    /**
     * The filter menu item, captured in onPrepareOptionsMenu. Response handlers call isVisible and
     * setVisible on it, so the menu must have been prepared before a response arrives.
     */
    MenuItem item;
    /**
     * Parallel lists filled from the type asset in the same loop, so index i of the names matches
     * index i of the ids. If two entries share a name, the spinner handler's indexOf lookup maps
     * both to the first one's id.
     */
    ArrayList<String> type_name_ar = new ArrayList<String>();
    final ArrayList<String> type_id_ar = new ArrayList<String>();
    AppCompatSpinner type_spinner;
    InputMethodManager imm;
    /**
     * One-based page number appended to the list URL. Every page-1 load resets it to 1, and each
     * load-more request increments it before building the URL. For example, the initial load asks
     * for page 1, the first load-more for page 2 and the next for page 3.
     */
    int current_page = 1;
    /**
     * Current filter values, where the empty string means not set. The cross buttons and
     * onNothingSelected clear them, and the Apply handler reads them. Typing in a field without
     * picking a suggestion does not change docter_id or clinic_id.
     */
    String docter_id = "", clinic_id = "", type_check = "";


    /**
     * Reads the whole type_json.json asset into one String decoded as UTF-8, sizing the buffer
     * from available(). Returns null if opening or reading throws an IOException.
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
            return null;
        }
        return json;
    }

    /**
     * The parsed "result" array of the type asset. Each element supplies an "id" and a "name" for
     * the spinner.
     */
    JSONArray Type_array = null;


    /**
     * Inflates the layout, reads credentials, builds the filter sheet and the Retrofit service,
     * and starts the first load when a connection is reported. With no connection it only shows a
     * dialog, and the list stays empty until a successful swipe refresh or filter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lsit_docter, container, false);
        // Required for onPrepareOptionsMenu to run, and that method is where the filter item is
        // captured and given its click handler.
        setHasOptionsMenu(true);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        // Example: username "a" and password "b" become "a:b", which encodes to the header value
        // "Basic YTpi". NO_WRAP keeps the encoded value free of line breaks so it fits in a single
        // header line.
        basicAuth = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
        sessionManager = new SessionManager(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        r1 = (RelativeLayout) rootView.findViewById(R.id.r1);
        // Called after the view lookup it depends on, because the sheet is constructed on that
        // view. The sheet's Apply handler uses apiService only when clicked, and apiService is
        // assigned further down in this method.
        sweetSheet();
        // Hides the soft keyboard. When nothing has focus a null window token is passed.
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus() == null ? null : getActivity().getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        no_data = (TextView) rootView.findViewById(R.id.no_data);
        cd = new ConnectionDetector(getActivity());
        // Relative URLs built from Config constants are resolved against Config.ROOT_PATH, and the
        // Gson converter maps each response body to DocterInforMation.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.ROOT_PATH)
                .addConverterFactory(buildGsonConverter())
                .build();

        apiService = retrofit.create(ApiInterface.class);
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // Any argument other than "add" makes retrofitCall show the progress bar, so this
            // first load shows it.
            retrofitCall("start");
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.internet_title);
            dialog.setMessage(R.string.internet_error_message);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);

        // A swipe rechecks connectivity. With no connection no request runs and no callback will
        // stop the spinner, so it is stopped here before the dialog is shown.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    retrofitCallSwipe();
                } else {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.internet_title);
                    dialog.setMessage(R.string.internet_error_message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimaryDark);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip re-measuring itself on each update.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }

    /**
     * Runs each time the menu is prepared. It re-shows the filter item and stores it in item, so
     * network callbacks can hide it after errors. Clicking the item toggles the sheet open or
     * closed.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        item = menu.findItem(R.id.filter_docter);
        item.setVisible(true);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mSweetsheet.toggle();
                return true;
            }
        });
    }

    /**
     * Reloads page 1 for pull-to-refresh without the progress bar; only the swipe spinner reflects
     * the request. Unlike retrofitCall it has no 401 or 410 branches, so any status other than 200
     * and 404 shows the server message in an "Error!" dialog.
     */
    private void retrofitCallSwipe() {
        current_page = 1;
        String url = Config.GET_DOCTERS + current_page;

        Call<DocterInforMation> call = apiService.getDoctorList(basicAuth, url);
        call.enqueue(new Callback<DocterInforMation>() {
            @Override
            public void onResponse(Call<DocterInforMation> call, Response<DocterInforMation> response) {
                // Returns early when the fragment is no longer attached, since the handlers below
                // need an Activity for dialogs and adapters.
                if (getActivity() == null) return;
                int statusCode = response.code();
                // The old rows and adapter are dropped before the status is checked, so an error
                // response leaves the list empty rather than showing stale rows.
                DoctorList.clear();
                recyclerView.setAdapter(null);
                if (statusCode == 200) {
                    if (item.isVisible() != true) {
                        item.setVisible(true);
                    }
                    try {
                        if (no_data.getVisibility() == View.VISIBLE) {
                            no_data.setVisibility(View.GONE);
                        }
                        doctor_arrayList = response.body().getDoctorList();
                        for (DocterModel model : doctor_arrayList) {
                            // Each entry is copied field by field into a new DocterModel, so
                            // DoctorList holds its own objects rather than the ones in the
                            // response list.
                            DocterModel doctor = new DocterModel(model.getId(), model.getName(), model.getClinicName(), model.getMobile(), model.getEmail());
                            DoctorList.add(doctor);
                        }
                        // A new adapter over the shared DoctorList, which later load-more calls
                        // extend in place.
                        mAdapter = new DocterListAdapter(getActivity(), DoctorList);
                        recyclerView.setAdapter(mAdapter);
                        if (r1.getVisibility() == View.GONE) {
                            r1.setVisibility(View.VISIBLE);
                        }

                        // The next page is requested only when the adapter holds more than 10
                        // items, so a first page of 10 or fewer never pages. Posting to the
                        // RecyclerView runs the request from the main thread's message queue
                        // rather than directly inside the adapter's callback.
                        mAdapter.setLoadMoreListener(new DocterListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAdapter.getItemCount() > 10) {
                                            int index = DoctorList.size() - 1;
                                            retrofitLoadCall();
                                        }
                                    }
                                });

                            }
                        });


                    } catch (Exception e) {
                        // A missing body or list ends up here and is only logged, leaving the list
                        // empty.
                        Log.e("Message", "--" + e.getMessage());
                    }

                } else {
                    // 404 is handled as "nothing to show": the filter item is hidden and the
                    // server message goes into no_data instead of a dialog.
                    if (statusCode == 404) {

                        item.setVisible(false);
                        try {
                            // Error bodies are parsed as a JSON object with a "message" field. If
                            // reading or parsing fails, the exception is printed and nothing is
                            // shown to the user.
                            JSONObject jObjErrorMessage = new JSONObject(response.errorBody().string());
                            String message = jObjErrorMessage.getString("message");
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
                            JSONObject jObjErrorMessage = new JSONObject(response.errorBody().string());
                            String message = jObjErrorMessage.getString("message");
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
                }

                // Reached after every response branch, so the spinner also stops on error codes.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(Call<DocterInforMation> call, Throwable t) {
                // On a network failure the list has not been touched, so existing rows stay
                // visible.
                Log.e("TAG", t.toString());
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Loads page 1 for the initial view. The add argument only controls the progress bar: "add"
     * skips it, and any other value shows it until the response or failure. Status 200 rebuilds
     * the list, 410 only hides the filter item, 401 offers a logout, 404 shows the message inline
     * and any other code shows it in a dialog.
     */
    private void retrofitCall(String add) {

        if (!add.equals("add")) {
            progressBar.setVisibility(View.VISIBLE);
        }

        current_page = 1;

        String url = Config.GET_DOCTERS + current_page;
        Log.e("Usrl", ": " + url);
        Call<DocterInforMation> call = apiService.getDoctorList(basicAuth, url);
        call.enqueue(new Callback<DocterInforMation>() {
            @Override
            public void onResponse(Call<DocterInforMation> call, Response<DocterInforMation> response) {
                if (getActivity() == null) return;
                int statusCode = response.code();
                // As in the swipe load, the list is emptied before the status is known, so every
                // error branch below leaves it empty.
                DoctorList.clear();
                recyclerView.setAdapter(null);
                if (statusCode == 200) {
                    if (item.isVisible() != true) {
                        item.setVisible(true);
                    }
                    try {

                        if (no_data.getVisibility() == View.VISIBLE) {
                            no_data.setVisibility(View.GONE);
                        }
                        doctor_arrayList = response.body().getDoctorList();
                        for (DocterModel model : doctor_arrayList) {
                            DocterModel doctor = new DocterModel(model.getId(), model.getName(), model.getClinicName(), model.getMobile(), model.getEmail());
                            DoctorList.add(doctor);
                        }
                        mAdapter = new DocterListAdapter(getActivity(), DoctorList);
                        recyclerView.setAdapter(mAdapter);
                        r1.setVisibility(View.VISIBLE);
                        mAdapter.setLoadMoreListener(new DocterListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same paging rule as the swipe load: more than 10 items
                                        // are needed before the next page is requested.
                                        if (mAdapter.getItemCount() > 10) {
                                            retrofitLoadCall();
                                        }
                                    }
                                });

                            }
                        });
                    } catch (Exception e) {
                        Log.e("Message", "--" + e.getMessage());
                    }
                } else {
                    // 410 hides the filter item and shows nothing else, so the user sees only the
                    // emptied list.
                    if (statusCode == 410) {
                        item.setVisible(false);
                    } else {
                        // 401 shows the server message in a dialog that cannot be dismissed by
                        // back or outside touch. Its OK button is the only way on: it starts the
                        // logout request and acts on the result.
                        if (statusCode == 401) {
                            try {
                                JSONObject jObjErrorMessage = new JSONObject(response.errorBody().string());
                                String message = jObjErrorMessage.getString("message");
                                final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setTitle("Authentication Error!");
                                dialog.setCancelable(false);
                                dialog.setMessage(message);
                                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.cancel();
                                        // The logout call's result is compared with the string
                                        // "200". Any other result keeps the session, shows the
                                        // connection dialog and leaves the user on this screen.
                                        String logout = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);
                                        if (logout.equals("200")) {
                                            sessionManager.logoutUser();
                                            // Clears every key in MyPrefs, including the
                                            // credentials basicAuth was built from, and commit
                                            // writes the change synchronously.
                                            editor.clear();
                                            editor.commit();
                                            Intent logou_intent = new Intent(getActivity(), Login.class);
                                            // CLEAR_TOP makes the system clear activities above an
                                            // existing Login instance in the task before
                                            // delivering the intent. finish() then also closes the
                                            // current activity.
                                            logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(logou_intent);
                                            getActivity().finish();
                                        } else {
                                            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
                                });
                                dialog.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Same 404 handling as the swipe load: message shown in no_data and
                            // filter item hidden.
                            if (statusCode == 404) {
                                item.setVisible(false);
                                try {
                                    JSONObject jObjErrorMessage = new JSONObject(response.errorBody().string());
                                    String message = jObjErrorMessage.getString("message");
                                    no_data.setVisibility(View.VISIBLE);
                                    no_data.setText(message);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {

                                // Any other status also hides the filter item before showing the
                                // server message in an "Error!" dialog.
                                item.setVisible(false);
                                try {
                                    JSONObject jObjErrorMessage = new JSONObject(response.errorBody().string());
                                    String message = jObjErrorMessage.getString("message");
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
                        }
                    }
                }

                // Runs after every response branch, so the bar is hidden whether the load
                // succeeded or not.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<DocterInforMation> call, Throwable t) {

                Log.e("TAG", t.toString());
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Fetches the next unfiltered page and appends it to DoctorList, showing bottomLayout as a
     * loading row until the response or failure arrives. Because current_page is incremented
     * first, repeated calls request pages 2, 3, 4 and so on after the initial load.
     */
    private void retrofitLoadCall() {
        bottomLayout.setVisibility(View.VISIBLE);

        current_page++;

        String url = Config.GET_DOCTERS + current_page;

        Call<DocterInforMation> call = apiService.getDoctorList(basicAuth, url);
        call.enqueue(new Callback<DocterInforMation>() {
            @Override
            public void onResponse(Call<DocterInforMation> call, Response<DocterInforMation> response) {
                if (getActivity() == null) return;
                // Non-2xx responses only hide the loading row. current_page has already advanced,
                // so the next load-more requests the page after it.
                if (response.isSuccessful()) {
                    try {
                        DoctorList.remove(DoctorList.size());
                    } catch (Exception e) {

                    }
                    doctor_arrayList = response.body().getDoctorList();
                    // An empty page is the end-of-data signal: the adapter is told no more data
                    // exists and a toast is shown, while DoctorList stays unchanged.
                    if (doctor_arrayList.size() > 0) {
                        // Entries from the response are appended as they are, without the
                        // per-field copy that page-1 loads make.
                        DoctorList.addAll(doctor_arrayList);
                    } else {
                        mAdapter.setMoreDataAvailable(false);
                        Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                    }

                    // Called on both branches, so the adapter picks up either the appended rows or
                    // the end-of-data state.
                    mAdapter.notifyDataChanged();
                }

                bottomLayout.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<DocterInforMation> call, Throwable t) {

                Log.e("TAG", t.toString());
                bottomLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Default Gson converter used for every response body from apiService.
     */
    private Converter.Factory buildGsonConverter() {
        return GsonConverterFactory.create();
    }

    /**
     * Sets the action bar title on every resume, so it is restored when the user returns from
     * another screen. The cast requires the host to be an AppCompatActivity that has a support
     * action bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("List Doctor/Customer");
    }

    /**
     * Builds the filter sheet from docter_filter_layout and wires its controls: a type spinner
     * filled from the bundled asset, doctor and clinic autocomplete fields backed by suggestion
     * adapters, a clear button for each field, and Cancel and Apply. The outer try means an
     * exception partway through is only logged, and the controls after that point stay unwired.
     */
    private void sweetSheet() {
        try {
            // Clearing first keeps both parallel lists aligned with the spinner if the sheet is
            // built again.
            type_name_ar.clear();
            type_id_ar.clear();
            mSweetsheet = new SweetSheet(r1);

            //设置自定义的View
            CustomDelegate customDelegate = new CustomDelegate(true, CustomDelegate.AnimationType.DuangAnimation);
            // The layout is inflated without a parent and passed to the delegate as the sheet's
            // custom content.
            View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.docter_filter_layout, null, false);
            customDelegate.setCustomView(view2);
            mSweetsheet.setDelegate(customDelegate);

            select_clinic = (AutoCompleteTextView) view2.findViewById(R.id.select_clinic);
            select_docter = (AutoCompleteTextView) view2.findViewById(R.id.select_docter);
            type_spinner = (AppCompatSpinner) view2.findViewById(R.id.type_spinner);
            type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    parent.getItemAtPosition(position).toString();
                    // The chosen name is mapped back to its id by position in type_name_ar. For
                    // example, with names [X, Y] and ids [1, 2], choosing Y sets type_check to
                    // "2".
                    int indexOfCat = type_name_ar.indexOf(parent.getItemAtPosition(position).toString());
                    type_check = type_id_ar.get(indexOfCat);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                    // An empty type_check means no type filter when Apply is pressed.
                    type_check = "";
                }
            });

            cross1 = (ImageButton) view2.findViewById(R.id.cross1);
            cross2 = (ImageButton) view2.findViewById(R.id.cross2);
            try {
                // Expects a top-level object with a "result" array. optString returns an empty
                // string for a missing id or name, so such entries still take a slot in both lists
                // and keep the indexes aligned.
                Type_array = new JSONObject(loadTypeFromAsset()).getJSONArray("result");
                for (int i = 0; i < Type_array.length(); i++) {
                    JSONObject c = Type_array.getJSONObject(i);
                    String type_id = c.optString("id");
                    String type_name_text = c.optString("name");
                    type_name_ar.add(type_name_text);
                    type_id_ar.add(type_id);
                }
                // The spinner adapter shows type_name_ar, so spinner positions match indexes in
                // both parallel lists.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, type_name_ar);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // attaching data adapter to spinner
                type_spinner.setAdapter(dataAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                final DocterSuggestion doctorSuggestion = new DocterSuggestion(getActivity(), android.R.layout.simple_dropdown_item_1line);
                // Threshold 1 starts showing suggestions after the first typed character.
                select_docter.setThreshold(1);
                select_docter.setAdapter(doctorSuggestion);
                select_docter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {

                        // Picking a suggestion fills the field with the doctor's name and stores
                        // that name in docter_id, which Apply sends as doctor_name. An empty id or
                        // the literal text "null" leaves docter_id empty instead.
                        final DocterModel object = doctorSuggestion.getItem(position);
                        select_docter.setText(object.getName());
                        if (object.getId().equals("null") || object.getId().isEmpty() || object.getId().equals("")) {
                            docter_id = "";
                        } else {
                            docter_id = object.getName();
                        }


                    }

                });
                // Only onNothingSelected changes state here, by clearing docter_id; onItemSelected
                // just logs the position.
                select_docter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.d("AutocompleteContacts", "onItemSelected() position " + i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        docter_id = "";
                    }
                });
                doctorSuggestion.notifyDataSetChanged();

            } catch (Exception e) {
                Log.e("Unca", e.getMessage());
            }


            try {
                final ClinicSuggestion clinicSuggestion = new ClinicSuggestion(getActivity(), android.R.layout.simple_dropdown_item_1line);
                select_clinic.setThreshold(1);
                select_clinic.setAdapter(clinicSuggestion);

                select_clinic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {

                        // Works like the doctor field: clinic_id receives the clinic name, which
                        // is sent as clinic_name, unless the id is empty or the text "null".
                        final ClinicModel object = clinicSuggestion.getItem(position);
                        select_clinic.setText(object.getClinicName());
                        if (object.getId().equals("null") || object.getId().isEmpty() || object.getId().equals("")) {
                            clinic_id = "";
                        } else {
                            clinic_id = object.getClinicName();
                        }


                    }

                });
                // As with the doctor field, only onNothingSelected changes state, clearing
                // clinic_id.
                select_clinic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.d("AutocompleteContacts", "onItemSelected() position " + i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        clinic_id = "";
                    }
                });
                clinicSuggestion.notifyDataSetChanged();

            } catch (Exception e) {
                Log.e("Unca", e.getMessage());
            }

            // Each cross clears both the stored filter value and the visible text. Editing the
            // text alone never resets clinic_id or docter_id, so the cross buttons are the
            // in-sheet way to drop a selection.
            cross1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clinic_id = "";
                    select_clinic.setText("");
                }
            });
            cross2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    docter_id = "";
                    select_docter.setText("");

                }
            });
            AppCompatButton apply = (AppCompatButton) view2.findViewById(R.id.apply);
            AppCompatButton cancel = (AppCompatButton) view2.findViewById(R.id.cancel);
            // Cancel hides the keyboard if one is accepting text and closes the sheet. Stored
            // filter values are kept, so they are still set the next time the sheet opens.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                    mSweetsheet.dismiss();
                }
            });
            // Apply needs a connection and at least a doctor or a type. A clinic alone is rejected
            // with the toast, because only docter_id and type_check are tested.
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            if (docter_id.isEmpty() && type_check.isEmpty()) {
                                Toast.makeText(getActivity(), "Minimum one field is required.", Toast.LENGTH_SHORT).show();
                            } else {
                                String url = null;

                                try {
                                    url = Config.FILTER_DOCTORS + "?doctor_name=" + URLEncoder.encode(docter_id, "UTF-8") + "&clinic_name=" + clinic_id + "&type=" + type_check;
                                    Log.e("Url", ": " + url);
                                    // If retrofitFilter throws, the catch below only logs it. The
                                    // sheet stays open because dismiss comes after the call.
                                    retrofitFilter(docter_id, clinic_id, type_check);
                                    mSweetsheet.dismiss();
                                } catch (Exception e) {
                                    Log.e("UrlExce", e.getMessage());
                                }
                            }

                        } else {
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setTitle(R.string.internet_title);
                            dialog.setMessage(R.string.internet_error_message);
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle(R.string.internet_title);
                        dialog.setMessage(R.string.internet_error_message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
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
     * Returns true only when both a type and a doctor are set; either one empty gives false. This
     * is stricter than the Apply handler's own check, which needs just one of the two.
     */
    private boolean validate() {
        boolean valid = true;
        if (type_check.isEmpty()) {
            valid = false;
        }
        if (docter_id.isEmpty()) {
            valid = false;
        }
        return valid;
    }

    /**
     * Loads page 1 with the filter query. On success, the adapter's load-more calls
     * retrofitLoadFilterCall with the same three values, so paging stays filtered until another
     * page-1 load installs a new adapter. The parameters shadow the fields of the same names, so
     * later edits in the sheet do not change an active filter. Example: doctor "A B", no clinic
     * and type "3" give GET_DOCTERS + "1?doctor_name=A+B&clinic_name=&type=3".
     */
    private void retrofitFilter(final String docter_id, final String clinic_id, final String type_check) throws UnsupportedEncodingException {

        // show(..., true, true) creates an indeterminate, cancelable dialog, and
        // setCancelable(false) then overrides that. Only the response or failure callback below
        // dismisses it.
        final ProgressDialog mProgressDialog = ProgressDialog.show(getActivity(), "Getting Data", "Please Wait", true, true);
        mProgressDialog.setCancelable(false);
        current_page = 1;

        String url = Config.GET_DOCTERS + current_page + "?doctor_name=" + URLEncoder.encode(docter_id, "UTF-8") + "&clinic_name=" + URLEncoder.encode(clinic_id, "UTF-8") + "&type=" + URLEncoder.encode(type_check, "UTF-8");
        Log.e("Usrl", ": " + url);
        Call<DocterInforMation> call = apiService.getDoctorList(basicAuth, url);
        call.enqueue(new Callback<DocterInforMation>() {
            @Override
            public void onResponse(Call<DocterInforMation> call, Response<DocterInforMation> response) {
                if (getActivity() == null) return;
                int statusCode = response.code();

                if (statusCode == 200) {
                    try {
                        // Unlike the unfiltered loads, the list is cleared and the adapter
                        // replaced only on 200. On an error the previous rows stay visible and the
                        // filter item's visibility is not changed.
                        DoctorList.clear();
                        if (no_data.getVisibility() == View.VISIBLE) {
                            no_data.setVisibility(View.GONE);
                        }
                        doctor_arrayList = response.body().getDoctorList();
                        for (DocterModel model : doctor_arrayList) {
                            DocterModel doctor = new DocterModel(model.getId(), model.getName(), model.getClinicName(), model.getMobile(), model.getEmail());
                            DoctorList.add(doctor);
                        }
                        mAdapter = new DocterListAdapter(getActivity(), DoctorList);
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.setLoadMoreListener(new DocterListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same more-than-10 rule as the unfiltered loads before
                                        // the next filtered page is requested.
                                        if (mAdapter.getItemCount() > 10) {
                                            try {
                                                retrofitLoadFilterCall(docter_id, clinic_id, type_check);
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

                } else {
                    // Same 401 flow as retrofitCall: a blocking message dialog whose OK button
                    // starts the logout request and, when it returns "200", clears the session and
                    // preferences and opens Login.
                    if (statusCode == 401) {
                        try {
                            JSONObject jObjErrorMessage = new JSONObject(response.errorBody().string());
                            String message = jObjErrorMessage.getString("message");
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setTitle("Authentication Error!");
                            dialog.setCancelable(false);
                            dialog.setMessage(message);
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.cancel();
                                    // Any logout result other than "200" shows the connection
                                    // dialog and keeps the user on this screen.
                                    String logout = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);
                                    if (logout.equals("200")) {
                                        sessionManager.logoutUser();
                                        editor.clear();
                                        editor.commit();
                                        Intent logou_intent = new Intent(getActivity(), Login.class);
                                        logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(logou_intent);
                                        getActivity().finish();
                                    } else {
                                        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
                            });
                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A filtered 404 shows the server message in an untitled dialog rather
                        // than in no_data.
                        if (statusCode == 404) {
                            try {
                                JSONObject jObjErrorMessage = new JSONObject(response.errorBody().string());
                                String message = jObjErrorMessage.getString("message");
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
                        } else {
                            try {
                                JSONObject jObjErrorMessage = new JSONObject(response.errorBody().string());
                                String message = jObjErrorMessage.getString("message");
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
                    }

                }
                // Runs after every response branch, so the blocking dialog always closes once a
                // response arrives.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<DocterInforMation> call, Throwable t) {

                Log.e("TAG", t.toString());
                // Failures close the dialog too; without this the non-cancelable dialog would stay
                // up.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });


    }

    /**
     * Same paging as retrofitLoadCall, with the filter query added. current_page continues from
     * the filtered page 1, so the first call after a filter requests page 2 with the same
     * doctor_name, clinic_name and type, each URL-encoded.
     */
    private void retrofitLoadFilterCall(String docter_id, String clinic_id, String type_check) throws UnsupportedEncodingException {
        bottomLayout.setVisibility(View.VISIBLE);

        current_page++;

        String url = Config.GET_DOCTERS + current_page + "?doctor_name=" + URLEncoder.encode(docter_id, "UTF-8") + "&clinic_name=" + URLEncoder.encode(clinic_id, "UTF-8") + "&type=" + URLEncoder.encode(type_check, "UTF-8");
        Log.e("UrlLoad", ": " + url);
        Call<DocterInforMation> call = apiService.getDoctorList(basicAuth, url);
        call.enqueue(new Callback<DocterInforMation>() {
            @Override
            public void onResponse(Call<DocterInforMation> call, Response<DocterInforMation> response) {
                if (getActivity() == null) return;
                // Mirrors retrofitLoadCall: a non-2xx status only hides the loading row, an empty
                // page ends paging with a toast, and other pages are appended to DoctorList.
                if (response.isSuccessful()) {
                    try {
                        DoctorList.remove(DoctorList.size());
                    } catch (Exception e) {

                    }
                    doctor_arrayList = response.body().getDoctorList();
                    if (doctor_arrayList.size() > 0) {
                        DoctorList.addAll(doctor_arrayList);
                    } else {
                        mAdapter.setMoreDataAvailable(false);
                        Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                    }

                    // Notifies the current adapter on both branches, so appended rows or the
                    // end-of-data state take effect.
                    mAdapter.notifyDataChanged();

                }

                bottomLayout.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<DocterInforMation> call, Throwable t) {

                Log.e("TAG", t.toString());
                // On failure current_page has still advanced, so the next load-more asks for the
                // following filtered page.
                bottomLayout.setVisibility(View.GONE);
            }
        });

    }
}
