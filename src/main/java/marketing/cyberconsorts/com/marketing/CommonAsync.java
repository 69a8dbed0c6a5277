/*
 * Runs one authenticated GET on a background AsyncTask while the calling thread waits for it.
 * getJsonResponse loads the stored credentials into static fields and records a start time.
 * GetFileInfo reads those statics, sends the request, logs the elapsed time, stores the body in
 * the static jsonResponse and returns the status code as text. The caller gets whatever get()
 * hands back, and that assignment replaces the body the task stored.
 */
package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class CommonAsync {

    /**
     * The background task writes the response body here; getJsonResponse then overwrites it with
     * the task's return value.
     */
    private static String jsonResponse;
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    static String username;
    static String password;
    static String basicAuth;
    /**
     * Shared across calls: set from the response, or to 0 after an IOException.
     */
    static int statusCode;
    /**
     * Set just before execute, so the task can log how long it took to get a status code.
     */
    static long startTime;


    // Performs an authenticated GET on the given URL and returns the response body
    public static String getJsonResponse(Context context, String pdfUrl) {
        // Credentials are reloaded on every call, so changes to "MyPrefs" apply from the next
        // request; missing keys become empty strings.
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        startTime = System.currentTimeMillis();
        try {
            // get() blocks the caller until doInBackground returns. The value assigned is the
            // status text, such as "200" on success or "0" after an IOException.
            jsonResponse = (new GetFileInfo().execute(pdfUrl).get());
        } catch (InterruptedException e) {
            // After an interruption or a task exception, jsonResponse keeps whatever was last
            // stored in it.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return jsonResponse;
    }

    static class GetFileInfo extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection con3 = null;
            try {
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                URL url = new URL(urls[0]);
                con3 = (HttpURLConnection) url.openConnection();
                con3.setRequestMethod("GET");
                con3.setRequestProperty("Accept", "*/*");
                con3.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                con3.setRequestProperty("User-Agent", "CodeJava Agent");
                statusCode = con3.getResponseCode();
                // Milliseconds from the getJsonResponse call until the response code arrived.
                long endTime = System.currentTimeMillis() - startTime;
                Log.e("Time: ", "milliseconds: " + endTime);
                if (statusCode == 200) {
                    BufferedReader in3 = new BufferedReader(
                            new InputStreamReader(con3.getInputStream()));
                    String inputLine3;
                    StringBuffer response3 = new StringBuffer();
                    try {
                        while ((inputLine3 = in3.readLine()) != null) {
                            response3.append(inputLine3);
                        }
                    } finally {
                        in3.close();
                    }
                    jsonResponse = response3.toString();
                } else if (con3.getErrorStream() == null) {
                    // An error status with no error body stores an empty string instead of reading
                    // a null stream.
                    jsonResponse = "";
                } else {
                    BufferedReader in3 = new BufferedReader(
                            new InputStreamReader(con3.getErrorStream()));
                    String inputLine3;
                    StringBuffer response3 = new StringBuffer();
                    try {
                        while ((inputLine3 = in3.readLine()) != null) {
                            response3.append(inputLine3);
                        }
                    } finally {
                        in3.close();
                    }
                    jsonResponse = response3.toString();
                }
            } catch (IOException e) {
               e.printStackTrace();
               // 0 marks a request that failed while connecting or reading, so the returned text
               // is "0".
               statusCode = 0;
            } finally {
                if (con3 != null) {
                    con3.disconnect();
                }
            }

            return String.valueOf(statusCode);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Logs the status text on the main thread once the task finishes.
            Log.e("Dile", s);
        }
    }

}
