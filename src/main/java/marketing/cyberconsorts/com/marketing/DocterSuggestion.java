/*
 * Supplies doctor-name suggestions for an autocomplete-style list by querying a remote search
 * endpoint as the user types. The filter's background step runs the DownloadDoctors task and
 * blocks on its result, using the HTTP Basic credentials read from shared preferences when the
 * adapter was built. The task parses the JSON reply into DocterModel objects. publishResults then
 * replaces mDoctors, which getCount, getItem and getView all read, so each completed filter swaps
 * the whole visible list rather than merging into it.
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

import marketing.cyberconsorts.com.marketing.model.DocterModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocterSuggestion extends ArrayAdapter implements Filterable {

    /**
     * Current suggestions; replaced wholesale by publishResults and may become null when a
     * download fails.
     */
    private ArrayList mDoctors;
    boolean isInternetPresent = false;
    // Connection detector class
    ConnectionDetector cd;
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public static final String FINANCIAL_ID = "financial_id";
    String username,password,basicAuth;
    Context mContext;
    private String SEARCH_URL = Config.FILTER_DOCTORS;

    public DocterSuggestion(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        mContext = context;
        this.mDoctors = new ArrayList<DocterModel>();
        // Username and password are read only here, so a change to the stored credentials is not
        // seen until a new adapter is constructed; missing keys give empty strings.
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD,"");
        cd = new ConnectionDetector(context);



    }

    @Override
    public int getCount() {
        // Starts at 0 so that a null mDoctors, whose size() throws and is caught below, reports an
        // empty list instead of crashing the dropdown.
        int count=0;
        try {
            count = this.mDoctors.size();
        }
        catch (Exception e){
            Log.e("Count Exce", ": "+e.getMessage());
        }
        return count;
    }

    public DocterModel getItem(int position) {
        return (DocterModel) this.mDoctors.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();

                // A null constraint leaves values null and count 0, and publishResults then keeps
                // the old list but invalidates the view.
                if (constraint != null) {
                    // Defaults to the current suggestions, so when offline the previous results
                    // are republished unchanged.
                    ArrayList list = mDoctors;
                    try {
                        String term = constraint.toString();
                        isInternetPresent = cd.isConnectingToInternet();
                        if(isInternetPresent) {
                            // get() blocks this filtering thread until doInBackground finishes; a
                            // null return, meaning any network or parse error, becomes values null
                            // and count 0.
                            list = new DownloadDoctors().execute(term).get();
                        }else{
                            Toast.makeText(mContext,R.string.internet_error_message,Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("HUS", "EXCEPTION " + e);
                    }

                    filterResults.values = list;
                    filterResults.count = list == null ? 0 : list.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint,FilterResults results) {

                if (contraint != null && results != null) {
                    // Only a non-null constraint replaces the list, and the new value may be null.
                    mDoctors = (ArrayList) results.values;
                }


                // Any non-empty result refreshes the rows; zero results, including failures,
                // invalidate the dataset so the dropdown closes.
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
    public View getView(int position, View rowView, ViewGroup parent) {

        // Always inflates a new row and ignores the recycled rowView.
        rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_people, parent, false);

        DocterModel doctor =(DocterModel) this.mDoctors.get(position);

        TextView nameView = (TextView) rowView.findViewById(R.id.lbl_name);

        nameView.setText(doctor.getName());

        return rowView;
    }

    private class DownloadDoctors extends AsyncTask<String, String, ArrayList>
    {

        @Override
        protected ArrayList doInBackground(String... params) {

            try {
                // Credentials are joined as "user:pass" and Base64-encoded without line breaks for
                // the Authorization header.
                String authStr = username+":"+password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                // The term is form-encoded, for example "dr a" becomes "dr+a", giving
                // SEARCH_URL?doctor_name=dr+a.
                String NEW_URL = SEARCH_URL+"?doctor_name="+URLEncoder.encode(params[0], "UTF-8");
                Log.d("HUS", "JSON RESPONSE URL " + NEW_URL);
                URL url = new URL(NEW_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                StringBuilder sb = new StringBuilder();
                try {
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Authorization", "Basic "+base64EncodedCredentials );

                    InputStream in = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    conn.disconnect();
                }
                String res = sb.toString();

                ArrayList<DocterModel> doctors = new ArrayList<>();
                // The body must be an object with a "result" array; a missing array throws and
                // falls through to the null return below.
                JSONObject json = new JSONObject(res);
                JSONArray resultArray = json.getJSONArray("result");
                for (int i = 0; i < resultArray.length(); ++i) {
                    JSONObject jo = resultArray.getJSONObject(i);
                    // optString gives an empty string for any absent field, so partial records
                    // still produce a DocterModel with blanks.
                    DocterModel doctor = new DocterModel(jo.optString("id"),jo.optString("doctor_name"),jo.optString("clinic_name"),jo.optString("mobile"),jo.optString("email"));
                    doctors.add(doctor);
                }
                return doctors;
            }
            catch(Exception e){
                Log.d("HUS","EXCEPTION "+e);
            }

            // Reached only after an exception, signalling failure to performFiltering.
            return null;
        }
    }
}
