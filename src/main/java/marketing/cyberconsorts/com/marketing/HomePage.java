/*
 * Dashboard screen fragment: on creation it reads session values and feature flags from the
 * "MyPrefs" shared preferences, then either forwards straight to a user, visit or notification
 * screen (chosen by its arguments and the stored notification type) or builds the dashboard
 * through startFragment. startFragment wires the floating buttons, counters, pull-to-refresh and
 * bar chart, then runs getDashBoardData, which makes two Basic-auth GET requests off the main
 * thread. The result handler saves the flags and raw bodies to preferences, rebuilds the
 * navigation drawer through AdminSlideMethod from a bundled JSON asset, updates the badge,
 * counters and chart, and fills the attendance type lists. The attendance dialog reads those lists
 * and posts its form through markAttendance. Many fields are static or shared across these steps
 * (editor, flags, agent_id, statusCode, the date field), so startFragment must have run before any
 * button, dialog or task touches the views.
 */
package marketing.cyberconsorts.com.marketing;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import marketing.cyberconsorts.com.marketing.model.UserModel;
import marketing.cyberconsorts.com.marketing.model.VisitReportModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the chart's value-selected listener, so tapping a bar shows that bar's date and visit
 * count in a toast.
 */
public class HomePage extends Fragment implements OnChartValueSelectedListener {


	/**
	 * Keys into the "MyPrefs" preferences; the values under ATTENDANCE, EXPENSE, TOUR and SAMPLING
	 * are written by the dashboard fetch and read back to show or hide menu entries and the
	 * attendance button.
	 */
	public static final String PRODUCT_DATA = "product_data";
	public static final String ATTENDANCE = "attendance";
	public static final String EXPENSE = "expense";
	public static final String TOUR = "tour";
	public static final String SAMPLING = "sampling";
	public static final String LOGIN_ROLE_ID = "login_role_id";


	/**
	 * Preference key for the last date picked in the attendance dialog, stored as yyyy-MM-dd;
	 * onCreateView resets it to "", so each new dashboard opens the picker at today.
	 */
	public static final String DATE_DIALOG = "date_dialog";

	/**
	 * This fragment's arguments; null when it was created without any, which sends onCreateView
	 * straight to startFragment.
	 */
	static Bundle bundle;

	/**
	 * Static so the date picker callbacks and markAttendance can reach the dialog fields that
	 * openAttendanceDialog most recently inflated.
	 */
	static EditText date_et, remarks_et;

	static String final_visit_date;

	/**
	 * Attendance flag as a string; only the exact value "1" shows the attendance button, and
	 * AdminSlideMethod hides the attendance drawer entry only when it is "0".
	 */
	static String attendance_en = "";

	String password;


	ProgressBar progressBar;
	BarChart BmChart;

	private SimpleDateFormat dateFormatter;

	View view;
	InputMethodManager imm;

	String jsonResponse, commonResponse;
	/**
	 * Status codes written by the background tasks and read in their onPostExecute; statusCode is
	 * shared by all three tasks, so whichever finishes its request last wins.
	 */
	int statusCode, statusCode2;
	TextView active_user, meeting_count, bar_chart_title, visit_count;
	SwipeRefreshLayout swipeRefreshLayout;
	ConnectionDetector cd;
	boolean isInternetPresent = false;
	private DatePickerDialog fromDatePickerDialog;
	/**
	 * Rows of the last visit report, kept in the same order as date_st_arr and visit_count_arr.
	 */
	ArrayList<VisitReportModel> visit_dataList = new ArrayList<VisitReportModel>();

	public static final String USERID = "id_user";
	static SharedPreferences sharedPreferences;
	static SharedPreferences.Editor editor;
	public static final String MyPREFERENCES = "MyPrefs";

	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	RelativeLayout rlt11;
	/**
	 * User id passed in through the arguments; onCreateView forwards it to UserDetail when the
	 * argument "type" is "1".
	 */
	static String user_id = "";
	/**
	 * Stored user id; a non-empty value makes onCreateView decide by the argument "type" before it
	 * looks at any stored notification.
	 */
	static String user_check = "";
	FloatingActionButton track_mt_bt, visit_list_bt, attendance_ft;
	static String notification_type_id = "", notification_type = "";


	String username;
	/**
	 * Date labels of the chart, indexed by bar x position; filled together with visit_count_arr so
	 * index i in both lists describes the same bar.
	 */
	ArrayList<String> date_st_arr = new ArrayList<String>();

	ArrayList<Float> visit_count_arr = new ArrayList<Float>();


	/**
	 * Totals as returned by the server; they stay "" until a fetch succeeds, and the counter click
	 * handlers ignore "", "null" and "0".
	 */
	String total_active_user = "", total_visit_count = "";
	FloatingActionMenu materialDesignFAM;

	static String nt_type = "";
	/**
	 * Parallel lists of attendance type names and ids from the dashboard response; the dialog
	 * shows the names and maps a tapped name back to its id by index.
	 */
	ArrayList<String> attendance_name = new ArrayList<>();
	ArrayList<String> attendance_id = new ArrayList<>();
	TextInputLayout textAgentName, textDate;
	AutoCompleteTextView agent_name_et;
	/**
	 * Id of the attendance type chosen in the dialog's list; "" means none, which validateDialog
	 * rejects.
	 */
	String attendanceId = "";
	static TimePickerDialog timePickerDialog = null;
	/**
	 * agent_id is "" until a suggestion with a usable id is picked; it is only changed by a pick,
	 * so editing the text afterwards keeps the earlier id.
	 */
	static String agent_id = "", expense_en = "", tour_en = "", sampling = "";
	static String role_id = "";
	SessionManager sessionManager;

	/**
	 * Inflates the layout, loads stored state and decides whether this screen shows the dashboard
	 * or immediately replaces itself with another fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_page, container, false);
		setHasOptionsMenu(true);
		// Runs first so the location permission prompt appears on every dashboard open where
		// neither location permission is held.
		marshmallowGPSPremissionCheck();
		//Set Value into bar chart
		BmChart = (BarChart) view.findViewById(R.id.bmChart);

		dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		// Writing "" under DATE_DIALOG makes setDateTimeField fall back to today's date for the
		// first picker on this screen.
		editor = sharedPreferences.edit();
		editor.putString(DATE_DIALOG, "");
		editor.commit();
		sessionManager = new SessionManager(getActivity());
		user_check = sharedPreferences.getString(USERID, "");
		attendance_en = sharedPreferences.getString(ATTENDANCE, "");
		expense_en = sharedPreferences.getString(EXPENSE, "");
		tour_en = sharedPreferences.getString(TOUR, "");
		sampling = sharedPreferences.getString(SAMPLING, "");
		role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");
		notification_type_id = sharedPreferences.getString("notification_type_id", "");
		notification_type = sharedPreferences.getString("notification_type", "");
		// When arguments exist they are checked in this order: stored user id, stored notification
		// type, then the nt_type argument; the first that applies decides the screen.
		bundle = getArguments();
		if (bundle != null) {
			user_id = bundle.getString("user_id");
			nt_type = bundle.getString("nt_type");
		}
		if (bundle != null) {
			if (!user_check.isEmpty()) {
				// Type "1" opens UserDetail for the argument user id and also stores it under
				// "user_id_sh"; type "2" does nothing here, so startFragment is not called and the
				// dashboard widgets are left unbound; any other type builds the dashboard.
				if(bundle.getString("type").equals("1")) {
					DashBoard mainActivity = (DashBoard) getActivity();
					FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("user_id", user_id);
					bundle.putString("from_notification", "false");
					bundle.putString("notification", "true");
					editor.putString("user_id_sh", user_id);
					editor.commit();
					Fragment homeFragment = new UserDetail();
					fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
					// Replacing the container and adding to the back stack lets Back return to the
					// dashboard; setArguments after replace still works because the transaction
					// only runs at commit.
					fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
					homeFragment.setArguments(bundle);
					mainActivity.getSupportActionBar().setTitle("MR Detail");
					fragmentTransaction.commit();
				}else if(bundle.getString("type").equals("2")){
				}else {
					startFragment();

				}
			} else if (!notification_type.isEmpty()) {
				// Notification type "1" opens UserDetail and "2" opens VisitDetail, both for the
				// stored notification id and marked as coming from a notification; any other value
				// builds the dashboard.
				if (notification_type.equals("1")) {
					DashBoard mainActivity = (DashBoard) getActivity();
					FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("user_id", notification_type_id);
					bundle.putString("from_notification", "true");
					bundle.putString("notification", "false");
					Fragment homeFragment = new UserDetail();
					fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
					fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
					homeFragment.setArguments(bundle);
					mainActivity.getSupportActionBar().setTitle("MR Detail");
					fragmentTransaction.commit();
				} else if (notification_type.equals("2")) {
					DashBoard mainActivity = (DashBoard) getActivity();
					FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("id", notification_type_id);
					bundle.putString("from_notification", "true");
					bundle.putString("notification", "false");
					Fragment homeFragment = new VisitDetail();
					fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
					fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
					homeFragment.setArguments(bundle);
					mainActivity.getSupportActionBar().setTitle("Visit Detail");
					fragmentTransaction.commit();
				} else {
					startFragment();
				}
			} else if (nt_type != null) {
				// The argument is compared with the text "null", so both a Java null (checked
				// above) and the string "null" lead to the dashboard.
				if (!nt_type.equals("null")) {
					DashBoard mainActivity = (DashBoard) getActivity();
					FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					new Bundle().putString("from_notification", "false");
					Fragment homeFragment = new NotificationFragment();
					fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
					fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
					// The notification screen receives this fragment's own arguments
					homeFragment.setArguments(bundle);
					mainActivity.getSupportActionBar().setTitle("Notifications");
					fragmentTransaction.commit();
				} else {
					startFragment();
				}
			} else {
				startFragment();
			}
		} else {
			startFragment();
		}

		// The view is returned in every branch, even when another fragment has just been committed
		// over it.
		return view;
	}

	/**
	 * Binds the dashboard widgets, attaches every click, refresh and chart listener, then starts
	 * the first dashboard download if a connection is present.
	 */
	private void startFragment() {
		// The stored username and password are kept in fields because markAttendance builds its
		// Basic auth header from them, while the dashboard tasks receive them as parameters.
		username = sharedPreferences.getString(USERNAME, "");
		password = sharedPreferences.getString(PASSWORD, "");


		//Regular Type of font
		mTfRegular = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

		//Light Type of font
		mTfLight = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf");

		// Initialize ProgressBar and views
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		bar_chart_title = (TextView) view.findViewById(R.id.bar_chart_title);
		meeting_count = (TextView) view.findViewById(R.id.meeting_count);
		active_user = (TextView) view.findViewById(R.id.active_user);
		visit_count = (TextView) view.findViewById(R.id.visit_count);
		rlt11 = (RelativeLayout) view.findViewById(R.id.rlt11);
		materialDesignFAM = (FloatingActionMenu) view.findViewById(R.id.floating_btn);

		track_mt_bt = (FloatingActionButton) view.findViewById(R.id.track_mr_ft);
		visit_list_bt = (FloatingActionButton) view.findViewById(R.id.visit_list_ft);
		attendance_ft = (FloatingActionButton) view.findViewById(R.id.attendance_ft);

		// Only "1" shows the attendance button; in both branches the floating menu ends visible.
		if (attendance_en.equals("1")) {
			attendance_ft.setVisibility(View.VISIBLE);
			materialDesignFAM.setVisibility(View.GONE);
			materialDesignFAM.setVisibility(View.VISIBLE);
		} else {

			attendance_ft.setVisibility(View.GONE);
			materialDesignFAM.setVisibility(View.GONE);
			materialDesignFAM.setVisibility(View.VISIBLE);

		}
		// Every toggle, whether opening or closing, sets a 0.75 dim amount and the dim-behind flag
		// on the activity window.
		materialDesignFAM.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
			@Override
			public void onMenuToggle(boolean opened) {

				getActivity().getWindow().getAttributes().dimAmount = 0.75f;
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			}
		});
		// Closes the floating menu first, then opens MrListing under the "Track MR" title.
		track_mt_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				materialDesignFAM.close(true);
				DashBoard mainActivity = (DashBoard) getActivity();
				FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("Category_Name", "Track MR");
				Fragment homeFragment = new MrListing();
				fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
				fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
				homeFragment.setArguments(bundle);
				mainActivity.getSupportActionBar().setTitle("Track MR");
				fragmentTransaction.commit();
			}
		});

		// Closes the floating menu, then opens ListVisit under the "List Visit" title.
		visit_list_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				materialDesignFAM.close(true);
				DashBoard mainActivity = (DashBoard) getActivity();
				FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("Category_Name", "List Visit");
				Fragment homeFragment = new ListVisit();
				fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
				fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
				homeFragment.setArguments(bundle);
				mainActivity.getSupportActionBar().setTitle("List Visit");
				fragmentTransaction.commit();
			}
		});

		// Opens the attendance dialog, which relies on attendance_name and attendance_id already
		// filled by a successful dashboard fetch.
		attendance_ft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				materialDesignFAM.close(true);
				openAttendanceDialog();

			}
		});
		// Create Swipe to Refresh Initialize , start
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.activity_main_swipe_refresh_layout);

		// refresh listener .
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Connectivity is checked on each pull; the refresh task, unlike the first
						// load, clears the chart and stops the spinner when it finishes.
						isInternetPresent = cd.isConnectingToInternet();
						if(isInternetPresent) {
							new getDashBoardRefresh().execute(username, password);
						}else{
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
		// Navigates only when the active-user total is present and not "0", so tapping before the
		// first successful fetch does nothing.
		active_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (total_active_user != null && (!total_active_user.isEmpty() && !total_active_user.equals("null"))) {
					if (!total_active_user.equals("0")) {
						DashBoard mainActivity = (DashBoard) getActivity();
						FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						Bundle bundle = new Bundle();
						bundle.putString("Category_Name", "Track MR");
						Fragment homeFragment = new MrListing();
						fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
						fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
						homeFragment.setArguments(bundle);
						mainActivity.getSupportActionBar().setTitle("Track MR");
						fragmentTransaction.commit();
					}
				}
			}
		});

		// Same rule as the active-user counter, using today's visit total to decide whether
		// ListVisit opens.
		meeting_count.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (total_visit_count != null && (!total_visit_count.isEmpty() && !total_visit_count.equals("null"))) {
					if (!total_visit_count.equals("0")) {
						DashBoard mainActivity = (DashBoard) getActivity();
						FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						Bundle bundle = new Bundle();
						bundle.putString("Category_Name", "List Visit");
						Fragment homeFragment = new ListVisit();
						fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
						fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
						homeFragment.setArguments(bundle);
						mainActivity.getSupportActionBar().setTitle("List Visit");
						fragmentTransaction.commit();
					}
				}
			}
		});

		swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
				R.color.colorAccent, R.color.title_bar_color);

		// Created before the first connectivity check below; the refresh listener reads cd only
		// when a pull happens, after this line has run.
		cd = new ConnectionDetector(getActivity());

		BmChart.setOnChartValueSelectedListener(this);

		BmChart.setDrawBarShadow(false);
		BmChart.setDrawValueAboveBar(true);

		BmChart.getDescription().setEnabled(false);

		// The chart draws value labels only while fewer than 60 entries are visible.
		BmChart.setMaxVisibleValueCount(60);
		BmChart.setDoubleTapToZoomEnabled(false);
		BmChart.setPinchZoom(false);
		BmChart.setDrawGridBackground(false);
		// First load shows the progress bar; without a connection a non-cancelable notice is shown
		// and the dashboard stays empty until a pull-to-refresh.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			new getDashBoardData().execute(username, password);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle(R.string.internet_title);
			dialog.setMessage(R.string.internet_error_message);
			dialog.setCancelable(false);
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.show();
		}


	}

	/**
	 * Builds and shows the mark-attendance dialog: agent autocomplete, date field backed by a
	 * picker, remarks and a single-choice list of attendance types; Mark validates and then hands
	 * the values and the dialog to markAttendance.
	 */
	private void openAttendanceDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.tour_dialog_admin, null);
		dialog.setView(dialogView);
		dialog.setCancelable(false);
		final ListView listView = (ListView) dialogView.findViewById(R.id.lstDemo);
		textAgentName = (TextInputLayout) dialogView.findViewById(R.id.textAgentName);
		textDate = (TextInputLayout) dialogView.findViewById(R.id.textDate);
		agent_name_et = (AutoCompleteTextView) dialogView.findViewById(R.id.agent_name);
		date_et = (EditText) dialogView.findViewById(R.id.et_date);
		remarks_et = (EditText) dialogView.findViewById(R.id.remarks);
		TextView mark_tv = (TextView) dialogView.findViewById(R.id.mark);
		TextView cancel_tv = (TextView) dialogView.findViewById(R.id.cancel);


		dialog.setTitle(Html.fromHtml("<font color='#034997'>Mark Attendance:</font>"));


		try {
			final MRAttendanceSuggestion mrSuggestion = new MRAttendanceSuggestion(getActivity(),
					android.R.layout.simple_dropdown_item_1line);

			// Suggestions start after one typed character.
			agent_name_et.setThreshold(1);
			agent_name_et.setAdapter(mrSuggestion);
			agent_name_et.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
										long arg3) {

					// A picked suggestion sets both the text and agent_id; an id that is empty or
					// the text "null" clears agent_id, so validation then reports the agent name
					// as missing.
					UserModel object = mrSuggestion.getItem(position);
					agent_name_et.setText(object.getName());
					if (object.getId().equals("null") || object.getId().isEmpty() || object.getId().equals("")){
						agent_id = "";
					}else {
						agent_id = object.getId();
					}
				}
			});
			agent_name_et.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					Log.d("AutocompleteContacts", "onItemSelected() position " + i);

				}


				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
			mrSuggestion.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("Exce", e.getMessage());
		}


		// Sets the date field's input type to none so tapping it does not bring up the soft
		// keyboard.
		findViewsById();
		// Must run before the listeners below, because it is what creates fromDatePickerDialog
		// that they show.
		setDateTimeField();
		date_et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(view);
				fromDatePickerDialog.show();
			}
		});

		// Replaces the focus listener set in setDateTimeField, so this one, which also calls
		// hideKeyboard, is the one in effect.
		date_et.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean b) {
				if (b) {
					hideKeyboard(view);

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

		// Shows the names from the last successful dashboard fetch; if none succeeded the list is
		// empty and no type can be chosen.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, attendance_name);
		listView.setAdapter(arrayAdapter);

		// The created dialog is kept so Cancel and a successful markAttendance can dismiss it.
		final AlertDialog dialog2 = dialog.create();
		dialog2.show();

		mark_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateDialog() == true) {
					String date_st = date_et.getText().toString();
					String remarks_st = remarks_et.getText().toString();
					// Parameter order matters: markAttendance sends them as user_id, date, type
					// and remarks.
					new markAttendance(dialog2).execute(agent_id, date_st, attendanceId, remarks_st);
				}
			}
		});
		cancel_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
				// Cancel resets the chosen attendance type but keeps agent_id and the stored date
				// for the next dialog.
				attendanceId = "";
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView arg0, View view, int position, long itemId) {
				arg0.getItemAtPosition(position).toString();
				// The id is found by looking the tapped name up in attendance_name; with duplicate
				// names indexOf returns the first, so every duplicate maps to the first id.
				int index = attendance_name.indexOf(arg0.getItemAtPosition(position).toString());
				attendanceId = attendance_id.get(index);

				CheckedTextView chk = (CheckedTextView) view;
				CheckedTextView v;
				// getChildAt only reaches rows currently on screen, so only visible rows are reset
				// to black before the tapped row turns blue.
				for (int i = 0; i < listView.getCount(); i++) {
					v = (CheckedTextView) listView.getChildAt(i);
					if (v != null) {
						v.setTextColor(Color.BLACK);
					}
				}
				listView.invalidate();
				v = (CheckedTextView) view;
				if (v != null) {
					v.setTextColor(Color.BLUE);
				}

			}
		});

	}

	/**
	 * Creates fromDatePickerDialog, opening at the last picked date or today, with no day after
	 * today selectable, and attaches the focus and touch listeners that open it.
	 */
	private void setDateTimeField() {
		date_et.setOnFocusChangeListener(new OnFocusChangeListener() {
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

		/*This is used for to set the date after clicking date_et text. */
		date_et.setOnTouchListener(new View.OnTouchListener() {
			// Returning false lets the field handle the touch normally as well, so focus still
			// changes after the picker is shown.
			public boolean onTouch(View arg0, MotionEvent arg1) {
				fromDatePickerDialog.show();
				return false;
			}
		});

		// The limit is today at 23:59:59, so today itself can be picked while later days are
		// disabled.
		Calendar maxDate = Calendar.getInstance();
		maxDate.set(Calendar.HOUR_OF_DAY, 23);
		maxDate.set(Calendar.MINUTE, 59);
		maxDate.set(Calendar.SECOND, 59);

		String data = sharedPreferences.getString(DATE_DIALOG, "");
		if (!data.isEmpty()) {

			// The stored value splits on "-" into year, month and day; the month is reduced by one
			// because the picker counts months from zero, so a stored month of 03 opens at index
			// 2.
			String[] final_array_date = data.split("-");
			// Each pass builds the same dialog from the same three parts; the dialog left in the
			// field is the last one built.
			for (int i = 0; i < final_array_date.length; i++) {
				Calendar newCalendar = Calendar.getInstance();
				fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						newDate.set(year, monthOfYear, dayOfMonth);
						date_et.setText(dateFormatter.format(newDate.getTime()));
						// Storing the picked date makes the next picker built during this screen's
						// life open at it; onCreateView resets the key.
						editor.putString(DATE_DIALOG, "" + dateFormatter.format(newDate.getTime()));
						editor.commit();

					}

				}, Integer.parseInt(final_array_date[0]), Integer.parseInt(final_array_date[1]) - 1, Integer.parseInt(final_array_date[2]));
				fromDatePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
			}

		} else {
			// With no stored date the picker opens at the current year, month and day.
			Calendar newCalendar = Calendar.getInstance();
			fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar newDate = Calendar.getInstance();
					newDate.set(year, monthOfYear, dayOfMonth);
					date_et.setText(dateFormatter.format(newDate.getTime()));
					editor.putString(DATE_DIALOG, "" + dateFormatter.format(newDate.getTime()));
					editor.commit();

				}

			}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
			fromDatePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
		}


	}


	private void findViewsById() {
		date_et.setInputType(InputType.TYPE_NULL);

	}

	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Checks every rule before returning so all errors appear at once; an agent name typed without
	 * picking a suggestion fails like an empty name because agent_id stays "".
	 */
	private boolean validateDialog() {
		boolean valid = true;
		String agent_name_st = agent_name_et.getText().toString();
		String date_st = date_et.getText().toString();

		if (agent_name_st.isEmpty()) {
			textAgentName.setErrorEnabled(true);
			textAgentName.setError("The agent name is required.");
			valid = false;
		} else if (agent_id.isEmpty()) {
			textAgentName.setErrorEnabled(true);
			textAgentName.setError("The agent name is required.");
			valid = false;
		} else {
			textAgentName.setError(null);
			textAgentName.setErrorEnabled(false);
		}
		if (date_st.isEmpty()) {
			textDate.setErrorEnabled(true);
			textDate.setError("The date is required.");
			valid = false;
		} else {
			textDate.setError(null);
			textDate.setErrorEnabled(false);
		}
		// The type list has no error view, so a missing type is reported with a toast.
		if (attendanceId.isEmpty()) {
			Toast.makeText(getActivity(), "Attendence type is required", Toast.LENGTH_SHORT).show();
			valid = false;
		}


		return valid;
	}


	/**
	 * Stores the menu's badge item and its layered icon in DashBoard statics, which the fetch
	 * tasks later pass to setBadgeCount; an empty stored count is shown as "0".
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		DashBoard.badge = menu.findItem(R.id.badge);

		DashBoard.icon = (LayerDrawable) DashBoard.badge.getIcon();


		SharedPreferences prefs = getActivity().getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);

		String CountItem = prefs.getString("itemCount", "");

		if (!CountItem.isEmpty()) {
			setBadgeCount(getActivity(), DashBoard.icon, CountItem);
		} else {
			setBadgeCount(getActivity(), DashBoard.icon, "0");
		}


	}

	/**
	 * Puts the count into the icon's badge layer, reusing the BadgeDrawable already there or
	 * creating one.
	 */
	private void setBadgeCount(Context applicationContext,
							   LayerDrawable icon, String countItem) {


		BadgeDrawable badge;

		// Reuse drawable if possible
		Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
		if (reuse != null && reuse instanceof BadgeDrawable) {
			badge = (BadgeDrawable) reuse;
		} else {
			badge = new BadgeDrawable(applicationContext);
		}

		badge.setCount(countItem);
		// mutate gives this icon its own drawable state, so setting the badge layer does not
		// change other drawables loaded from the same resource.
		icon.mutate();
		icon.setDrawableByLayerId(R.id.ic_badge, badge);


	}

	/**
	 * Resets the action bar title each time the dashboard comes back to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();

		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Dashboard");
	}


	/**
	 * The highlight's x is rounded to an index into date_st_arr and visit_count_arr, which matches
	 * because bars are created with x equal to their list index.
	 */
	@Override
	public void onValueSelected(Entry e, Highlight h) {


		float val = visit_count_arr.get(Math.round(h.getX()));
		// String.valueOf gives "7.0" for a count of 7, and removing ".0" shows "7".
		String final_count = String.valueOf(val).replace(".0", "");

		Toast.makeText(getActivity(),
				"Date :" + date_st_arr.get(Math.round(h.getX())) + "\nTotal Count: " + final_count, Toast.LENGTH_SHORT).show();

		RectF bounds = mOnValueSelectedRectF;
		BmChart.getBarBounds((BarEntry) e, bounds);
		MPPointF position = BmChart.getPosition(e, YAxis.AxisDependency.LEFT);


		MPPointF.recycleInstance(position);
	}

	@Override
	public void onNothingSelected() {
		Log.e("PieChart", "nothing selected");
	}

	protected Typeface mTfRegular, mTfLight;


	protected RectF mOnValueSelectedRectF = new RectF();

	/**
	 * Converts each value with intValue, which drops the fraction toward zero, so 2.7 becomes 2.
	 */
	public static int[] toIntArray(List<Float> floats) {
		int[] ret = new int[floats.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = floats.get(i).intValue();
		}
		return ret;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 200 is the request code passed in marshmallowGPSPremissionCheck; a grant needs no
		// further action here.
		if (requestCode == 200) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			}
		}
	}

	/**
	 * On API 23 and above, asks for coarse and fine location together, only when neither is held;
	 * holding either one skips the request.
	 */
	private void marshmallowGPSPremissionCheck() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


				requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
						android.Manifest.permission.ACCESS_FINE_LOCATION,}, 200);


			}
		}

	}


	/**
	 * Rebuilds the navigation drawer data in DashBoard's static lists from the json.json asset,
	 * applying the feature flags and role, then attaches click handling and a new adapter; the
	 * lists are cleared first so repeated fetches do not append duplicates.
	 */
	public void AdminSlideMethod() {

		DashBoard.listChdHeader.clear();

		DashBoard.listDataHeaderCategory.clear();

		DashBoard.listChdHeaderCategory.clear();

		DashBoard.listDataChildCategory.clear();

		DashBoard.parentList.clear();
		DashBoard.childList.clear();
		DashBoard.listDataChild.clear();
		DashBoard.listDataHeader.clear();


		DashBoard.expListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										final int groupPosition, long id) {

                /*
                 * used to check expandebel or not. if not  ExpandblelistAdapter getchildcount = 0.
                 */

				if (DashBoard.listAdapter.getChildrenCount(groupPosition) <= 0) {

					//Call Closing the drawer function

					if (DashBoard.Drawer.isDrawerOpen(Gravity.START)) {
						DashBoard.Drawer.closeDrawer(Gravity.START);
					}

					// parentList, listDataHeader and listDataHeaderCategory are appended together
					// below, so a group position indexes the same entry in each.
					if (DashBoard.parentList.get(groupPosition).get("id").equals("0")) {


						// Id "0" opens Login with clear-top after 250 ms and finishes this
						// activity.
						final Handler handler = new Handler();
						// Each action is posted 250 ms after the drawer close call rather than run
						// at once.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								Intent logou_intent = new Intent(getActivity(), Login.class);
								logou_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(logou_intent);
								getActivity().finish();
							}
						}, 250);
					} else if (DashBoard.parentList.get(groupPosition).get("id").equals("111")) {
                        /*
                         * Call User List Fragment and set id to fragment
                         */
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								// The chosen id is saved as "last_fragment" before the screen is
								// switched.
								editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));
								editor.commit();

								Bundle bundle = new Bundle();
								// Id 111 uses a fixed title, while the other ids pass the drawer
								// header text as Category_Name.
								bundle.putString("Category_Name", "Users List");
								bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
								Fragment homeFragment = new UserList();
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
								fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
								homeFragment.setArguments(bundle);
								fragmentTransaction.commit();
							}
						}, 250);
					} else if (DashBoard.parentList.get(groupPosition).get("id").equals("112")) {
                        /*
                         * Call Doctor List Fragment and set id to fragment
                         */
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));
								editor.commit();

								Bundle bundle = new Bundle();
								bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
								bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
								Fragment homeFragment = new ListDocter();
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
								fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
								homeFragment.setArguments(bundle);
								fragmentTransaction.commit();
							}
						}, 250);
					} else if (DashBoard.parentList.get(groupPosition).get("id").equals("113")) {
                        /*
                         * Call Request List Fragment and set id to fragment
                         */
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));
								editor.commit();


								Bundle bundle = new Bundle();
								bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
								bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
								Fragment homeFragment = new ListRequest();
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
								fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
								homeFragment.setArguments(bundle);
								fragmentTransaction.commit();
							}
						}, 250);
					} else if (DashBoard.parentList.get(groupPosition).get("id").equals("114")) {
                        /*
                         * Call Visit List Fragment and set id to fragment
                         */
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));
								editor.commit();

								Bundle bundle = new Bundle();
								bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
								bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
								Fragment homeFragment = new ListVisit();
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
								fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
								homeFragment.setArguments(bundle);
								fragmentTransaction.commit();
							}
						}, 250);
					} else if (DashBoard.parentList.get(groupPosition).get("id").equals("115")) {
                        /*
                         * Call MR List Fragment and set id to fragment
                         */
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));
								editor.commit();

								Bundle bundle = new Bundle();
								bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
								bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
								Fragment homeFragment = new MrListing();
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
								fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
								homeFragment.setArguments(bundle);
								fragmentTransaction.commit();
							}
						}, 250);
					} else if (DashBoard.parentList.get(groupPosition).get("id").equals("117")) {
                        /*
                         * Call Expense Fragment and set id to fragment
                         */
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));
								editor.commit();

								Bundle bundle = new Bundle();
								bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
								bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
								Fragment homeFragment = new ListExpense();
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
								fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
								homeFragment.setArguments(bundle);
								fragmentTransaction.commit();
							}
						}, 250);
					} else if (DashBoard.parentList.get(groupPosition).get("id").equals("118")) {
                        /*
                         * Call Tour Fragment and set id to fragment
                         */
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));
								editor.commit();

								Bundle bundle = new Bundle();
								bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
								bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
								Fragment homeFragment = new ListTour();
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
								fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
								homeFragment.setArguments(bundle);
								fragmentTransaction.commit();
							}
						}, 250);
					} else if (DashBoard.parentList.get(groupPosition).get("id").equals("119")) {
                        /*
                         * Call Attendance Fragment and set id to fragment
                         */
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								editor.putString("last_fragment", DashBoard.parentList.get(groupPosition).get("id"));
								editor.commit();

								Bundle bundle = new Bundle();
								bundle.putString("Category_Name", "" + DashBoard.listDataHeader.get(groupPosition));
								bundle.putString("Category_Id", "" + DashBoard.parentList.get(groupPosition).get("id"));
								Fragment homeFragment = new ListAttendance();
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
								fragmentTransaction.replace(R.id.frame_container, homeFragment, null).addToBackStack("Dashboard");
								homeFragment.setArguments(bundle);
								fragmentTransaction.commit();
							}
						}, 250);
					}

				}
				// Returning false keeps the list's default group click behaviour.
				return false;
			}
		});


		DashBoard.expListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										final int groupPosition, final int childPosition, long id) {
				final String selected = (String) DashBoard.listAdapter.getChild(
						groupPosition, childPosition);

				if (DashBoard.Drawer.isDrawerOpen(Gravity.START)) {
					DashBoard.Drawer.closeDrawer(Gravity.START);
				}

				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {


						if (DashBoard.listDataChildCategory.get(DashBoard.listDataHeaderCategory.get(groupPosition)).get(childPosition)
								.equals("11")) {

							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {

								}
							}, 250);
						}

					}
				}, 250);


				return false;
			}
		});


		try {

			// Re-reads the flags the fetch task has just committed, so the drawer and attendance
			// button reflect the latest server values.
			attendance_en = sharedPreferences.getString(ATTENDANCE, "");
			expense_en = sharedPreferences.getString(EXPENSE, "");
			tour_en = sharedPreferences.getString(TOUR, "");
			sampling = sharedPreferences.getString(SAMPLING, "");
			if (attendance_en.equals("1")) {
				attendance_ft.setVisibility(View.VISIBLE);
				materialDesignFAM.setVisibility(View.GONE);
				materialDesignFAM.setVisibility(View.VISIBLE);
			} else {

				// Unlike startFragment, this branch leaves the floating menu's visibility
				// unchanged.
				attendance_ft.setVisibility(View.GONE);

			}

			// An open floating menu is closed after every rebuild.
			if (materialDesignFAM.isOpened()) {
				materialDesignFAM.close(true);
			}


			// If the asset cannot be read the loader returns null, parsing fails and the catch at
			// the end logs it, leaving the drawer lists empty.
			JSONObject json = new JSONObject(loadAdminJSONFromAsset());

            /*
			 * There is Getting Parents and children category and fetch the values into arraylist
			 */

			DashBoard.childrenDataList = json.getJSONArray("result");

			for (int i = 0; i < DashBoard.childrenDataList.length(); i++) {
				List<String> childNames = new ArrayList<String>();
				List<String> cat_id = new ArrayList<String>();
				JSONObject c = (JSONObject) DashBoard.childrenDataList.get(i);

				String children_name = c.getString("name");
				String children_category_id = c.getString("id");

				HashMap<String, String> request = new HashMap<String, String>();

				request.put("id", children_category_id);
				request.put("name", children_name);

				// Ids 113, 117, 118 and 119 are gated by the sampling, expense, tour and
				// attendance flags; an entry is hidden only when its flag is exactly "0", so a
				// missing flag ("") still shows it.
				if (children_category_id.equals("113") || children_category_id.equals("117") || children_category_id.equals("118") || children_category_id.equals("119")) {

					if (children_category_id.equals("113")) {
						if (!sampling.equals("0")) {
							DashBoard.listDataHeader.add(children_name);
							DashBoard.listDataHeaderCategory.add(children_category_id);
							DashBoard.parentList.add(request);
						}
					}
					if (children_category_id.equals("117")) {
						if (!expense_en.equals("0")) {
							DashBoard.listDataHeader.add(children_name);
							DashBoard.listDataHeaderCategory.add(children_category_id);
							DashBoard.parentList.add(request);
						}
					}
					if (children_category_id.equals("118")) {
						if (!tour_en.equals("0")) {
							DashBoard.listDataHeader.add(children_name);
							DashBoard.listDataHeaderCategory.add(children_category_id);
							DashBoard.parentList.add(request);
						}
					}
					if (children_category_id.equals("119")) {
						if (!attendance_en.equals("0")) {
							DashBoard.listDataHeader.add(children_name);
							DashBoard.listDataHeaderCategory.add(children_category_id);
							DashBoard.parentList.add(request);
						}
					}

					// Children are read for gated entries even when their header was skipped; they
					// are then stored under that header's name and id without a visible group.
					JSONArray childData = null;

					if (c.has("child")) {
						try {
							childData = c.getJSONArray("child");
						} catch (Exception e) {
							Log.e("EEE", e.getMessage());
						}

						if (childData != null) {
							for (int j = 0; j < childData.length(); j++) {
								JSONObject cd = childData.getJSONObject(j);
								HashMap<String, String> request1 = new HashMap<String, String>();
								String child_name = cd.getString("name");
								String category_id = cd.getString("id");
								request1.put("name", child_name);
								request1.put("id", category_id);

                                /*
                                 * Child map goes into childList and its id into the child category list.
                                 * Child name goes into childNames list.
                                 * childNames list is the listadapter value for this header.
                                 */
								DashBoard.childList.add(request1);
								// childList and listChdHeaderCategory receive every child, while
								// childNames and cat_id keep only the ones this role may see.
								DashBoard.listChdHeaderCategory.add(category_id);

								childNames.add(child_name);
								cat_id.add(category_id);


								// Re-putting the same list objects on every pass is harmless; each
								// header name maps to its childNames and each header id to its
								// cat_id list.
								DashBoard.listDataChild.put(children_name, childNames);
								DashBoard.listDataChildCategory.put(children_category_id, cat_id);

							}
						} else {
							Log.e("category_null", "null");
						}
					}
				} else {
					DashBoard.listDataHeader.add(children_name);
					DashBoard.listDataHeaderCategory.add(children_category_id);
					DashBoard.parentList.add(request);

					JSONArray childData = null;

					if (c.has("child")) {
						try {
							childData = c.getJSONArray("child");
						} catch (Exception e) {
							Log.e("EEE", e.getMessage());
						}

						if (childData != null) {
							for (int j = 0; j < childData.length(); j++) {
								JSONObject cd = childData.getJSONObject(j);
								HashMap<String, String> request1 = new HashMap<String, String>();
								String child_name = cd.getString("name");
								String category_id = cd.getString("id");
								request1.put("name", child_name);
								request1.put("id", category_id);

                                /*
                                 * Child map goes into childList and its id into the child category list.
                                 * Child name goes into childNames list.
                                 * childNames list is the listadapter value for this header.
                                 */
								DashBoard.childList.add(request1);
								DashBoard.listChdHeaderCategory.add(category_id);
								// Role 1 does not get the children 11, 21 and 31
								if (role_id.equals("1")) {
									if (!category_id.equals("11") && !category_id.equals("21") && !category_id.equals("31")) {
										childNames.add(child_name);
										cat_id.add(category_id);
									}
								} else {
									childNames.add(child_name);
									cat_id.add(category_id);
								}


								DashBoard.listDataChild.put(children_name, childNames);
								DashBoard.listDataChildCategory.put(children_category_id, cat_id);

							}
						} else {
							Log.e("category_null", "null");
						}
					}


				}
			}

            /*
             * Call the List Adapter.
             */

			DashBoard.listAdapter = new ExpandableAdapter(getActivity(),
					DashBoard.listDataHeader, DashBoard.listDataChild);

            /*
             * There is Adapter is declared for used the Expendable List View.
             */
			DashBoard.expListView.setAdapter(DashBoard.listAdapter);

		} catch (Exception e) {

			Log.e("ExceptionDas", e.getMessage());
		}
	}


	/**
	 * Posts one attendance record as a multipart form with Basic auth and reports the outcome on
	 * the dialog that started it.
	 */
	private class markAttendance extends AsyncTask<String, String, String> {


		ProgressDialog progressDialog;

		String response;
		String charset = "UTF-8";
		URL post_url = null;

		AlertDialog dialog2;

		public markAttendance(AlertDialog dialog2) {
			this.dialog2 = dialog2;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown non-cancelable so the user waits for the server's answer.
			progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait", true, true);
			progressDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Uses the credentials read in startFragment.
				String authStr = username + ":" + password;
				String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);


				MultipartUtility multipart = new MultipartUtility(getActivity(), Config.MARK_ATTENDANCE, base64EncodedCredentials);

				multipart.addFormField("user_id", params[0]);
				multipart.addFormField("date", params[1]);
				multipart.addFormField("type", params[2]);
				multipart.addFormField("remarks", params[3]);

				// On any exception response stays null, parsing in onPostExecute then fails, and
				// its catch closes the progress dialog.
				response = multipart.finish();
				statusCode = multipart.getStatusCode();

				Log.e("StatusCodeAt", ": " + statusCode);
			} catch (Exception ex) {
				Log.e("Exception", ex.getMessage());
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String message = "";

				// 200 shows the server message and closes the form; 406 maps field errors onto the
				// agent and date inputs and keeps the form open; any other code shows an error
				// dialog.
				if (statusCode == 200) {
					message = json.optString("message");

					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					dialog2.dismiss();
				} else if (statusCode == 406) {
					if (json.has("errors")) {
						JSONObject errors = json.getJSONObject("errors");

						String agent_name_st = errors.optString("agent_name");
						String date_st = errors.optString("date");

						if (!agent_name_st.isEmpty()) {
							textAgentName.setErrorEnabled(true);
							textAgentName.setError(agent_name_st);
						} else {
							textAgentName.setError(null);
							textAgentName.setErrorEnabled(false);
						}
						if (!date_st.isEmpty()) {
							textDate.setErrorEnabled(true);
							textDate.setError(date_st);
						} else {
							textDate.setError(null);
							textDate.setErrorEnabled(false);
						}
					}
				} else {
					message = json.optString("message");
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

					dialog.setTitle("Error");
					dialog.setMessage(message);
					dialog.setCancelable(false);
					dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					dialog.show();
				}


				// The progress dialog is closed after whichever branch ran.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}


			} catch (Exception ex) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Log.e("Exce", "" + ex.getMessage());
			}
		}
	}


	/**
	 * Pull-to-refresh version of the dashboard download: same two requests and result handling as
	 * getDashBoardData, but without the progress bar, clearing the chart first and stopping the
	 * refresh spinner at the end.
	 */
	private class getDashBoardRefresh extends AsyncTask<String, String, String> {

		URL dashboard_url = null;
		URL common_url = null;

		@Override
		protected String doInBackground(String... params) {
			try {
				// Username and password arrive as params[0] and params[1] and are sent as a Basic
				// auth header.
				String authStr = params[0] + ":" + params[1];
				String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
				dashboard_url = new URL(Config.DASHBOARD);
				HttpURLConnection con = (HttpURLConnection) dashboard_url.openConnection();
				con.setRequestMethod("GET");
				con.setRequestProperty("Accept", "*/*");
				con.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
				con.setRequestProperty("User-Agent", "CodeJava Agent");
				// getResponseCode sends the request; the common-data request follows only when the
				// dashboard answers 200.
				statusCode = con.getResponseCode();

				if (statusCode == 200) {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(con.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();

					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();
					jsonResponse = response.toString();

					common_url = new URL(Config.COMMON_DATA);
					HttpURLConnection con2 = (HttpURLConnection) common_url.openConnection();
					con2.setRequestMethod("GET");
					con2.setRequestProperty("Accept", "*/*");
					con2.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
					con2.setRequestProperty("User-Agent", "CodeJava Agent");
					statusCode2 = con2.getResponseCode();


					if (statusCode2 == 200) {
						BufferedReader in2 = new BufferedReader(
								new InputStreamReader(con2.getInputStream()));
						String inputLine2;
						StringBuffer response2 = new StringBuffer();

						while ((inputLine2 = in2.readLine()) != null) {
							response2.append(inputLine2);
						}
						in2.close();
						commonResponse = response2.toString();
					} else {
						BufferedReader in2 = new BufferedReader(
								new InputStreamReader(con2.getErrorStream()));
						String inputLine2;
						StringBuffer response2 = new StringBuffer();

						while ((inputLine2 = in2.readLine()) != null) {
							response2.append(inputLine2);
						}
						in2.close();
						commonResponse = response2.toString();
					}

				} else {
					// On a non-200 dashboard answer the error body is read so onPostExecute can
					// show its "message".
					BufferedReader in = new BufferedReader(
							new InputStreamReader(con.getErrorStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();

					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();
					jsonResponse = response.toString();
				}

			} catch (Exception ex) {
				Log.e("DashboardException", ":: " + ex.getMessage());
				// A failure returns null, which makes parsing in onPostExecute fail into its
				// catch; the finally there still stops the spinner.
				jsonResponse = null;
			}

			return jsonResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				JSONObject json_result;

				// clear drops the chart's data, so further down getData() is null and a fresh data
				// set is built.
				BmChart.clear();

				if (statusCode == 200) {
					// Parsed for every 200 dashboard answer even if the second request failed; a
					// body without "result" then throws and the whole update stops in the catch.
					JSONObject json_common = new JSONObject(commonResponse);
					attendance_name.clear();
					attendance_id.clear();
					visit_dataList.clear();
					visit_count_arr.clear();
					date_st_arr.clear();

					json_result = json.getJSONObject("result");
					// The raw common and dashboard bodies are stored under PRODUCT_DATA and
					// "overal".
					editor.putString(PRODUCT_DATA, commonResponse);

					editor.putString("overal", result);
					editor.commit();
					JSONObject common_result = json_common.getJSONObject("result");
					String notification_count = common_result.optString("notification_count");
					String sampling = common_result.optString("sampling");
					String is_attendance_enable = common_result.optString("is_attendance_enable");
					String is_expense_enable = common_result.optString("is_expense_enable");
					String is_tour_enable = common_result.optString("is_tour_enable");

					// The flags and notification count are committed before AdminSlideMethod,
					// which re-reads them from preferences.
					editor.putString(SAMPLING, sampling);
					editor.putString(EXPENSE, is_expense_enable);
					editor.putString(TOUR, is_tour_enable);
					editor.putString(ATTENDANCE, is_attendance_enable);
					editor.putString("itemCount", notification_count);
					editor.commit();
					AdminSlideMethod();

					SharedPreferences prefs = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
					String CountItem = prefs.getString("itemCount", "");
					if (!CountItem.isEmpty()) {
						setBadgeCount(getActivity(), DashBoard.icon, CountItem);
					} else {
						setBadgeCount(getActivity(), DashBoard.icon, "0");
					}

					String total_active_mr_user_st = json_result.optString("total_active_mr_user");
					total_active_user = total_active_mr_user_st;
					String today_visits_st = json_result.optString("today_visits");
					total_visit_count = today_visits_st;
					// The current-month total is shown both in visit_count and in the chart title.
					String previous_month_total_visits_st = json_result.optString("current_month_visits");


					meeting_count.setText("Total (" + today_visits_st + ")");
					active_user.setText("Active Users (" + total_active_mr_user_st + ")");
					visit_count.setText(previous_month_total_visits_st);
					bar_chart_title.setText("Current Month Visit Graph (" + previous_month_total_visits_st + ")");

					// Fills the lists the attendance dialog uses; they were cleared above, so a
					// response without attendance_types leaves them empty.
					if (json_result.has("attendance_types")) {
						JSONArray attendance_types_arr = json_result.getJSONArray("attendance_types");
						if (attendance_types_arr.length() > 0) {
							for (int i = 0; i < attendance_types_arr.length(); i++) {
								JSONObject c = (JSONObject) attendance_types_arr.get(i);
								attendance_name.add(c.getString("name"));
								attendance_id.add(c.getString("id"));
							}
						}

					}

					if (json_result.has("visit_report_data")) {
						JSONArray jsonArray = json_result.getJSONArray("visit_report_data");

						if (jsonArray != null && jsonArray.length() > 0) {
							if (bar_chart_title.getVisibility() == View.GONE) {
								bar_chart_title.setVisibility(View.VISIBLE);
							}
							if (BmChart.getVisibility() == View.GONE) {
								BmChart.setVisibility(View.VISIBLE);
							}

							// With fewer than 6 points the chart is set to the full screen width
							// and the height from R.dimen.width; with 6 or more its layout size is
							// left unchanged.
							if (jsonArray.length() < 6) {
								// get the screen height & width
								DisplayMetrics displayMetrics = new DisplayMetrics();
								getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
								int heightPixels = displayMetrics.heightPixels;
								int width = displayMetrics.widthPixels;
								BmChart.getLayoutParams().height = (int) getResources().getDimension(R.dimen.width);
								BmChart.setLayoutParams(new LinearLayout.LayoutParams(width, BmChart.getLayoutParams().height));
							}


							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject c = (JSONObject) jsonArray.get(i);

								// Each point adds a date and a count at the same index; a
								// total_visits value that is not a number throws and stops the
								// whole update.
								VisitReportModel monthListModel = new VisitReportModel(c.optString("date"), c.optString("total_visits"));
								visit_dataList.add(monthListModel);
								date_st_arr.add(c.optString("date"));
								visit_count_arr.add(Float.parseFloat(c.optString("total_visits")));
							}

							XAxis xAxis = BmChart.getXAxis();
							xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
							xAxis.setDrawGridLines(false);
							xAxis.setTextSize(9);
							// Granularity 1 keeps x labels on whole positions, each of which is an
							// index into the date labels.
							xAxis.setGranularity(1f);
							xAxis.setLabelCount(31);
							xAxis.setValueFormatter(new MyXAxisValueFormatter(date_st_arr.toArray(new String[date_st_arr.size()])));

							IAxisValueFormatter custom = new MyAxisValueFormatter();
							YAxis leftAxis = BmChart.getAxisLeft();
							leftAxis.setTypeface(mTfLight);
							leftAxis.setDrawGridLines(false);
							leftAxis.setValueFormatter(custom);
							leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
							leftAxis.setSpaceTop(15f);
							leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)

							YAxis rightAxis = BmChart.getAxisRight();
							rightAxis.setDrawGridLines(false);
							rightAxis.setTextSize(9);
							rightAxis.setGranularity(1f);
							rightAxis.setLabelCount(12);
							rightAxis.setValueFormatter(custom);


							Legend l = BmChart.getLegend();
							l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
							l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
							l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
							l.setDrawInside(false);
							l.setForm(Legend.LegendForm.SQUARE);
							l.setFormSize(9f);
							l.setTextSize(11f);
							l.setXEntrySpace(4f);


							// Only x-axis labels are drawn; both y-axis label sets and the legend
							// are hidden.
							BmChart.getAxisLeft().setDrawLabels(false);
							BmChart.getAxisLeft().setTextSize(8f);
							BmChart.getAxisRight().setDrawLabels(false);
							BmChart.getXAxis().setDrawLabels(true);
							BmChart.getLegend().setEnabled(false);

							XYMarkerView mv = new XYMarkerView(getActivity(), new MyXAxisValueFormatter(date_st_arr.toArray(new String[date_st_arr.size()])));
							mv.setChartView(BmChart); // For bounds control
							BmChart.setMarker(mv); // Set the marker to the chart
							BmChart.setAutoScaleMinMaxEnabled(!BmChart.isAutoScaleMinMaxEnabled());
							BmChart.notifyDataSetChanged();

							// Bar i has x equal to i and y equal to the truncated count, matching
							// the index lookup in onValueSelected.
							ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

							for (int i = 0; i < toIntArray(visit_count_arr).length; i++) {
								yVals1.add(new BarEntry(i, toIntArray(visit_count_arr)[i]));
							}

							// The existing data set is updated in place when the chart already
							// holds data; otherwise a new data set is built with the value
							// formatter, light typeface and 0.7 bar width.
							if (BmChart.getData() != null &&
									BmChart.getData().getDataSetCount() > 0) {
								BarDataSet set1 = (BarDataSet) BmChart.getData()
										.getDataSetByIndex(0);
								set1.setValues(yVals1);
								BmChart.getData().notifyDataChanged();
								BmChart.notifyDataSetChanged();
							} else {
								BarDataSet set1;

								set1 = new BarDataSet(yVals1, "");
								set1.setColors(ColorTemplate.SINGLE_COLRS);

								ArrayList<IBarDataSet> dataSets = new ArrayList<>();
								dataSets.add(set1);

								BarData data = new BarData(dataSets);
								data.setValueTextSize(7f);
								data.setValueFormatter(new IValueFormatterClass());
								data.setValueTypeface(mTfLight);
								data.setBarWidth(.7f);
								BmChart.setData(data);
								BmChart.invalidate();
							}

						} else {
							bar_chart_title.setVisibility(View.GONE);
							BmChart.setVisibility(View.GONE);
						}
					} else {
						bar_chart_title.setVisibility(View.GONE);
						BmChart.setVisibility(View.GONE);
					}


					if (swipeRefreshLayout.isRefreshing()) {
						swipeRefreshLayout.setRefreshing(false);
					}


					// The content area is shown on success and hidden again when the server
					// answers with an error other than 401.
					if (rlt11.getVisibility() == View.GONE) {
						rlt11.setVisibility(View.VISIBLE);
					}

				} else if (statusCode == 401) {
					String message = json.optString("message");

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

				} else {
					if (rlt11.getVisibility() == View.VISIBLE) {
						rlt11.setVisibility(View.GONE);
					}
					String message = json.optString("message");
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setMessage(message);
					dialog.setCancelable(false);
					dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					dialog.show();
				}
			} catch (Exception ex) {
				Log.e("Exception", ": " + ex.getMessage());
			} finally {
				// Runs on success, error and failed parsing alike, so the spinner never stays on.
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		}
	}

	/**
	 * First dashboard download started by startFragment; it shows the progress bar while running
	 * and otherwise handles the result like getDashBoardRefresh, except that it does not clear the
	 * chart first.
	 */
	private class getDashBoardData extends AsyncTask<String, String, String> {

		URL dashboard_url = null;
		URL common_url = null;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String authStr = params[0] + ":" + params[1];
				String base64EncodedCredentials = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
				dashboard_url = new URL(Config.DASHBOARD);
				HttpURLConnection con = (HttpURLConnection) dashboard_url.openConnection();
				con.setRequestMethod("GET");
				con.setRequestProperty("Accept", "*/*");
				con.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
				con.setRequestProperty("User-Agent", "CodeJava Agent");
				// As in the refresh task, the common-data request is only made when this one
				// returns 200.
				statusCode = con.getResponseCode();

				if (statusCode == 200) {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(con.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();

					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();
					jsonResponse = response.toString();

					common_url = new URL(Config.COMMON_DATA);
					HttpURLConnection con2 = (HttpURLConnection) common_url.openConnection();
					con2.setRequestMethod("GET");
					con2.setRequestProperty("Accept", "*/*");
					con2.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
					con2.setRequestProperty("User-Agent", "CodeJava Agent");
					statusCode2 = con2.getResponseCode();


					if (statusCode2 == 200) {
						BufferedReader in2 = new BufferedReader(
								new InputStreamReader(con2.getInputStream()));
						String inputLine2;
						StringBuffer response2 = new StringBuffer();

						while ((inputLine2 = in2.readLine()) != null) {
							response2.append(inputLine2);
						}
						in2.close();
						commonResponse = response2.toString();
					} else {
						BufferedReader in2 = new BufferedReader(
								new InputStreamReader(con2.getErrorStream()));
						String inputLine2;
						StringBuffer response2 = new StringBuffer();

						while ((inputLine2 = in2.readLine()) != null) {
							response2.append(inputLine2);
						}
						in2.close();
						commonResponse = response2.toString();
					}

				} else {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(con.getErrorStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();

					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					in.close();
					jsonResponse = response.toString();

				}

			} catch (Exception ex) {
				Log.e("BackGrException", ":: " + ex.getMessage());
				// A failure returns null, which makes parsing in onPostExecute fail; its finally
				// still hides the progress bar.
				jsonResponse = null;
			}

			return jsonResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				JSONObject json = new JSONObject(result);
				JSONObject json_result;


				if (statusCode == 200) {
					// A common-data body without "result" throws here and stops the whole update
					// in the catch.
					JSONObject json_common = new JSONObject(commonResponse);
					attendance_name.clear();
					attendance_id.clear();
					visit_dataList.clear();
					visit_count_arr.clear();
					date_st_arr.clear();

					json_result = json.getJSONObject("result");
					editor.putString(PRODUCT_DATA, commonResponse);
					editor.putString("overal", result);
					editor.commit();
					JSONObject common_result = json_common.getJSONObject("result");
					String notification_count = common_result.optString("notification_count");
					String sampling = common_result.optString("sampling");
					String is_attendance_enable = common_result.optString("is_attendance_enable");
					String is_expense_enable = common_result.optString("is_expense_enable");
					String is_tour_enable = common_result.optString("is_tour_enable");

					// The new flags are committed before AdminSlideMethod re-reads them to rebuild
					// the drawer.
					editor.putString(SAMPLING, sampling);
					editor.putString(EXPENSE, is_expense_enable);
					editor.putString(TOUR, is_tour_enable);
					editor.putString(ATTENDANCE, is_attendance_enable);
					editor.putString("itemCount", notification_count);
					editor.commit();
					AdminSlideMethod();

					SharedPreferences prefs = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
					String CountItem = prefs.getString("itemCount", "");
					if (!CountItem.isEmpty()) {
						setBadgeCount(getActivity(), DashBoard.icon, CountItem);
					} else {
						setBadgeCount(getActivity(), DashBoard.icon, "0");
					}


					String total_active_mr_user_st = json_result.optString("total_active_mr_user");
					total_active_user = total_active_mr_user_st;
					String today_visits_st = json_result.optString("today_visits");
					total_visit_count = today_visits_st;
					String previous_month_total_visits_st = json_result.optString("current_month_visits");


					meeting_count.setText("Total (" + today_visits_st + ")");
					active_user.setText("Active Users (" + total_active_mr_user_st + ")");
					visit_count.setText(previous_month_total_visits_st);
					bar_chart_title.setText("Current Month Visit Graph (" + previous_month_total_visits_st + ")");

					// Fills the lists the attendance dialog uses; they were cleared above and stay
					// empty without attendance_types.
					if (json_result.has("attendance_types")) {
						JSONArray attendance_types_arr = json_result.getJSONArray("attendance_types");
						if (attendance_types_arr.length() > 0) {
							for (int i = 0; i < attendance_types_arr.length(); i++) {
								JSONObject c = (JSONObject) attendance_types_arr.get(i);
								attendance_name.add(c.getString("name"));
								attendance_id.add(c.getString("id"));
							}
						}

					}

					if (json_result.has("visit_report_data")) {
						JSONArray jsonArray = json_result.getJSONArray("visit_report_data");

						if (jsonArray != null && jsonArray.length() > 0) {
							if (bar_chart_title.getVisibility() == View.GONE) {
								bar_chart_title.setVisibility(View.VISIBLE);
							}
							if (BmChart.getVisibility() == View.GONE) {
								BmChart.setVisibility(View.VISIBLE);
							}

							// Fewer than 6 points resize the chart to full screen width and the
							// R.dimen.width height.
							if (jsonArray.length() < 6) {
								// get the screen height & width
								DisplayMetrics displayMetrics = new DisplayMetrics();
								getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
								int heightPixels = displayMetrics.heightPixels;
								int width = displayMetrics.widthPixels;
								BmChart.getLayoutParams().height = (int) getResources().getDimension(R.dimen.width);
								BmChart.setLayoutParams(new LinearLayout.LayoutParams(width, BmChart.getLayoutParams().height));
							}


							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject c = (JSONObject) jsonArray.get(i);

								// A total_visits value that is not a number throws and stops the
								// update in the catch.
								VisitReportModel monthListModel = new VisitReportModel(c.optString("date"), c.optString("total_visits"));
								visit_dataList.add(monthListModel);
								date_st_arr.add(c.optString("date"));
								visit_count_arr.add(Float.parseFloat(c.optString("total_visits")));
							}

							XAxis xAxis = BmChart.getXAxis();
							xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
							xAxis.setDrawGridLines(false);
							xAxis.setTextSize(9);
							xAxis.setGranularity(1f);
							xAxis.setLabelCount(31);
							xAxis.setValueFormatter(new MyXAxisValueFormatter(date_st_arr.toArray(new String[date_st_arr.size()])));

							IAxisValueFormatter custom = new MyAxisValueFormatter();
							YAxis leftAxis = BmChart.getAxisLeft();
							leftAxis.setTypeface(mTfLight);
							leftAxis.setDrawGridLines(false);
							leftAxis.setValueFormatter(custom);
							leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
							leftAxis.setSpaceTop(15f);
							leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)

							YAxis rightAxis = BmChart.getAxisRight();
							rightAxis.setDrawGridLines(false);
							rightAxis.setTextSize(9);
							rightAxis.setGranularity(1f);
							rightAxis.setLabelCount(12);
							rightAxis.setValueFormatter(custom);


							Legend l = BmChart.getLegend();
							l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
							l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
							l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
							l.setDrawInside(false);
							l.setForm(Legend.LegendForm.SQUARE);
							l.setFormSize(9f);
							l.setTextSize(11f);
							l.setXEntrySpace(4f);


							BmChart.getAxisLeft().setDrawLabels(false);
							BmChart.getAxisLeft().setTextSize(8f);
							BmChart.getAxisRight().setDrawLabels(false);
							BmChart.getXAxis().setDrawLabels(true);
							BmChart.getLegend().setEnabled(false);

							XYMarkerView mv = new XYMarkerView(getActivity(), new MyXAxisValueFormatter(date_st_arr.toArray(new String[date_st_arr.size()])));
							mv.setChartView(BmChart); // For bounds control
							BmChart.setMarker(mv); // Set the marker to the chart
							BmChart.setAutoScaleMinMaxEnabled(!BmChart.isAutoScaleMinMaxEnabled());
							BmChart.notifyDataSetChanged();

							ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

							for (int i = 0; i < toIntArray(visit_count_arr).length; i++) {
								yVals1.add(new BarEntry(i, toIntArray(visit_count_arr)[i]));
							}

							// On the first load the chart usually has no data yet, so a new data
							// set is built; the update branch covers a chart that already holds a
							// data set.
							if (BmChart.getData() != null &&
									BmChart.getData().getDataSetCount() > 0) {
								BarDataSet set1 = (BarDataSet) BmChart.getData()
										.getDataSetByIndex(0);
								set1.setValues(yVals1);
								BmChart.getData().notifyDataChanged();
								BmChart.notifyDataSetChanged();
							} else {
								BarDataSet set1;

								set1 = new BarDataSet(yVals1, "");
								set1.setColors(ColorTemplate.SINGLE_COLRS);

								ArrayList<IBarDataSet> dataSets = new ArrayList<>();
								dataSets.add(set1);

								BarData data = new BarData(dataSets);
								data.setValueTextSize(7f);
								data.setValueFormatter(new IValueFormatterClass());
								data.setValueTypeface(mTfLight);
								data.setBarWidth(.7f);
								BmChart.setData(data);
								BmChart.invalidate();
							}

						} else {
							bar_chart_title.setVisibility(View.GONE);
							BmChart.setVisibility(View.GONE);
						}
					} else {
						bar_chart_title.setVisibility(View.GONE);
						BmChart.setVisibility(View.GONE);
					}

					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.GONE);
					}

					// The content area becomes visible only after a successful load.
					if (rlt11.getVisibility() == View.GONE) {
						rlt11.setVisibility(View.VISIBLE);
					}


				} else if (statusCode == 401) {
					String message = json.optString("message");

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


				} else {
					if (rlt11.getVisibility() == View.VISIBLE) {
						rlt11.setVisibility(View.GONE);
					}
					String message = json.optString("message");
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setMessage(message);
					dialog.setCancelable(false);
					dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					dialog.show();
				}

			} catch (Exception ex) {
				Log.e("Exception", ": " + ex.getMessage());
			} finally {
				// Hides the progress bar whether the update succeeded, showed an error or failed
				// to parse.
				if (progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
			}


		}

	}

	/**
	 * Reads the whole json.json asset into a byte array sized by available() and decodes it as
	 * UTF-8; returns null if opening or reading throws an IOException.
	 */
	public String loadAdminJSONFromAsset() {
		String json = null;
		try {

			InputStream is = getActivity().getAssets().open("json.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");


		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;

	}
}
