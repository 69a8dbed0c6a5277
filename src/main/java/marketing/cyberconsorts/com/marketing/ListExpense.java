package marketing.cyberconsorts.com.marketing;

import android.app.DatePickerDialog;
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
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mingle.sweetpick.CustomDelegate;
import com.mingle.sweetpick.SweetSheet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import marketing.cyberconsorts.com.marketing.adapter.ExpenseListAdapter;
import marketing.cyberconsorts.com.marketing.model.ExpenseModel;
import marketing.cyberconsorts.com.marketing.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ListExpense extends Fragment {

    RecyclerView recyclerView;

    static List<ExpenseModel> expense_arrayList = new ArrayList<>();

    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String LOGIN_ROLE_ID = "login_role_id";
    public static final String FT_FRM_DATE = "from_date_ft";
    public static final String FT_TO_DATE = "to_date_ft";
    private ArrayList<ExpenseModel> expenseList = new ArrayList<>();

    int current_page;

    String username, password, role_id, basicAuth, agent_id = "", from_date_text = "", to_date_text = "";

    LinearLayout lin_lay;

    TextView no_data, agent_name_title;
    ProgressDialog progressDialog;
    AutoCompleteTextView agent;
    AppCompatEditText from_date, to_date;

    private LinearLayoutManager mLayoutManager;

    ApiInterface apiService;

    MenuItem item;

    RelativeLayout parent_layout, agent_layout, bottomLayout;

    ProgressBar progressBar;

    private ExpenseListAdapter mAdapter;
    boolean isInternetPresent = false;
    ConnectionDetector cd;

    ImageButton mr_cross, from_cross, to_cross;

    SweetSheet mSweetSheet3;

    SwipeRefreshLayout mSwipeRefreshLayout;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog, fromDatePickerDialog2;
    SessionManager sessionManager;
    InputMethodManager imm;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public ListExpense() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expense_list, container, false);

        setHasOptionsMenu(true);

        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");

        editor.putString(FT_FRM_DATE, "");
        editor.putString(FT_TO_DATE, "");
        editor.commit();

        basicAuth = "Basic " + Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);

        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        sessionManager = new SessionManager(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        bottomLayout = (RelativeLayout) view.findViewById(R.id.loadItemsLayout_recyclerView);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        no_data = (TextView) view.findViewById(R.id.no_data);

        cd = new ConnectionDetector(getActivity());

        lin_lay = (LinearLayout) view.findViewById(R.id.lin_lay);
        agent_name_title = (TextView) view.findViewById(R.id.agent_name_title);

        if (role_id.equals("1")) {
            agent_name_title.setVisibility(View.VISIBLE);
        }

        parent_layout = (RelativeLayout) view.findViewById(R.id.parent_layout);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.ROOT_PATH)
                .addConverterFactory(buildGsonConverter()).build();

        //API klass object
        apiService = retrofit.create(ApiInterface.class);

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            retrofitExpense("start");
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
                                                             retrofitExpense("refresh");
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

    private void retrofitExpense(String start) {
        if (start.equals("start")) {
            progressBar.setVisibility(View.VISIBLE);
        }

        current_page = 1;

        String url = Config.GET_EXPENSES + current_page;
        Log.e("Url", ": " + url);

        Call<ExpenseInformation> call = apiService.getExpenseList(basicAuth, url);

        call.enqueue(new Callback<ExpenseInformation>() {
            @Override
            public void onResponse(Call<ExpenseInformation> call, Response<ExpenseInformation> response) {
                if (getActivity() == null) return;
                int statusCode = response.code();
                expenseList.clear();
                recyclerView.setAdapter(null);
                if (statusCode == 200) {
                    item.setVisible(true);
                    try {
                        if (no_data.getVisibility() == View.VISIBLE) {

                            no_data.setVisibility(View.GONE);

                        }
                        expense_arrayList = response.body().getExpenseList();
                        expenseList.addAll(expense_arrayList);
                        lin_lay.setVisibility(View.VISIBLE);

                        mAdapter = new ExpenseListAdapter(getActivity(), expenseList);
                        mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setNestedScrollingEnabled(false);

                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        // Set CustomAdapter as the adapter for RecyclerView.
                        recyclerView.setAdapter(mAdapter);

                        parent_layout.setVisibility(View.VISIBLE);
                        mAdapter.setLoadMoreListener(new ExpenseListAdapter.OnLoadMoreListener() {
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
                        lin_lay.setVisibility(View.GONE);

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
                        lin_lay.setVisibility(View.GONE);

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
            public void onFailure(Call<ExpenseInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Unable to load expenses. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    private void retrofitLoadCall() {
        bottomLayout.setVisibility(View.VISIBLE);
        current_page++;

        String url = Config.GET_EXPENSES + current_page;
        Log.e("UrlLo", ": " + url);
        Call<ExpenseInformation> call = apiService.getExpenseList(basicAuth, url);

        call.enqueue(new Callback<ExpenseInformation>() {
            @Override
            public void onResponse(Call<ExpenseInformation> call, Response<ExpenseInformation> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    expense_arrayList = response.body().getExpenseList();
                    if (expense_arrayList.size() > 0) {

                        expenseList.addAll(expense_arrayList);
                    } else {
                        mAdapter.setMoreDataAvailable(false);
                        Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                    }

                    mAdapter.notifyDataChanged();
                }
                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ExpenseInformation> call, Throwable t) {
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
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("List Expense");
    }

    private void sweetSheet() {
        try {
            mSweetSheet3 = new SweetSheet(parent_layout);
            final CustomDelegate customDelegate = new CustomDelegate(true,
                    CustomDelegate.AnimationType.DuangAnimation);
            final View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.expense_filter_layout, null, false);

            customDelegate.setCustomView(view2);
            mSweetSheet3.setDelegate(customDelegate);
            agent_layout = (RelativeLayout) view2.findViewById(R.id.agent_layout);
            agent = (AutoCompleteTextView) view2.findViewById(R.id.agent);
            from_date = (AppCompatEditText) view2.findViewById(R.id.from_date);
            to_date = (AppCompatEditText) view2.findViewById(R.id.to_date);
            mr_cross = (ImageButton) view2.findViewById(R.id.mr_cross);
            from_cross = (ImageButton) view2.findViewById(R.id.from_cross);
            to_cross = (ImageButton) view2.findViewById(R.id.to_cross);

            if (!role_id.equals("1")) {
                agent_layout.setVisibility(View.GONE);
            }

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
            from_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    from_date_text = "";
                    from_date.setText("");
                }
            });
            to_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    to_date_text = "";
                    to_date.setText("");
                }
            });
            setDateTimeField();
            findViewsById();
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
                            if (agent_id.equals("") & from_date_text.equals("") && to_date_text.equals("")) {
                                Toast.makeText(getActivity(), "Minimum one field is required.", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    filterRetrofit(agent_id, from_date_text,to_date_text);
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

    private void filterRetrofit(final String agent_id, final String from_date_text, final String to_date_text) throws UnsupportedEncodingException {
        progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
        progressDialog.setCancelable(false);

        current_page = 1;

        String url = Config.GET_EXPENSES + current_page + "?user=" + URLEncoder.encode(agent_id, "UTF-8")
                + "&from_date=" + URLEncoder.encode(from_date_text, "UTF-8") +
                "&to_date=" + URLEncoder.encode(to_date_text, "UTF-8");

        Log.e("Url", ": " + url);
        Call<ExpenseInformation> call = apiService.getExpenseList(basicAuth, url);

        call.enqueue(new Callback<ExpenseInformation>() {
            @Override
            public void onResponse(Call<ExpenseInformation> call, Response<ExpenseInformation> response) {
                if (getActivity() == null) return;
                int statusCode = response.code();

                if (statusCode == 200) {
                    expenseList.clear();
                    recyclerView.setAdapter(null);
                    item.setVisible(true);

                    try {
                        if (no_data.getVisibility() == View.VISIBLE) {
                            no_data.setVisibility(View.GONE);
                        }

                        expense_arrayList = response.body().getExpenseList();

                        expenseList.addAll(expense_arrayList);
                        lin_lay.setVisibility(View.VISIBLE);

                        mAdapter = new ExpenseListAdapter(getActivity(), expenseList);
                        mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setNestedScrollingEnabled(false);

                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        // Set CustomAdapter as the adapter for RecyclerView.
                        recyclerView.setAdapter(mAdapter);

                        parent_layout.setVisibility(View.VISIBLE);
                        mAdapter.setLoadMoreListener(new ExpenseListAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAdapter.getItemCount() > 10) {
                                            try {
                                                retrofitFilterLoadCall(agent_id, from_date_text, to_date_text);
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
                        if (lin_lay.getVisibility() == View.VISIBLE) {
                            lin_lay.setVisibility(View.VISIBLE);
                        }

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
                        lin_lay.setVisibility(View.GONE);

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
            public void onFailure(Call<ExpenseInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Unable to apply filter. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void retrofitFilterLoadCall(String agent_id, String from_date_text, String to_date_text) throws UnsupportedEncodingException {
        bottomLayout.setVisibility(View.VISIBLE);
        current_page++;

        String url = Config.GET_EXPENSES + current_page + "?user=" + URLEncoder.encode(agent_id, "UTF-8") + "&from_date=" + URLEncoder.encode(from_date_text, "UTF-8")
                + "&to_date=" + URLEncoder.encode(to_date_text, "UTF-8");
        Log.e("UrlLo", ": " + url);
        Call<ExpenseInformation> call = apiService.getExpenseList(basicAuth, url);

        call.enqueue(new Callback<ExpenseInformation>() {
            @Override
            public void onResponse(Call<ExpenseInformation> call, Response<ExpenseInformation> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    expense_arrayList = response.body().getExpenseList();
                    if (expense_arrayList.size() > 0) {

                        expenseList.addAll(expense_arrayList);
                    } else {
                        mAdapter.setMoreDataAvailable(false);
                        Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                    }

                    mAdapter.notifyDataChanged();
                }
                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ExpenseInformation> call, Throwable t) {
                Log.e("TAG", t.toString());
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }

    //Date
    private void setDateTimeField() {

        from_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    try {
                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        Log.e("KeyBoard Exce", ": " + e.getMessage());
                    }
                    fromDatePickerDialog.show();
                } else {
                    fromDatePickerDialog.hide();
                }
            }
        });

        from_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                fromDatePickerDialog.show();
                return false;
            }
        });


        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        from_date.setText(dateFormatter.format(newDate.getTime()));
                        from_date_text = dateFormatter.format(newDate.getTime());

                        editor.putString(FT_FRM_DATE, dateFormatter.format(newDate.getTime()));
                        editor.commit();
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        //To
        to_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {

                        if (imm.isAcceptingText()) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        Log.e("KeyBoard Exce", ": " + e.getMessage());
                    }
                    fromDatePickerDialog2.show();
                } else {
                    fromDatePickerDialog2.hide();
                }
            }
        });

        to_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                fromDatePickerDialog2.show();
                return false;
            }
        });


        fromDatePickerDialog2 = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        to_date.setText(dateFormatter.format(newDate.getTime()));
                        to_date_text = dateFormatter.format(newDate.getTime());

                        editor.putString(FT_TO_DATE, dateFormatter.format(newDate.getTime()));
                        editor.commit();
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    private void findViewsById() {
        from_date.setInputType(InputType.TYPE_NULL);
        to_date.setInputType(InputType.TYPE_NULL);
    }


}
