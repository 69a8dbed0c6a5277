package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.AllotProductModel;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The products allotted to one sample request (allotted-products/list/{request_id}). The list
 * views are static, because AllotedListAdapter reloads them after it deletes a row.
 */
public class ViewProducts extends Fragment {

    static List<AllotProductModel> userList = new ArrayList<AllotProductModel>();
    static TextView no_data;
    static JSONArray result_array = null;
    static AllotedListAdapter mAdapter;
    static RecyclerView recyclerView;
    static RecyclerView.LayoutManager mLayoutManager;

    ProgressBar progressBar;
    TextView request_code;
    String username;
    String password;
    String request_id = "";
    String code_final = "";
    ConnectionDetector cd;
    boolean isInternetPresent = false;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    SessionManager sessionManager;
    // Shared preferences file name
    public static final String MyPREFERENCES = "MyPrefs";
    // Session parameters
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_products, container, false);

        // Shared Preferences
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        sessionManager = new SessionManager(getActivity());
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        no_data = (TextView) view.findViewById(R.id.no_data);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        request_code = (TextView) view.findViewById(R.id.request_code);
        cd = new ConnectionDetector(getActivity());

        // The same keys AdminDetailProduct reads
        Bundle b = getArguments();
        request_id = b.getString("detail_id");
        code_final = b.getString("CODE");
        request_code.setText(code_final);

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            retrofitCall();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("View Products");
    }

    private void retrofitCall() {
        progressBar.setVisibility(View.VISIBLE);
        String basicAuth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
        ApiInterface apiService = new Retrofit.Builder()
                .baseUrl(Config.ROOT_PATH)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiInterface.class);
        apiService.getSampleList(basicAuth, Config.ALLOTMENT_LIST + request_id).enqueue(new Callback<AllotInformation>() {
            @Override
            public void onResponse(Call<AllotInformation> call, Response<AllotInformation> response) {
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                int statusCode = response.code();
                try {
                    userList.clear();
                    if (statusCode == 200) {
                        if (no_data.getVisibility() == View.VISIBLE) {
                            no_data.setVisibility(View.GONE);
                        }
                        userList.addAll(response.body().getSampleList());

                        mAdapter = new AllotedListAdapter(getActivity(), userList, request_id);
                        mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                        recyclerView.setAdapter(mAdapter);
                        return;
                    }
                    JSONObject json = new JSONObject(response.errorBody().string());
                    if (statusCode == 401) {
                        final String message = json.optString("message");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Authentication Error!");
                        dialog.setCancelable(false);
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                String logoutStatus = CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT);
                                if (logoutStatus.equals("200")) {
                                    // Reset values in session
                                    sessionManager.logoutUser();

                                    // Reset values in shared preferences
                                    editor.clear();
                                    editor.commit();

                                    // Redirect to Login Screen
                                    Intent logou_intent = new Intent(getActivity(), Login.class);
                                    logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(logou_intent);
                                    getActivity().finish();
                                } else {
                                    AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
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
                    } else if (statusCode == 404) {
                        // No product allotted yet: the server's message goes into no_data
                        recyclerView.setAdapter(null);
                        String message = json.optString("message");
                        no_data.setVisibility(View.VISIBLE);
                        no_data.setText(message);
                    } else {
                        final String message = json.optString("message");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
                    Log.e("AllottedExce", ": " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<AllotInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                progressBar.setVisibility(View.GONE);
                if (getActivity() == null) return;
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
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
        });
    }
}
