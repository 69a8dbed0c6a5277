/*
 * Shows the user's notifications as a paged list inside a custom scroll view, with further pages
 * loaded when the user scrolls to the top. onCreateView reads the stored credentials and ids from
 * shared preferences, builds a Basic auth header and a Retrofit service, and calls retroffitCall
 * if a connection is detected. retroffitCall fetches page 1, rebuilds the list and its adapter,
 * and starts getNotificationList, which sends a separate GET to the seen-notification endpoint
 * with the same credentials. onScrollChanged calls retrofitLoadCall to append later pages.
 * current_page, isLoading and moreDataAvailable are the shared state that orders these calls, and
 * a 401 reply leads to a logout request and a return to Login.
 */
package marketing.cyberconsorts.com.marketing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.adapter.NotificationLoadAdapter;
import marketing.cyberconsorts.com.marketing.model.NotificationModel;
import marketing.cyberconsorts.com.marketing.util.NotificationUtils;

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
 * Implements ScrollViewListener so that the ScrollViewExt registered in onCreateView reports each
 * scroll position to onScrollChanged, which drives paging.
 */
public class NotificationFragment extends Fragment implements ScrollViewListener {

    ProgressDialog progressDialog;
    JSONArray result_array = null;
    ProgressBar progressBar;
    TextView no_data;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    InputMethodManager imm;
    /**
     * Keys into the "MyPrefs" shared preferences. The values stored under USERNAME and PASSWORD
     * become the Basic auth credentials for both the Retrofit calls and the seen-notification
     * request.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String LOGIN_ROLE_ID = "login_role_id";
    /**
     * Key whose stored value becomes mr_id, which is appended to Config.SEEN_NOTIFICATION in
     * getNotificationList.
     */
    private static final String MR_ID = "id";
    RecyclerView recyclerView;
    RelativeLayout bottomLayout;

    RelativeLayout r1;
    String jsonResponse, role_id, mr_id, notification_back = "";
    /**
     * statusCode is written by getNotificationList.doInBackground on a worker thread and read in
     * its onPostExecute; the onResponse callbacks use their own local variable instead.
     * current_page is the number appended to Config.NOTIFICATION: retroffitCall sets it to 1,
     * retrofitLoadCall raises it by one, and a failed load lowers it again.
     */
    int statusCode, current_page;
    AutoCompleteTextView agent;
    ConnectionDetector cd;
    boolean isInternetPresent = false;
    private LinearLayoutManager mLayoutManager;
    private NotificationLoadAdapter loadmAdapter;
    /**
     * Backing list handed to every NotificationLoadAdapter built here. retroffitCall clears and
     * refills it, and retrofitLoadCall appends each further page to it.
     */
    private List<NotificationModel> notificationList = new ArrayList<NotificationModel>();
    SessionManager sessionManager;
    String username, password, basicAuth;
    ScrollViewExt scroll_view;
    private List<NotificationModel> CountList = new ArrayList<NotificationModel>();
    /**
     * Holds the most recent page taken from a response body. It is static, so all instances of
     * this fragment share it, and the scroll runnable in retrofitLoadCall reads its size after the
     * callback returns.
     */
    static List<NotificationModel> notification_arrayList = new ArrayList<NotificationModel>();
    /**
     * Badge menu item assigned in onPrepareOptionsMenu; the response callbacks hide it.
     */
    MenuItem item;
    LinearLayout lin_lay;
    RelativeLayout parent_layout;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ApiInterface apiService;
    /**
     * isLoading is true from the start of retrofitLoadCall until its callback runs, so scroll
     * events cannot stack page requests. moreDataAvailable turns false once a page comes back
     * empty and is set back to true only by retroffitCall.
     */
    private boolean isLoading = false, moreDataAvailable = true;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.notification_list_fragment, container, false);
        // Needed so that onPrepareOptionsMenu runs and assigns item, which the response callbacks
        // use.
        setHasOptionsMenu(true);
        scroll_view = (ScrollViewExt) view.findViewById(R.id.scroll_view);
        scroll_view.setScrollViewListener(this);
        sessionManager = new SessionManager(getActivity());
        r1 = (RelativeLayout) view.findViewById(R.id.r1);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");
        mr_id = sharedPreferences.getString(MR_ID, "");
        notification_back = sharedPreferences.getString(NOTIFICATION_ID, "");
        // NO_WRAP keeps the Base64 text on one line, so the header value has no trailing newline.
        // For example, username "a" and password "b" give "a:b", which produces "Basic YTpi".
        basicAuth = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
        sessionManager = new SessionManager(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.loadItemsLayout_recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        no_data = (TextView) view.findViewById(R.id.no_data);
        cd = new ConnectionDetector(getActivity());
        lin_lay = (LinearLayout) view.findViewById(R.id.lin_lay);
        parent_layout = (RelativeLayout) view.findViewById(R.id.parent_layout);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.ROOT_PATH)
                .addConverterFactory(buildGsonConverter())
                .build();
        apiService = retrofit.create(ApiInterface.class);
        // Connectivity is checked only once, when the view is created. Without a connection, only
        // the dialog is shown and no request is made or retried.
        isInternetPresent = cd.isConnectingToInternet();
        mLayoutManager = new LinearLayoutManager(getActivity());
        // With reverse layout and stack-from-end, items are laid out from the bottom upward, so
        // position 0 sits at the bottom of the list.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(mLayoutManager);
        // Consume touches on the list so scrolling is handled by the outer scroll view
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        if (isInternetPresent) {
            retroffitCall();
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
        return view;
    }

    /**
     * Starts a fresh load. It resets the paging state so that the first top-of-list scroll
     * afterwards asks for page 2. The URL is Config.NOTIFICATION followed by the page number, here
     * 1.
     */
    private void retroffitCall(){
        current_page = 1;
        moreDataAvailable = true;
        String url=Config.NOTIFICATION+current_page;
        Call<NotificationInformation> call = apiService.getNotificationInfo(basicAuth,url);
        call.enqueue(new Callback<NotificationInformation>() {
            @Override
            public void onResponse(Call<NotificationInformation> call, Response<NotificationInformation> response) {
                // The reply can arrive after the fragment has been detached. In that case
                // getActivity() is null and the views must not be touched, so the reply is
                // dropped.
                if (getActivity() == null) return;
                int statusCode = response.code();
                // For every status code, the list is emptied and the adapter is detached before
                // the reply is examined. A failed reload therefore leaves no stale rows.
                item.setVisible(false);
                notificationList.clear();
                recyclerView.setAdapter(null);
                if(statusCode==200){
                    try {
                        // The seen-notification request runs in the background alongside the
                        // display work below. Its result does not hold up the list, and its errors
                        // are handled in its own onPostExecute.
                        new getNotificationList().execute(new String[0]);
                        if (no_data.getVisibility() == View.VISIBLE) {
                            no_data.setVisibility(View.GONE);
                        }
                        // Stores "0" under "itemCount" in the shared preferences after a
                        // successful first page.
                        editor.putString("itemCount", "0");
                        editor.commit();
                        notification_arrayList = response.body().getNotificationList();
                        if (notification_arrayList.size() > 0) {
                            // Each model is copied into a new NotificationModel with the same six
                            // fields. This keeps notificationList separate from the objects in the
                            // static notification_arrayList.
                            for (NotificationModel model : notification_arrayList) {
                                NotificationModel notification =
                                        new NotificationModel(
                                                model.getId(),model.getMessage(),model.getType(),model.getDate(),
                                                model.getTime(),model.getTypeId());
                                notificationList.add(notification);
                            }

                            loadmAdapter = new NotificationLoadAdapter(getActivity(), notificationList);
                            recyclerView.setAdapter(loadmAdapter);
                            // parent_layout is shown 2000 ms later only on this non-empty path.
                            // The 404, other-error and failure paths show it at once, and an empty
                            // page on 200 never shows it.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    parent_layout.setVisibility(View.VISIBLE);
                                }
                            }, 2000);
                            // Scrolls the outer view down to the last adapter position. For
                            // example, 10 rows give index 9, and if that child is 120 px tall,
                            // sendScroll scrolls to 9 × 120 = 1080.
                            sendScroll(recyclerView.getAdapter().getItemCount() - 1);
                            // After the list is shown, clears HomePage.bundle and removes the
                            // app's posted notifications through NotificationUtils.
                            HomePage.bundle.clear();
                            NotificationUtils.clearNotifications(getActivity());
                        } else {
                            if (no_data.getVisibility() == View.GONE) {
                                no_data.setVisibility(View.VISIBLE);
                            }
                        }
                    }catch (Exception e){
                        Log.e("Message","--"+e.getMessage());
                    }
                }else if(statusCode==401){
                    try {
                        JSONObject errorobject = new JSONObject(response.errorBody().string());
                        String message = errorobject.getString("message");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Authentication Error!");
                        dialog.setCancelable(false);
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                String logoutResponse = CommonAsync.getJsonResponse(getActivity(),
                                        Config.LOGOUT);
                                if (logoutResponse.equals("200")) {
                                    sessionManager.logoutUser();
                                    // Clearing the editor wipes everything in MyPrefs, including
                                    // the stored credentials, before Login is started with
                                    // CLEAR_TOP and this activity finishes.
                                    editor.clear();
                                    editor.commit();
                                    Intent logou_intent = new Intent(getActivity(), Login.class);
                                    logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(logou_intent);
                                    getActivity().finish();
                                } else {
                                    // If the logout request does not return "200", the session is
                                    // kept and only a network-error dialog is shown.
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
                }else if(statusCode==404){
                    HomePage.bundle.clear();
                    item.setVisible(false);
                    try {
                        parent_layout.setVisibility(View.VISIBLE);
                        JSONObject errorobject = new JSONObject(response.errorBody().string());
                        String message = errorobject.getString("message");
                        no_data.setVisibility(View.VISIBLE);
                        no_data.setText(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    HomePage.bundle.clear();
                    item.setVisible(false);
                    try {
                        parent_layout.setVisibility(View.VISIBLE);
                        JSONObject errorobject = new JSONObject(response.errorBody().string());
                        String message = errorobject.getString("message");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Error!");
                        dialog.setMessage(message);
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
                // Runs after every status branch, so the progress bar is hidden whatever the
                // reply.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<NotificationInformation> call, Throwable t) {
                Log.e("TAG",t.toString());
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                parent_layout.setVisibility(View.VISIBLE);
                no_data.setText(R.string.internet_error_message);
                no_data.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Background GET to Config.SEEN_NOTIFICATION with mr_id appended, sending the same Basic
     * credentials. The reply body is returned as a string, and only the status code decides what
     * onPostExecute does.
     */
    private class getNotificationList extends AsyncTask<String, String, String> {
        URL notification_url = null, seen_url = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // Builds the same "username:password" Base64 value as basicAuth, independently of
                // that field.
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                notification_url = new URL(Config.SEEN_NOTIFICATION + mr_id);
                Log.e("NotificationUrl", ": " + notification_url);
                HttpURLConnection con3 = (HttpURLConnection) notification_url.openConnection();
                con3.setRequestMethod("GET");
                con3.setRequestProperty("Accept", "*/*");
                con3.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                con3.setRequestProperty("User-Agent", "CodeJava Agent");
                // getResponseCode sends the request and blocks this worker thread until the status
                // arrives. The code is kept in the field so that onPostExecute can read it on the
                // UI thread.
                statusCode = con3.getResponseCode();
                Log.e("Response Code: ", ": " + statusCode);
                // A 200 reply is read from the input stream and any other code from the error
                // stream. When the server sends no error body, getErrorStream returns null, and
                // the resulting exception goes to the catch, which returns null.
                if (statusCode == 200) {
                    BufferedReader in3 = new BufferedReader(new InputStreamReader(
                            con3.getInputStream()));
                    String inputLine3;
                    StringBuffer response3 = new StringBuffer();
                    // Lines are joined without separators, so any line breaks in the reply are
                    // lost.
                    while ((inputLine3 = in3.readLine()) != null) {
                        response3.append(inputLine3);
                    }
                    in3.close();
                    jsonResponse = response3.toString();
                } else {
                    BufferedReader in3 = new BufferedReader(new InputStreamReader(
                            con3.getErrorStream()));
                    String inputLine3;
                    StringBuffer response3 = new StringBuffer();

                    while ((inputLine3 = in3.readLine()) != null) {
                        response3.append(inputLine3);
                    }
                    in3.close();
                    jsonResponse = response3.toString();

                    System.out.println("GET request not worked");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A null result makes onPostExecute return at once, with no change to the UI.
                return null;
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            try {
                Log.e("Status", ": " + statusCode);

                // The body of a 200 reply is not parsed. Only non-200 codes change the UI.
                if (statusCode != 200) {
                    if (statusCode == 401) {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // Unlike the 401 path in retroffitCall, the logout request is sent at
                        // once, with no dialog first. Success clears the session and preferences
                        // and opens Login.
                        String logoutResponse = CommonAsync.getJsonResponse(getActivity(),
                                Config.LOGOUT);
                        if (logoutResponse.equals("200")) {
                            sessionManager.logoutUser();
                            editor.clear();
                            editor.commit();
                            Intent logou_intent = new Intent(getActivity(), Login.class);
                            logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(logou_intent);
                            getActivity().finish();
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setTitle(R.string.internet_title);
                            dialog.setMessage(R.string.internet_error_message);
                            dialog.setCancelable(false);
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                    } else if (statusCode == 404) {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (no_data.getVisibility() == View.GONE) {
                            no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (no_data.getVisibility() == View.GONE) {
                            no_data.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } catch (Exception e) {
                Log.e("Exception Details", e.getMessage());
            }
        }
    }

    /**
     * Loads the next page and adds it to the list. isLoading is set before the request, so further
     * top-of-scroll events are ignored until the callback runs. The page number is raised before
     * the call and lowered again on failure. For example, after page 1 the first load asks for
     * page 2, and a failure returns current_page to 1, so the next scroll asks for page 2 again.
     */
    private void retrofitLoadCall(){
        isLoading = true;
        bottomLayout.setVisibility(View.VISIBLE);
        current_page++;
        String url=Config.NOTIFICATION+current_page;
        Call<NotificationInformation> call = apiService.getNotificationInfo(basicAuth,url);
        call.enqueue(new Callback<NotificationInformation>() {
            @Override
            public void onResponse(Call<NotificationInformation> call, Response<NotificationInformation> response) {
                if (getActivity() == null) return;
                // Cleared for any reply, successful or not. A non-success code leaves current_page
                // raised.
                isLoading = false;
                try {
                    if (response.isSuccessful()) {
                        CountList = notificationList;
                        try {
                            notificationList.remove(notificationList.size());
                        }catch (Exception e){

                        }
                        notification_arrayList = response.body().getNotificationList();
                        if (notification_arrayList.size() > 0) {
                            // The new page is added to the end of the shared list, and a new
                            // adapter is built over the whole list rather than only notifying the
                            // old one.
                            notificationList.addAll(notification_arrayList);
                            loadmAdapter = new NotificationLoadAdapter(getActivity(), notificationList);
                            recyclerView.setAdapter(loadmAdapter);

                        } else {
                            // An empty page stops further loads until retroffitCall resets
                            // moreDataAvailable.
                            if (loadmAdapter != null) {
                                loadmAdapter.setMoreDataAvailable(false);
                            }
                            moreDataAvailable = false;
                            Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                        }
                        int h = scroll_view.getHeight() / 2;
                        try {
                            // Posted so that it runs after the new rows are laid out. It scrolls
                            // by the page size times the height of the child at that index. For
                            // example, a 10-item page with a 120 px child scrolls to 1200. When
                            // there is no such child, getChildAt returns null and the exception is
                            // only logged.
                            recyclerView.post(new Runnable() {
                                public void run() {
                                    int i = 0;
                                    try {
                                        i = recyclerView.getChildAt(notification_arrayList.size()).getHeight();
                                        scroll_view.scrollTo(0, (notification_arrayList.size() * i));
                                    } catch (Exception e) {
                                        Log.e("UneqfCaught", e.getMessage());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.e("UnCaught", e.getMessage());
                        }
                    }
                    // The footer is hidden after both successful and unsuccessful replies, unless
                    // an exception skips this line.
                    bottomLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e("LoadException", ": " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<NotificationInformation> call, Throwable t) {
                Log.e("TAG",": "+t.toString());
                isLoading = false;
                // Undoes the page increase so that the next scroll to the top retries the same
                // page.
                current_page--;
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The Gson converter maps the JSON reply into NotificationInformation.
     */
    private Converter.Factory buildGsonConverter() {
        return GsonConverterFactory.create();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The badge item is stored for the callbacks, hidden, and given a click listener that
        // consumes clicks with no action. The callbacks in retroffitCall depend on this having run
        // before the first reply arrives.
        item = menu.findItem(R.id.badge);
        item.setVisible(false);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });

    }
    /**
     * Sets the action bar title on every resume. The host must be an AppCompatActivity with a
     * support action bar, or the cast or the call fails.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Notifications");


    }

    /**
     * Posted so that it runs after layout. The offset is itemCount times the height of the child
     * at that index, which assumes all rows are the same height. If there is no child at that
     * index, the exception is printed and nothing scrolls.
     */
    private void sendScroll(final int itemCount) {
        recyclerView.post(new Runnable() {
            public void run() {
                try {
                    int getItemHeight = recyclerView.getChildAt(itemCount).getHeight();
                    scroll_view.scrollTo(0, (itemCount * getItemHeight));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Compares the view's top position with the scroll offset. isLoading and moreDataAvailable
     * then allow only one page request at a time and none after an empty page.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // Reaching the top loads the next page of older notifications
        if (scrollView.getTop() == y && !isLoading && moreDataAvailable) {
            retrofitLoadCall();
            Log.e("che", "MyScrollView: Top has been reached");
        }
    }
}
