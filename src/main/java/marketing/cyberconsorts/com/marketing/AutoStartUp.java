/*
 * A Service that, when created, reads the stored request interval from "MyPrefs" and passes it to
 * Utils.CheckForAlarm with the tag "autostartup". It cannot be bound, since onBind returns null.
 */
package marketing.cyberconsorts.com.marketing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import marketing.cyberconsorts.com.marketing.util.Utils;

public class AutoStartUp extends Service {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public static final String MyPREFERENCES = "MyPrefs";
    int req_time;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Logs the stored username and interval at error level so startup can be traced.
        Log.e("AutoStartup", ": "+sharedPreferences.getString("username", "")+" : "+sharedPreferences.getString("request_time", ""));
        String request_time = sharedPreferences.getString("request_time", "");
        // A missing, empty or non-numeric value makes parseInt throw, and the interval falls back
        // to 10; for example "15" gives 15 but "" gives 10.
        try {
            req_time = Integer.parseInt(request_time);
        }catch (NumberFormatException e)
        {
            e.printStackTrace();
            req_time = 10;
        }

        // Schedule the alarm with the stored request interval
           Utils.CheckForAlarm(getApplicationContext(),req_time,"autostartup");
    }
}
