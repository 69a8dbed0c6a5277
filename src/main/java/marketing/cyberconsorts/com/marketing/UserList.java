package marketing.cyberconsorts.com.marketing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mingle.sweetpick.CustomDelegate;
import com.mingle.sweetpick.SweetSheet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.adapter.UserListAdapter;
import marketing.cyberconsorts.com.marketing.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserList extends Fragment {

    RecyclerView recyclerView;

    static List<UserModel> user_arrayList = new ArrayList<>();

    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    private ArrayList<UserModel> userList = new ArrayList<>();

    int current_page;

    String username, password, basicAuth, agent_id = "";

    TextView no_data;
    ProgressDialog progressDialog;
    AutoCompleteTextView agent;

    private LinearLayoutManager mLayoutManager;

    ApiInterface apiService;

    MenuItem item;

    RelativeLayout parent_layout, bottomLayout;

    ProgressBar progressBar;

    private UserListAdapter mAdapter;
    boolean isInternetPresent = false;
    ConnectionDetector cd;

    ImageButton mr_cross;

    SweetSheet mSweetSheet3;

    SwipeRefreshLayout mSwipeRefreshLayout;
    SessionManager sessionManager;
    InputMethodManager imm;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public UserList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_list, container, false);

        setHasOptionsMenu(true);

        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");

        basicAuth = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);

        sessionManager = new SessionManager(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        bottomLayout = (RelativeLayout) view.findViewById(R.id.loadItemsLayout_recyclerView);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        no_data = (TextView) view.findViewById(R.id.no_data);

        cd = new ConnectionDetector(getActivity());

        parent_layout = (RelativeLayout) view.findViewById(R.id.parent_layout);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.ROOT_PATH)
                .addConverterFactory(buildGsonConverter()).build();

        //API klass object
        apiService = retrofit.create(ApiInterface.class);

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            retrofitUser("start");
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

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                     @Override
                                                     public void onRefresh() {
                                                         isInternetPresent = cd.isConnectingToInternet();
                                                         if (isInternetPresent) {
                                                             retrofitUser("refresh");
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

        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent,
                R.color.completed);

        sweetSheet();

        return view;
    }

    private Converter.Factory buildGsonConverter() {
        return GsonConverterFactory.create();
    }

    private void retrofitUser(String start) {
        if (start.equals("start")) {
            progressBar.setVisibility(View.VISIBLE);
        }

        current_page = 1;

        String url = Config.GET_USER + current_page;
        Log.e("Url", ": " + url);

        Call<UserInformation> call = apiService.getUserList(basicAuth, url);

        call.enqueue(new Callback<UserInformation>() {
            @Override
            public void onResponse(Call<UserInformation> call, Response<UserInformation> response) {
                if (getActivity() == null) return;
                int statusCode = response.code();
                userList.clear();
                recyclerView.setAdapter(null);
                if (statusCode == 200) {
                    item.setVisible(true);
                    try {
                        if (no_data.getVisibility() == View.VISIBLE) {

                            no_data.setVisibility(View.GONE);

                        }
                        user_arrayList = response.body().getUserList();
                        userList.addAll(user_arrayList);

                        mAdapter = new UserListAdapter(getActivity(), userList);
                        mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setNestedScrollingEnabled(false);

                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        // Set CustomAdapter as the adapter for RecyclerView.
                        recyclerView.setAdapter(mAdapter);

                        parent_layout.setVisibility(View.VISIBLE);
                        mAdapter.setLoadMoreListener(new UserListAdapter.OnLoadMoreListener() {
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

                    item.setVisible(false);

                    try {
                        parent_layout.setVisibility(View.VISIBLE);

                        String message = new JSONObject(response.errorBody().string()).getString("message");

                        no_data.setVisibility(View.VISIBLE);
                        no_data.setText(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    item.setVisible(false);

                    try {
                        parent_layout.setVisibility(View.VISIBLE);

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
            public void onFailure(Call<UserInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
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
        current_page++;

        String url = Config.GET_USER + current_page;
        Log.e("UrlLo", ": " + url);
        Call<UserInformation> call = apiService.getUserList(basicAuth, url);

        call.enqueue(new Callback<UserInformation>() {
            @Override
            public void onResponse(Call<UserInformation> call, Response<UserInformation> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    user_arrayList = response.body().getUserList();
                    if (user_arrayList.size() > 0) {

                        userList.addAll(user_arrayList);
                    } else {
                        mAdapter.setMoreDataAvailable(false);
                        Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                    }

                    mAdapter.notifyDataChanged();
                }
                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<UserInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        item = menu.findItem(R.id.filter_docter);
        item.setVisible(true);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mSweetSheet3.toggle();

                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("List MR");
    }

    private void sweetSheet() {
        try {
            mSweetSheet3 = new SweetSheet(parent_layout);
            final CustomDelegate customDelegate = new CustomDelegate(true,
                    CustomDelegate.AnimationType.DuangAnimation);
            final View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.user_filter_layout, null, false);

            customDelegate.setCustomView(view2);
            mSweetSheet3.setDelegate(customDelegate);
            agent = (AutoCompleteTextView) view2.findViewById(R.id.agent);
            mr_cross = (ImageButton) view2.findViewById(R.id.mr_cross);

            try {
                //Suggestion
                final MRAttendanceSuggestion mrSuggestion = new MRAttendanceSuggestion(getActivity(), android.R.layout.simple_dropdown_item_1line);

                agent.setThreshold(1);
                agent.setAdapter(mrSuggestion);

                agent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        UserModel object = mrSuggestion.getItem(position);
                        agent.setText(object.getName());


                        agent_id = object.getId();

                    }
                });

                agent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.d("AutocompleteContacts", "onItemSelected() position " + i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        agent_id = "";
                    }
                });

                mrSuggestion.notifyDataSetChanged();
            } catch (Exception e1) {
                Log.e("Exce", e1.getMessage());

            }
            mr_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agent_id = "";

                    agent.setText("");
                }
            });
            AppCompatButton apply = (AppCompatButton) view2.findViewById(R.id.apply);
            AppCompatButton cancel = (AppCompatButton) view2.findViewById(R.id.cancel);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                    mSweetSheet3.dismiss();
                }
            });


            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            if (agent_id.equals("")) {
                                Toast.makeText(getActivity(), "Please select an MR.", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    filterRetrofit(agent_id);
                                    mSweetSheet3.dismiss();
                                } catch (Exception e) {
                                    Log.e("UrlExce", ": " + e.getMessage());
                                }
                            }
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

                }
            });
        } catch (Exception e1) {
            Log.e("SheetException", e1.getMessage());
        }
    }

    private void filterRetrofit(final String agent_id) throws UnsupportedEncodingException {
        progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
        progressDialog.setCancelable(false);

        current_page = 1;

        String url = Config.FILTER_USER + "/" + current_page + "?user=" + URLEncoder.encode(agent_id, "UTF-8");

        Log.e("Url", ": " + url);
        Call<UserInformation> call = apiService.getUserList(basicAuth, url);

        call.enqueue(new Callback<UserInformation>() {
            @Override
            public void onResponse(Call<UserInformation> call, Response<UserInformation> response) {
                if (getActivity() == null) return;
                int statusCode = response.code();

                if (statusCode == 200) {
                    userList.clear();
                    recyclerView.setAdapter(null);
                    item.setVisible(true);

                    try {
                        if (no_data.getVisibility() == View.VISIBLE) {
                            no_data.setVisibility(View.GONE);
                        }

                        user_arrayList = response.body().getUserList();

                        userList.addAll(user_arrayList);

                        mAdapter = new UserListAdapter(getActivity(), userList);
                        mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setNestedScrollingEnabled(false);

                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        // Set CustomAdapter as the adapter for RecyclerView.
                        recyclerView.setAdapter(mAdapter);

                        parent_layout.setVisibility(View.VISIBLE);
                        mAdapter.setLoadMoreListener(new UserListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAdapter.getItemCount() > 10) {
                                            try {
                                                retrofitFilterLoadCall(agent_id);
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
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
                    item.setVisible(true);

                    try {
                        parent_layout.setVisibility(View.VISIBLE);

                        String message = new JSONObject(response.errorBody().string()).getString("message");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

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
                } else {
                    item.setVisible(true);

                    try {
                        parent_layout.setVisibility(View.VISIBLE);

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

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }

                if (mSwipeRefreshLayout.isRefreshing()) {

                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(Call<UserInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    private void retrofitFilterLoadCall(String agent_id) throws UnsupportedEncodingException {
        bottomLayout.setVisibility(View.VISIBLE);
        current_page++;

        String url = Config.FILTER_USER + "/" + current_page + "?user=" + URLEncoder.encode(agent_id, "UTF-8");
        Log.e("UrlLo", ": " + url);
        Call<UserInformation> call = apiService.getUserList(basicAuth, url);

        call.enqueue(new Callback<UserInformation>() {
            @Override
            public void onResponse(Call<UserInformation> call, Response<UserInformation> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    user_arrayList = response.body().getUserList();
                    if (user_arrayList.size() > 0) {

                        userList.addAll(user_arrayList);
                    } else {
                        mAdapter.setMoreDataAvailable(false);
                        Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                    }

                    mAdapter.notifyDataChanged();
                }
                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<UserInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }


}
