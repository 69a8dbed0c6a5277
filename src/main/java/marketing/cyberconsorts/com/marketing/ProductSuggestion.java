/*
 * Serves autocomplete suggestions for products by searching a remote endpoint for the typed text
 * and showing each match's name in a row. The filter's performFiltering checks connectivity, runs
 * DownloadProducts and waits for its parsed list, and publishResults then replaces mProducts and
 * notifies the view. getCount, getItem and getView all read that shared mProducts list. Each
 * request sends the username and password read from the "MyPrefs" preferences as an HTTP Basic
 * Authorization header.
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

public class ProductSuggestion extends ArrayAdapter implements Filterable{
    /**
     * Current suggestions, filled with RequestModel entries by DownloadProducts and swapped as a
     * whole in publishResults rather than edited in place.
     */
    private ArrayList mProducts;

    Context mContext;

    /** URL to search products by keyword*/
    private String SEARCH_URL = Config.FILTER_PRODUCT;





    SharedPreferences sharedPreferences;

    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String USERNAME = "username";
    public static final String FINANCIAL_ID = "financial_id";
    public static final String PASSWORD = "password";

    String basicAuth;
    String username, password;
    SharedPreferences.Editor editor;

    // flag for Internet connection status
    boolean isInternetPresent = false;

    // Connection detector class
    ConnectionDetector cd;


    public ProductSuggestion(Context context, int resource) {
        super(context, resource);
        mContext = context;
        mProducts = new ArrayList<>();

        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        cd = new ConnectionDetector(context);

        // Credentials are read once here, so a later change to these preferences reaches requests
        // only through a new adapter instance.
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");


    }

    /**
     * Returns total number of elements in the data set
     *
     * @return total number of product suggestions available or 0 if  no items
     */
    @Override
    public int getCount() {
        int count=0;
        try {
            count = mProducts.size();
        }
        catch (Exception e)
        {
            Log.e("Count Exce", ": "+e.getMessage());
        }
        return count;
    }

    /**
     * Returns a {@link RequestModel} object associated with a particular
     * position in the list of suggestions.
     */
    @Override
    public RequestModel getItem(int position) {
        // Entries come from DownloadProducts as RequestModel objects, so the cast holds; a
        // position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
        return (RequestModel) mProducts.get(position);
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
        // the list swap happens on the UI thread.
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    // Starts as the current list, so when offline or when the download throws, the
                    // existing suggestions are published again; a null from the download instead
                    // gives count 0.
                    ArrayList result = mProducts;
                    try {
                        String term = constraint.toString();

                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {

                            // get() blocks this worker thread until doInBackground returns,
                            // yielding the parsed list or null on failure.
                            result = (new DownloadProducts().execute(term).get());
                        }
                        else
                        {
                            Toast.makeText(mContext, R.string.internet_error_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("HUS", "EXCEPTION " + e);
                    }
                    filterResults.values = result;
                    // Example: three parsed products give count 3, and a null result gives 0.
                    filterResults.count = result == null ? 0 : result.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, Filter.FilterResults results) {
                // A null value, from a null constraint or a failed download, leaves the previous
                // list in place.
                if (results != null && results.values != null) {
                    mProducts = (ArrayList) results.values;
                }
                // A count of 0 invalidates the view even when the old list was kept, so a failed
                // search shows no refreshed suggestions.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }
        };
        return myFilter;
    }

    /**
     * Return a list item view to display the product at the listed position
     *
     * @param position    current list item position to load the data into the layout
     * @param convertView current view inflated from XML
     * @param parent      containing the view of the data set
     * @return list item view that displays information about current list item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // always inflate a new view from XML

        View view = LayoutInflater.from(getContext()).inflate(R.layout.row_people, parent, false);



        // product for the current position
        RequestModel product = (RequestModel) mProducts.get(position);


        // find the product name and set it to TextView

        final TextView nameView = (TextView) view.findViewById(R.id.lbl_name);
        // Only the name is bound; the product id stays reachable through getItem for the caller
        // that picks a suggestion.
        nameView.setText(product.getName());




        return view;

    }




    /**
     * Performs the blocking GET for one keyword and parses the JSON reply into RequestModel
     * entries, returning null if any step throws.
     */
    private class DownloadProducts extends AsyncTask<String, String, ArrayList> {


        @Override
        protected ArrayList doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                String auth = username + ":" + password;
                // NO_WRAP keeps the encoded credentials on one line, as a header value requires.
                String base64EncodedCredentials = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
                // The term is URL-encoded as UTF-8, so "blue pen" is appended as "blue+pen".
                String NEW_URL = SEARCH_URL + URLEncoder.encode(params[0], "UTF-8");
                Log.d("HUS", "JSON RESPONSE URL " + NEW_URL);
                URL url = new URL(NEW_URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder buffer = new StringBuilder();
                String line;

                // Lines are rejoined with newlines; the JSON parser ignores that whitespace.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }

                String jsonString = buffer.toString();

                ArrayList<RequestModel> products = new ArrayList<>();

                // The body must be a JSON object holding a "result" array; anything else throws
                // JSONException and the method returns null.
                JSONObject json = new JSONObject(jsonString);

                //getting response and process the data
                JSONArray resultArray = json.getJSONArray("result");

                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jo = resultArray.getJSONObject(i);

                    // optString yields an empty string for a missing "id" or "product_name", so
                    // incomplete entries are still added; the first and last constructor arguments
                    // stay empty.
                    RequestModel product = new RequestModel("", jo.optString("id"), jo.optString("product_name"), "");

                    products.add(product);
                }
                return products;

            } catch (Exception e) {
                Log.d("HUS", "EXCEPTION " + e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        Log.d("HUS", "EXCEPTION " + e);
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }


            // Reached only after an exception, which the filter turns into a count of 0.
            return null;
        }


    }

}
