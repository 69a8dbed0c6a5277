/*
 * Shows users in a paged list that asks for more data when the last row is bound, and opens a
 * user's detail screen on tap. Null entries in the user list stand for loading rows, which get the
 * row_load layout and no data. Binding the last row sets isLoading and calls the
 * OnLoadMoreListener. The caller then adds data and calls notifyDataChanged, which refreshes the
 * list and clears isLoading. Pages keep being requested this way until setMoreDataAvailable(false)
 * is called.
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

import marketing.cyberconsorts.com.marketing.ConnectionDetector;
import marketing.cyberconsorts.com.marketing.DashBoard;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.UserDetail;
import marketing.cyberconsorts.com.marketing.model.UserModel;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each instance keeps the context passed to its constructor for inflation and clicks.
     */
    Context context;
    /**
     * Name of the private preferences file the constructor reads the stored username and password
     * from.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    String username, password;

    public static final String REFRESH_PARTY = "refresh_party";

    /**
     * View type codes: TYPE_ITEM for a real user, TYPE_LOAD for a null placeholder entry.
     */
    public final int TYPE_ITEM = 0;
    public final int TYPE_LOAD = 1;

    /**
     * Held by reference; users and null loading markers the caller adds to this list appear after
     * notifyDataChanged.
     */
    List<UserModel> users;

    int statusCode;

    String group_namee, jsonResponse, session_id, user_name, email_id, statuss, pos;

    /**
     * isLoading blocks a second load request until notifyDataChanged runs; isMoreDataAvailable set
     * to false turns paging off.
     */
    boolean isLoading = false, isMoreDataAvailable = true, isInternetPresent = false;

    OnLoadMoreListener loadMoreListener;

    ConnectionDetector cd;

    public static final String SESSION_ID = "id";
    public static final String NAME = "name";
    public static final String EMAIL = "email";

    /**
     * The context must be the DashBoard activity, since tap handling casts it; it also serves for
     * inflation and the preferences lookup.
     */
    public UserListAdapter(Context context, List<UserModel> users) {
        this.context = context;
        this.users = users;

        cd = new ConnectionDetector(context);


        sharedPreferences = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);

        editor = sharedPreferences.edit();

        username = sharedPreferences.getString(USERNAME,
                "");

        password = sharedPreferences.getString(PASSWORD,
                "");
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    class ItemHolder extends RecyclerView.ViewHolder {
        public TextView customer_name, email, mobile, status;

        public ItemHolder(View itemView) {
            super(itemView);

            customer_name = (TextView) itemView.findViewById(R.id.customer_name);
            email = (TextView) itemView.findViewById(R.id.email);
            mobile = (TextView) itemView.findViewById(R.id.mobile);
            status = (TextView) itemView.findViewById(R.id.status);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is NO_POSITION while the row is being removed or a layout is
                    // pending; returning here keeps users.get from seeing -1.
                    int position = getPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    UserModel user = users.get(position);
                    String id = user.getId();

                    // Casts the context to DashBoard, so the adapter must be built with that
                    // activity or a tap throws ClassCastException.
                    DashBoard mainActivity = (DashBoard) context;
                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager()
                            .beginTransaction();

                    Bundle bundle = new Bundle();
                    // UserDetail receives the id under "user_id" and "from_notification" as the
                    // string "false", not a boolean.
                    bundle.putString("user_id", id);
                    bundle.putString("from_notification", "false");
                    Fragment homeFragment = new UserDetail();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    // The list stays on the back stack, so Back from the detail screen returns to
                    // it.
                    fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
                    homeFragment.setArguments(bundle);
                    mainActivity.getSupportActionBar().setTitle("MR Detail");
                    fragmentTransaction.commit();
                }
            });
        }

        void bindData(UserModel user) {

            try {

                // Each null text field shows "--" instead of an empty row.
                if(user.getName() == null){
                    customer_name.setText("--");
                } else {
                    customer_name.setText(user.getName());
                }

                if(user.getEmail() == null){
                    email.setText("--");
                } else {
                    email.setText(user.getEmail());
                }

                if(user.getMobile() == null){
                    mobile.setText("--");
                } else {
                    mobile.setText(user.getMobile());
                }

                // Only "0" means Not Approved. Any other value, including empty or null, shows
                // Approved.
                if("0".equals(user.getStatus())){
                    status.setText("Not Approved");
                    status.setBackgroundResource(R.drawable.pending);
                } else {
                    status.setText("Approved");
                    status.setBackgroundResource(R.drawable.completed);
                }

            } catch (Exception e) {
                // An exception partway through leaves the later fields showing whatever the
                // recycled view held before.
                Log.e("Exce", ": " + e.getMessage());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // viewType comes from getItemViewType; any value other than TYPE_ITEM gets the loading row
        // layout.
        return viewType == TYPE_ITEM ? new ItemHolder(inflater.inflate(R.layout.user_list_row, parent, false)) : new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fires when the last position is bound. With 20 entries, binding position 19 calls
        // onLoadMore, but only if no load is running, more data is expected and a listener is set.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // Loading rows carry no data, so only item rows are bound.
        if (getItemViewType(position) == TYPE_ITEM) {
            //bind your data object here
            ((ItemHolder) holder).bindData(users.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row; any non-null user is a normal item.
        return users.get(position) == null ? TYPE_LOAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Holds the row_load layout, which has no views to fill.
     */
    static class LoadHolder extends RecyclerView.ViewHolder {

        public LoadHolder(View itemView) {
            super(itemView);
        }
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        // Refreshes every row, then clears isLoading so the next bind of the last row can request
        // another page.
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Until a listener is set, reaching the end of the list requests nothing.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


}
