/*
 * Supplies clinic-name suggestions for a filterable list by querying the server each time the
 * filter runs. performFiltering checks connectivity, runs a DownloadClinics task and waits for its
 * result. publishResults then replaces mClinics, which getCount, getItem and getView all read.
 * DownloadClinics sends the typed text as the clinic_name query parameter, with Basic auth from
 * the stored credentials, and turns the response's "result" array into ClinicModel objects.
 */
package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import marketing.cyberconsorts.com.marketing.model.ClinicModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClinicSuggestion extends ArrayAdapter implements Filterable {
    /**
     * The current suggestions; publishResults replaces the whole list, and it becomes null when a
     * download fails.
     */
    private ArrayList mClinics;
    private String SEARCH_URL = Config.FILTER_DOCTORS;
      Context mContext;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String username;
    String password;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String FINANCIAL_ID = "financial_id";
    public static final String PASSWORD = "password";
    String basicAuth;
    ConnectionDetector cd;
    /**
     * Refreshed from ConnectionDetector on every filter run.
     */
    boolean isInternetPresent = false;

    public ClinicSuggestion(Context context, int nameRowId) {
        super(context, nameRowId);
        this.mContext = context;
        mClinics = new ArrayList();
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        cd = new ConnectionDetector(context);
    }

    /**
     * The catch covers mClinics being null after a failed download, so the count falls back to 0
     * and no rows are drawn.
     */
    public int getCount() {
        int count = 0;
        try {
            count = mClinics.size();
        } catch (Exception e) {
            Log.e("Count Exce", ": " + e.getMessage());
        }
        return count;
    }

    /**
     * The cast is needed because the list is a raw ArrayList; DownloadClinics fills it with
     * ClinicModel objects.
     */
    public ClinicModel getItem(int position) {
        return (ClinicModel) mClinics.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                // A null constraint returns empty results (values null, count 0), and
                // publishResults then keeps mClinics and only invalidates the list.
                if (constraint != null) {
                    // found starts as the current suggestions, so with no connection, or when an
                    // exception is thrown, the previous list comes back unchanged.
                    ArrayList found = mClinics;
                    try {
                        String term = constraint.toString();
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            // get() blocks this filtering thread until the download finishes, so
                            // the results belong to this exact term.
                            found = new DownloadClinics().execute(term).get();
                        } else {
                            Toast.makeText(mContext, R.string.internet_error_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("HUS", "EXCEPTION " + e);
                    }
                    filterResults.values = found;
                    // A failed download returns null, which is counted as 0.
                    filterResults.count = found == null ? 0 : found.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, Filter.FilterResults results) {
                // mClinics takes the new values only when the constraint is non-null; after a
                // failed download those values are null.
                if (contraint != null && results != null) {
                    mClinics = (ArrayList) results.values;
                }
                // Zero results invalidate the list rather than just refreshing it.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return myFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row_people view on each call and shows only the clinic name.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.row_people, parent, false);
        ClinicModel clinic = (ClinicModel) mClinics.get(position);
        TextView nameView = (TextView) view.findViewById(R.id.lbl_name);
        nameView.setText(clinic.getClinicName());
        return view;
    }

    private class DownloadClinics extends AsyncTask<String, String, ArrayList> {
        ArrayList clinics;

        @Override
        protected ArrayList doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {

                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                // The term is URL-encoded as the clinic_name parameter; for example "St John"
                // becomes ?clinic_name=St+John.
                String NEW_URL = SEARCH_URL + "?clinic_name" + "=" + URLEncoder.encode(params[0], "UTF-8");
                Log.d("HUS", "JSON RESPONSE URL " + NEW_URL);
                URL url = new URL(NEW_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);

                // getInputStream throws for HTTP error statuses, so such a response ends in the
                // catch and produces a null result.
                InputStream in = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                String jsonString = sb.toString();

                clinics = new ArrayList<>();

                JSONObject json = new JSONObject(jsonString);
                JSONArray resultArray = json.getJSONArray("result");
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jo = resultArray.getJSONObject(i);
                    // Each entry becomes a ClinicModel built from id, doctor_name, clinic_name,
                    // mobile and email; optString gives an empty string for a missing key.
                    ClinicModel clinic = new ClinicModel(jo.optString("id"), jo.optString("doctor_name"), jo.optString("clinic_name"), jo.optString("mobile"), jo.optString("email"));
                    clinics.add(clinic);
                }

                return clinics;

            } catch (Exception e) {
                Log.d("HUS", "EXCEPTION " + e);
                // null, not an empty list, signals failure to the filter, which counts it as zero
                // results.
                clinics = null;
            } finally {
                // The reader and the connection are released on both the success and the failure
                // path.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return clinics;
        }
    }


}
