/*
 * Supplies an AutoCompleteTextView with users fetched from the server as the user types. The
 * filter's performFiltering runs DownloadUsers and blocks on get() for its list, and
 * publishResults swaps that list into mUsers and refreshes the view. DownloadUsers sends a GET to
 * Config.FILTER_USERS with the typed text as keyword and Basic auth built from the USERNAME and
 * PASSWORD values that Login saves in MyPrefs. The adapter reads these credentials once, in the
 * constructor. getView renders each UserModel's name into a row_people layout.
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

public class MRAttendanceSuggestion extends ArrayAdapter implements Filterable {

    Context mContext;
    /**
     * Holds UserModel items. publishResults replaces the whole list and never appends to it.
     */
    private ArrayList mUsers;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String USERNAME = "username",
            PASSWORD = "password", FINANCIAL_ID = "financial_id";
    /**
     * Read once at construction, so credentials saved later only take effect in a new adapter.
     */
    String username,password, basicAuth;
    private String SEARCH_URL = Config.FILTER_USERS;
    ConnectionDetector cd;
    boolean isInternetPresent = false;

    public MRAttendanceSuggestion(Context context, int resource) {
        super(context, resource);
        mContext = context;
        // The list stays empty until the first filter run publishes results.
        mUsers = new ArrayList();

        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        cd = new ConnectionDetector(context);
    }

    @Override
    public int getCount() {
        // Returns the current list size, or 0 if reading it throws.
        int i = 0;
        try {
            i = mUsers.size();
        } catch (Exception e) {
            Log.e("Count Exce", ": " + e.getMessage());
        }
        return i;
    }

    @Override
    public UserModel getItem(int position) {
        return (UserModel) mUsers.get(position);

    }


    @Override
    public Filter getFilter() {
 /*
        responsible for filtering data in AutoCompleteTextView
		 */
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {


			/*
            perform filter operation when user types text on filtertext
			 */

                FilterResults filterResults = new FilterResults();
                // A null constraint returns empty results with values null and count 0, so
                // publishResults keeps mUsers and invalidates the list.
                if (constraint != null) {
                    // Defaults to the current list, so offline or on an exception the previous
                    // results are published again.
                    ArrayList list = mUsers;
                    try {

                        String term = constraint.toString();


				/*
				"constraint" is holding the text the user typed
				 */

                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            //API Call
                            list = new DownloadUsers().execute(term).get();
                        } else {
                            Toast.makeText(mContext, R.string.internet_error_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("HUS", "EXCEPTION " + e);
                    }
                /*
				mUsers holding search result
				 */
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
			/*
                    when filter is done it refreshes the list with the search result

				 */

                if (results != null && results.values != null) {
                    // mUsers is replaced only when the results carry a non-null list.
                    mUsers = (ArrayList) results.values;
                }
                // A non-empty result refreshes the rows; an empty or missing one marks the data
                // invalid.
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
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates a new row on every call and fills only the name label.
        View view = inflater.inflate(R.layout.row_people, parent, false);

        UserModel user = (UserModel) mUsers.get(position);


        TextView nameView = (TextView) view.findViewById(R.id.lbl_name);
        nameView.setText(user.getName());
        return view;

    }

    private class DownloadUsers extends AsyncTask<String, String, ArrayList> {


        @Override
        protected ArrayList doInBackground(String... params) {
            try {



            // Uses the credentials saved at construction, in the same "user:pass" base64 form that
            // Login uses.
            String authStr = username + ":" + password;
            String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);

                // The keyword is URL-encoded as UTF-8. For example, "ram kumar" becomes
                // "ram+kumar".
                String NEW_URL = SEARCH_URL + "?keyword=" + URLEncoder.encode(params[0], "UTF-8");
                Log.d("HUS", "JSON RESPONSE URL " + NEW_URL);

                URL url = new URL(NEW_URL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                StringBuilder sb = new StringBuilder();
                try {
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                    InputStream in = urlConnection.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    try {
                        String line = null;
                        // Reads the whole body line by line, adding a newline after each line.
                        while ((line = reader.readLine()) != null)
                            sb.append(line + "\n");
                    } finally {
                        reader.close();
                    }
                } finally {
                    urlConnection.disconnect();
                }

                String json = sb.toString();

                ArrayList users = new ArrayList();

                // traverse the "result" array and add each user to the list

                JSONObject mmJSONObject = new JSONObject(json);
                // Each element of the "result" array becomes a UserModel. optString turns any
                // missing field into an empty string.
                JSONArray mjsonArray = mmJSONObject.getJSONArray("result");
                for (int i = 0; i < mjsonArray.length(); i++) {

                    JSONObject jo = mjsonArray.getJSONObject(i);
                    UserModel user;
                    user = new UserModel(jo.optString("id"), jo.optString("name"), jo.optString("username"), jo.optString("email"), jo.optString("status"));

                    users.add(user);
                }
                return users;

            } catch (Exception e) {
                Log.d("HUS", "EXCEPTION " + e);
                // Any network or parse failure returns null instead of a list.
                return null;
            }
        }
    }
}
