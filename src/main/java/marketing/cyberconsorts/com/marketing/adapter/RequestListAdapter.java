/*
 * Shows a paged list of sample requests, each row with its code, date and status, and opens a
 * detail screen on tap. Paging works as in the notification list: binding the last position calls
 * OnLoadMoreListener, isLoading holds off more calls until notifyDataChanged, and
 * setMoreDataAvailable(false) stops them. The role stored in MyPrefs under login_role_id is read
 * once in the constructor and picks the detail screen: "1" opens AdminSampleItemDetail, and any
 * other value opens SampleItemDetail. Taps act through the DashBoard activity, so the context
 * passed in must be one.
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

import java.util.List;

import marketing.cyberconsorts.com.marketing.AdminSampleItemDetail;
import marketing.cyberconsorts.com.marketing.ConnectionDetector;
import marketing.cyberconsorts.com.marketing.DashBoard;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.SampleItemDetail;
import marketing.cyberconsorts.com.marketing.model.RequestListModel;

/**
 * Paged request list. A null element in requests is the loading row.
 */
public class RequestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; TYPE_ITEM inflates request_row and any other value inflates row_load.
     */
    public final int TYPE_ITEM = 0;
    public final int TYPE_LOAD = 1;
    ConnectionDetector cd;
    int statusCode;

    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String LOGIN_ROLE_ID = "login_role_id";

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Login values read once when the adapter is built; login_role_id is checked on every tap to
     * pick the detail screen.
     */
    String username, password, login_role_id;

    /**
     * Context passed to this adapter's constructor.
     */
    Context context;
    /**
     * isLoading blocks repeat page requests between onLoadMore and notifyDataChanged;
     * isMoreDataAvailable starts true and is turned off by the caller.
     */
    boolean isLoading = false, isMoreDataAvailable = true, isInternetPresent = false;
    List<RequestListModel> requests;
    OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holder for one request row; its click listener is set once and looks up the row by its
     * current position on each tap.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        public TextView request_code, date, status;

        public ItemHolder(View itemView) {
            super(itemView);
            request_code = (TextView) itemView.findViewById(R.id.request_code);
            date = (TextView) itemView.findViewById(R.id.date);
            status = (TextView) itemView.findViewById(R.id.status);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty role, which is the default when the key is missing, takes the
                    // non-admin branch.
                    if (login_role_id.equals("1")) {
                        int position = getPosition();
                        // A row being removed or not yet laid out reports NO_POSITION, and the tap
                        // is ignored instead of indexing the list with -1.
                        if (position == RecyclerView.NO_POSITION) return;
                        RequestListModel request = requests.get(position);
                        String  id = request.getId();

                        // Requires the context to be the DashBoard activity; the cast throws
                        // otherwise.
                        DashBoard mainActivity = (DashBoard) context;
                        FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();

                        // Both branches pass the request id under "ID" and set the title "Sample
                        // Detail"; only the fragment class differs.
                        bundle.putString("ID", id);

                        Fragment homeFragment = new AdminSampleItemDetail();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                        // Replaces frame_container and pushes the step onto the back stack under
                        // "DashBoard", so Back returns to this list.
                        fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
                        homeFragment.setArguments(bundle);

                        mainActivity.getSupportActionBar().setTitle("Sample Detail");
                        fragmentTransaction.commit();
                    } else {
                        int position = getPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        RequestListModel request = requests.get(position);
                        String  id = request.getId();

                        DashBoard mainActivity = (DashBoard) context;
                        FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();

                        bundle.putString("ID", id);

                        Fragment homeFragment = new SampleItemDetail();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                        fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
                        homeFragment.setArguments(bundle);

                        mainActivity.getSupportActionBar().setTitle("Sample Detail");
                        fragmentTransaction.commit();
                    }
                }
            });
        }

        void bindData(RequestListModel request) {
            try {
                // Each missing value shows "--"; an empty string is not null, so it shows as a
                // blank field instead.
                if (request.getRequestCode() == null) {
                    request_code.setText("--");
                } else {
                    request_code.setText(request.getRequestCode());
                }

                if (request.getDate() == null) {
                    date.setText("--");
                } else {
                    date.setText(request.getDate());
                }

                if (request.getStatus() == null) {
                    status.setText("--");
                } else {
                    status.setText(request.getStatus());
                }
            } catch (Exception e) {
                // Errors are only logged, leaving the remaining views with their earlier text.
                Log.e("Exce", ": " + e.getMessage());
            }
        }

    }

    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Login values are read from MyPrefs once, with "" for any absent key; no try block surrounds
     * this constructor, so a failure here reaches the caller.
     */
    public RequestListAdapter(Context context, List<RequestListModel> requests) {
        this.context = context;
        this.requests = requests;
        cd = new ConnectionDetector(context);

        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        login_role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return viewType == TYPE_ITEM ? new ItemHolder(inflater.inflate(R.layout.request_row, parent, false)) : new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Requests the next page when the final position binds, for example position 9 of 10
        // entries. Setting isLoading before the call keeps re-binds of that row from requesting
        // the page again.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // The loading row has nothing to bind.
        if (getItemViewType(position) == TYPE_ITEM) {
            ((ItemHolder) holder).bindData(requests.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null element maps to TYPE_LOAD; every other element is a request row.
        return requests.get(position) == null ? TYPE_LOAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The count includes the null loading row when one is present.
        return requests.size();
    }

    /**
     * false stops further onLoadMore calls; true allows them again.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        // Clearing isLoading here is what re-enables paging; updating the list without this call
        // leaves further pages blocked.
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Without a listener, reaching the end of the list requests nothing.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


}
