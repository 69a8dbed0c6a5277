/*
 * Shows visits in a RecyclerView that loads more rows as the user scrolls, where a null entry in
 * the list stands for a loading row. The constructor reads the logged-in role id from the
 * "MyPrefs" shared preferences, and role "1" makes the agent name visible in every row. When the
 * last row is bound, the adapter asks the OnLoadMoreListener for more data and then waits until
 * notifyDataChanged is called before asking again. Tapping a visit row swaps the DashBoard frame
 * container for a VisitDetail fragment that carries the visit id.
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
import marketing.cyberconsorts.com.marketing.VisitDetail;
import marketing.cyberconsorts.com.marketing.model.VisitModel;

public class VisitListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    int  statusCode;
    public static final String SESSION_ID = "id";
    List<VisitModel> visits;
    ConnectionDetector cd;
    public final int TYPE_ITEM = 0;
    public final int TYPE_LOAD = 1;
    /**
     * isLoading blocks repeated load requests until notifyDataChanged clears it, and
     * isMoreDataAvailable starts as true until setMoreDataAvailable(false) stops all further
     * requests.
     */
    boolean isLoading = false, isMoreDataAvailable = true;
    OnLoadMoreListener loadMoreListener;
    public static final String REFRESH_PARTY = "refresh_party";

    String role_id="";

    /**
     * Called when the last row is bound, at most once for each notifyDataChanged cycle, so the
     * implementer should append the next page and then call notifyDataChanged.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public static final String MyPREFERENCES = "MyPrefs";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";
    public static final String LOGIN_ROLE_ID = "login_role_id";


    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;


    String username,password;

    boolean isInternetPresent = false;
    /**
     * The context must be a DashBoard activity, because the row click casts it to one to reach its
     * fragment manager and action bar.
     */
    public VisitListAdapter(Context context, List<VisitModel> visits) {
        this.context = context;
        this.visits = visits;

        cd = new ConnectionDetector(context);

        sharedPreferences = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");


        // If no role is stored, this is "", which never equals "1", so the agent name views are
        // not made visible.
        role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than TYPE_ITEM gets the loading-row layout.
        if (viewType == TYPE_ITEM) {
            viewHolder = new ItemHolder(inflater.inflate(R.layout.visit_list_row, parent, false));

        } else {
            viewHolder = new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With 20 visits, binding position 19 calls onLoadMore once, and isLoading stops later
        // binds from calling it again. An empty list binds nothing, so no load is started from
        // here.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // Loading rows carry no data and only show the row_load layout.
        if (getItemViewType(position) == TYPE_ITEM) {
            ((ItemHolder) holder).bindData(visits.get(position));
        }
    }

    // A null entry in the list stands for the loading row
    @Override
    public int getItemViewType(int position) {
        return visits.get(position) == null ? TYPE_LOAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return visits.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * Rebinds all rows and re-arms the load trigger; call it after the list has been updated with
     * the new page, or no further page will be requested.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    static class LoadHolder extends RecyclerView.ViewHolder {

        public LoadHolder(View itemView) {
            super(itemView);
        }
    }


    class ItemHolder extends RecyclerView.ViewHolder {

        public TextView customer_name,visit_date,next_date,agent_name;

        public ItemHolder(View itemView) {
            super(itemView);
            customer_name = itemView.findViewById(R.id.customer_name);
            visit_date = itemView.findViewById(R.id.visit_date);
            next_date = itemView.findViewById(R.id.next_date);
            agent_name = itemView.findViewById(R.id.agent_name);
            // Visibility is set only once, when the holder is created, from the role read in the
            // constructor.
            if(role_id.equals("1")){
                agent_name.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getPosition();
                    // NO_POSITION is returned while the row is being removed or changed, so the
                    // click is ignored then.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    VisitModel visit = visits.get(position);
                    String id = visit.getId();
                    // Throws ClassCastException if the adapter was built with a context that is
                    // not a DashBoard.
                    final DashBoard mainActivity = (DashBoard) context;
                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("id",id);
                    // The detail fragment receives the visit id under "id" and the string "false"
                    // under "from_notification".
                    bundle.putString("from_notification","false");
                    Fragment homeFragment =  new VisitDetail();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    // Adding to the back stack lets the back button bring the list back.
                    fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
                            // Setting the arguments after replace still works, because the
                            // fragment is only attached when the transaction commits.
                            homeFragment.setArguments(bundle);
                    mainActivity.getSupportActionBar().setTitle("Edit Visit");
                    fragmentTransaction.commit();
                }
            });

        }

        /**
         * A null field shows as "--". If an exception occurs, it is logged under the tag "Exce",
         * and the fields not yet set keep the text they had, which on a recycled row comes from an
         * earlier visit.
         */
        void bindData(final VisitModel visit) {
            try
            {
                if(visit.getName()==null){
                    customer_name.setText("--");
                }else {
                    customer_name.setText(visit.getName());
                }

                if(visit.getVisitDate()==null){
                    visit_date.setText("--");
                }else {
                    visit_date.setText(visit.getVisitDate());
                }

                if(visit.getNextDate()==null){
                    next_date.setText("--");
                }else {
                    next_date.setText(visit.getNextDate());
                }


                if(visit.getAgentName()==null){
                    agent_name.setText("--");
                }else {
                    agent_name.setText(visit.getAgentName());
                }

            }
            catch (Exception e)
            {
                Log.e("Exce", ": " + e.getMessage());
            }
        }
    }


}
