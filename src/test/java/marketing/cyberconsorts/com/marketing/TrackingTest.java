package marketing.cyberconsorts.com.marketing;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MR's background location tracking: the alarm, what it sends or keeps, and its rescheduling and end. */
public class TrackingTest extends AppTest {
    private Application app;
    private AlarmManager alarms;

    @Before
    public void services() {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** The MR is at the given place, as the GPS last reported it. */
    private void at(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private void online(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The tracking alarm goes off, as AlarmManager delivers it. */
    private void alarmFires() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(BackgroundServices.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        shadowOf(alarms).fireAlarm(alarm);
    }

    /** The locations the stand-in holds for the MR, oldest first. */
    private JSONArray sent(String mr) throws Exception {
        String res = call("track-mr-user?user_id=" + mr, "admin", "admin123");
        return res.startsWith("404") ? new JSONArray() : new JSONObject(res.substring(4)).getJSONArray("result");
    }

    /** The locations kept on the phone to send later. */
    private long kept() {
        DatabaseHandler db = new DatabaseHandler(app);
        try {
            return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "location");
        } finally {
            db.close();
        }
    }

    @Test
    public void theAlarmSendsTheLocationOrKeepsItOfflineUntilItIsOnline() throws Exception {
        String mr = createMr("mr1");
        login("mr1", "secret1");
        at(19.076, 72.8777);
        alarmFires();
        waitFor(() -> sent(mr).length() == 1);
        JSONObject first = sent(mr).getJSONObject(0);
        assertEquals("19.076", first.getString("latitude"));
        assertEquals("72.8777", first.getString("longitude"));
        assertEquals("true", first.getString("internet_access"));
        assertTrue(first.getString("time").matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));

        online(false);
        at(18.5204, 73.8567);
        alarmFires();
        waitFor(() -> kept() == 1);
        assertEquals(1, sent(mr).length());

        online(true);
        at(18.53, 73.85);
        alarmFires();
        waitFor(() -> sent(mr).length() == 3);
        JSONArray all = sent(mr);
        assertEquals("18.5204", all.getJSONObject(1).getString("latitude"));
        assertEquals("false", all.getJSONObject(1).getString("internet_access"));
        assertEquals("18.53", all.getJSONObject(2).getString("latitude"));
        assertEquals(0L, kept());
    }

    @Test
    public void afterARebootTheAlarmIsScheduledAgainAndLogoutEndsTheTracking() throws Exception {
        String mr = createMr("mr1");
        DashBoard dashBoard = login("mr1", "secret1");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        alarms.cancel(alarm.operation);
        alarm.operation.cancel();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoStartUp.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AutoStartUp.class, started).create();
        assertEquals(10 * 60 * 1000L, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

        at(19.076, 72.8777);
        alarmFires();
        waitFor(() -> sent(mr).length() == 1);

        dashBoard.findViewById(R.id.logout_layout).performClick();
        waitFor(dashBoard::isFinishing);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        new BackgroundServices().onReceive(app, new Intent(app, BackgroundServices.class).setAction("ACTION_ALARM_RECEIVER"));
        waitFor(() -> true);
        assertEquals(1, sent(mr).length());
        assertEquals(0L, kept());
    }
}
