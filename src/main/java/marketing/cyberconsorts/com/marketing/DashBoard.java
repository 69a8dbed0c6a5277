/*
 * Runs the app's main screen: a toolbar, a navigation drawer whose expandable menu is built from a
 * bundled JSON asset, and a frame where fragments are swapped in and out. onCreate reads the
 * credentials, feature flags and role from two preference files, then calls variableIntialization,
 * which sets up the drawer, the empty static menu lists and the first fragment. It then fills
 * those lists through AdminSlideMethod when the stored role id is "1", or through MrSlideMethod
 * otherwise. Menu click handlers look up those shared lists by position, so the lists must stay
 * aligned with the adapter's groups. A local broadcast receiver, registered from onResume to
 * onPause, counts push notifications into a stored "itemCount" that is drawn as a badge on the
 * options menu. Logout and company switching send HTTP requests on AsyncTasks, and on HTTP 200
 * both clear the admin preferences and return to Login.
 */
package marketing.cyberconsorts.com.marketing;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the two drawer footer layouts, logout and switch, are handled
 * in onClick. The many static fields are shared by every instance of this activity, and each new
 * instance's variableIntialization replaces the list fields with fresh empty lists.
 */
public class DashBoard extends AppCompatActivity implements View.OnClickListener{
    // Default Slide
    static DrawerLayout Drawer;
    /**
     * One map per visible drawer group, with keys "id" and "name". It is appended in the same
     * order as listDataHeader and listDataHeaderCategory, so one group position indexes all three.
     */
    static ArrayList<HashMap<String, String>> parentList;
    /**
     * Collects every child entry read from the asset, including children that the role filter
     * leaves out of the displayed lists.
     */
    static ArrayList<HashMap<String, String>> childList;
    /**
     * Holds the "result" array of whichever menu asset was parsed last.
     */
    static JSONArray childrenDataList = null;

    /**
     * Links the drawer to the toolbar's navigation icon. The back stack listener calls syncState
     * again when the stack empties, which brings the drawer icon back.
     */
    ActionBarDrawerToggle mDrawerToggle;
    Toolbar toolbar;
    /**
     * Set in onCreateOptionsMenu. It stays null until the options menu has been created.
     */
    static MenuItem badge;
    /**
     * Icon of the badge menu item. The push receiver checks it for null before drawing, because it
     * only exists once the menu has been inflated.
     */
    static LayerDrawable icon;
    /**
     * Reset to "0" at startup, then set to the parent group's id each time a drawer entry opens a
     * fragment.
     */
    public static final String LAST_FRAGMENT = "last_fragment";
    public static final String LOGIN_USERNAME = "login_username";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    /**
     * Admin preferences: credentials, feature flags, role, badge count and last fragment. Logout
     * and company switch clear this whole file.
     */
    public static final String MyPREFERENCES = "MyPrefs";//Admin Related preference
    /**
     * Company preferences are kept across logout and switch, so the company id survives a clear of
     * the admin file.
     */
    public static final String COMPANY_PREFERENCES = "ComPrefs"; //Company Related preference
    public static final String LOGIN_ROLE_ID = "login_role_id";
    /**
     * Feature flag keys. A stored value of exactly "0" hides the matching drawer group. Any other
     * value, including an empty one from a missing key, shows it.
     */
    public static final String ATTENDANCE = "attendance";
    public static final String EXPENSE = "expense";
    public static final String TOUR = "tour";
    public static final String SAMPLING = "sampling";
    /**
     * A stored "0" under this key makes getRequiredValue return "false". That value chooses
     * between fragment classes for child ids 11 and 31.
     */
    public static final String REQUIRED_VAL = "required_val";
    public static final String COMPANY_ID = "company_id";
    TextView name_navigation;
    TextView profile_image;
    String login_username;
    InputMethodManager imm;
    /**
     * Feature flag values read in onCreate. They default to "" when absent, and "" counts as
     * enabled.
     */
    String attendance_en="",expense_en="",tour_en="",sampling="";
    String required_key="";
    DatabaseHandler db;
    /**
     * Either "false" or "true", as computed by getRequiredValue.
     */
    String final_val="";
    // Session handler
    SessionManager sessionManager;
    /**
     * Drawer footer rows. Their clicks reach onClick because the activity is registered as their
     * listener.
     */
    RelativeLayout logout_layout,switch_layout;
    /**
     * Header names and header ids, appended together so a group position gives both the display
     * name and the id.
     */
    static List<String> listDataHeader,listDataHeaderCategory;
    /**
     * Every child id read is appended here, whatever group it belongs to, so it is not indexed by
     * group.
     */
    static List<String> listChdHeader,
            listChdHeaderCategory;
    /**
     * Maps a group's display name to its list of child names. This is the map handed to
     * ExpandableAdapter.
     */
    static HashMap<String, List<String>> listDataChild;
    /**
     * Maps a group's id to its list of child ids, kept index-aligned with the names list for the
     * same group.
     */
    static HashMap<String, List<String>> listDataChildCategory;
    /**
     * The drawer's menu list. It is looked up in variableIntialization and used by both slide
     * methods.
     */
    static ExpandableListView expListView;
    static ExpandableAdapter listAdapter;

    /**
     * Error holder of the switch dialog's code field. Each new dialog overwrites it, and it is
     * passed to sendCompanyCode so errors appear under that field.
     */
    TextInputLayout textInputLayout;
    /**
     * Opened in onCreate and again in variableIntialization. Both calls name the same file.
     */
    SharedPreferences sharedPreferences; //Admin Related preference
    SharedPreferences.Editor editor;

    /**
     * Company preferences and their editor. They are written only on a successful company switch.
     */
    SharedPreferences sharedPreferences1; //Company Related preference
    SharedPreferences.Editor editor1;

    /**
     * username and password build the Basic auth header in LogoutApp. company_id is sent with the
     * switch request.
     */
    String username,password,basicAuth,company_id;
    /**
     * Written on the AsyncTask's background thread and read in onPostExecute. AsyncTask runs
     * onPostExecute only after doInBackground returns.
     */
    int logoutCode,statusCode;
    /**
     * Last response bodies. They are set to null when a request throws.
     */
    String jsonResponse,LogoutResponse;
    // Internet Connection detector
    ConnectionDetector cd;
    /**
     * Refreshed from the connection detector before each logout or switch attempt.
     */
    boolean isInternetPresent = false;
    /**
     * message_nt, type_nt and user_id come from a push broadcast or from the launching intent's
     * extras. login_role_id "1" selects the admin menu.
     */
    String message_nt="",type_nt="",login_role_id;
    /**
     * Request code sent with the location permission request and matched in
     * onRequestPermissionsResult.
     */
    public final static int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 123;
    // Notifications
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Filled from a push broadcast or from the launch extras, then passed to HomePage for role
     * "1".
     */
    String user_id;
    /**
     * Order matters here. Preferences, including login_role_id, must be read before
     * variableIntialization, which picks the first fragment from the role. variableIntialization
     * must run before the expand listener and the slide methods, because it assigns expListView
     * and creates the lists they fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_screen);
        // The result is ignored. The call only asks for fine location when it is not granted, and
        // the answer arrives later in onRequestPermissionsResult.
        if(checkAndRequestPermissions()){
        }
        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sharedPreferences1 = getSharedPreferences(COMPANY_PREFERENCES, Context.MODE_PRIVATE); //Company Related preference
        editor = sharedPreferences.edit();
        editor1 = sharedPreferences1.edit();
        // Every getString here defaults to "", so a first run with empty preferences gets empty
        // credentials and all feature flags enabled.
        username = sharedPreferences.getString(USERNAME,"");
        password = sharedPreferences.getString(PASSWORD,"");
        attendance_en = sharedPreferences.getString(ATTENDANCE,"");
        expense_en = sharedPreferences.getString(EXPENSE,"");
        tour_en = sharedPreferences.getString(TOUR,"");
        sampling = sharedPreferences.getString(SAMPLING,"");
        required_key = sharedPreferences.getString(REQUIRED_VAL,"");
        db = new DatabaseHandler(getApplicationContext());
        // Must follow the read of required_key, because getRequiredValue reads that field.
        final_val=getRequiredValue();
        // Read from the company file, which logout does not clear.
        company_id = sharedPreferences1.getString(COMPANY_ID,"");
        login_role_id = sharedPreferences.getString(LOGIN_ROLE_ID,"");
        // Session class instance
        sessionManager = new SessionManager(getApplicationContext());
        // Both layouts are looked up from the dashboard layout set above. setContentView must come
        // first or findViewById returns null.
        logout_layout = (RelativeLayout) findViewById(R.id.logout_layout);
        switch_layout = (RelativeLayout) findViewById(R.id.switch_layout);
        logout_layout.setOnClickListener(this);
        switch_layout.setOnClickListener(this);
        // Handles two local broadcasts: registration completion, which subscribes to the global
        // topic, and an incoming push, which stores its extras and bumps the badge count.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast with a null action would throw here. Both filters registered in
                // onResume name an action.
                if (intent.getAction().equals(Config.REGISTRATION_COMPLETE)) {
                    FirebaseMessaging.getInstance().subscribeToTopic(Config.TOPIC_GLOBAL);
                } else if (intent.getAction().equals(Config.PUSH_NOTIFICATION)) {
                    // new push notification is received
                    message_nt = intent.getStringExtra("message");
                    type_nt = intent.getStringExtra("type");
                    user_id = intent.getStringExtra("user_id");
                    // The count is stored as a string. An empty value counts as 0, so the first
                    // push stores "1", and a stored "3" becomes "4". A stored non-integer would
                    // make parseInt throw.
                    String itemCount=sharedPreferences.getString("itemCount","");
                    int item_icr;
                    if(itemCount.isEmpty()){
                        item_icr=Integer.parseInt("0")+1;
                    }else{
                        item_icr=Integer.parseInt(itemCount)+1;
                    }
                    // commit writes synchronously, so the read just below sees the new value.
                    editor.putString("itemCount", String.valueOf(item_icr));
                    editor.commit();
                    String CountItem=sharedPreferences.getString("itemCount","");
                    if(icon!=null && CountItem!=""){
                        // icon is assigned in onCreateOptionsMenu. Until then the stored count is
                        // drawn when the options menu is created.
                        setBadgeCount(getApplicationContext(), icon, CountItem);
                    }else if(icon!=null){
                        setBadgeCount(getApplicationContext(), icon, "0");
                    }
                }
            }
        };
        // Extras on the launching intent, for example when opened from a notification, fill the
        // same fields the receiver uses. The values are cast to String, so extras of another type
        // would throw here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            message_nt = (String) bundle.get("message");
            type_nt = (String) bundle.get("type");
            user_id = (String) bundle.get("user_id");
        }
        // Assigns expListView, the lists and the drawer. Everything below depends on this call.
        variableIntialization();
        // Keeps at most one group expanded. Expanding group 2 and then group 4 collapses 2 and
        // remembers 4. Expanding the remembered group again skips the collapse.
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousGroup = -1;
            @Override
            public void onGroupExpand(int groupPosition) {
                if(groupPosition != previousGroup)
                    expListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

        // calling slide method
        if(login_role_id.equals("1")){
            AdminSlideMethod();
        }else{
            MrSlideMethod();
        }


    }
/**
 * Reads the whole slide_data.json asset into one buffer sized by available() and decodes it as
 * UTF-8. On IOException it prints the trace and returns null. MrSlideMethod parses the result
 * inside its try block.
 */
public String loadJSONDataFromAsset() {
    String json = null;
    try {
        InputStream is = getAssets().open("slide_data.json");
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
     * Same read as loadJSONDataFromAsset but for json.json, which AdminSlideMethod parses.
     */
    public String loadAdminJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("json.json");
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
     * Only the exact string "0" gives "false". Anything else, including "" when the key was never
     * stored, gives "true". For example, required_key "0" gives "false" and "1" gives "true".
     */
    private String getRequiredValue() {
        String req_val="";
        if(required_key.equals("0")){
            req_val="false";
        }else{
            req_val="true";
        }
        return req_val;
    }

    /**
     * PendingIntent.getBroadcast with FLAG_NO_CREATE returns an existing matching PendingIntent or
     * null, without creating one. The intent must match the scheduled one in component, action and
     * request code 0 for this to find it. The result is only logged.
     */
    private void CheckForAlarm() {
        Intent alarmIntent = new Intent(getApplicationContext(), BackgroundServices.class);
        alarmIntent.setAction("ACTION_ALARM_RECEIVER");
        boolean alarmUp = (PendingIntent.getBroadcast(getApplicationContext(), 0,alarmIntent,PendingIntent.FLAG_NO_CREATE) != null);
        Log.e("TAG: TEST APP:  ", "alarm is "+ (alarmUp));
    }

    /**
     * Empties six local tables through the DatabaseHandler opened in onCreate.
     */
    public void removeAllTable() {
        db.removeAll("products");
        db.removeAll("issued_products");
        db.removeAll("delete_product");
        db.removeAll("delete_issued_product");
        db.removeAll("admin_products");
        db.removeAll("location");
    }

    /**
     * Inflates the menu and keeps the badge item and its icon in static fields so the push
     * receiver can redraw them. It draws the stored count, or "0" when none is stored, hides the
     * filter item, and shows the badge only for role "1".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.filter_docter);
        badge=menu.findItem(R.id.badge);
        // The cast needs the badge item's icon in R.menu.main to be a LayerDrawable with a layer
        // id R.id.ic_badge, which setBadgeCount replaces.
        icon = (LayerDrawable) badge.getIcon();
        // Reads the same preference file as sharedPreferences, so it sees counts committed by the
        // receiver.
        String CountItem=getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getString("itemCount","");
        if(!CountItem.isEmpty()){
            setBadgeCount(getApplicationContext(), icon, CountItem);
        }else{
            setBadgeCount(getApplicationContext(), icon, "0");
        }
        item.setVisible(false);
        if(!login_role_id.equals("1")){
            badge.setVisible(false);
        }else{
            badge.setVisible(true);
        }
        // A click draws "0" but does not change the stored "itemCount". The next created menu or
        // the next push starts again from the stored value. Returning false lets the click also
        // reach onOptionsItemSelected, which has no branch for the badge and passes it to super.
        badge.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setBadgeCount(getApplicationContext(), icon, "0");
                // handle click here
                Fragment homeFragment = new NotificationFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                // replace with addToBackStack means Back restores the previous fragment, and the
                // back stack listener shows the Up arrow.
                fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
                getSupportActionBar().setTitle("Notifications");
                fragmentTransaction.commit();
                return false;
            }

        });

        return true;
    }

    /**
     * Static so the receiver and the menu code can both call it with the shared icon. It reuses
     * the BadgeDrawable already in the ic_badge layer, or makes a new one, sets the count text,
     * and puts it back in that layer.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        // mutate() gives this LayerDrawable its own state, so changing the layer does not affect
        // other drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }
    /**
     * Builds the same intent as CheckForAlarm (BackgroundServices with action
     * "ACTION_ALARM_RECEIVER", request code 0) so the PendingIntent matches the scheduled one.
     * AlarmManager.cancel drops alarms with a matching intent, then the PendingIntent itself is
     * cancelled. In this class it is called after a successful logout.
     */
    private void CancelAlarms() {
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(getApplicationContext(), BackgroundServices.class);
        alarmIntent.setAction("ACTION_ALARM_RECEIVER");
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and returns a new one,
        // which still matches for AlarmManager.cancel.
        PendingIntent pendingIntent= PendingIntent.getBroadcast(getApplicationContext(), 0,alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }
    /**
     * The logout and logout_layout branches do the same thing: close the drawer, check
     * connectivity, then run LogoutApp or show the no-connection dialog. Handled items return true
     * so the system stops processing the selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.logout) {
            Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
            if (Drawer.isDrawerOpen(Gravity.START)) {
                Drawer.closeDrawer(Gravity.START);
            }
            // cd is created in variableIntialization, so this handler depends on that method
            // having run in onCreate.
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                new LogoutApp().execute();
            } else {
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
                dialog.setTitle(R.string.internet_title);
                dialog.setMessage(R.string.internet_error_message);
                dialog.setCancelable(false);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        dialog1.cancel();
                    }
                });
                dialog.show();
            }
            return true;
        }
        else if (id == R.id.switch_company) {
            // Connectivity is checked inside switchDialog, so no check is needed here.
            switchDialog();
            return true;
        }
        else if (id == R.id.about) {

            Intent logou_intent = new Intent(getApplicationContext(), AboutScreen.class);
            startActivity(logou_intent);
            return true;
        }
        else if (id == R.id.logout_layout) {
            Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
            if (Drawer.isDrawerOpen(Gravity.START)) {
                Drawer.closeDrawer(Gravity.START);
            }
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                new LogoutApp().execute();
            } else {
                android.support.v7.app.AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.internet_title);
                dialog.setMessage(R.string.internet_error_message);
                dialog.setCancelable(false);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        dialog1.cancel();
                    }
                });
                dialog.show();
            }
            return true;
        }
        // Unhandled items, such as the badge item, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Registers one receiver under two filters. The single unregister in onPause removes both
     * registrations, so pushes broadcast while paused are neither received nor counted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,new IntentFilter(Config.REGISTRATION_COMPLETE));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,new IntentFilter(Config.PUSH_NOTIFICATION));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    // variable initialization method

    private void variableIntialization() {
        // initialize sharepreferences
        sharedPreferences = getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
        // Sets up the toolbar, header text, empty menu lists, back stack and drawer behaviour,
        // then adds the first fragment. It must run before either slide method, which appends to
        // the lists created here.
        editor = sharedPreferences.edit();
        // for checking internet connection
        cd = new ConnectionDetector(getApplicationContext());
        // The toolbar has to become the action bar before getSupportActionBar() is used, or that
        // call returns null.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Dashboard");
        //Initialize ArrayList
        name_navigation = (TextView) findViewById(R.id.name);
        profile_image = (TextView) findViewById(R.id.profile_image);
        login_username=sharedPreferences.getString(LOGIN_USERNAME,"");
        // The guard keeps charAt(0) off an empty name, where it would throw. A stored name
        // starting with "a" shows "A" in the round header view.
        if(!login_username.isEmpty())
        {
            profile_image.setText(String.valueOf(login_username.charAt(0)).toUpperCase());
        }
        name_navigation.setText(login_username);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        expListView = (ExpandableListView) findViewById(R.id.RecyclerView);
        // Fresh lists on each call replace whatever a previous instance left in the static fields,
        // so the slide methods never append to old entries.
        listDataHeader = new ArrayList<String>();
        listDataHeaderCategory = new ArrayList<String>();
        listChdHeader = new ArrayList<String>();
        listChdHeaderCategory = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        listDataChildCategory = new HashMap<String, List<String>>();
        parentList = new ArrayList<>();
        childList = new ArrayList<>();


        // With entries on the stack, the navigation icon becomes an Up arrow that calls
        // onBackPressed. With none, the arrow is hidden, the drawer icon is resynced, and a
        // navigation click opens the drawer.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                String back_to_list = sharedPreferences.getString("back_to_list","");
                int stackHeight = getSupportFragmentManager().getBackStackEntryCount();
                // The count covers only entries added with addToBackStack. The first fragment is
                // added without it, so only the first fragment shown gives 0.
                if (stackHeight > 0) { // if we have something on the stack (doesn't include the current shown fragment)
                    getSupportActionBar().setHomeButtonEnabled(true);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button

                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });

                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false); // remove back button
                    // mDrawerToggle is assigned later in this method. This listener runs only on
                    // back stack changes, after the method has finished.
                    mDrawerToggle.syncState();
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Drawer.openDrawer(Gravity.START);
                        }
                    });

                }
            }
        });
        // Stored in the static field that the click handlers look up again before closing.
        Drawer=(DrawerLayout) findViewById(R.id.DrawerLayout);
        // Opening the drawer hides the soft keyboard using the drawer's window token, so an open
        // text field's keyboard does not cover the menu.
        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            }
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        Drawer.setDrawerListener(mDrawerToggle); //Drawer Listener set to the Drawer toggle
        // Matches the navigation icon to the drawer's current open or closed state.
        mDrawerToggle.syncState();

        // Resets the last-fragment marker to "0" each time the dashboard is built.
        editor.putString(LAST_FRAGMENT,"0");
        editor.commit();
        // Both values are null when the intent has no such extras.
        Intent in = getIntent();
        String notification_type_id=in.getStringExtra("type_id");
        String notification_type=in.getStringExtra("type");
        // Role "1" gets HomePage with notification details. Each value is concatenated with "", so
        // a missing value arrives as the text "null". For example, with no extras, "type" holds
        // "null".
        if(login_role_id.equals("1")){
            Fragment homeFragment = new HomePage();
            Bundle bundle =  new Bundle();
            bundle.putString("type", "" + type_nt);
            bundle.putString("user_id", "" + user_id);
            bundle.putString("nt_type", "" + notification_type);
            bundle.putString("notification_type_id", "" + notification_type_id);
            bundle.putString("notification_type", "" + notification_type);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Added without addToBackStack, so it becomes the root fragment and the back stack
            // count stays 0 while it is shown.
            fragmentTransaction.add(R.id.frame_container, homeFragment);
            homeFragment.setArguments(bundle);
            fragmentTransaction.commit();
        }else{
            // Other roles get HomePageMR with no arguments.
            Fragment homeFragment = new HomePageMR();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frame_container, homeFragment);
            fragmentTransaction.commit();
        }
    }
    /**
     * Handles the drawer footer rows. Switch closes the drawer and opens the switch dialog. Logout
     * repeats the logout branch of onOptionsItemSelected.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_layout:{
                Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
                if (Drawer.isDrawerOpen(Gravity.START)) {
                    Drawer.closeDrawer(Gravity.START);
                }
                switchDialog();
                break;
            }

            case R.id.logout_layout:{
                Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
                if (Drawer.isDrawerOpen(Gravity.START)) {
                    Drawer.closeDrawer(Gravity.START);
                }
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    new LogoutApp().execute();
                } else {
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
                    dialog.setTitle(R.string.internet_title);
                    dialog.setMessage(R.string.internet_error_message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            dialog1.cancel();
                        }
                    });
                    dialog.show();
                }
            }
            // This break sits after the block's closing brace but still ends the logout case.
            break;
        }
    }
    /**
     * When online, shows the switch dialog 250 ms later on the main thread. Submit sends the
     * trimmed code and the stored company_id to sendCompanyCode, and only Cancel dismisses the
     * dialog. A successful switch finishes the whole activity. When offline, it shows the
     * no-connection alert instead.
     */
    public void switchDialog(){
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            final Handler handler = new Handler();
            // The Handler is created on the calling thread, the main thread here, so the dialog is
            // built on the UI thread after the delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(DashBoard.this, R.style.AppCompatAlertDialogStyle);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView11 = inflater.inflate(R.layout.group_dialog, null);
                    dialog.setView(dialogView11);
                    dialog.setCancelable(false);
                    // Html.fromHtml renders the font tag, which colours the title text.
                    dialog.setTitle(Html.fromHtml("<font color='#034997'>Switch Company</font>"));
                    final EditText companyCode = (EditText) dialogView11.findViewById(R.id.editText2);
                    textInputLayout = (TextInputLayout) dialogView11.findViewById(R.id.textGroupName);
                    TextView submit = (TextView) dialogView11.findViewById(R.id.submit);
                    TextView cancel = (TextView) dialogView11.findViewById(R.id.cancel);
                    // show() both displays the dialog and returns it, so Cancel can dismiss that
                    // instance.
                    final android.support.v7.app.AlertDialog ad = dialog.show();
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String company_code_st = companyCode.getText().toString().trim();
                            // Whitespace-only input trims to "" and shows the required-field error
                            // without sending a request.
                            if(!company_code_st.isEmpty()){
                                new sendCompanyCode(textInputLayout).execute(company_code_st,company_id);
                            }else{
                                textInputLayout.setErrorEnabled(true);
                                textInputLayout.setError("Authorization code field is required.");
                            }
                        }
                    });
                    //cancel button click event
                    cancel.setOnClickListener(new View.OnClickListener() {
                        // Only this button closes the dialog, because setCancelable(false) blocks
                        // Back and outside taps.
                        @Override
                        public void onClick(View view) {
                            ad.dismiss();
                        }
                    });
                }
            }, 250);
        } else {
            // Internet connection is not present
            // Ask user to connect to Internet
            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
            // Same no-connection dialog as the logout paths. OK only closes it.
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
    }
    /**
     * Back first closes an open drawer. Otherwise the default handling pops the fragment back
     * stack, or finishes the activity when the stack is empty.
     */
    @Override
    public void onBackPressed() {
        String back_to_list = sharedPreferences.getString("back_to_list","");
        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        if (Drawer.isDrawerOpen(Gravity.START)) {
            Drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Object of Logout App AsyncTask.
     */
    private class LogoutApp extends AsyncTask<String, String, String> {

        /**
         * Progress dialog shown from onPreExecute and dismissed in onPostExecute, both on the main
         * thread.
         */
        ProgressDialog progressDialog;
        /**
         * Built from Config.LOGOUT in doInBackground. The task sends a GET with Basic auth, stores
         * the HTTP code and body in fields, and onPostExecute acts on them.
         */
        URL logout_url = null;

        @Override
        public void onPreExecute() {
            // show(..., true, true) makes it indeterminate and cancelable, then
            // setCancelable(false) turns cancelling off again.
            progressDialog = ProgressDialog.show(DashBoard.this, "Please Wait", "Processing", true, true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Basic auth joins the stored credentials with a colon and Base64-encodes them
                // without line breaks. For username "u" and password "p", "u:p" encodes to "dTpw",
                // sent as "Basic dTpw".
                String basicAuth = username + ":" + password;
                String basicAuthCredentials = Base64.encodeToString(basicAuth.getBytes(), Base64.NO_WRAP);
                logout_url = new URL(Config.LOGOUT);
                HttpURLConnection con = (HttpURLConnection) logout_url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Authorization", "Basic " + basicAuthCredentials);
                con.setRequestProperty("User-Agent", "CodeJava Agent");
                // getResponseCode sends the request and waits for the status. The code is kept in
                // a field because onPostExecute decides success from it.
                logoutCode = con.getResponseCode();
                Log.e("StatusCode", ": " + logoutCode);
                // A 200 body is read from the input stream, and any other status from the error
                // stream. Both are joined line by line without separators.
                if (logoutCode == 200) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    LogoutResponse = response.toString();
                } else {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getErrorStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    LogoutResponse = response.toString();
                }
            } catch (Exception e) {
                // Any failure, including a network error, leaves a null result, which
                // onPostExecute reports with a toast.
                LogoutResponse = null;
                Log.e("LogoutException", String.valueOf(e));
            }

            // LogoutResponse is a field, and an exception clears it to null.
            return LogoutResponse;
        }

        /**
         * Dismisses the progress dialog first, so every outcome removes it. On a JSON parse
         * failure only a log line is written, and the user sees no message.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result == null) {
                    Toast.makeText(DashBoard.this, "Logout failed. Please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject json = new JSONObject(result);
                // The decision uses logoutCode, not the body. A 200 with a body that is not JSON
                // throws above and is only logged.
                if (logoutCode == 200) {
                    String message = json.optString("message");
                    // On success the session is ended, all admin preferences are wiped, background
                    // alarms are cancelled, and Login is started before this activity finishes.
                    sessionManager.logoutUser();
                    // clear() empties MyPREFERENCES, including credentials, feature flags, role
                    // and itemCount. The company file keeps its company id.
                    editor.clear();
                    editor.commit();
                    CancelAlarms();
                    // Staring Login Activity
                    Intent logou_intent = new Intent(getApplicationContext(), Login.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Login instance
                    // in the task, and finish() removes this one.
                    logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(logou_intent);
                    finish();
                    Toast.makeText(DashBoard.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    String message = json.optString("message");
                    Toast.makeText(DashBoard.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("ExceptionMsg", e.getMessage());
            }
        }
    }

    // Method SLide

    public void MrSlideMethod() {
        // Registers the group and child click handlers, then builds the menu lists from
        // slide_data.json. The handlers read parentList, listDataHeader and the category maps by
        // the position the list reports.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                // Groups with no children act as direct links. Groups with children are only
                // expanded or collapsed by the list.
                int count = listAdapter.getChildrenCount(groupPosition);
                if (count <= 0) {
                    // Closes the drawer at once, while the delayed runnable below does the
                    // navigation.
                    Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
                    if (Drawer.isDrawerOpen(Gravity.START)) {
                        Drawer.closeDrawer(Gravity.START);
                    }
                    // Group "0" returns to Login after 250 ms without any network call and without
                    // touching preferences.
                    if (parentList.get(groupPosition).get("id").equals("0")) { //Logout
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent logou_intent = new Intent(DashBoard.this, Login.class);
                                logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(logou_intent);
                                finish();
                            }
                        }, 250);
                    }else if (parentList.get(groupPosition).get("id").equals("6")) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Records the parent group id as the last fragment before
                                // switching.
                                editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                editor.commit();
                                Bundle bundle =  new Bundle();

                                bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                Fragment homeFragment = new ListAttendance();
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                //animation
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                // animation end
                                fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                        null).addToBackStack("Dashboard");
                                homeFragment.setArguments(bundle);
                                (DashBoard.this).getSupportActionBar().setTitle("List Attendance");
                                fragmentTransaction.commit();
                            }

                        }, 250);
                    }
                }

                // Returning false leaves the default expand or collapse behaviour in place.
                return false;
            }
        });
        // Child clicks map the child's id to a fragment and title. An id with no matching branch
        // only closes the drawer.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {


            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {

                String child = (String) listAdapter.getChild(groupPosition, childPosition);
                Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
                if (Drawer.isDrawerOpen(Gravity.START)) {
                    Drawer.closeDrawer(Gravity.START);
                }
                // The outer 250 ms delay plus the inner 250 ms delay in each branch means the
                // fragment change happens about 500 ms after the tap.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The child's id is found through two lookups. The group's id comes from
                        // listDataHeaderCategory at groupPosition, and that id's list in
                        // listDataChildCategory is indexed by childPosition. This only works while
                        // the header lists stay index-aligned with the adapter's groups and each
                        // cat_id list stays aligned with its childNames list.
                        String get_category_id = listDataChildCategory.get(listDataHeaderCategory.get(groupPosition)).get(childPosition);
                        // For example, a child whose id is "12" opens ListDocter titled "List
                        // Docter", with its parent group's name and id as arguments.
                        if (get_category_id.equals("11")) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                    editor.commit();
                                    FragmentTransaction fragmentTransaction;
                                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    Bundle bundle =  new Bundle();
                                    bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment;
                                    // When final_val is "false", child 11 opens BasicInformation.
                                    // Any other value opens AddDocter. The two titles differ only
                                    // in spelling.
                                    if(final_val.equals("false")){
                                        homeFragment = new BasicInformation();
                                    }else{
                                        homeFragment = new AddDocter();
                                    }

                                    //animation
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    // animation end
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("Dashboard");
                                    // Arguments are set before commit, while the fragment is not
                                    // yet attached.
                                    homeFragment.setArguments(bundle);
                                    if(final_val.equals("false")){
                                        getSupportActionBar().setTitle("Add Doctor");
                                    }else{
                                        getSupportActionBar().setTitle("Add Docter");
                                    }
                                    fragmentTransaction.commit();
                                }
                            }, 250);


                        } else if (get_category_id.equals("12")) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                    editor.commit();
                                    Bundle bundle =  new Bundle();

                                    bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new ListDocter();
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    //animation
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    // animation end
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                            null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    (DashBoard.this).getSupportActionBar().setTitle("List Docter");
                                    fragmentTransaction.commit();
                                }
                            }, 250);




                        } else if (get_category_id.equals("21")) {

                            // Child 21 opens AddRequestSample, and child 22 below opens
                            // ListRequest.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                    editor.commit();

                                    Bundle bundle =  new Bundle();
                                    bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new AddRequestSample();
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    //animation
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    // animation end
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                            null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    (DashBoard.this).getSupportActionBar().setTitle("Add New Request");
                                    fragmentTransaction.commit();
                                }
                            }, 250);

                        } else if (get_category_id.equals("22")) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                    editor.commit();
                                    Bundle bundle =  new Bundle();

                                    bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new ListRequest();
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    //animation
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    // animation end
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                            null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    (DashBoard.this).getSupportActionBar().setTitle("List Request");
                                    fragmentTransaction.commit();
                                }
                            }, 250);

                        } else if (get_category_id.equals("31")) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                    editor.commit();
                                    Bundle bundle =  new Bundle();

                                    bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment;
                                    // final_val "false" opens AddNewVisit, and any other value
                                    // opens AddVisitTabs.
                                    if(final_val.equals("false")){
                                        // Child 31 follows the same final_val switch as child 11,
                                        // and child 32 below opens ListVisit.
                                        homeFragment = new AddNewVisit();
                                    }else{
                                        homeFragment = new AddVisitTabs();
                                    }
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    //animation
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    // animation end
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                            null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    (DashBoard.this).getSupportActionBar().setTitle("Add New Visit");
                                    fragmentTransaction.commit();
                                }
                            }, 250);


                        } else if (get_category_id.equals("32")) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                    editor.commit();
                                    Bundle bundle =  new Bundle();

                                    bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new ListVisit();
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    //animation
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    // animation end
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                            null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    (DashBoard.this).getSupportActionBar().setTitle("List Visit");
                                    fragmentTransaction.commit();
                                }
                            }, 250);


                        }else if (get_category_id.equals("41")) {
                            // Children 41 and 42 open CreateExpense and ListExpense. Children 51
                            // and 52 open CreateTour and ListTour.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                    editor.commit();

                                    Bundle bundle =  new Bundle();
                                    bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new CreateExpense();
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    //animation
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    // animation end
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                            null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    (DashBoard.this).getSupportActionBar().setTitle("Create Expense");
                                    fragmentTransaction.commit();
                                }
                            }, 250);

                        } else if (get_category_id.equals("42")) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                    editor.commit();
                                    Bundle bundle =  new Bundle();

                                    bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new ListExpense();
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    //animation
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    // animation end
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                            null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    (DashBoard.this).getSupportActionBar().setTitle("List Expense");
                                    fragmentTransaction.commit();
                                }
                            }, 250);

                        } else if (get_category_id.equals("51")) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                    editor.commit();
                                    Bundle bundle =  new Bundle();

                                    bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new CreateTour();
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    //animation
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    // animation end
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                            null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    (DashBoard.this).getSupportActionBar().setTitle("Create Tour");
                                    fragmentTransaction.commit();
                                }
                            }, 250);
                        } else if (get_category_id.equals("52")) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                    editor.commit();
                                    Bundle bundle =  new Bundle();

                                    bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                    bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                    Fragment homeFragment = new ListTour();
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    //animation
                                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                    // animation end
                                    fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                            null).addToBackStack("Dashboard");
                                    homeFragment.setArguments(bundle);
                                    (DashBoard.this).getSupportActionBar().setTitle("List Tour");
                                    fragmentTransaction.commit();
                                }
                            }, 250);

                        }
                    }
                }, 250);


                return false;
            }
        });
        // A missing asset, bad JSON or a missing "name" or "id" throws. The catch below logs it,
        // and the rest of the parsing and the adapter setup are skipped.
        try {
            JSONObject json = new JSONObject(loadJSONDataFromAsset());
            childrenDataList = json.getJSONArray("result");
            for (int i = 0; i < childrenDataList.length(); i++) {

                // New lists for each group, so each group's child names and ids stay separate from
                // other groups'.
                List<String> childNames = new ArrayList<String>();
                List<String> cat_id = new ArrayList<String>();

                JSONObject c = childrenDataList.getJSONObject(i);
                String children_name = c.getString("name");
                String children_category_id = c.getString("id");

                // The same map object goes into parentList for whichever branch adds the group.
                HashMap<String, String> request = new HashMap<String, String>();
                // adding each child node to HashMap key => value
                request.put("id", children_category_id);
                request.put("name", children_name);
                // Groups 2, 4, 5 and 6 are each shown only when their flag is not "0". A hidden
                // group gets no header, id or parentList entry, so later groups move up one
                // position. Its children are still parsed and put into both category maps.
                if(children_category_id.equals("2") || children_category_id.equals("4") || children_category_id.equals("5") || children_category_id.equals("6")){
                    if(children_category_id.equals("2")){

                        // For example, sampling "0" drops group "2" from the three
                        // position-aligned lists, while sampling "" or "1" keeps it.
                        if(!sampling.equals("0")){
                            listDataHeader.add(children_name);
                            listDataHeaderCategory.add(children_category_id);
                            parentList.add(request);
                        }
                    }
                    if(children_category_id.equals("4")){

                        if(!expense_en.equals("0")){
                            listDataHeader.add(children_name);
                            listDataHeaderCategory.add(children_category_id);
                            parentList.add(request);
                        }
                    }
                    if(children_category_id.equals("5")){

                        if(!tour_en.equals("0")){
                            listDataHeader.add(children_name);
                            listDataHeaderCategory.add(children_category_id);
                            parentList.add(request);
                        }
                    }
                    if(children_category_id.equals("6")){

                        if(!attendance_en.equals("0")){
                            listDataHeader.add(children_name);
                            listDataHeaderCategory.add(children_category_id);
                            parentList.add(request);
                        }
                    }
                    // These groups' children have no role filter, so every child is added to
                    // childNames and cat_id.
                    JSONArray childData = null;
                    // A group without a "child" key, or with an empty array, gets no entry in
                    // listDataChild or listDataChildCategory.
                    if (c.has("child")) {
                        try {
                            childData = c.getJSONArray("child");
                        } catch (Exception e) {
                            Log.e("EEE", e.getMessage());
                        }
                        // childData stays null only when getJSONArray threw, for example when
                        // "child" is not an array. That case is only logged.
                        if (childData != null) {
                            for (int j = 0; j < childData.length(); j++) {
                                JSONObject cd = childData.getJSONObject(j);

                                HashMap<String, String> request1 = new HashMap<String, String>();
                                // adding each child node to HashMap key => value
                                String child_name = cd.getString("name");
                                String category_id = cd.getString("id");
                                request1.put("name", child_name);
                                request1.put("id", category_id);
                                // Every child is kept here and in listChdHeaderCategory, whatever
                                // filtering happens below.
                                childList.add(request1);
                                listChdHeaderCategory.add(category_id);
                                childNames.add(child_name);
                                cat_id.add(category_id);
                                // The child names are keyed by the group's display name, and the
                                // child ids by the group's id. Two groups with the same name would
                                // share one entry, and the later group's list would replace the
                                // earlier one. Putting the same list again on every pass changes
                                // nothing, because childNames and cat_id are the same objects for the
                                // whole group.
                                listDataChild.put(children_name, childNames);
                                // Names are keyed by the group's display name and ids by the
                                // group's id. The adapter uses the first map, and the child click
                                // handler uses the second.
                                listDataChildCategory.put(children_category_id, cat_id);

                            }
                        } else {
                            Log.e("category_null", "null");
                        }


                    }
                } else {
                    // Groups outside the flagged set are always shown.
                    listDataHeader.add(children_name);
                    listDataHeaderCategory.add(children_category_id);
                    parentList.add(request);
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
                                // adding each child node to HashMap key => value
                                String child_name = cd.getString("name");
                                String category_id = cd.getString("id");
                                request1.put("name", child_name);
                                request1.put("id", category_id);
                                childList.add(request1);
                                listChdHeaderCategory.add(category_id);
                                // When reached from onCreate the role is not "1", so the else
                                // branch runs and every child is added.
                                if(login_role_id.equals("1")){
                                    if (!category_id.equals("11") && !category_id.equals("21") && (!category_id.equals("31"))) {
                                        childNames.add(child_name);
                                        cat_id.add(category_id);
                                    }
                                }else{
                                    childNames.add(child_name);
                                    cat_id.add(category_id);
                                }
                                // Putting the same list again on every pass changes nothing,
                                // because childNames and cat_id are the same objects for the whole
                                // group.
                                listDataChild.put(children_name, childNames);
                                listDataChildCategory.put(children_category_id, cat_id);

                            }
                        } else {
                            Log.e("category_null", "null");
                        }


                    }
                }

            }
            // The adapter receives only the header names and the name map. The id lists are kept
            // in the static fields for the click handlers.
            listAdapter = new ExpandableAdapter(getApplicationContext(), listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);

        } catch (Exception e) {
            // Logs any parsing failure. listAdapter then stays unset.
            Log.e("Exception", e.getMessage());
        }


    }


    /**
     * Builds the admin menu from json.json. Groups with ids 111 to 119 open fragments directly on
     * a group click, and the child click handler only closes the drawer.
     */
    public void AdminSlideMethod() {
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                // Same rule as in MrSlideMethod: only groups without children navigate.
                int count = listAdapter.getChildrenCount(groupPosition);
                if (count <= 0) {
                    Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
                    if (Drawer.isDrawerOpen(Gravity.START)) {
                        Drawer.closeDrawer(Gravity.START);
                    }
                    // Group "0" returns to Login after 250 ms without a network call.
                    if (parentList.get(groupPosition).get("id").equals("0")) { //Logout
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent logou_intent = new Intent(DashBoard.this, Login.class);
                                logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(logou_intent);
                                finish();
                            }
                        }, 250);
                    } else if (parentList.get(groupPosition).get("id").equals("111")) {
                        // Group 111 opens UserList. Its Category_Name is the fixed "Users List",
                        // not the group's header text.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                editor.commit();
                                Bundle bundle =  new Bundle();

                                bundle.putString("Category_Name", "Users List");
                                bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                Fragment homeFragment = new UserList();
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                //animation
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                // animation end
                                fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                        null).addToBackStack("Dashboard");
                                homeFragment.setArguments(bundle);
                                (DashBoard.this).getSupportActionBar().setTitle("List MR");
                                fragmentTransaction.commit();
                            }
                        }, 250);

                    } else if (parentList.get(groupPosition).get("id").equals("112")) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                editor.commit();
                                Bundle bundle =  new Bundle();

                                bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                // Group 112 opens ListDocter, the same fragment that child 12
                                // opens in the other menu.
                                Fragment homeFragment = new ListDocter();
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                //animation
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                // animation end
                                fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                        null).addToBackStack("Dashboard");
                                homeFragment.setArguments(bundle);
                                (DashBoard.this).getSupportActionBar().setTitle("List Docter");
                                fragmentTransaction.commit();
                            }
                        }, 250);


                    } else if (parentList.get(groupPosition).get("id").equals("113")) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                editor.commit();
                                Bundle bundle =  new Bundle();

                                bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                // Group 113 opens ListRequest, and group 114 below opens
                                // ListVisit.
                                Fragment homeFragment = new ListRequest();
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                //animation
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                // animation end
                                fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                        null).addToBackStack("Dashboard");
                                homeFragment.setArguments(bundle);
                                (DashBoard.this).getSupportActionBar().setTitle("List Request");
                                fragmentTransaction.commit();
                            }
                        }, 250);


                    } else if (parentList.get(groupPosition).get("id").equals("114")) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                editor.commit();
                                Bundle bundle =  new Bundle();

                                bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                Fragment homeFragment = new ListVisit();
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                //animation
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                // animation end
                                fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                        null).addToBackStack("Dashboard");
                                homeFragment.setArguments(bundle);
                                (DashBoard.this).getSupportActionBar().setTitle("List Visit");
                                fragmentTransaction.commit();
                            }
                        }, 250);

                    } else if (parentList.get(groupPosition).get("id").equals("115")) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                editor.commit();
                                Bundle bundle =  new Bundle();

                                bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                // Group 115 opens MrListing, titled "Track MR".
                                Fragment homeFragment = new MrListing();
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                //animation
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                // animation end
                                fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                        null).addToBackStack("Dashboard");
                                homeFragment.setArguments(bundle);
                                (DashBoard.this).getSupportActionBar().setTitle("Track MR");
                                fragmentTransaction.commit();
                            }
                        }, 250);

                    }
                    else if (parentList.get(groupPosition).get("id").equals("117")) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                editor.commit();
                                Bundle bundle =  new Bundle();
                                bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                // Groups 117, 118 and 119 open ListExpense, ListTour and
                                // ListAttendance. These are the groups gated by the expense, tour
                                // and attendance flags below.
                                Fragment homeFragment = new ListExpense();
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                //animation
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                // animation end
                                fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                        null).addToBackStack("Dashboard");
                                homeFragment.setArguments(bundle);
                                (DashBoard.this).getSupportActionBar().setTitle("List Expense");
                                fragmentTransaction.commit();
                            }
                        }, 250);

                    }
                    else if (parentList.get(groupPosition).get("id").equals("118")) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                editor.commit();
                                Bundle bundle =  new Bundle();

                                bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                Fragment homeFragment = new ListTour();
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                //animation
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                // animation end
                                fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                        null).addToBackStack("Dashboard");
                                homeFragment.setArguments(bundle);
                                (DashBoard.this).getSupportActionBar().setTitle("List Tour");
                                fragmentTransaction.commit();
                            }
                        }, 250);
                    }
                    else if (parentList.get(groupPosition).get("id").equals("119")) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                editor.putString(LAST_FRAGMENT,parentList.get(groupPosition).get("id"));
                                editor.commit();
                                Bundle bundle =  new Bundle();

                                bundle.putString("Category_Name", "" + listDataHeader.get(groupPosition));
                                bundle.putString("Category_Id", "" + parentList.get(groupPosition).get("id"));
                                Fragment homeFragment = new ListAttendance();
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                //animation
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                                // animation end
                                fragmentTransaction.replace(R.id.frame_container, homeFragment,
                                        null).addToBackStack("Dashboard");
                                homeFragment.setArguments(bundle);
                                (DashBoard.this).getSupportActionBar().setTitle("List Attendance");
                                fragmentTransaction.commit();
                            }
                        }, 250);
                    }
                }
                // False keeps the list's default expand and collapse behaviour.
                return false;
            }
        });
        // The child id is looked up the same way as in MrSlideMethod, but only "11" is tested, and
        // its delayed runnable does nothing. A child tap therefore only closes the drawer.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {

                String child = (String) listAdapter.getChild(groupPosition, childPosition);
                Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
                if (Drawer.isDrawerOpen(Gravity.START)) {
                    Drawer.closeDrawer(Gravity.START);
                }
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Relies on the same alignment as the other menu: the header id at
                        // groupPosition keys the id list, and childPosition indexes it.
                        String get_category_id = listDataChildCategory.get(listDataHeaderCategory.get(groupPosition)).get(childPosition);
                        if (get_category_id.equals("11")) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 250);


                        }
                    }
                }, 250);


                return false;
            }
        });

        try {


            // Same parsing rules as MrSlideMethod, with a different asset and with groups 113,
            // 117, 118 and 119 as the flagged set.
            JSONObject json = new JSONObject(loadAdminJSONFromAsset());
            childrenDataList = json.getJSONArray("result");
            for (int i = 0; i < childrenDataList.length(); i++) {

                List<String> childNames = new ArrayList<String>();
                List<String> cat_id = new ArrayList<String>();

                JSONObject c = childrenDataList.getJSONObject(i);
                String children_name = c.getString("name");
                String children_category_id = c.getString("id");

                HashMap<String, String> request = new HashMap<String, String>();
                // adding each child node to HashMap key => value
                request.put("id", children_category_id);
                request.put("name", children_name);
                // Groups 113, 117, 118 and 119 are gated by sampling, expense_en, tour_en and
                // attendance_en. A value of "0" leaves the group out of the position-aligned
                // lists, while its children still go into both maps.
                if (children_category_id.equals("113") || children_category_id.equals("117") || children_category_id.equals("118") || children_category_id.equals("119")) {

                        if(children_category_id.equals("113")){
                            if(!sampling.equals("0")){
                                listDataHeader.add(children_name);
                                listDataHeaderCategory.add(children_category_id);
                                parentList.add(request);
                            }
                        }
                        if(children_category_id.equals("117")){
                            if(!expense_en.equals("0")){
                                listDataHeader.add(children_name);
                                listDataHeaderCategory.add(children_category_id);
                                parentList.add(request);
                            }
                        }
                        if(children_category_id.equals("118")){
                            if(!tour_en.equals("0")){
                                listDataHeader.add(children_name);
                                listDataHeaderCategory.add(children_category_id);
                                parentList.add(request);
                            }
                        }
                        if(children_category_id.equals("119")){
                            if(!attendance_en.equals("0")){
                                listDataHeader.add(children_name);
                                listDataHeaderCategory.add(children_category_id);
                                parentList.add(request);
                            }
                        }

                    // Children of flagged groups are all kept, with no role filter.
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
                                // adding each child node to HashMap key => value
                                String child_name = cd.getString("name");
                                String category_id = cd.getString("id");
                                request1.put("name", child_name);
                                request1.put("id", category_id);
                                childList.add(request1);
                                listChdHeaderCategory.add(category_id);
                                childNames.add(child_name);
                                cat_id.add(category_id);
                                listDataChild.put(children_name, childNames);
                                listDataChildCategory.put(children_category_id, cat_id);

                            }
                        } else {
                            Log.e("category_null", "null");
                        }


                    }
                } else {
                    // Unflagged groups are always shown, and their children go through the role
                    // filter below.
                    listDataHeader.add(children_name);
                    listDataHeaderCategory.add(children_category_id);
                    parentList.add(request);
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
                                // adding each child node to HashMap key => value
                                String child_name = cd.getString("name");
                                String category_id = cd.getString("id");
                                request1.put("name", child_name);
                                request1.put("id", category_id);
                                childList.add(request1);
                                listChdHeaderCategory.add(category_id);
                                // In the admin menu (role "1"), children with ids 11, 21 and 31
                                // are left out of the lists the adapter shows. They are still
                                // recorded in childList and listChdHeaderCategory. childNames and cat_id
                                // are always appended together, so childPosition indexes both.
                                if(login_role_id.equals("1")){
                                    // For example, a group with children 11, 12 and 21 shows only
                                    // 12 under role "1", so childPosition 0 maps to id "12".
                                    if (!category_id.equals("11") && !category_id.equals("21") && (!category_id.equals("31"))) {
                                        childNames.add(child_name);
                                        cat_id.add(category_id);
                                    }
                                }else{
                                    childNames.add(child_name);
                                    cat_id.add(category_id);
                                }
                                // Both maps are keyed per group, so the put on every pass stores
                                // the same two list objects again.
                                listDataChild.put(children_name, childNames);
                                listDataChildCategory.put(children_category_id, cat_id);

                            }
                        } else {
                            Log.e("category_null", "null");
                        }


                    }
                }

            }
            // Built from the header names and name map once all groups are parsed.
            listAdapter = new ExpandableAdapter(getApplicationContext(), listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);

        } catch (Exception e) {
            // A failure before this point leaves the admin menu without an adapter.
            Log.e("ExceptionDas", e.getMessage());
        }

    }



    ///***************** Dialog Listner Method ***************************************///
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // One listener handles both buttons. It tells them apart by the which argument:
        // BUTTON_POSITIVE for OK and BUTTON_NEGATIVE for Cancel.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Posts the entered authorization code and the current company id as a multipart form to
     * Config.COMPANY_AUTHORIZATION. On HTTP 200 it stores the returned company id, clears the
     * admin preferences, ends the session and returns to Login. A 404 message is shown under the
     * field, and any other status gets an alert.
     */
    private class sendCompanyCode extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        /**
         * The dialog's field layout, where failures and 404 messages are shown.
         */
        private TextInputLayout view = null;
        public sendCompanyCode(TextInputLayout textInputLayout) {
            this.view = textInputLayout;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown modally while the request runs. setCancelable(false) stops Back from
            // dismissing it.
            progressDialog = ProgressDialog.show(DashBoard.this, "Processing", "Please Wait", true, true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try{

                // The form fields must be added before finish(), which sends the request and
                // returns the body. getStatusCode is read after finish.
                MultipartUtility multipart = new MultipartUtility(DashBoard.this, Config.COMPANY_AUTHORIZATION,"");
                // strings[0] is the trimmed code and strings[1] the stored company id, in the
                // order switchDialog passes them to execute.
                multipart.addFormField("auth_code",strings[0]); // For String
                multipart.addFormField("company_id",strings[1]); // For String
                jsonResponse = multipart.finish();
                statusCode=multipart.getStatusCode();
            } catch (Exception e) {
                // Any failure is reported as a null body with status 0, which onPostExecute treats
                // as a request failure.
                jsonResponse = null;
                statusCode = 0;
                Log.e("LoginException",String.valueOf(e));
            }

            // jsonResponse and statusCode are fields, and a failed call clears them. onPostExecute
            // reads statusCode to decide the outcome.
            return jsonResponse;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On a null result the error is shown under the field. The dialog is dismissed here
            // because the early return skips the dismissal at the end.
            if (result == null) {
                view.setErrorEnabled(true);
                view.setError("Request failed. Please try again.");
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return;
            }
            try{

                JSONObject json = new JSONObject(result);
                // The outcome depends on statusCode. The body is parsed first for every status, so
                // a non-JSON body throws and is only logged.
                if (statusCode == 200) { //200
                    // getJSONObject throws when "result" is missing. Nothing is stored then, and
                    // the catch below logs the error.
                    String company_id = json.getJSONObject("result").optString("company_id");
                    String message = json.optString("message");
                    // The new company id is written to the company file, which the clear below
                    // leaves untouched.
                    editor1.putString(COMPANY_ID, company_id);
                    editor1.commit();
                    // Clearing MyPREFERENCES removes the stored credentials and flags, so Login
                    // starts with no user.
                    editor.clear();
                    editor.commit();
                    sessionManager.logoutUser();
                    // Staring Login Activity
                    Toast.makeText(DashBoard.this, message, Toast.LENGTH_SHORT).show();
                    // FLAG_ACTIVITY_CLEAR_TOP plus finish() removes this dashboard from the task.
                    Intent in = new Intent(DashBoard.this,Login.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    finish();
                }else if (statusCode == 404) { //404
                    // With a non-empty message it is shown as the field error. An empty message
                    // clears any earlier error.
                    String message = json.optString("message");
                    if(!message.isEmpty()){
                        view.setErrorEnabled(true);
                        view.setError(message);
                    }else{
                        view.setError(null);
                        view.setErrorEnabled(false);
                    }
                }else{
                    // Other statuses show the server message in a non-cancelable alert.
                    String message = json.optString("message");
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(DashBoard.this);
                    dialog.setTitle("Error");
                    dialog.setMessage(message);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();

                }
            }catch (Exception e){
                Log.e("ExceptionLogin",e.getMessage());
            }
            // Runs after every branch that did not return early, including after a caught
            // exception.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Checks the location permission again each time the activity returns from the stopped state,
     * for example after the user comes back from the settings screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (checkAndRequestPermissions()) {
        }
    }

    /**
     * Checks only fine location. It returns true when granted. Otherwise it requests the
     * permission with MY_PERMISSIONS_REQUEST_WRITE_CALENDAR and returns false, and the answer
     * arrives asynchronously in onRequestPermissionsResult.
     */
    private  boolean checkAndRequestPermissions() {

        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
            return false;
        }

        return true;
    }
    /**
     * Handles the answer to the location request. A denial leads either to a settings prompt or to
     * a rationale dialog that asks again or closes the app.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_WRITE_CALENDAR: {
                Map<String, Integer> perms = new HashMap<>();

                // Pre-filled as granted, so a result that does not mention fine location is
                // treated as granted.
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // An empty grantResults array, as when the request is interrupted, skips all
                // handling.
                if (grantResults.length > 0) {
                    // Copies each requested permission's result over the default. permissions and
                    // grantResults are parallel arrays of the same length.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        // Check for ActivityCompat#shouldShowRequestPermissionRationale
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // Reached when no rationale should be shown for either permission, as
                            // after a denial with "don't ask again". The system prompt will not
                            // appear again, so the user is sent to the app's settings page.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setTitle("Permission Required");
                            dialog.setMessage("Go to settings and enable location permission");
                            dialog.setCancelable(false);
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Opens the system details screen for this app's own package,
                                    // where permissions can be changed.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,Uri.fromParts("package", getPackageName(), null));
                                    // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own
                                    // task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        } else {
                            //code for deny
                            showDialogOK("Location Services Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        // OK asks for the permission again, and Cancel closes this
                                        // activity and removes its task. finishAndRemoveTask needs
                                        // API 21, as the annotation records.
                                        @Override
                                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    finishAndRemoveTask();
                                                    break;
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
            // Ends the permission case. Other request codes are ignored.
            break;
            default:
                break;
        }
    }
}
