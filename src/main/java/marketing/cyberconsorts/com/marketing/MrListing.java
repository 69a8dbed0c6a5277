/*
 * Shows a paged list of tracked users in a RecyclerView, loaded through a Retrofit GET that
 * carries a Basic Authorization header built from stored credentials. onCreateView wires the views
 * and the Retrofit service, then calls retrofitCall for page 1 if a connection is present; the
 * swipe-to-refresh gesture calls it again. A successful first page builds a new MRAdapter whose
 * load-more callback calls retrofitLoadCall. That method advances current_page and appends to the
 * same userList the adapter was given. Error statuses choose between logging the user out, showing
 * a no-data message and showing an error dialog.
 */
package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.adapter.MRAdapter;
import marketing.cyberconsorts.com.marketing.model.TrackModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MrListing extends Fragment {
    /*
    * Globalaly initilize the variables
    * */

    SharedPreferences sharedPreferences;
    /**
     * Editor for MyPrefs; on logout it is cleared and committed, which removes the stored
     * credentials along with every other key in that file.
     */
    SharedPreferences.Editor editor;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    String username, password, jsonResponse;
    int statusCode;

    private static final String TAG = "MrListing: ";
    ProgressBar progressBar;


    /**
     * Page last requested: retrofitCall resets it to 1, and each retrofitLoadCall adds one before
     * sending, so requests go 1, 2, 3 and so on.
     */
    int current_page;

    private MRAdapter mAdapter;
    RecyclerView recyclerView;
    /**
     * Static, so it is shared by every instance of this fragment; it holds the track list from the
     * latest response.
     */
    static List<TrackModel> user_arrayList = new ArrayList<>();

    /**
     * Backing list handed to MRAdapter; the first load rebuilds it and later pages append to it,
     * so the adapter sees both without receiving a new list.
     */
    private ArrayList<TrackModel> userList = new ArrayList<>();
    RelativeLayout r1, bottomLayout, title_layout;
    SwipeRefreshLayout mSwipeRefreshLayout;
    String basicAuth;
    JSONArray result_array = null;

    ConnectionDetector cd;
    boolean isInternetPresent = false;
    ApiInterface apiService;
    TextView no_data;
    SessionManager sessionManager;


    public MrListing() {

    }

    InputMethodManager imm;
    MenuItem item;

    private LinearLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mr_listing, container, false);
        /*Initilize the preferences*/
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        /*Basic Auth base64encode*/
        basicAuth = "Basic " + Base64.encodeToString(String.format(
                "%s:%s", username, password).getBytes(), Base64.NO_WRAP);
        sessionManager = new SessionManager(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the focused view's window token, or a null token when nothing
        // has focus.
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus() == null ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        r1 = (RelativeLayout) view.findViewById(R.id.r1);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.loadItemsLayout_recyclerView);
        title_layout = (RelativeLayout) view.findViewById(R.id.title_layout);

        no_data = (TextView) view.findViewById(R.id.no_data);

        /*Check internet connection*/
        cd = new ConnectionDetector(getActivity());

        // Retrofit resolves request paths against Config.ROOT_PATH and uses Gson to turn response
        // bodies into TrackInformation.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.ROOT_PATH)
                .addConverterFactory((buildGsonConverter()))
                .build();

        apiService =
                retrofit.create(ApiInterface.class);

        isInternetPresent = cd.isConnectingToInternet();

        // Without a connection nothing is requested, and the list stays empty until a refresh
        // succeeds.
        if (isInternetPresent) {
            /*Call MrList Api*/
            retrofitCall("start");
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.internet_title);
            dialog.setMessage(R.string.internet_error_message);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
    /*
     * Sets up a SwipeRefreshLayout.OnRefreshListener that is invoked when the user
     * performs a swipe-to-refresh gesture.
     */
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    // Runs on the swipe gesture; the progress bar stays hidden because the refresh
                    // spinner already shows activity.
                    public void onRefresh() {
                        isInternetPresent = cd.isConnectingToInternet();

                        if (isInternetPresent) {
                            progressBar.setVisibility(View.GONE);
                            retrofitCall("refresh");
                        } else {
                            // The spinner is stopped before the dialog appears, since no request
                            // callback will arrive to stop it.
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setTitle(R.string.internet_title);
                            dialog.setMessage(R.string.internet_error_message);
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }

                    }
                }
        );

        // Colours of the refresh indicator
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimaryDark);

        //divider line code start
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the filter menu item while this fragment is shown, and consumes any click on it so
        // nothing else handles it.
        item = menu.findItem(R.id.filter_docter);
        item.setVisible(false);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });
    }


    /**
     * Loads page 1 and replaces the whole list. The argument only picks the indicator: "start"
     * shows the progress bar, and any other value hides it (the refresh path passes "refresh")
     * because the swipe spinner is already showing.
     */
    private void retrofitCall(String start) {
        if (start.equals("start")) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        current_page = 1;

        // The page number is appended as text, so this URL always ends in "1"; the full string
        // goes to getTrackList together with the auth header.
        final String url = Config.TRACK_USER_LIST + current_page;
        Call<TrackInformation> call = apiService.getTrackList(basicAuth, url);
        Log.e(TAG, "retrofitCall: URL: " + url);
        call.enqueue(new Callback<TrackInformation>() {
            @Override
            public void onResponse(Call<TrackInformation> call, Response<TrackInformation> response) {
                // The callback may arrive after the fragment is detached; getActivity() is then
                // null, and the response is dropped before any view or dialog is touched.
                if (getActivity() == null) return;
                int statusCode = response.code();
                if (statusCode == 200) {
                    try {
                        if (title_layout.getVisibility() == View.GONE) {
                            title_layout.setVisibility(View.VISIBLE);
                        }
                        // Cleared before refilling, so a refresh replaces entries rather than
                        // duplicating them.
                        userList.clear();
                        if (no_data.getVisibility() == View.VISIBLE) {
                            no_data.setVisibility(View.GONE);
                        }
                        user_arrayList = response.body().getTrackList();
                        for (TrackModel track : user_arrayList) {
                            // Each entry is copied field by field into a new TrackModel before it
                            // goes into userList.
                            TrackModel copy = new TrackModel(
                                    track.getId(),
                                    track.getName(),
                                    track.getServerTime(),
                                    track.getStatus(),
                                    track.getLocationTime(),
                                    track.getElapsedTime(),
                                    track.getInfo(),
                                    track.getUserOutOfRange()

                            );

                            userList.add(copy);
                        }

                        // A new adapter on every successful load resets the list and its load-more
                        // state; retrofitLoadCall depends on this adapter existing.
                        mAdapter = new MRAdapter(getActivity(), userList);
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.setLoadMoreListener(new MRAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // Posted to the RecyclerView's message queue, so the load starts
                                // after the current callback returns.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Further pages are fetched only once the adapter reports
                                        // more than 10 items; with exactly 10, reaching the end
                                        // requests nothing more.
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
                } else if (statusCode == 401) {
                    try {
                        // On 401 the server's "message" field is shown in a dialog that back or an
                        // outside touch cannot dismiss, so the user must press OK.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String jsonString = jsonObject.getString("message");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Authentication Error!");
                        dialog.setCancelable(false);
                        dialog.setMessage(jsonString);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                // OK triggers the logout request. Only a result of "200" clears
                                // the session and preferences and opens Login; any other result
                                // shows the connection error and leaves the user here.
                                String logoutStatus = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);
                                if (logoutStatus.equals("200")) {
                                    sessionManager.logoutUser();
                                    editor.clear();
                                    editor.commit();
                                    Intent logou_intent = new Intent(getActivity(), Login.class);
                                    // CLEAR_TOP removes activities above an existing Login
                                    // instance, and finish() closes the current activity, so back
                                    // does not return to the list.
                                    logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(logou_intent);
                                    getActivity().finish();
                                } else {
                                    AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                                    dialog1.setTitle(R.string.internet_title);
                                    dialog1.setMessage(R.string.internet_error_message);
                                    dialog1.setCancelable(false);
                                    dialog1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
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
                        // A 404 is shown as an empty list: the header row is hidden, and the
                        // server's message appears in place of the items.
                        title_layout.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String jsonString = jsonObject.getString("message");

                        no_data.setVisibility(View.VISIBLE);
                        no_data.setText(jsonString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                } else {
                    try {
                        // Any other status hides the header and shows the server's message in a
                        // dialog; a body without a "message" field only logs the JSONException.
                        title_layout.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String jsonString = jsonObject.getString("message");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Error!");
                        dialog.setMessage(jsonString);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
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

                // Runs after whichever status branch ran, so both the progress bar and the swipe
                // spinner are turned off after a response.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(Call<TrackInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                // A failure also turns off both indicators; the toast is skipped once the fragment
                // is detached.
                progressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.internet_error_message, Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * Fetches the next page and appends it to userList. It must follow a successful retrofitCall,
     * because it uses the adapter that call created.
     */
    private void retrofitLoadCall() {
        // bottomLayout serves as the loading footer; it is hidden again on every response and on
        // failure.
        bottomLayout.setVisibility(View.VISIBLE);
        // Advanced before the request, so after the first page the first load asks for page 2, and
        // the next for page 3.
        current_page = current_page + 1;
        final String url = Config.TRACK_USER_LIST + current_page;
        Call<TrackInformation> call = apiService.getTrackList(basicAuth, url);
        Log.e(TAG, "retrofitCall: URL: " + url);
        call.enqueue(new Callback<TrackInformation>() {
            @Override
            public void onResponse(Call<TrackInformation> call, Response<TrackInformation> response) {
                if (getActivity() == null) return;

                if (response.isSuccessful()) {
                    try {
                        userList.remove(userList.size());
                    } catch (Exception e) {

                    }
                    // A non-empty page is appended as the response's own objects; an empty page
                    // tells the adapter to stop asking for more and shows a toast.
                    user_arrayList = response.body().getTrackList();
                    if (user_arrayList.size() > 0) {
                        userList.addAll(user_arrayList);
                    } else {
                        mAdapter.setMoreDataAvailable(false);
                        Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                    }
                    // MRAdapter's own refresh call, made whether or not anything was appended.
                    mAdapter.notifyDataChanged();
                }
                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<TrackInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                bottomLayout.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Gson converter factory used by the Retrofit builder in onCreateView.
     */
    private Converter.Factory buildGsonConverter() {
        return GsonConverterFactory.create();
    }

    @Override
    public void onResume() {
        // Sets the action bar title on each resume; the host activity must be an AppCompatActivity
        // with a support action bar.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Track MR");

    }


}
