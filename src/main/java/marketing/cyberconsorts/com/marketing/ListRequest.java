package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.adapter.RequestListAdapter;
import marketing.cyberconsorts.com.marketing.model.RequestListModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Paged list of sample requests (list-requests/{page}). A row opens the sample detail screen
 * through RequestListAdapter, which passes the request id under key "ID".
 */
public class ListRequest extends Fragment {

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    String username, password, basicAuth;

    private static final String TAG = "ListRequest: ";
    ProgressBar progressBar;

    int current_page;

    private RequestListAdapter mAdapter;
    RecyclerView recyclerView;
    static List<RequestListModel> request_arrayList = new ArrayList<>();

    private ArrayList<RequestListModel> requestList = new ArrayList<>();
    RelativeLayout bottomLayout;
    SwipeRefreshLayout mSwipeRefreshLayout;

    ConnectionDetector cd;
    boolean isInternetPresent = false;
    ApiInterface apiService;
    TextView no_data;
    SessionManager sessionManager;

    private LinearLayoutManager mLayoutManager;

    public ListRequest() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.request_list, container, false);
        /*Initilize the preferences*/
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        /*Basic Auth base64encode*/
        basicAuth = "Basic " + Base64.encodeToString(String.format(
                "%s:%s", username, password).getBytes(), Base64.NO_WRAP);
        sessionManager = new SessionManager(getActivity());

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.loadItemsLayout_recyclerView);
        no_data = (TextView) view.findViewById(R.id.no_data);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);

        /*Check internet connection*/
        cd = new ConnectionDetector(getActivity());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.ROOT_PATH)
                .addConverterFactory(buildGsonConverter())
                .build();

        apiService = retrofit.create(ApiInterface.class);

        //divider line code start
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            /*Call request list Api*/
            retrofitCall("start");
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

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    public void onRefresh() {
                        isInternetPresent = cd.isConnectingToInternet();

                        if (isInternetPresent) {
                            progressBar.setVisibility(View.GONE);
                            retrofitCall("refresh");
                        } else {
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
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

                    }
                }
        );

        // Colours of the refresh indicator
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimaryDark);

        return view;
    }

    private void retrofitCall(String start) {
        if (start.equals("start")) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        current_page = 1;

        final String url = Config.REQUEST_LIST + current_page;
        Call<RequestInformation> call = apiService.getRequestList(basicAuth, url);
        Log.e(TAG, "retrofitCall: URL: " + url);
        call.enqueue(new Callback<RequestInformation>() {
            @Override
            public void onResponse(Call<RequestInformation> call, Response<RequestInformation> response) {
                if (getActivity() == null) return;
                int statusCode = response.code();
                requestList.clear();
                recyclerView.setAdapter(null);
                if (statusCode == 200) {
                    try {
                        if (no_data.getVisibility() == View.VISIBLE) {
                            no_data.setVisibility(View.GONE);
                        }
                        request_arrayList = response.body().getRequestList();
                        requestList.addAll(request_arrayList);

                        mAdapter = new RequestListAdapter(getActivity(), requestList);
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.setLoadMoreListener(new RequestListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAdapter.getItemCount() > 10) {
                                            retrofitLoadCall();
                                        }
                                    }
                                });
                            }
                        });

                    } catch (Exception e) {
                        Log.e("Message", "--" + e.getMessage());
                    }
                } else if (statusCode == 401) {
                    try {
                        String message = new JSONObject(response.errorBody().string()).getString("message");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Authentication Error!");
                        dialog.setCancelable(false);
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                if (CommonAsync.getJsonResponse(getActivity(), Config.LOGOUT).equals("200")) {
                                    sessionManager.logoutUser();
                                    editor.clear();
                                    editor.commit();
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
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (statusCode == 404) {
                    try {
                        String message = new JSONObject(response.errorBody().string()).getString("message");
                        no_data.setVisibility(View.VISIBLE);
                        no_data.setText(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        String message = new JSONObject(response.errorBody().string()).getString("message");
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
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<RequestInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                // Hide the spinners, so a failed call does not leave the screen loading forever
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void retrofitLoadCall() {
        bottomLayout.setVisibility(View.VISIBLE);
        current_page = current_page + 1;
        final String url = Config.REQUEST_LIST + current_page;
        Call<RequestInformation> call = apiService.getRequestList(basicAuth, url);
        Log.e(TAG, "retrofitLoadCall: URL: " + url);
        call.enqueue(new Callback<RequestInformation>() {
            @Override
            public void onResponse(Call<RequestInformation> call, Response<RequestInformation> response) {
                if (getActivity() == null) return;

                if (response.isSuccessful()) {
                    request_arrayList = response.body().getRequestList();
                    if (request_arrayList.size() > 0) {
                        requestList.addAll(request_arrayList);
                    } else {
                        mAdapter.setMoreDataAvailable(false);
                        Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                    }
                    mAdapter.notifyDataChanged();
                }
                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RequestInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }

    private Converter.Factory buildGsonConverter() {
        return GsonConverterFactory.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("List Request");
    }
}
