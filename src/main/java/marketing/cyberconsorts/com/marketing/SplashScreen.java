/*
 * Startup screen: it sets crash reporting up, blanks three notification-related preference values
 * and asks CheckNewAppVersion whether a newer build exists. If one does, a dialog that cannot be
 * cancelled offers only the update link. Otherwise, after a 3000 ms delay on one shared handler,
 * it opens the dashboard for a logged-in session, the login screen when a company id is stored,
 * and the company login screen otherwise. A local broadcast receiver, registered while the screen
 * is resumed, subscribes to the global topic and re-reads the stored registration id when
 * registration completes.
 */
package marketing.cyberconsorts.com.marketing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import io.fabric.sdk.android.Fabric;

public class SplashScreen extends AppCompatActivity {

    /**
     * Delay in milliseconds before the next screen opens, once the version check reports no
     * update.
     */
    private static int SPLASH_TIME_OUT = 3000;
    SessionManager sessionManager;
    /**
     * editor and sharedPreferences belong to MyPrefs; editor1 and sharedPreferences1 belong to
     * ComPrefs.
     */
    SharedPreferences.Editor editor,editor1;
    SharedPreferences sharedPreferences,sharedPreferences1;
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String COMPANY_PREFERENCES = "ComPrefs" ;
    public static final String COMPANY_ID = "company_id";
    TextView power;
    ProgressBar progressBar;
    /**
     * company_id is read only in onCreate, so a check run from onRestart uses the value read at
     * creation.
     */
    String company_id = "",regId="";

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Posts the delayed navigation; its queue is cleared before each new post and on restart, so
     * at most one navigation is pending.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.splash_screen);

        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);

        sharedPreferences1 = getSharedPreferences(COMPANY_PREFERENCES,
                Context.MODE_PRIVATE);
        sharedPreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        editor1 = sharedPreferences1.edit();
        editor = sharedPreferences.edit();
        // These keys are set to empty strings on every launch; commit writes them before the
        // method returns.
        editor.putString("notification_type_id","");
        editor.putString("notification_type","");
        editor.putString("itemCount","");
        editor.commit();
        sessionManager = new SessionManager(getApplicationContext());
        // An empty company id sends the user to the company login screen below.
        company_id = sharedPreferences1.getString(COMPANY_ID, "");

        power = (TextView)findViewById(R.id.power_by);
        String text = "Powered by <a href='http://www.studio.example'> Example Studio </a>";
        power.setText(Html.fromHtml(text));

        // Handles both actions registered in onResume; on registration complete it subscribes to
        // the global topic and re-reads the stored id.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Config.REGISTRATION_COMPLETE)) {
                    FirebaseMessaging.getInstance().subscribeToTopic(Config.TOPIC_GLOBAL);
                    displayFirebaseRegId();
                } else if (intent.getAction().equals(Config.PUSH_NOTIFICATION)) {
                    String message = intent.getStringExtra("message");
                }
            }
        };
        // Reads the registration id once at start, before any broadcast can arrive.
        displayFirebaseRegId();

        checkAppUpdate();
    }

    /**
     * Reads "regId" from the preference file named in Config, null when absent, and only logs it.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE);
        regId = pref.getString("regId", null);

        Log.e("TAG", "Firebase reg id: " + regId);
    }

    private void checkAppUpdate() {

        // The result callback chooses between the update dialog and the delayed navigation.
        CheckNewAppVersion checkNewAppVersion = new CheckNewAppVersion(SplashScreen.this);
        checkNewAppVersion.setOnTaskCompleteListener(new CheckNewAppVersion.ITaskComplete() {
            @Override
            public void onTaskComplete(final CheckNewAppVersion.Result result) {
                result.hasNewVersion();
                result.getNewVersionCode();
                result.getOldVersionCode();

                // With a newer version the progress bar is hidden and the dialog has only an
                // Update button and cannot be cancelled, so no navigation is posted on this path.
                if (result.hasNewVersion()) {
                    if (progressBar.getVisibility()==View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SplashScreen.this);
                    dialog.setTitle("Update Available");
                    dialog.setMessage(R.string.update_app);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            result.openUpdateLink();
                        }
                    });
                    dialog.show();
                } else {

                    // Drops any navigation posted by an earlier check, so a restart cannot open
                    // two screens.
                    mHandler.removeCallbacksAndMessages(null);
                    // A logged-in session goes straight to the dashboard; otherwise the stored
                    // company id chooses between Login and CompanyLogin.
                    if (sessionManager.isLoggedIn()) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (progressBar.getVisibility()==View.VISIBLE) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                Intent i = new Intent(SplashScreen.this, DashBoard.class);
                                startActivity(i);

                                // finish() removes the splash so back does not return to it.
                                finish();
                            }
                        }, SPLASH_TIME_OUT);
                    } else {
                        if (!company_id.isEmpty()) {
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (progressBar.getVisibility()==View.VISIBLE) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    Intent i = new Intent(SplashScreen.this, Login.class);
                                    startActivity(i);

                                    finish();
                                }
                            }, SPLASH_TIME_OUT);
                        } else {
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (progressBar.getVisibility()==View.VISIBLE) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    Intent i = new Intent(SplashScreen.this, CompanyLogin.class);
                                    startActivity(i);

                                    finish();
                                }
                            }, SPLASH_TIME_OUT);
                        }
                    }
                }
                    Log.e("Version",result.hasNewVersion()+" : "+result.getNewVersionCode()+" : "+result.getOldVersionCode());
            }
        });
        // Starts the version check; the callback above runs when it reports.
        checkNewAppVersion.execute();
    }

    /**
     * Registers one receiver for both actions; the single unregisterReceiver call in onPause
     * removes it from both filters.
     */
    @Override
    public void onResume() {
        super.onResume();


        // register registration complete receiver

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Config.REGISTRATION_COMPLETE));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Config.PUSH_NOTIFICATION));

    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Returning to the stopped splash cancels any pending navigation and runs the check again.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        mHandler.removeCallbacksAndMessages(null);
        checkAppUpdate();
    }
}
