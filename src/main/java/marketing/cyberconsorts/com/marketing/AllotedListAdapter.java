/*
 * Shows a request's allotted products in a RecyclerView and lets the user delete one after a
 * confirmation dialog. A row's delete button starts a deleteProduct task. That task sends an
 * authenticated GET to the delete endpoint and, on HTTP 200, fetches the allotment list for the
 * same request_id. Results travel from the background thread to onPostExecute through adapter
 * fields (statusCode, status, jsonResponse, jsonResponseList). onPostExecute then rebuilds the
 * static list and RecyclerView state kept in ViewProducts with a fresh adapter, shows a no-data
 * message, or shows an error dialog.
 */
package marketing.cyberconsorts.com.marketing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.AllotProductModel;

import org.json.JSONObject;

public class AllotedListAdapter extends RecyclerView.Adapter<AllotedListAdapter.MyViewHolder> {
    FragmentActivity mcontext;
    private List<AllotProductModel> allotments;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    String username;
    String password;
    /**
     * HTTP status of the list reload; it keeps its previous value (0 for a new adapter) when the
     * reload is never sent or fails before a response code is read.
     */
    int status;
    DatabaseHandler db;
    /**
     * HTTP status of the delete request; onPostExecute treats anything but 200 as a failed delete,
     * including 0 when no response code was ever read.
     */
    int statusCode;
    /**
     * Body of the delete response or of its error stream; when the delete fails, onPostExecute
     * looks for a "message" key in it.
     */
    String jsonResponse = "";
    String pos_val = "";
    /**
     * Body of the list reload, parsed as a JSON object in onPostExecute; an empty value makes that
     * parse throw, which leaves the shown list untouched.
     */
    String jsonResponseList = "";
    /**
     * Identifies whose allotments are listed; it builds the reload URL and is handed on to the
     * replacement adapter.
     */
    String request_id = "";
    List<AllotProductModel> listArray;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView product_name, qty, date;
        public ImageView delete;

        public MyViewHolder(View view) {
            super(view);
            product_name = view.findViewById(R.id.product_name);
            qty = view.findViewById(R.id.qty);
            date = view.findViewById(R.id.date);
            delete = view.findViewById(R.id.delete);
        }
    }


    /**
     * Username and password are read from "MyPrefs" once, here, so this instance keeps the values
     * stored at construction; missing keys give empty strings.
     */
    public AllotedListAdapter(FragmentActivity activity, List<AllotProductModel> allotments, String request_id) {
        this.allotments = allotments;
        this.mcontext = activity;
        this.request_id = request_id;
        listArray = new ArrayList<>();
        db = new DatabaseHandler(mcontext);
        sharedPreferences = mcontext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.allott_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The delete handler captures position as final, so it uses the position at bind time.
        final AllotProductModel allotment = allotments.get(position);
        holder.product_name.setText(allotment.getProductname());
        holder.date.setText(allotment.getAllottedDate());
        // The text "null" is shown as N/A; the models built in onPostExecute come from optString,
        // which turns a JSON null into that text.
        if (allotment.getAllottedQty().equals("null")) {
            holder.qty.setText("N/A");
        } else {
            holder.qty.setText(allotment.getAllottedQty());
        }
        // This replaces the name set a few lines above, so only the result of the null check is
        // shown.
        if (allotment.getProductname().equals("null")) {
            holder.product_name.setText("N/A");
        } else {
            holder.product_name.setText(allotment.getProductname());
        }
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(mcontext);
                dialog.setTitle("Confirmation!");
                dialog.setMessage("Are you sure ?");
                dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AsyncTask takes a single varargs type, so the id and the position both
                        // go in as strings, arriving as strings[0] and strings[1].
                        new deleteProduct().execute(allotment.getId(), String.valueOf(position));
                    }
                });
                dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });


    }

    @Override
    public int getItemCount() {
        return allotments.size();
    }

    private class deleteProduct extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The trailing true makes the dialog cancelable, and the next line reverses that so
            // Back cannot close it mid-request; every onPostExecute path dismisses it.
            pd = ProgressDialog.show(mcontext, "Processing", "Please Wait", true, true);
            pd.setCancelable(false);
        }


        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection con3 = null;
            try {

                pos_val = strings[1];
                // The Basic auth value is "username:password" encoded with NO_WRAP, so no line
                // break ends up in the header; with nothing stored it encodes just ":".
                String authStr = username + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
                // strings[0], the allotment id, is appended directly to the delete endpoint.
                url = new URL(Config.DELETE_PRODUCT + strings[0]);
                con3 = (HttpURLConnection) url.openConnection();
                con3.setRequestMethod("GET");
                con3.setRequestProperty("Accept", "*/*");
                con3.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                con3.setRequestProperty("User-Agent", "CodeJava Agent");
                // getResponseCode sends the request; an IOException here jumps to the outer catch
                // and leaves statusCode at its previous value.
                statusCode = con3.getResponseCode();
                if (statusCode == 200) {
                    BufferedReader in3 = new BufferedReader(
                            new InputStreamReader(con3.getInputStream()));
                    String inputLine3;
                    StringBuffer response3 = new StringBuffer();
                    while ((inputLine3 = in3.readLine()) != null) {
                        response3.append(inputLine3);
                    }
                    in3.close();
                    jsonResponse = response3.toString();
                    // The reload uses the same credentials and runs only after a 200 delete, so
                    // the list it fetches is taken after the deletion.
                    HttpURLConnection con = null;
                    try {
                        // Reload the allotted product list after a successful delete
                        URL detail_url = new URL(Config.ALLOTMENT_LIST + request_id);
                        con = (HttpURLConnection) detail_url.openConnection();
                        con.setRequestMethod("GET");
                        con.setRequestProperty("Accept", "*/*");
                        con.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                        con.setRequestProperty("User-Agent", "CodeJava Agent");
                        status = con.getResponseCode();
                        if (status == 200) {
                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(con.getInputStream()));
                            String inputLine;
                            StringBuffer response = new StringBuffer();
                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine);
                            }
                            in.close();
                            jsonResponseList = response.toString();
                        } else {
                            // A non-200 reload still keeps its error body, because onPostExecute
                            // reads "message" from it for the 404 and other branches.
                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(con.getErrorStream()));
                            String inputLine;
                            StringBuffer response = new StringBuffer();
                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine);
                            }
                            in.close();
                            jsonResponseList = response.toString();
                        }

                    } catch (Exception e) {
                        // A failure here is only logged and statusCode is not touched, so
                        // onPostExecute still takes the success path and parses whatever
                        // jsonResponseList holds.
                        Log.e("DashboardException", ":: " + e.getMessage());
                    } finally {
                        if (con != null) {
                            con.disconnect();
                        }
                    }
                } else {
                    // A failed delete keeps the server's error body for the dialog, and no reload
                    // is made.
                    BufferedReader in3 = new BufferedReader(
                            new InputStreamReader(con3.getErrorStream()));
                    String inputLine3;
                    StringBuffer response3 = new StringBuffer();
                    while ((inputLine3 = in3.readLine()) != null) {
                        response3.append(inputLine3);
                    }
                    in3.close();
                    jsonResponse = response3.toString();
                    System.out.println("GET request not worked");
                }

            } catch (Exception e) {
                Log.e("ExceDele", ": " + e.getMessage());
            } finally {
                if (con3 != null) {
                    con3.disconnect();
                }
            }
            // onPostExecute ignores this return value and reads the fields instead.
            return jsonResponse;
        }


        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // When the delete failed or got no response, the dialog shows the body's "message" if
            // there is one. For example, {"message":"Not allowed"} shows "Not allowed", while an
            // empty body makes the parse throw and keeps the fixed text.
            if (statusCode != 200) {
                String message = "Unable to delete the product";
                try {
                    message = new JSONObject(jsonResponse).optString("message", message);
                } catch (Exception ignored) {
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(mcontext);
                dialog.setTitle("Error!");
                dialog.setMessage(message);
                dialog.setPositiveButton("OK", null);
                dialog.show();
                pd.dismiss();
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonResponseList);

                // The shared list is cleared only after the body parses, but before the status
                // check, so the 404 and other branches leave it empty.
                ViewProducts.userList.clear();
                if (status == 200) {
                    if (ViewProducts.no_data.getVisibility() == View.VISIBLE) {
                        ViewProducts.no_data.setVisibility(View.GONE);
                    }
                    // The parsed array is also stored on ViewProducts. Each entry becomes a model
                    // built from id, product_name, allotted_date and allotted_qty via optString,
                    // so a missing key gives an empty string.
                    ViewProducts.result_array = json.getJSONArray("result");
                    for (int i = 0; i < ViewProducts.result_array.length(); i++) {
                        JSONObject c = (JSONObject) ViewProducts.result_array.get(i);
                        AllotProductModel allotment = new AllotProductModel(c.optString("id"), c.optString("product_name"), c.optString("allotted_date"), c.optString("allotted_qty"));
                        ViewProducts.userList.add(allotment);
                    }

                    // A new adapter over the refilled list replaces this one and carries the same
                    // request_id, so its own delete buttons reload the same request.
                    ViewProducts.mAdapter = new AllotedListAdapter(mcontext, ViewProducts.userList, request_id);
                    ViewProducts.recyclerView.setAdapter(ViewProducts.mAdapter);
                    ViewProducts.mLayoutManager = new LinearLayoutManager(mcontext);
                    ViewProducts.recyclerView.setLayoutManager(ViewProducts.mLayoutManager);
                    ViewProducts.recyclerView.setHasFixedSize(true);
                    ViewProducts.recyclerView.setNestedScrollingEnabled(false);
                    // The divider is added only when none exists, so repeated reloads do not stack
                    // dividers on the same RecyclerView.
                    if (ViewProducts.recyclerView.getItemDecorationCount() == 0) {
                        ViewProducts.recyclerView.addItemDecoration(new DividerItemDecoration(mcontext, LinearLayoutManager.VERTICAL));
                    }
                    ViewProducts.recyclerView.setItemAnimator(new DefaultItemAnimator());
                } else if (status == 404) {
                    // A 404 reload is shown as an empty list: the adapter is removed and no_data
                    // shows the server's message, or an empty string if there is none.
                    ViewProducts.recyclerView.setAdapter(null);
                    String message = json.optString("message");
                    ViewProducts.no_data.setVisibility(View.VISIBLE);
                    ViewProducts.no_data.setText(message);
                } else {
                    // Any other reload status shows the message in a dialog; getString throws when
                    // the key is missing, and the catch below then only logs it.
                    final String message = json.getString("message");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mcontext);
                    dialog.setTitle("Error!");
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
                Log.e("Exce", ": " + e.getMessage());
            }
            // This also runs after the catch, so the progress dialog closes even when parsing
            // fails.
            pd.dismiss();
        }
    }
}
