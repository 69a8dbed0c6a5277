/*
 * Shows tours in a paged list that asks for more data when the last row is bound, and opens a
 * tour's detail screen on tap. A null entry in the tour list marks a loading row: getItemViewType
 * maps it to TYPE_LOAD, and onCreateViewHolder inflates row_load for it. isLoading coordinates
 * paging. Binding the last position sets it and calls the OnLoadMoreListener, and the caller must
 * call notifyDataChanged after changing the list to clear it. setMoreDataAvailable(false) stops
 * further requests. The login role read from preferences decides whether the agent name is shown.
 */
package marketing.cyberconsorts.com.marketing.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import marketing.cyberconsorts.com.marketing.ConnectionDetector;
import marketing.cyberconsorts.com.marketing.DashBoard;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.TourDetail;
import marketing.cyberconsorts.com.marketing.model.TourModel;

public class TourListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each adapter keeps its own context. Its holders use it for both inflation and click handling.
     */
    Context context;
    /**
     * Name of the private preferences file that the constructor reads login values from.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String LOGIN_ROLE_ID = "login_role_id";

    String username, password;

    public static final String REFRESH_PARTY = "refresh_party";

    String role_id = "";

    /**
     * View type codes: TYPE_ITEM for a real tour, TYPE_LOAD for a null placeholder entry.
     */
    public final int TYPE_ITEM = 0;
    public final int TYPE_LOAD = 1;

    /**
     * Held by reference; pages and null loading markers the caller adds to this same list appear
     * after notifyDataChanged.
     */
    List<TourModel> tours;

    int statusCode;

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
     * Reads username, password and login role from "MyPrefs" once, so a role change after
     * construction is not seen by this adapter.
     */
    public TourListAdapter(Context context, List<TourModel> tours) {
        this.context = context;
        this.tours = tours;

        cd = new ConnectionDetector(context);


        sharedPreferences = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);

        editor = sharedPreferences.edit();

        username = sharedPreferences.getString(USERNAME,
                "");

        password = sharedPreferences.getString(PASSWORD,
                "");

        // Defaults to empty when no role is stored, which the holders treat like any role other
        // than "1".
        role_id = sharedPreferences.getString(LOGIN_ROLE_ID,
                "");
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    class ItemHolder extends RecyclerView.ViewHolder {
        public TextView name, from_date, to_date, agent_name, remarks;

        public ItemHolder(View itemView) {
            super(itemView);

            from_date = (TextView) itemView.findViewById(R.id.from_date);
            to_date = (TextView) itemView.findViewById(R.id.to_date);
            agent_name = (TextView) itemView.findViewById(R.id.agent_name);
            name = (TextView) itemView.findViewById(R.id.name);
            remarks = (TextView) itemView.findViewById(R.id.remarks);

            // Only role "1" sees the agent name. The choice is made once per holder, when it is
            // created, not on each bind.
            if (role_id.equals("1")) {
                agent_name.setVisibility(View.VISIBLE);
            } else {
                agent_name.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is NO_POSITION while the row is being removed or a layout is
                    // pending; returning here keeps tours.get from seeing -1.
                    int position = getPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    TourModel tour = tours.get(position);
                    String id = tour.getId();

                    // Casts the context to DashBoard, so the adapter must be built with that
                    // activity or a tap throws ClassCastException.
                    DashBoard mainActivity = (DashBoard) context;
                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager()
                            .beginTransaction();

                    Bundle bundle = new Bundle();
                    // TourDetail receives the tour id under the key "tour_id".
                    bundle.putString("tour_id", id);
                    Fragment homeFragment = new TourDetail();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
                    homeFragment.setArguments(bundle);
                    mainActivity.getSupportActionBar().setTitle("Tour Detail");
                    fragmentTransaction.commit();
                }
            });
        }

        /**
         * Each null field shows "--". The two dates get a bold "From: " or "To: " label, built as
         * HTML and rendered with Html.fromHtml.
         */
        void bindData(TourModel tour) {

            try {

                if(tour.getFromdate() == null){
                    from_date.setText("--");
                } else {
                    String p_address_text = "<b>From: </b> "+tour.getFromdate();
                    from_date.setText(Html.fromHtml(p_address_text));
                }

                if(tour.getToDate() == null){
                    to_date.setText("--");
                } else {
                    String p_address_text = "<b>To: </b> "+tour.getToDate();
                    to_date.setText(Html.fromHtml(p_address_text));
                }

                if(tour.getName() == null){
                    name.setText("--");
                } else {
                    name.setText(tour.getName());
                }

                if(tour.getUsername() == null){
                    agent_name.setText("--");
                } else {
                    agent_name.setText(tour.getUsername());
                }

                if(tour.getRemarks() == null){
                    remarks.setText("--");
                } else {
                    remarks.setText(tour.getRemarks());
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
        return viewType == TYPE_ITEM ? new ItemHolder(inflater.inflate(R.layout.tour_list_row, parent, false)) : new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fires when the last position is bound. With 10 entries, binding position 9 (9 >= 10 - 1)
        // calls onLoadMore, but only if no load is running, more data is expected and a listener
        // is set.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // Loading rows carry no data, so only item rows are bound.
        if (getItemViewType(position) == TYPE_ITEM) {
            //bind your data object here
            ((ItemHolder) holder).bindData(tours.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row; any non-null tour is a normal item.
        return tours.get(position) == null ? TYPE_LOAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return tours.size();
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
