package marketing.cyberconsorts.com.marketing.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;

import marketing.cyberconsorts.com.marketing.BackgroundServices;
import marketing.cyberconsorts.com.marketing.DashBoard;

public class Utils {

    /**
     * Schedules the repeating location broadcast to BackgroundServices every intervalValue
     * minutes, unless it is already scheduled. The action and request code 0 must stay the ones
     * DashBoard.CancelAlarms uses, or logout will not cancel this alarm.
     */
    public static void CheckForAlarm(Context context, int intervalValue, String callerTag) {
        Intent alarmIntent = new Intent(context, BackgroundServices.class);
        alarmIntent.setAction("ACTION_ALARM_RECEIVER");
        // FLAG_NO_CREATE returns null when no matching alarm intent exists yet
        boolean alarmUp = (PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null);
        Log.e("CheckForAlarm", callerTag + ": alarm is " + alarmUp + ", interval " + intervalValue);
        if (!alarmUp) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long interval = intervalValue * 60L * 1000L;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
        }
    }

    /**
     * Same job as DashBoard.setBadgeCount, which it hands on to.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        DashBoard.setBadgeCount(context, icon, count);
    }
}
