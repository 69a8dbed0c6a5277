/*
 * A dashboard fragment that loads two authenticated JSON endpoints, shows today's and this month's
 * visit counts, rebuilds the shared navigation drawer menu and lets the user mark attendance with
 * a location fix. onCreateView reads the stored login and feature flags, wires the click handlers
 * and starts getDashBoardData; a swipe gesture runs getDashBoardRefresh instead. On success both
 * tasks write the server's feature flags back to preferences and then call MrSlideMethod, which
 * refills static lists on DashBoard from a bundled asset, filtered by those flags and the role,
 * and installs the drawer adapter and click handlers. A Google API client feeds fused location
 * updates into new_lat and new_long, which the attendance dialog reads before it starts
 * markAttendance. The three tasks and the UI handlers share fields such as statusCode,
 * commonResponse, attendanceId and the attendance type lists.
 */
package marketing.cyberconsorts.com.marketing;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import marketing.cyberconsorts.com.marketing.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own connection and location callback, so the same instance is registered
 * with mGoogleApiClient in onCreateView, passed to requestLocationUpdates when the client
 * connects, and passed again to removeLocationUpdates in onDestroyView.
 */
public class HomePageMR extends Fragment implements  GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Opened in onCreateView from the MyPREFERENCES file; editor at the field below is created
     * once from it and is reused by the fetch tasks and every drawer handler, so all their writes
     * land in this one file.
     */
    SharedPreferences sharedPreferences;
    /**
     * Keys into the MyPREFERENCES file for the stored login and the per-user flags; ATTENDANCE,
     * EXPENSE, TOUR and SAMPLING are overwritten after every successful dashboard fetch and read
     * again by MrSlideMethod.
     */
    public static final String USERNAME = "username";
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String PASSWORD = "password";
    public static final String LOGIN_ROLE_ID = "login_role_id";
    public static final String REQUIRED_VAL = "required_val";
    public static final String ATTENDANCE = "attendance";
    public static final String EXPENSE = "expense";
    public static final String TOUR = "tour";
    public static final String PRODUCT_DATA = "product_data";
    /**
     * Its coordinates are read when attendance is marked but are only logged; the values actually
     * sent come from new_lat and new_long.
     */
    GPSTracker gpsTracker;
    SessionManager sessionManager;
    public static final String SAMPLING = "sampling";
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Recomputed from cd right before each fetch, both on first load and on every swipe refresh.
     */
    boolean isInternetPresent = false;
    ConnectionDetector cd;
    /**
     * username and password come from preferences and are passed to the fetch tasks, which join
     * them as "user:password" for the Basic Authorization header; st_meeting_count, st_visi_count
     * and total_active_user are set only by the initial load task.
     */
    String username, password, st_meeting_count = "", st_visi_count = "", total_active_user = "";
    /**
     * attendance_en, expense_en, tour_en and sampling hold the flag strings; "1" shows a floating
     * button and "0" hides a drawer group. role_id "1" removes some drawer children, and
     * required_key feeds getRequiredValue, whose result goes into final_val.
     */
    String role_id = "", required_key = "", attendance_en = "", expense_en = "", tour_en = "", sampling = "", final_val = "";

    FloatingActionMenu materialDesignFAM;
    FloatingActionButton add_new_visit_ft, create_expense_ft, attendance_ft;

    /**
     * Parallel lists: the name at index i belongs to the id at index i. Both are cleared and
     * refilled from "attendance_types" on each successful fetch, and the attendance dialog's
     * adapter is built over attendance_name itself.
     */
    ArrayList<String> attendance_name = new ArrayList<>();
    ArrayList<String> attendance_id = new ArrayList<>();
    ProgressBar progressBar;
    /**
     * statusCode is written on the background thread of whichever task ran last (initial load,
     * refresh or markAttendance) and read in that task's onPostExecute; req_time is parsed from
     * preferences in onCreateView.
     */
    int statusCode, statusCode2, req_time;
    /**
     * attendanceId stays empty until a type is tapped in the dialog and is reset after a
     * successful mark or a cancel; date_st_da and mon_st_da are filled by the initial load and
     * forwarded to ListVisit by the count click handlers.
     */
    String jsonResponse, attendanceId = "", commonResponse, date_st_da = "",mon_st_da="";
    TextView meeting_count, visit_count;
    SharedPreferences.Editor editor;
    private AlarmManager manager;
    private PendingIntent pendingIntent;
    /**
     * Re-bound to the new dialog's field each time openAttendanceDialog runs, so the mark handler
     * always reads the dialog currently on screen.
     */
    EditText remarks_et;
    String phone_detail = "";
    RelativeLayout rlt11;
    /**
     * Built and connected in onCreateView, disconnected in onDestroyView; while connected it
     * delivers fixes to onLocationChanged.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Empty until the first fix arrives in onLocationChanged; afterwards they hold Double.toString
     * text such as "12.9716", which the mark handler parses back to check against zero.
     */
    String new_lat = "", new_long = "";
    /**
     * Built with high-accuracy priority and handed to the fused provider each time the client
     * connects.
     */
    private LocationRequest mLocationRequest;
    /**
     * The same FusedLocationApi object that requestLocationUpdates reaches through
     * LocationServices; this field is only used to remove the updates again.
     */
    private FusedLocationProviderApi locationProvider = LocationServices.FusedLocationApi;

    /**
     * Reads the whole bundled slide_data.json into a string, or returns null when the asset cannot
     * be opened or read.
     */
    public String loadJSONDataFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("slide_data.json");
            // The buffer is sized from available() and filled by a single read, so the string
            // holds what that read returned.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Bytes are decoded as UTF-8 so menu names with non-ASCII characters survive.
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // MrSlideMethod passes this null to new JSONObject, which throws; its catch logs the
            // error and the drawer adapter is not rebuilt.
            return null;
        }
        return json;

    }

    /**
     * Inflates the dashboard, asks for location permission, starts the location client, restores
     * the saved login and flags, wires every click handler, and finally starts the first fetch if
     * a connection is present.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_mr, container, false);
        // Runs before the client connects, but the permission answer is asynchronous;
        // requestLocationUpdates checks permission again when the client connects and requests
        // nothing if it is still missing.
        marshmallowGPSPremissionCheck();
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        gpsTracker = new GPSTracker(getActivity());
        sessionManager = new SessionManager(getActivity());
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        // connect returns at once; the connection completes later in onConnected, which is where
        // location updates are requested.
        mGoogleApiClient.connect();
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Missing keys read as "", which never equals "1" or "0", so a fresh install hides both
        // floating buttons yet keeps every flagged drawer group.
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        attendance_en = sharedPreferences.getString(ATTENDANCE, "");
        expense_en = sharedPreferences.getString(EXPENSE, "");
        tour_en = sharedPreferences.getString(TOUR, "");
        sampling = sharedPreferences.getString(SAMPLING, "");
        role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");
        required_key = sharedPreferences.getString(REQUIRED_VAL, "");
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        meeting_count = (TextView) view.findViewById(R.id.meeting_count);//meeting count
        visit_count = (TextView) view.findViewById(R.id.visit_count);//month total count
        rlt11 = (RelativeLayout) view.findViewById(R.id.rlt11);
        // Computed once per view from required_key: "false" only when required_key is exactly "0",
        // otherwise "true", including when the key is missing.
        final_val = getRequiredValue();
        // request_time is stored as text; "15" parses to 15, while "" or any non-number throws
        // NumberFormatException and falls back to 10. The value is passed to Utils.CheckForAlarm
        // after the initial load.
        String request_time = sharedPreferences.getString("request_time", "");
        try {
            req_time = Integer.parseInt(request_time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            req_time = 10;
        }
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        // A swipe re-fetches without the full-screen progress bar; the swipe spinner is stopped in
        // getDashBoardRefresh's finally block.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // cd is assigned further down in this method, before the view is returned, so it
                // is set by the time a swipe can fire.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    new getDashBoardRefresh().execute(username, password);
                } else {
                    // With no connection only a dialog is shown and nothing is fetched.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
        materialDesignFAM = (FloatingActionMenu) view.findViewById(R.id.floating_btn);
        add_new_visit_ft = (FloatingActionButton) view.findViewById(R.id.new_visit_ft);
        create_expense_ft = (FloatingActionButton) view.findViewById(R.id.create_expense_ft);
        attendance_ft = (FloatingActionButton) view.findViewById(R.id.attendance_ft);
        // The attendance button shows only when the flag is exactly "1"; any other value,
        // including "", hides it.
        if (attendance_en.equals("1")) {
            attendance_ft.setVisibility(View.VISIBLE);
            materialDesignFAM.setVisibility(View.GONE);
            materialDesignFAM.setVisibility(View.VISIBLE);
        } else {
            attendance_ft.setVisibility(View.GONE);
        }
        // The same rule applies to the expense button.
        if (expense_en.equals("1")) {
            create_expense_ft.setVisibility(View.VISIBLE);
            materialDesignFAM.setVisibility(View.GONE);
            materialDesignFAM.setVisibility(View.VISIBLE);
        } else {
            create_expense_ft.setVisibility(View.GONE);
        }

        //onclick meeting count
        meeting_count.setOnClickListener(new View.OnClickListener() {
            // Opens the visit list for today's date; a count showing "0" does nothing.
            @Override
            public void onClick(View v) {
                if(!meeting_count.getText().toString().equals("0")) {
                    DashBoard mainActivity = ((DashBoard) getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("Category_Name", "List Visit");
                    // Uses the same category id "32" that the drawer child for ListVisit uses, so
                    // both routes open the list in the same mode.
                    bundle.putString("Category_Id", "32");
                    // date_st_da is still "" if the initial load has not succeeded yet.
                    bundle.putString("date", date_st_da);
                    Fragment homeFragment = new ListVisit();
                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                    // Arguments are set before commit, so they are in place before the transaction
                    // runs and the fragment is attached.
                    homeFragment.setArguments(bundle);
                    mainActivity.getSupportActionBar().setTitle("List Visit");
                    fragmentTransaction.commit();
                }
            }
        });
        //onclick current month visits count
        visit_count.setOnClickListener(new View.OnClickListener() {
            // Same as the meeting count handler, but it passes the month string from the initial
            // load under "month" instead of "date".
            @Override
            public void onClick(View v) {
                if(!visit_count.getText().toString().equals("0")) {
                    DashBoard mainActivity = ((DashBoard) getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("Category_Name", "List Visit");
                    bundle.putString("Category_Id", "32");
                    bundle.putString("month", mon_st_da);
                    Fragment homeFragment = new ListVisit();
                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                    homeFragment.setArguments(bundle);
                    mainActivity.getSupportActionBar().setTitle("List Visit");
                    fragmentTransaction.commit();
                }
            }
        });

        //onclick add new visit
        add_new_visit_ft.setOnClickListener(new View.OnClickListener() {
            // Closes the floating menu first, then opens the visit form chosen by final_val.
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                DashBoard mainActivity = ((DashBoard) getActivity());
                FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("Category_Name", "Add New Visit");
                Fragment homeFragment;
                // "false" (required_key "0") opens AddNewVisit; any other value opens
                // AddVisitTabs, the same choice the drawer child "31" makes.
                if (final_val.equals("false"))
                    homeFragment = new AddNewVisit();
                else
                    homeFragment = new AddVisitTabs();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                homeFragment.setArguments(bundle);
                mainActivity.getSupportActionBar().setTitle("Add New Visit");
                fragmentTransaction.commit();
            }
        });

        //onclick create expense
        create_expense_ft.setOnClickListener(new View.OnClickListener() {
            // Opens CreateExpense on top of the dashboard, with a back stack entry so Back returns
            // here.
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);
                DashBoard mainActivity = ((DashBoard) getActivity());
                FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("Category_Name", "Create Expense");
                Fragment homeFragment = new CreateExpense();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                homeFragment.setArguments(bundle);
                mainActivity.getSupportActionBar().setTitle("Create Expense");
                fragmentTransaction.commit();
            }
        });

        //onclick attendance
        attendance_ft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the floating menu before the dialog opens; the dialog offers the types
                // the last fetch stored in attendance_name.
                materialDesignFAM.close(true);
                openAttendanceDialog();
            }
        });
        // Sets the colors the swipe spinner cycles through while a refresh runs.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.title_bar_color);
        //check internet connection
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        // The first load goes through getDashBoardData, which also shows the progress bar and sets
        // the alarm; swipes use the refresh task.
        if (isInternetPresent) {
            //call AsyncTask
            new getDashBoardData().execute(username, password);
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.internet_title);
            dialog.setMessage(R.string.internet_error_message);
            // Not cancelable, so the user has to press OK to close it.
            dialog.setCancelable(false);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
        return view;
    }

    /**
     * Shows a non-cancelable dialog listing the fetched attendance types with a remarks field;
     * Mark validates the choice and location and starts markAttendance, and Cancel clears the
     * choice.
     */
    private void openAttendanceDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, since the dialog supplies the container once setView is
        // applied.
        View dialogView = inflater.inflate(R.layout.tour_dialog_mr, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        final ListView listView = (ListView) dialogView.findViewById(R.id.lstDemo);
        remarks_et = (EditText) dialogView.findViewById(R.id.remarks);
        TextView mark_tv = (TextView) dialogView.findViewById(R.id.mark);
        TextView cancel_tv = (TextView) dialogView.findViewById(R.id.cancel);
        dialog.setTitle(Html.fromHtml("<font color='#034997'>Mark Attendance:</font>"));
        // The adapter wraps attendance_name directly; if no fetch has succeeded the list is empty,
        // no type can be picked, and Mark only shows the "required" toast.
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, attendance_name);
        listView.setAdapter(arrayAdapter);
        // The dialog is created and shown before the listeners are attached, because the Mark and
        // Cancel handlers need the dialog2 reference to dismiss it.
        final AlertDialog dialog2 = dialog.create();
        dialog2.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long itemId) {
                Object o = arg0.getItemAtPosition(position).toString();
                // The id is found by looking up the tapped text in attendance_name and reading
                // attendance_id at that index. With names ["Present","Leave"] and ids ["1","2"],
                // tapping "Leave" gives index 1 and id "2"; if two names were equal, the first
                // one's id would win.
                int index = attendance_name.indexOf(arg0.getItemAtPosition(position).toString());
                attendanceId = attendance_id.get(index);

                CheckedTextView view1 = (CheckedTextView) view;
                // getChildAt covers only rows currently on screen, so off-screen positions return
                // null and are skipped; every visible row is reset to black before the tapped one
                // turns blue.
                for (int i = 0; i < listView.getCount(); i++) {
                    view1 = (CheckedTextView) listView.getChildAt(i);
                    if (view1 != null) {
                        view1.setTextColor(Color.BLACK);
                    }
                }
                listView.invalidate();
                view1 = (CheckedTextView) view;
                if (view1 != null)
                    view1.setTextColor(Color.BLUE);

            }
        });
        mark_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remarks may be empty; they are sent as they are.
                String remarks_st = remarks_et.getText().toString();
                // An empty attendanceId means no type has been tapped since the dialog opened or
                // since the last reset.
                if (!attendanceId.isEmpty()) {
                    // checkLocation only tells whether a provider is switched on; whether a fix
                    // has arrived is checked below through new_lat and new_long.
                    if (checkLocation()) {
                        String lat = String.valueOf(gpsTracker.getLatitude());
                        String longi = String.valueOf(gpsTracker.getLongitude());
                        // The GPSTracker values appear only in this log line, beside the fused
                        // values, for comparison.
                        Log.e("new_lat_long_mark", new_lat + " : " + lat + " : " + new_long + " : " + longi);
                        try {

                            // Sends only when both strings are non-empty and not both zero:
                            // "0.0","0.0" gets the Location Error dialog, while "12.5","0.0"
                            // passes. markAttendance receives dialog2 so it can close it on
                            // success, and a parseDouble failure falls to the catch below.
                            if (!new_lat.isEmpty() && !new_long.isEmpty() && (Double.parseDouble(new_lat) != 0.0 || Double.parseDouble(new_long) != 0.0)) {
                                //call AsyncTask
                                new markAttendance(dialog2).execute(attendanceId, remarks_st, new_lat, new_long);
                            } else {
                                // No usable fix yet; the attendance dialog stays open so the user
                                // can press Mark again once a fix arrives.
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
                            Log.e("LocationExc", e.getMessage());
                        }
                    } else {
                        // Every provider is off; the only button opens the system location
                        // settings, and the attendance dialog stays open behind it for a retry on
                        // return.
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
                } else {
                    Toast.makeText(getActivity(), "Attendence type is required", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the choice so the next dialog starts with no type selected and Mark
                // demands one again.
                dialog2.dismiss();
                attendanceId = "";
            }
        });
    }

    /**
     * Returns true if either the GPS or the network provider is enabled; an exception from
     * isProviderEnabled is treated as that provider being off.
     */
    private boolean checkLocation() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false, network_enabled = false, val = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        // Only both providers being off leaves val false.
        if (!gps_enabled && !network_enabled) {
        } else {
            val = true;
        }
        return val;
    }

    /**
     * The navigation handlers replace the action bar title; when the dashboard is shown again, for
     * example via Back, the title is set back to "Dashboard".
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Dashboard");
    }

    /**
     * Stops location delivery before the view goes away, so onLocationChanged no longer runs for a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        if (mGoogleApiClient != null) {
            // Updates are removed only while the client is connected; disconnect still runs when
            // it is merely connecting.
            if (mGoogleApiClient.isConnected()) {
                locationProvider.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
        super.onDestroyView();
    }

    /**
     * Either coarse or fine permission is enough to subscribe; with neither, nothing is requested,
     * new_lat stays "", and marking attendance ends in the Location Error dialog.
     */
    private void requestLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Called once the connect started in onCreateView completes; this is the point where location
     * updates begin.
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
     * Each fix overwrites the previous one, so the mark handler always sends the latest fix
     * received.
     */
    @Override
    public void onLocationChanged(Location location) {
        new_lat = Double.toString(location.getLatitude());
        new_long = Double.toString(location.getLongitude());
        Log.e("new_lat_long", new_lat + " : " + new_long);
    }

    /**
     * Code 200 matches the request made in marshmallowGPSPremissionCheck.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                break;
        }
    }

    /**
     * On API 23 and later, asks for both location permissions with code 200, but only when neither
     * one is granted yet; if either is granted, no prompt appears.
     */
    private void marshmallowGPSPremissionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 200);
            }
        }
    }

    /**
     * Rebuilds the navigation drawer from the bundled menu asset, hiding groups whose server flag
     * is "0" and some children for role "1", and installs the group and child click handlers that
     * swap the content fragment. It runs after every successful fetch.
     */
    public void MrSlideMethod() {
        // Every static list and map is cleared first, so repeated calls from the initial load and
        // each refresh do not add duplicate entries.
        DashBoard.listChdHeader.clear();
        DashBoard.listDataHeaderCategory.clear();
        DashBoard.listChdHeaderCategory.clear();
        DashBoard.listDataChildCategory.clear();
        DashBoard.parentList.clear();
        DashBoard.childList.clear();
        DashBoard.listDataChild.clear();
        DashBoard.listDataHeader.clear();
        final DashBoard mainActivity = ((DashBoard) getActivity());
        // Returning false leaves the ExpandableListView's own expand and collapse behaviour in
        // place; only groups without children trigger an action here.
        DashBoard.expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        final int groupPosition, long id) {
                // A group with children just expands; a childless group acts as a direct menu
                // entry.
                if (DashBoard.listAdapter.getChildrenCount(groupPosition) <= 0) {
                    // The drawer closes first, and the action waits 250 ms in a posted Runnable so
                    // the close animation can start before the screen changes.
                    if (DashBoard.Drawer.isDrawerOpen(Gravity.START)) {
                        DashBoard.Drawer.closeDrawer(Gravity.START);
                    }
                    // groupPosition indexes parentList, listDataHeader and listDataHeaderCategory
                    // alike, which works because MrSlideMethod appends to all three together in
                    // the same order. Group id "0" logs out and "6" opens the attendance list.
                    if (DashBoard.parentList.get(groupPosition).get("id").equals("0")) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Log.e("Ca", "Ca");
                                Intent logou_intent = new Intent(getActivity(), Login.class);
                                // CLEAR_TOP together with finish() removes the dashboard, so Back
                                // from the login screen does not return to it.
                                logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(logou_intent);
                                getActivity().finish();
                                return;
                            }
                        }, 250);
                    } else if (DashBoard.parentList.get(groupPosition).get("id").equals("6")) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // The group's id is saved as last_fragment before the screen
                                // changes.
                                editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));//set last fragment id
                                editor.commit();
                                Bundle bundle = new Bundle();
                                bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
                                bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
                                Fragment homeFragment = new ListAttendance();
                                FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                                homeFragment.setArguments(bundle);
                                mainActivity.getSupportActionBar().setTitle("List Attendance");
                                fragmentTransaction.commit();
                            }
                        }, 250);
                    }
                }
                return false;
            }
        });
        // Child taps map the child's category id to a screen; returning false keeps the list's
        // default child click handling.
        DashBoard.expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                final String child = (String) DashBoard.listAdapter.getChild(groupPosition, childPosition);
                if (DashBoard.Drawer.isDrawerOpen(Gravity.START)) {
                    DashBoard.Drawer.closeDrawer(Gravity.START);
                }
                // An outer 250 ms delay lets the drawer start closing; each branch then waits
                // another 250 ms, so the new screen appears about half a second after the tap.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The group's id is taken from listDataHeaderCategory, then its id list
                        // from listDataChildCategory, indexed by childPosition. That list is built
                        // in step with the child names shown, so with group "3" holding ids
                        // ["31","32"], tapping the second child gives "32" and opens ListVisit.
                        String get_category_id = DashBoard.listDataChildCategory.get(DashBoard.listDataHeaderCategory.get(groupPosition)).get(childPosition);
                        if (get_category_id.equals("11")) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // Every child branch stores the parent group's id as
                                    // last_fragment, not the child's id.
                                    editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));//set last fragment id
                                    editor.commit();
                                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment;
                                    // "false" (required_key "0") opens BasicInformation titled
                                    // "Add Doctor"; otherwise AddDocter opens with its own title.
                                    if (final_val.equals("false"))
                                        homeFragment = new BasicInformation();
                                    else
                                        homeFragment = new AddDocter();
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    if (final_val.equals("false"))
                                        mainActivity.getSupportActionBar().setTitle("Add Doctor");
                                    else
                                        mainActivity.getSupportActionBar().setTitle("Add Docter");
                                    fragmentTransaction.commit();
                                }
                            }, 250);
                        } else if (get_category_id.equals("12")) {
                            // Child id "12" opens the doctor list.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));//set last fragment id
                                    editor.commit();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new ListDocter();
                                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    mainActivity.getSupportActionBar().setTitle("List Docter");
                                    fragmentTransaction.commit();
                                }
                            }, 250);
                        } else if (get_category_id.equals("21")) {
                            // Child id "21" opens the new sample request form.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));//set last fragment id
                                    editor.commit();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new AddRequestSample();
                                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    mainActivity.getSupportActionBar().setTitle("Add New Request");
                                    fragmentTransaction.commit();
                                }
                            }, 250);

                        } else if (get_category_id.equals("22")) {
                            // Child id "22" opens the request list.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));//set last fragment id
                                    editor.commit();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new ListRequest();
                                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    mainActivity.getSupportActionBar().setTitle("List Request");
                                    fragmentTransaction.commit();
                                }
                            }, 250);
                        } else if (get_category_id.equals("31")) {
                            // Child id "31" opens the same visit form choice as the floating
                            // button, chosen again by final_val.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));//set last fragment id
                                    editor.commit();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment;
                                    if (final_val.equals("false"))
                                        homeFragment = new AddNewVisit();
                                    else
                                        homeFragment = new AddVisitTabs();
                                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    mainActivity.getSupportActionBar().setTitle("Add New Visit");
                                    fragmentTransaction.commit();
                                }
                            }, 250);
                        } else if (get_category_id.equals("32")) {
                            // Child id "32" opens ListVisit with the group's name and id as
                            // arguments, unlike the count handlers, which pass "List Visit", "32"
                            // and a date or month.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));//set last fragment id
                                    editor.commit();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new ListVisit();
                                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    mainActivity.getSupportActionBar().setTitle("List Visit");
                                    fragmentTransaction.commit();
                                }
                            }, 250);
                        } else if (get_category_id.equals("41")) {
                            // Child id "41" opens CreateExpense, the same screen as the expense
                            // floating button.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));//set last fragment id
                                    editor.commit();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new CreateExpense();
                                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    mainActivity.getSupportActionBar().setTitle("Create Expense");
                                    fragmentTransaction.commit();
                                }
                            }, 250);

                        } else if (get_category_id.equals("42")) {
                            // Child id "42" opens the expense list.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));//set last fragment id
                                    editor.commit();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new ListExpense();
                                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    mainActivity.getSupportActionBar().setTitle("List Expense");
                                    fragmentTransaction.commit();
                                }
                            }, 250);
                        } else if (get_category_id.equals("51")) {
                            // Child id "51" opens the tour creation form.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));//set last fragment id
                                    editor.commit();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new CreateTour();
                                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    mainActivity.getSupportActionBar().setTitle("Create Tour");
                                    fragmentTransaction.commit();
                                }
                            }, 250);
                        } else if (get_category_id.equals("52")) {

                            // Child id "52" opens the tour list; any other child id does nothing
                            // apart from closing the drawer.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));//set last fragment id
                                    editor.commit();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new ListTour();
                                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    mainActivity.getSupportActionBar().setTitle("List Tour");
                                    fragmentTransaction.commit();
                                }
                            }, 250);
                        }
                    }
                }, 250);
                return false;
            }
        });

        // If anything below throws, the error is logged and the DashBoard lists keep whatever was
        // added before the failure, while the previous adapter stays on the list.
        try {
            // The flags are read again because the calling task committed fresh server values just
            // before calling this method.
            attendance_en = sharedPreferences.getString(ATTENDANCE, "");
            expense_en = sharedPreferences.getString(EXPENSE, "");
            tour_en = sharedPreferences.getString(TOUR, "");
            sampling = sharedPreferences.getString(SAMPLING, "");
            if (attendance_en.equals("1")) {
                attendance_ft.setVisibility(View.VISIBLE);
                materialDesignFAM.setVisibility(View.GONE);
                materialDesignFAM.setVisibility(View.VISIBLE);
            } else {
                attendance_ft.setVisibility(View.GONE);
            }
            if (expense_en.equals("1")) {
                create_expense_ft.setVisibility(View.VISIBLE);
                materialDesignFAM.setVisibility(View.GONE);
                materialDesignFAM.setVisibility(View.VISIBLE);
            } else {
                create_expense_ft.setVisibility(View.GONE);
            }
            // Closes the floating menu in case it was left open when the data reloaded.
            materialDesignFAM.close(true);
            // The asset's "result" array lists the groups, each with "id", "name" and an optional
            // "child" array of objects carrying the same two keys.
            JSONObject json = new JSONObject(loadJSONDataFromAsset());
            DashBoard.childrenDataList = json.getJSONArray("result");
            // Each group gets new childNames and cat_id lists, so groups never share child lists.
            for (int i = 0; i < DashBoard.childrenDataList.length(); i++) {
                List<String> childNames = new ArrayList<String>();
                List<String> cat_id = new ArrayList<String>();
                JSONObject c = (JSONObject) DashBoard.childrenDataList.get(i);
                String children_name = c.getString("name");
                String children_category_id = c.getString("id");
                HashMap<String, String> request = new HashMap<String, String>();
                request.put("id", children_category_id);
                request.put("name", children_name);

                // Groups "2", "4", "5" and "6" are gated by sampling, expense, tour and attendance
                // flags. A group is skipped only when its flag is exactly "0", so a missing flag
                // ("") still shows it.
                if (children_category_id.equals("2") || children_category_id.equals("4") || children_category_id.equals("5") || children_category_id.equals("6")) {
                    if (children_category_id.equals("2") && !sampling.equals("0")) {
                        DashBoard.listDataHeader.add(children_name);
                        DashBoard.listDataHeaderCategory.add(children_category_id);
                        DashBoard.parentList.add(request);
                    }
                    if (children_category_id.equals("4") && !expense_en.equals("0")) {
                        DashBoard.listDataHeader.add(children_name);
                        DashBoard.listDataHeaderCategory.add(children_category_id);
                        DashBoard.parentList.add(request);
                    }
                    if (children_category_id.equals("5") && !tour_en.equals("0")) {
                        DashBoard.listDataHeader.add(children_name);
                        DashBoard.listDataHeaderCategory.add(children_category_id);
                        DashBoard.parentList.add(request);
                    }
                    if (children_category_id.equals("6") && !attendance_en.equals("0")) {
                        DashBoard.listDataHeader.add(children_name);
                        DashBoard.listDataHeaderCategory.add(children_category_id);
                        DashBoard.parentList.add(request);
                    }
                    // A gated group's children are still recorded in childList and both maps even
                    // when its header was skipped.
                    JSONArray childData = null;
                    if (c.has("child")) {
                        try {
                            // A "child" value that is not an array is logged and treated as having
                            // no children.
                            childData = c.getJSONArray("child");
                        } catch (Exception e) {
                            Log.e("EEE", e.getMessage());
                        }
                        if (childData != null) {
                            for (int j = 0; j < childData.length(); j++) {
                                JSONObject cd = childData.getJSONObject(j);
                                HashMap<String, String> request1 = new HashMap<String, String>();
                                String child_name = cd.getString("name");
                                String category_id = cd.getString("id");
                                request1.put("name", child_name);
                                request1.put("id", category_id);
                                // childList and listChdHeaderCategory receive every child, with no
                                // role filtering.
                                DashBoard.childList.add(request1);
                                DashBoard.listChdHeaderCategory.add(category_id);
                                childNames.add(child_name);
                                cat_id.add(category_id);
                                // The same list objects are put on every pass, so after the loop
                                // the maps hold the complete lists. Names are keyed by the group
                                // name, for the adapter, and ids by the group id, for
                                // onChildClick.
                                DashBoard.listDataChild.put(children_name, childNames);
                                DashBoard.listDataChildCategory.put(children_category_id, cat_id);
                            }
                        } else {
                            Log.e("category_null", "null");
                        }
                    }
                } else {
                    // Groups outside the gated set are always added, and their children are
                    // filtered by role.
                    DashBoard.listDataHeader.add(children_name);
                    DashBoard.listDataHeaderCategory.add(children_category_id);
                    DashBoard.parentList.add(request);
                    JSONArray childData = null;
                    if (c.has("child")) {
                        try {
                            childData = c.getJSONArray("child");
                        } catch (Exception e) {
                            Log.e("EEE", e.getMessage());
                        }

                        if (childData != null) {
                            for (int j = 0; j < childData.length(); j++) {
                                JSONObject cd = childData.getJSONObject(j);
                                HashMap<String, String> request1 = new HashMap<String, String>();
                                String child_name = cd.getString("name");
                                String category_id = cd.getString("id");
                                request1.put("name", child_name);
                                request1.put("id", category_id);
                                DashBoard.childList.add(request1);
                                DashBoard.listChdHeaderCategory.add(category_id);
                                // For role "1", children with ids "11", "21" and "31" are left out
                                // of both the names and the ids; given children 11, 12 and 13 only
                                // 12 and 13 remain, and positions 0 and 1 map to ids "12" and
                                // "13", which keeps onChildClick's lookup aligned.
                                if (role_id.equals("1")) {
                                    if (category_id.equals("11") || category_id.equals("21") || category_id.equals("31")) {

                                    } else {
                                        childNames.add(child_name);
                                        cat_id.add(category_id);
                                    }
                                } else {
                                    childNames.add(child_name);
                                    cat_id.add(category_id);
                                }
                                // A group whose children are all filtered out still gets empty
                                // lists in both maps.
                                DashBoard.listDataChild.put(children_name, childNames);
                                DashBoard.listDataChildCategory.put(children_category_id, cat_id);
                            }
                        } else {
                            Log.e("category_null", "null");
                        }
                    }
                }
            }
            // A new adapter over the header names and the name-keyed child map replaces the old
            // one, so the drawer shows the lists just built.
            DashBoard.listAdapter = new ExpandableAdapter(getActivity(), DashBoard.listDataHeader, DashBoard.listDataChild);
            DashBoard.expListView.setAdapter(DashBoard.listAdapter);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Turns required_key into the text "false" when it is exactly "0" and "true" otherwise;
     * callers compare the result with "false" to pick between form variants.
     */
    private String getRequiredValue() {
        String req_val;
        if (required_key.equals("0")) {//basic info required
            req_val = "false";
        } else {
            req_val = "true";
        }
        return req_val;
    }

    /**
     * Posts the chosen attendance type, remarks and coordinates as a multipart form, then closes
     * the attendance dialog on success or reports the server's message otherwise.
     */
    private class markAttendance extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        /**
         * The attendance dialog that started this task; it is dismissed only when the server
         * answers 200.
         */
        AlertDialog alertDialog;
        /**
         * Stays null if the request throws, which makes parsing in onPostExecute fail and land in
         * its catch.
         */
        String response;

        public markAttendance(AlertDialog alertDialog) {
            this.alertDialog = alertDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A blocking progress dialog covers the screen while the form is sent.
            progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Credentials are built from the stored login the same way as in the fetch tasks.
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                MultipartUtility multipart = new MultipartUtility(
                        getActivity(),
                        Config.MARK_ATTENDANCE,
                        base64EncodedCredentials);
                // The order of params follows the execute call in the Mark handler: type id,
                // remarks, latitude, longitude.
                multipart.addFormField("type", params[0]);
                multipart.addFormField("remarks", params[1]);
                multipart.addFormField("latitude", params[2]);
                multipart.addFormField("longitude", params[3]);
                // finish() supplies the response body, and the status is then read into the shared
                // statusCode field.
                response = multipart.finish();
                statusCode = multipart.getStatusCode();
                Log.e("StatusCodeAt", ": " + statusCode);
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
            // Returns null when the request threw before a response was set.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Parsed before the status check, so a non-JSON body or a null result skips every
                // branch and only the catch runs.
                JSONObject json = new JSONObject(result);
                // On 200 the dialog closes, the server's message is toasted and attendanceId is
                // cleared for the next mark.
                if (statusCode == 200) {
                    String message = json.optString("message");
                    alertDialog.dismiss();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    attendanceId = "";

                } else if (statusCode == 401) {

                } else if (statusCode == 406) {
                    // On 406 the dialog stays open; a non-empty "errors.type" entry produces a
                    // toast asking for an attendance type.
                    if (json.has("errors")) {
                        JSONObject json_result = json.getJSONObject("errors");
                        String type_st = json_result.optString("type");
                        if (!type_st.isEmpty()) {
                            Toast.makeText(getActivity(), "Please select attendance type.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Any other status shows the server's "message" in a dialog the user must
                    // acknowledge.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
                // The progress dialog is closed on every path that does not throw; the catch below
                // closes it otherwise.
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
     * Refetches the same two endpoints as getDashBoardData for a swipe. It skips the progress bar,
     * does not store PRODUCT_DATA, the date, the month or total_active_user, and does not set the
     * alarm.
     */
    private class getDashBoardRefresh extends AsyncTask<String, String, String> {
        URL dashboard_url = null, common_url = null;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // strings holds the username and password passed to execute.
                String authStr = strings[0] + ":" + strings[1];
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                dashboard_url = new URL(Config.DASHBOARD);
                HttpURLConnection con = (HttpURLConnection) dashboard_url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                con.setRequestProperty("User-Agent", "CodeJava Agent");
                // getResponseCode sends the request; 200 reads the body, and any other code reads
                // the error stream instead.
                statusCode = con.getResponseCode();
                if (statusCode == 200) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    jsonResponse = response.toString();
                    // The common data request runs only after a 200 from the dashboard; otherwise
                    // commonResponse keeps the value from an earlier fetch.
                    common_url = new URL(Config.COMMON_DATA);
                    HttpURLConnection con2 = (HttpURLConnection) common_url.openConnection();
                    con2.setRequestMethod("GET");
                    con2.setRequestProperty("Accept", "*/*");
                    con2.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                    con2.setRequestProperty("User-Agent", "CodeJava Agent");
                    statusCode2 = con2.getResponseCode();
                    if (statusCode2 == 200) {
                        BufferedReader in2 = new BufferedReader(new InputStreamReader(con2.getInputStream()));
                        String inputLine2;
                        StringBuffer response2 = new StringBuffer();
                        while ((inputLine2 = in2.readLine()) != null) {
                            response2.append(inputLine2);
                        }
                        in2.close();
                        commonResponse = response2.toString();
                    } else {
                        // On a non-200 the error body is still stored in commonResponse and parsed
                        // later; without a "result" object, getJSONObject throws in onPostExecute
                        // and the update stops in its catch.
                        BufferedReader in2 = new BufferedReader(new InputStreamReader(con2.getErrorStream()));
                        String inputLine2;
                        StringBuffer response2 = new StringBuffer();
                        while ((inputLine2 = in2.readLine()) != null) {
                            response2.append(inputLine2);
                        }
                        in2.close();
                        commonResponse = response2.toString();
                    }
                } else {
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    jsonResponse = response.toString();
                }
            } catch (Exception e) {
                Log.e("DashboardException", ":: " + e.getMessage());
                // Any exception returns null; onPostExecute then fails to parse it, logs the
                // error, and its finally still stops the spinner.
                jsonResponse = null;
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject json = new JSONObject(result);
                // The branch depends only on the dashboard status; statusCode2 from the common
                // request is not checked.
                if (statusCode == 200) {
                    JSONObject json_common = new JSONObject(commonResponse);
                    // The type lists are emptied before the common "result" is read, so a common
                    // payload without "result" leaves them empty until the next successful fetch.
                    attendance_name.clear();
                    attendance_id.clear();
                    JSONObject json_result = json.getJSONObject("result");
                    // The raw dashboard JSON is saved under "overal".
                    editor.putString("overal", result);
                    editor.commit();
                    JSONObject common_result = json_common.getJSONObject("result");
                    String notification_count = common_result.optString("notification_count");
                    String sampling = common_result.optString("sampling");
                    String is_attendance_enable = common_result.optString("is_attendance_enable");
                    String is_expense_enable = common_result.optString("is_expense_enable");
                    String is_tour_enable = common_result.optString("is_tour_enable");
                    // The new flags are committed before MrSlideMethod runs, because it reads them
                    // back from preferences to filter the drawer.
                    editor.putString(SAMPLING, sampling);
                    editor.putString(EXPENSE, is_expense_enable);
                    editor.putString(TOUR, is_tour_enable);
                    editor.putString(ATTENDANCE, is_attendance_enable);
                    editor.putString("itemCount", notification_count);
                    editor.commit();
                    MrSlideMethod();//call the method slide menu
                    json_result.optString("total_active_mr_user");
                    String today_visits_st = json_result.optString("today_visits");
                    String previous_month_total_visits_st = json_result.optString("current_month_visits");

                    // The text views take the server's strings as they are; the click handlers
                    // then compare that text with "0".
                    meeting_count.setText(today_visits_st);
                    visit_count.setText(previous_month_total_visits_st);

                    // Types are added only when the key exists and the array is non-empty;
                    // otherwise the lists stay empty and the attendance dialog offers nothing.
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
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Shows the content block again if an earlier error response had hidden it.
                    if (rlt11.getVisibility() == View.GONE) {
                        rlt11.setVisibility(View.VISIBLE);
                    }
                } else if (statusCode == 401) {
                    // On 401 the server's message is shown, and OK tries a logout request.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Only when CommonAsync returns "200" for the logout URL is the
                            // session cleared and the login screen opened; any other result shows
                            // the no-internet dialog and the user stays here.
                            if (CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT).equals("200")) {
                                sessionManager.logoutUser();
                                // clear() empties the whole MyPREFERENCES file, including the
                                // stored login and flags, before the login screen opens.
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
                } else {
                    // For any other status the content block is hidden and the server's "message"
                    // is shown in a dialog.
                    if (rlt11.getVisibility() == View.VISIBLE) {
                        rlt11.setVisibility(View.GONE);
                    }
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                Log.e("Exception", ": " + e.getMessage());
            } finally {
                // The spinner stops on every outcome, including exceptions and the 401 dialog.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * The first dashboard load, started from onCreateView. It shows the progress bar, makes the
     * same two requests as the refresh task, saves more of the results, and sets the alarm with
     * req_time.
     */
    private class getDashBoardData extends AsyncTask<String, String, String> {
        URL dashboard_url = null, common_url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the requests start, so the bar is visible for the whole
            // fetch.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // strings holds the username and password passed to execute.
            try {
                String authStr = strings[0] + ":" + strings[1];
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                dashboard_url = new URL(Config.DASHBOARD);
                HttpURLConnection con = (HttpURLConnection) dashboard_url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                con.setRequestProperty("User-Agent", "CodeJava Agent");
                // A dashboard status other than 200 reads the error body and skips the common data
                // request.
                statusCode = con.getResponseCode();
                if (statusCode == 200) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    jsonResponse = response.toString();
                    // Runs only after the dashboard request returned 200.
                    common_url = new URL(Config.COMMON_DATA);
                    HttpURLConnection con2 = (HttpURLConnection) common_url.openConnection();
                    con2.setRequestMethod("GET");
                    con2.setRequestProperty("Accept", "*/*");
                    con2.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                    con2.setRequestProperty("User-Agent", "CodeJava Agent");
                    statusCode2 = con2.getResponseCode();
                    if (statusCode2 == 200) {
                        BufferedReader in2 = new BufferedReader(new InputStreamReader(con2.getInputStream()));
                        String inputLine2;
                        StringBuffer response2 = new StringBuffer();
                        while ((inputLine2 = in2.readLine()) != null) {
                            response2.append(inputLine2);
                        }
                        in2.close();
                        commonResponse = response2.toString();
                    } else {
                        // A non-200 common response still stores its error body in commonResponse,
                        // which onPostExecute parses.
                        BufferedReader in2 = new BufferedReader(new InputStreamReader(con2.getErrorStream()));
                        String inputLine2;
                        StringBuffer response2 = new StringBuffer();
                        while ((inputLine2 = in2.readLine()) != null) {
                            response2.append(inputLine2);
                        }
                        in2.close();
                        commonResponse = response2.toString();
                    }
                } else {
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    jsonResponse = response.toString();
                }
            } catch (Exception e) {
                Log.e("BackGrException", ":: " + e.getMessage());
                // A null result makes parsing in onPostExecute throw; the catch logs it and the
                // finally hides the progress bar.
                jsonResponse = null;
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject json = new JSONObject(result);
                // Only the dashboard status decides the branch; statusCode2 is not consulted.
                if (statusCode == 200) {
                    JSONObject json_common = new JSONObject(commonResponse);
                    attendance_name.clear();
                    attendance_id.clear();
                    JSONObject json_result = json.getJSONObject("result");
                    // The whole common response is stored under PRODUCT_DATA, something the
                    // refresh task does not do.
                    editor.putString(PRODUCT_DATA, commonResponse);
                    // The raw dashboard JSON is saved under "overal", as the refresh task does.
                    editor.putString("overal", result);
                    editor.commit();

                    JSONObject common_result = json_common.getJSONObject("result");
                    String notification_count = common_result.optString("notification_count");
                    String sampling = common_result.optString("sampling");
                    String is_attendance_enable = common_result.optString("is_attendance_enable");
                    String is_expense_enable = common_result.optString("is_expense_enable");
                    String is_tour_enable = common_result.optString("is_tour_enable");
                    editor.putString(SAMPLING, sampling);
                    editor.putString(EXPENSE, is_expense_enable);
                    editor.putString(TOUR, is_tour_enable);
                    editor.putString(ATTENDANCE, is_attendance_enable);
                    editor.putString("itemCount", notification_count);
                    editor.commit();
                    // The flags are committed first so MrSlideMethod filters the drawer with the
                    // server's current values.
                    MrSlideMethod();//call the method slide menu
                    // total_active_user, date_st_da and mon_st_da are set only here, so a swipe
                    // refresh keeps the values from this first load.
                    total_active_user = json_result.optString("total_active_mr_user");
                    String today_visits_st = json_result.optString("today_visits");
                    String previous_month_total_visits_st = json_result.optString("current_month_visits");
                    // These strings are forwarded to ListVisit under "date" and "month" by the two
                    // count click handlers.
                    date_st_da = json_result.optString("date");//get today's date
                    mon_st_da = json_result.optString("month");//get month date
                    meeting_count.setText(today_visits_st);
                    // Copies of the displayed counts are kept in fields alongside the text views.
                    st_meeting_count = today_visits_st;
                    visit_count.setText(previous_month_total_visits_st);
                    st_visi_count = previous_month_total_visits_st;
                    // Attendance types are rebuilt just as in the refresh task; the dialog shows
                    // them the next time it opens.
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
                    // Hidden here on success and again in the finally for every other outcome.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (rlt11.getVisibility() == View.GONE) {
                        rlt11.setVisibility(View.VISIBLE);
                    }
                    // The alarm is set only after a successful first load, with req_time parsed in
                    // onCreateView (10 when unparsable) and the tag "homepage".
                    Utils.CheckForAlarm(getActivity(), req_time, "homepage");
                } else if (statusCode == 401) {
                    // The same 401 flow as the refresh task: OK attempts a logout, and success
                    // clears preferences and opens the login screen.
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Authentication Error!");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT).equals("200")) {
                                sessionManager.logoutUser();
                                // Empties the whole MyPREFERENCES file, stored credentials
                                // included.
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
                } else {
                    // Other statuses hide the content block, so only the error dialog is left on
                    // screen.
                    if (rlt11.getVisibility() == View.VISIBLE) {
                        rlt11.setVisibility(View.GONE);
                    }
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                Log.e("Exception", ": " + e.getMessage());
            } finally {
                // Runs after every outcome, so the progress bar never stays visible once this task
                // has finished.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }
}
