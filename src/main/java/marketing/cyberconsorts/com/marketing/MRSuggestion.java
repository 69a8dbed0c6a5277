/*
 * Supplies autocomplete suggestions of users by querying a search endpoint as the user types. The
 * adapter's Filter runs on a worker thread, checks connectivity, and waits on a DownloadUsers
 * task. That task sends an HTTP GET with Basic authentication, using credentials read from the
 * MyPrefs preferences when the adapter is built. publishResults then replaces mUsers with the
 * parsed list. getCount, getItem and getView all read that shared list, so they reflect only the
 * latest completed search.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import marketing.cyberconsorts.com.marketing.model.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class MRSuggestion extends ArrayAdapter implements Filterable {
    Context mContext;
    /**
     * Current suggestions, holding UserModel objects; publishResults replaces the whole list
     * rather than editing it in place.
     */
    private ArrayList mUsers;
    private String SEARCH_URL = Config.FILTER_USERS;
    SharedPreferences sharedPreferences;
    String basicAuth;
    /**
     * Captured once in the constructor, so a credential change in the preferences is not seen
     * until a new adapter is built.
     */
    String username, password;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String FINANCIAL_ID = "financial_id";
    SharedPreferences.Editor editor;

    ConnectionDetector cd;
    boolean isInternetPresent = false;

    /**
     * Here we initiate the ArrayAdapter
     *
     * @param context
     * @param resource
     */
    public MRSuggestion(Context context, int resource) {
        super(context, resource);
        // Assign the data to the variable
        this.mContext = context;
        this.mUsers = new ArrayList();
        // Reads credentials from the MyPrefs file under the USERNAME and PASSWORD keys; a missing
        // key yields the default passed here.
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        cd = new ConnectionDetector(context);
    }

    /**
     * Returns the number of records
     */
    @Override
    public int getCount() {
        // Falls back to zero if reading the list throws, so the dropdown shows nothing instead of
        // failing.
        int count = 0;
        try {
            count = mUsers.size();
        } catch (Exception e) {
            Log.e("Count Exce", ": " + e.getMessage());
        }
        return count;
    }

    @Override
    public UserModel getItem(int position) {
        // The cast holds because DownloadUsers only adds UserModel instances; a position beyond
        // the list throws.
        return (UserModel) mUsers.get(position);
    }

    @Override
    public Filter getFilter() {

        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count zero, which publishResults treats
                // as no results while keeping the old list.
                if (constraint != null) {
                    // Starts as the current list, so when offline, or when waiting on the task
                    // throws, the previous suggestions are published again instead of being
                    // cleared.
                    ArrayList fetched = mUsers;
                    try {
                        String term = constraint.toString();
                        /* Call The Network request methid*/
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            // performFiltering already runs off the main thread, so get() blocks
                            // here until doInBackground finishes; the task returns an empty list
                            // on any Exception, so fetched is non-null when size() is read below.
                            fetched = new DownloadUsers().execute(term).get();
                        } else {
                            Toast.makeText(mContext, R.string.internet_error_message, Toast.LENGTH_SHORT).show();
                        }
                        /*End Network request*/
                    } catch (Exception e) {
                        Log.d("DEV", "EXCEPTION " + e);
                    }
                    filterResults.values = fetched;
                    filterResults.count = fetched.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only a non-null result list replaces mUsers; the count then decides between
                // refreshing views and invalidating the data, e.g. an empty search response gives
                // count 0 and takes the invalidate branch.
                if (results != null && results.values != null) {
                    mUsers = (ArrayList) results.values;
                }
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
        // Get the data item for this position
        View view = LayoutInflater.from(getContext()).inflate(R.layout.row_people, parent, false);

        UserModel user = (UserModel) mUsers.get(position);
        // Initiate the name view
        TextView nameView = (TextView) view.findViewById(R.id.lbl_name);
        nameView.setText(user.getName());

        return view;
    }


    /**
     * Performs the search request and the parsing; it is started from performFiltering, whose
     * thread waits for its result.
     */
    private class DownloadUsers extends AsyncTask<String, String, ArrayList> {

        @Override
        protected ArrayList doInBackground(String... params) {
            URL url_data;
            ArrayList users = null;
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String authStr = username + ":" + password;
            // NO_WRAP keeps the Base64 text on one line, so the Authorization header contains no
            // line break.
            String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
            try {
                //Make the complete url location
                String NEW_URL = SEARCH_URL + "?keyword=" + URLEncoder.encode(params[0], "UTF-8");
                Log.d("DEV", "JSON RESPONSE URL " + NEW_URL);
                url_data = new URL(NEW_URL);
                urlConnection = (HttpURLConnection) url_data.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                InputStream in = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));

                StringBuilder sb = new StringBuilder();

                String line = null;
                // Reads the whole body into one string before parsing; readLine strips line
                // endings, so one newline is added back per line.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                String jsonString = sb.toString();

                //json list start here
                users = new ArrayList();
                // Expects a JSON object with a "result" array; a missing array throws and falls
                // into the catch, producing an empty list.
                JSONObject json = new JSONObject(jsonString);
                JSONArray resultArray = json.getJSONArray("result");

                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jo = resultArray.getJSONObject(i);
                    // optString tolerates absent fields, so a partial record still becomes a
                    // UserModel.
                    UserModel user = new UserModel(
                            jo.optString("user_id"),
                            jo.optString("name"),
                            jo.optString("mobile"),
                            jo.optString("email"),
                            jo.optString("status")
                    );
                    users.add(user);
                }
            } catch (Exception e) {
                Log.d("DEV", "EXCEPTION " + e);
                // A network failure, an HTTP error status (getInputStream throws for those) or a
                // parse failure all yield an empty list, which publishResults handles through the
                // invalidate branch.
                users = new ArrayList();
            } finally {
                // The reader and the connection are released on every path; a failure while
                // closing is ignored.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ignored) {
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return users;
        }
    }


}
