package marketing.cyberconsorts.com.marketing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import marketing.cyberconsorts.com.marketing.model.LocationBackModel;

/**
 * Receives the repeating alarm that util.Utils.CheckForAlarm schedules (action
 * ACTION_ALARM_RECEIVER, request code 0; DashBoard.CancelAlarms cancels it at logout). Each alarm
 * takes the MR's position and posts it to track-user/create. Offline, the position is kept in the
 * "location" table and sent with the next alarm that finds a connection. After a reboot
 * (BOOT_COMPLETED) it starts AutoStartUp, which schedules the alarm again.
 */
public class BackgroundServices extends BroadcastReceiver {

    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String USER_ID = "id";
    private static final String TAG = "BackgroundServices";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // A reboot drops the alarm: AutoStartUp schedules it again
            context.startService(new Intent(context, AutoStartUp.class));
            return;
        }
        if (!"ACTION_ALARM_RECEIVER".equals(intent.getAction())) {
            return;
        }
        Context appContext = context.getApplicationContext();
        SessionManager sessionManager = new SessionManager(appContext);
        // Nobody to track once the user has logged out
        if (!sessionManager.isLoggedIn()) {
            Log.e(TAG, "not logged in");
            return;
        }

        GPSTracker gpsTracker = new GPSTracker(appContext);
        double latitude = gpsTracker.getLatitude();
        double longitude = gpsTracker.getLongitude();
        if (latitude == 0.0 && longitude == 0.0) {
            // No position known yet (no fix or no permission): nothing to report
            Log.e(TAG, "no location");
            return;
        }

        // The network work runs off the main thread, the broadcast is kept alive until it ends
        final PendingResult pendingResult = goAsync();
        new sendLocation(appContext, pendingResult).execute(String.valueOf(latitude), String.valueOf(longitude));
    }

    private static class sendLocation extends AsyncTask<String, String, String> {
        Context mcontext;
        PendingResult pendingResult;

        sendLocation(Context context, PendingResult pendingResult) {
            this.mcontext = context;
            this.pendingResult = pendingResult;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences sharedPreferences = mcontext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                String username = sharedPreferences.getString(USERNAME, "");
                String password = sharedPreferences.getString(PASSWORD, "");
                String user_id = sharedPreferences.getString(USER_ID, "");
                String base64EncodedCredentials = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);

                boolean isInternetPresent = new ConnectionDetector(mcontext).isConnectingToInternet();
                String current_time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
                String phone_detail = Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
                String address = getAddress(Double.parseDouble(params[0]), Double.parseDouble(params[1]));

                LocationBackModel model = new LocationBackModel(params[0], params[1], address, user_id,
                        String.valueOf(isInternetPresent), current_time, phone_detail);

                DatabaseHandler db = new DatabaseHandler(mcontext);
                if (isInternetPresent) {
                    // First the positions kept while offline, so that they arrive in the order they
                    // were taken, then forget them
                    ArrayList<LocationBackModel> queued = db.getLocations("location", false);
                    boolean allSent = true;
                    for (LocationBackModel row : queued) {
                        if (!postLocation(row, base64EncodedCredentials)) {
                            allSent = false;
                            break;
                        }
                    }
                    if (allSent && queued.size() > 0) {
                        db.removeAll("location");
                    }
                    if (allSent && postLocation(model, base64EncodedCredentials)) {
                        return "";
                    }
                }
                // Offline (or a post failed): keep it for the next alarm
                db.addLocation(model, "location");
            } catch (Exception e) {
                Log.e(TAG, "Exce: " + e.getMessage());
            }
            return "";
        }

        private boolean postLocation(LocationBackModel model, String base64EncodedCredentials) {
            try {
                MultipartUtility multipart = new MultipartUtility(mcontext, Config.TRACK_USER, base64EncodedCredentials);
                multipart.addFormField("latitude", model.getLatitude());
                multipart.addFormField("longitude", model.getLongitude());
                multipart.addFormField("address", model.getAddress());
                multipart.addFormField("user_id", model.getUserId());
                multipart.addFormField("internet_access", model.getInternetAccess());
                multipart.addFormField("current_time", model.getCurrentTime());
                multipart.addFormField("phone_detail", model.getPhoneDetail());
                String jsonResponse = multipart.finish();
                int statusCode = multipart.getStatusCode();
                Log.e(TAG, "TrackUser: " + statusCode + " : " + jsonResponse);
                return statusCode == 200;
            } catch (Exception e) {
                Log.e(TAG, "PostExce: " + e.getMessage());
                return false;
            }
        }

        private String getAddress(double latitude, double longitude) {
            try {
                Geocoder geocoder = new Geocoder(mcontext, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (i > 0) {
                            text.append(", ");
                        }
                        text.append(address.getAddressLine(i));
                    }
                    return text.toString();
                }
            } catch (Exception e) {
                Log.e(TAG, "GeocoderExce: " + e.getMessage());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // null when onReceive was called directly, not through a delivered broadcast
            if (pendingResult != null) {
                pendingResult.finish();
            }
        }
    }
}
