/*
 * Supplies autocomplete rows for a text field by querying the server as the user types. The
 * constructor caches the login and doctor id from the "MyPrefs" preferences. Filter runs
 * performFiltering off the UI thread; it starts a DownloadProducts task and waits for its result.
 * That task sends a GET with Basic authentication and turns the JSON "result" array into
 * RequestModel rows. publishResults then swaps mProducts on the UI thread, and getCount, getItem
 * and getView all read that same list.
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

import marketing.cyberconsorts.com.marketing.model.RequestModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Autocomplete adapter whose filter asks the server for the stored doctor's products that match
 * the typed keyword. Each successful search replaces mProducts with a fresh list of RequestModel
 * rows.
 */
public class IssuedProductSuggestion extends ArrayAdapter implements Filterable {

    /**
     * The doctor id is appended right after this base and the encoded keyword follows as
     * "&keyword=", so the configured URL must end where the doctor id value begins; typing "para
     * cet" sends keyword=para+cet.
     */
    private String SEARCH_URL = Config.DOCTOR_PRODUCTS_FILTER;
    private ArrayList mProducts;
    Context mContext;

    String username;
    String password;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String FINANCIAL_ID = "financial_id";
    public static final String DOCTOR_ID = "doctor_id";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ConnectionDetector cd;
    String basicAuth;
    String doctor_id = "";

    boolean isInternetPresent = false;

    public IssuedProductSuggestion(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
        mProducts = new ArrayList<>();
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        cd = new ConnectionDetector(context);

        // Credentials are read once here and reused for every search. The doctor id is read again
        // on each download, so a changed doctor is picked up without a new adapter, but changed
        // credentials are not.
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        doctor_id = sharedPreferences.getString(DOCTOR_ID, "");

    }

    @Override
    public int getCount() {
        // Falls back to 0 if reading the list size throws.
        int ms = 0;
        try {
            ms = mProducts.size();
        } catch (Exception e) {
            Log.e("Count Exce", ": " + e.getMessage());
        }
        return ms;
    }

    @Override
    public RequestModel getItem(int position) {

        return (RequestModel) mProducts.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Starting from the current list means an offline search or a caught exception
                // republishes the previous results instead of clearing them.
                ArrayList list = mProducts;
                // A null constraint returns empty results and leaves mProducts untouched.
                if (constraint != null) {
                    try {
                        String str = constraint.toString();
                        isInternetPresent = cd.isConnectingToInternet();
                        // When offline, mProducts keeps the results of the previous search.
                        if (isInternetPresent) {
                            // get() blocks the filtering thread until the download ends, so
                            // results are only published once the server has answered or failed.
                            ArrayList result = new DownloadProducts().execute(str).get();
                            // A failed download yields null; fall back to an empty list
                            list = result != null ? result : new ArrayList<>();
                        } else {
                            Toast.makeText(mContext, R.string.internet_error_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Log.d("HUS", "EXCEPTION " + ex);
                    }
                    // Assign the data to the FilterResults
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // An empty or missing result invalidates the data set. Any hit redraws the list
                // from mProducts, which is replaced here on the UI thread.
                if (results != null && results.values != null) {
                    mProducts = (ArrayList) results.values;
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

        View view = LayoutInflater.from(getContext()).inflate(R.layout.row_people, parent, false);
        // Position indexes mProducts, the same list getCount sizes, so rows and count stay in step
        // after each publish.
        RequestModel product = (RequestModel) mProducts.get(position);
        TextView nameView = (TextView) view.findViewById(R.id.lbl_name);
        nameView.setText(product.getName());

        return view;

    }

    /**
     * Returns the parsed rows, or null when the connection, read or parsing fails.
     */
    private class DownloadProducts extends AsyncTask<String, String, ArrayList> {
        @Override
        protected ArrayList doInBackground(String... strings) {
            HttpURLConnection connection = null;
            try {


                String authStr = username + ":" + password;
                doctor_id = sharedPreferences.getString(DOCTOR_ID, "");

                // NO_WRAP keeps the encoded "user:password" free of line breaks, which would
                // otherwise break the Authorization header value.
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                String NEW_URL = SEARCH_URL + doctor_id + "&keyword=" + URLEncoder.encode(strings[0], "UTF-8");

                Log.d("HUS", "JSON RESPONSE URL " + NEW_URL);

                URL url = new URL(NEW_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);

                InputStream in = connection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = null;
                StringBuilder sb = new StringBuilder();

                // readLine strips line endings, so each line gets "\n" back before the whole body
                // is parsed as one JSON object.
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
                String jsonString = sb.toString();

                ArrayList<RequestModel> products = new ArrayList<>();

                JSONObject json = new JSONObject(jsonString);
                // A body without a "result" array throws here, and the method returns null through
                // the catch below.
                JSONArray resultArray = json.getJSONArray("result");
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jo = resultArray.getJSONObject(i);
                    // optString yields an empty string for a missing key; only the product id and
                    // name are filled, and the first and last fields stay empty.
                    RequestModel product = new RequestModel("", jo.optString("product_id"), jo.optString("product_name"), "");
                    products.add(product);
                }

                return products;

            } catch (Exception ex) {
                Log.d("HUS", "EXCEPTION " + ex);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Reached only after an exception; performFiltering turns this null into an empty
            // list.
            return null;
        }

    }
}
