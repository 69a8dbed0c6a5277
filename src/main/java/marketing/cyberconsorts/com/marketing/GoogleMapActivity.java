package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows where one MR has been tracked (track-mr-user?user_id=, extra "user_id" from MrListing):
 * a marker per position with its time as title and its address as snippet.
 */
public class GoogleMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    Toolbar toolbar;
    ProgressBar progressBar;
    GoogleMap googleMap;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    SessionManager sessionManager;
    ConnectionDetector cd;
    String username, password, user_id, jsonResponse = "";
    int statusCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        sessionManager = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());

        user_id = getIntent().getStringExtra("user_id");

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Track MR");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if (cd.isConnectingToInternet()) {
            new trackMR().execute(user_id);
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(GoogleMapActivity.this);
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

    private class trackMR extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection con = null;
            BufferedReader in = null;
            try {
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                URL url = new URL(Config.TRACK_MR + params[0]);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                con.setRequestProperty("User-Agent", "CodeJava Agent");
                statusCode = con.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                } else {
                    // Read the error body sent by the server
                    in = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                }
                StringBuffer response = new StringBuffer();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                jsonResponse = response.toString();
            } catch (Exception e) {
                Log.e("TrackMRException", ":: " + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(result);
                if (statusCode == 200) {
                    JSONArray result_array = json.getJSONArray("result");
                    LatLng last = null;
                    for (int i = 0; i < result_array.length(); i++) {
                        JSONObject c = result_array.getJSONObject(i);
                        try {
                            LatLng position = new LatLng(Double.parseDouble(c.optString("latitude")),
                                    Double.parseDouble(c.optString("longitude")));
                            googleMap.addMarker(new MarkerOptions().position(position)
                                    .title(c.optString("time")).snippet(c.optString("address")));
                            last = position;
                        } catch (NumberFormatException e) {
                            // A row without a usable position gets no marker
                            Log.e("TrackMR", "bad position: " + c.toString());
                        }
                    }
                    if (last != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(last, 14));
                    }
                } else if (statusCode == 401) {
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(GoogleMapActivity.this);
                    dialog.setTitle("Authentication Error!");
                    dialog.setCancelable(false);
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (CommonAsync.getJsonResponse(GoogleMapActivity.this, Config.LOGOUT).equals("200")) {
                                sessionManager.logoutUser();
                                editor.clear();
                                editor.commit();
                                Intent logou_intent = new Intent(GoogleMapActivity.this, Login.class);
                                logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(logou_intent);
                                finish();
                            } else {
                                AlertDialog.Builder dialog1 = new AlertDialog.Builder(GoogleMapActivity.this);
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
                } else {
                    // 404 (no position yet) and other codes show the server's message
                    String message = json.optString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(GoogleMapActivity.this);
                    if (statusCode != 404) {
                        dialog.setTitle("Error!");
                    }
                    dialog.setMessage(message);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                Log.e("TrackMRExce", ": " + e.getMessage());
                AlertDialog.Builder dialog = new AlertDialog.Builder(GoogleMapActivity.this);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
