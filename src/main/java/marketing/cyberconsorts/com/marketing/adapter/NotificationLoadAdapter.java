/*
 * Shows notifications in a RecyclerView that pages in more rows as the user scrolls to the end. It
 * puts a date header above the first row of each date group and opens a detail screen on tap.
 * onBindViewHolder asks the registered OnLoadMoreListener for the next page when the last position
 * binds. The isLoading flag then holds off further requests until the caller updates the list and
 * calls notifyDataChanged. ItemHolder.bindData picks the header by comparing each row's date with
 * the row after it, through the adapter field old_Date that all holders share. Taps replace the
 * fragment in the DashBoard activity's frame_container, so the context passed in must be a
 * DashBoard.
 */
package marketing.cyberconsorts.com.marketing.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import marketing.cyberconsorts.com.marketing.ConnectionDetector;
import marketing.cyberconsorts.com.marketing.DashBoard;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.UserDetail;
import marketing.cyberconsorts.com.marketing.VisitDetail;
import marketing.cyberconsorts.com.marketing.model.NotificationModel;

/**
 * Paged notification list. A null element in notifications stands for the loading row, not a
 * notification, so callers append null while a page is fetched.
 */
public class NotificationLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder inflates notification_row
     * for TYPE_ITEM and row_load for any other value.
     */
    public final int TYPE_ITEM = 0;
    public final int TYPE_LOAD = 1;
    ConnectionDetector cd;
    int statusCode;

    /**
     * Name of the preferences file read in the constructor; the keys below look up stored login
     * values, and an empty string is used when a key is absent.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String LOGIN_ROLE_ID = "login_role_id";

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    String username, password, role_id = "";

    Context context;
    /**
     * isLoading is set when a page is requested and cleared only by notifyDataChanged;
     * isMoreDataAvailable starts true and is switched off by the caller through
     * setMoreDataAvailable to stop paging.
     */
    boolean isLoading = false, isMoreDataAvailable = true, isInternetPresent = false;
    /**
     * A single value shared by every holder of this adapter; each bind overwrites it, so outside
     * bindData it only reflects the last row bound.
     */
    String old_Date = "";

    List<NotificationModel> notifications;
    OnLoadMoreListener loadMoreListener;

    /**
     * Called from onBindViewHolder when the end of the list binds, then held off by isLoading;
     * once new rows are in the list, calling notifyDataChanged lets it fire again.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holder for one notification row with message, time and an optional date header; its click
     * listener is set once at creation and reads the row's current position on each tap.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        public TextView message, time, date_text;

        public ItemHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.msg_desc);
            time = (TextView) itemView.findViewById(R.id.msg_time);
            date_text = (TextView) itemView.findViewById(R.id.msg_date);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than bind time, so the lookup
                    // follows the row even after the list has shifted.
                    int position = getPosition();
                    final NotificationModel notification = notifications.get(position);
                    final String type_id = notification.getTypeId();
                    final String type = notification.getType();

                    // Type "2" opens a visit keyed by "id", and type "1" opens a user keyed by
                    // "user_id"; any other type does nothing on tap. Both branches pass
                    // from_notification as "false".
                    if (type.equals("2")) {
                        // The cast requires the adapter's context to be the DashBoard activity;
                        // any other context throws ClassCastException on tap.
                        DashBoard mainActivity = (DashBoard) context;
                        FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", type_id);
                        bundle.putString("from_notification", "false");
                        Fragment homeFragment = new VisitDetail();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                        // Replaces the current screen in frame_container and records the step on
                        // the back stack under "DashBoard", so Back returns to this list.
                        fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
                        // Arguments are attached after replace but before commit, which is still
                        // in time because the transaction has not run yet.
                        homeFragment.setArguments(bundle);

                        mainActivity.getSupportActionBar().setTitle("Visit Detail");
                        fragmentTransaction.commit();

                    } else if (type.equals("1")) {
                        DashBoard mainActivity = (DashBoard) context;
                        FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", type_id);
                        bundle.putString("from_notification", "false");
                        Fragment homeFragment = new UserDetail();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                        fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
                        homeFragment.setArguments(bundle);
                        mainActivity.getSupportActionBar().setTitle("MR Detail");
                        fragmentTransaction.commit();
                    }
                }
            });
        }

        void bindData(NotificationModel notification) {
            try {
                // Whether the date header shows depends on old_Date, the date of the row at the
                // next position, which the reversed list shows just above this one. Rows dated
                // A, A, B (positions 0, 1, 2) show headers on the second and third only.
                setIsRecyclable(false);
                // Today is formatted as dd-MM-yyyy, so the "Today" label appears only when the
                // row's date string uses exactly that pattern; a date stored year-first shows its
                // raw text instead.
                Calendar c = Calendar.getInstance();
                System.out.println("Current time => " + c.getTime());
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                String formattedDate = df.format(c.getTime());

                int position = getPosition();
                // The row above sits at position + 1; the last position has none, so old_Date
                // becomes "" and, for any non-empty date, that row gets a header.
                NotificationModel above = position + 1 < notifications.size() ? notifications.get(position + 1) : null;
                old_Date = above == null ? "" : above.getDate();
                if (!old_Date.equals(notification.getDate())) {
                    date_text.setVisibility(View.VISIBLE);

                    if (formattedDate.equals(notification.getDate())) {
                        date_text.setText("Today");
                    } else {
                        date_text.setText(notification.getDate());
                    }

                    // Updated to this row's date; each bind recomputes it from the row above.
                    old_Date = notification.getDate();
                } else {
                    // In this branch the dates already matched, so the header is hidden; message
                    // and time are written again after either branch.
                    if (old_Date.equals(notification.getDate())) {
                        message.setText(notification.getMessage());
                        time.setText(notification.getTime());
                        date_text.setVisibility(View.GONE);
                    } else {
                        message.setText(notification.getMessage());
                        date_text.setVisibility(View.GONE);
                    }
                }
                // Message and time are set here for every row, so a row that shows a header still
                // gets its text.
                message.setText(notification.getMessage());
                time.setText(notification.getTime());

            } catch (Exception e) {
                // Any exception while binding is only logged, leaving the row's views with
                // whatever they held before.
                Log.e("Exce", ": " + e.getMessage());
            }
        }

    }

    /**
     * Holder for the row_load layout shown at a null list element; nothing is bound to it.
     */
    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reads the login values from MyPrefs once, so later changes to the preferences are not seen
     * by this adapter. If any step throws, the error is only logged and the fields after it keep
     * their defaults.
     */
    public NotificationLoadAdapter(Context context, List<NotificationModel> notifications) {
        try {
            // Each adapter keeps its own context, used by its holders.
            this.context = context;
            this.notifications = notifications;
            cd = new ConnectionDetector(context);

            sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();

            username = sharedPreferences.getString(USERNAME, "");
            password = sharedPreferences.getString(PASSWORD, "");
            role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");

        } catch (Exception e) {
            Log.e("Exce", e.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        return viewType == TYPE_ITEM ? new ItemHolder(inflater.inflate(R.layout.notification_row, parent, false)) : new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fires when the last position binds, for example position 19 of 20 entries. isLoading is
        // set before the call, so re-binding that row while the page loads does not request it
        // twice.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // The loading row is skipped because it has no data to bind.
        if (getItemViewType(position) == TYPE_ITEM) {
            ((ItemHolder) holder).bindData(notifications.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each element is checked on every call, so removing the null entry and calling
        // notifyDataChanged turns the spinner position back into a normal row.
        return notifications.get(position) == null ? TYPE_LOAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The count includes the null loading row, so the last position may be that element.
        return notifications.size();
    }

    /**
     * Passing false stops onBindViewHolder from asking for more pages; passing true lets it
     * resume.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        // Clears isLoading after redrawing, so the next bind of the last row can request the
        // following page; updating the list with notifyDataSetChanged alone leaves paging blocked.
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * With no listener set, reaching the end of the list requests nothing.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

}
