package marketing.cyberconsorts.com.marketing.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import marketing.cyberconsorts.com.marketing.ConnectionDetector;
import marketing.cyberconsorts.com.marketing.DashBoard;
import marketing.cyberconsorts.com.marketing.ExpenseDetail;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.model.ExpenseModel;

/**
 * Adapter for the expense list. A null entry in the list is shown as the loading row at the bottom
 * instead of an expense, so every non-null entry must be an ExpenseModel.
 */
public class ExpenseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    //The expense items for the list
    List<ExpenseModel> expenses;
    //The total views we need here are 2
    //for the item of the list
    //and for a pb with circular loading
    public final int TYPE_ITEM = 0;
    public final int TYPE_LOAD = 1;
    //Connection Detector class
    ConnectionDetector cd;
    // Internet Connection detector
    boolean isInternetPresent = false;
    //Loading will be true at one time
    //Because till the load of last item is complete we
    //won't request another one
    boolean isLoading = false, isMoreDataAvailable = true;
    OnLoadMoreListener loadMoreListener;
    Context context;
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String SESSION_ID = "id";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String REFRESH_PARTY = "refresh_party";
    public static final String LOGIN_ROLE_ID = "login_role_id";

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    String username,password,role_id="";
    int statusCode;

    public ExpenseListAdapter(Context context, List<ExpenseModel> expenses)
    {
        this.context = context;
        this.expenses = expenses; // Set data
        cd = new ConnectionDetector(context);
        // Username, password and role id are read once here, so later changes to MyPrefs do not
        // reach an adapter that already exists.
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username=sharedPreferences.getString(USERNAME,"");
        password=sharedPreferences.getString(PASSWORD,"");
        role_id=sharedPreferences.getString(LOGIN_ROLE_ID,"");

    }

    @Override
    public int getItemViewType(int position)
    {
        //We will return the load_type as
        //view
        return expenses.get(position) == null?TYPE_LOAD:TYPE_ITEM;

    }

    @Override //To inflate layout according to view type

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType)
        {
            //If layout is main layout then infate the main layout
            case TYPE_ITEM:
                viewHolder = new ItemHolder(inflater.inflate(R.layout.expense_list_row, parent, false));
                break;
            //else the type is load.
            // So, inflate the load layout
            default:
                viewHolder = new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Binding the last row asks the listener for more data. isLoading stays true until
        // notifyDataChanged() clears it, so binding the last row again before then does not fire a
        // second request. Once more data is marked unavailable, or no listener is set, nothing is
        // requested.
        if(position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null)
        {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // The loading row has no data to bind.
        if(getItemViewType(position) == TYPE_ITEM)
        {
            ((ItemHolder)holder).bindData(expenses.get(position));
        }
    }

    @Override
    public int getItemCount()
    {
        return expenses.size();
    }

    static class LoadHolder extends RecyclerView.ViewHolder
    {
        public LoadHolder(View itemView)
        {
            super(itemView);
        }
    }

    //the holder class for our expense item
    class ItemHolder extends RecyclerView.ViewHolder
    {
        public TextView date,agent_name,amount,status,remarks;

        public ItemHolder(View itemView)
        {
            super(itemView);
            date = (TextView)itemView.findViewById(R.id.date);
            agent_name = (TextView)itemView.findViewById(R.id.agent_name);
            amount = (TextView)itemView.findViewById(R.id.amount);
            remarks=(TextView)itemView.findViewById(R.id.remarks);
            status = (TextView)itemView.findViewById(R.id.status);

            // The agent name is only shown for role "1". Other roles use GONE, so the view takes
            // no space. This is decided when the holder is created, not on each bind.
            if(role_id.equals("1")){
                agent_name.setVisibility(View.VISIBLE);
            }else {
                agent_name.setVisibility(View.GONE);
            }


            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is read at click time, so a row that moved since it was bound
                    // still opens its own expense.
                    int position=getPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ExpenseModel expense = expenses.get(position);

                    String expense_id = expense.getId();

                    // The context must be the DashBoard activity. Any other context throws
                    // ClassCastException here.
                    DashBoard mainActivity = (DashBoard) context;

                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("expense_id", expense_id);

                    Fragment homeFragment = new ExpenseDetail();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    // Added to the back stack so that Back returns to the list.
                    fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
                    // The arguments are set before commit, so ExpenseDetail has expense_id when it
                    // is created.
                    homeFragment.setArguments(bundle);
                    ActionBar actionBar = mainActivity.getSupportActionBar();
                    actionBar.setTitle("Expense Detail");
                    fragmentTransaction.commit();
                }
            });

        }
        //Setting the data
        //on the list item
        void bindData(ExpenseModel expense)
        {
            // A null field shows "--". Any exception is only logged, and the views not yet set
            // keep what the recycled holder showed before.
            try {
                if (expense.getDate() == null) {
                    date.setText("--");
                } else {
                    date.setText(expense.getDate());
                }

                if (expense.getExpenseAmount() == null) {
                    amount.setText("--");
                } else {
                    amount.setText(expense.getExpenseAmount());
                }

                if (expense.getUsername() == null) {
                    agent_name.setText("--");
                } else {
                    agent_name.setText(expense.getUsername());
                }

                if (expense.getRemarks() == null) {
                    remarks.setText("--");
                } else {
                    remarks.setText(expense.getRemarks());
                }

                // Status "0" gets the pending background and any other value gets the completed
                // one, a null status included.
                if ("0".equals(expense.getStatus())) {
                    status.setText(expense.getStatusName());
                    status.setBackgroundResource(R.drawable.pending);

                } else {

                    status.setText(expense.getStatusName());
                    status.setBackgroundResource(R.drawable.completed);
                }

            } catch (Exception e) {
                Log.e("Exce", ": " + e.getMessage());
            }
        }
    }


    //the interface for after the layout
    //finish loading it will call
    //the onLoadMore method
    public interface OnLoadMoreListener
    {
        public void onLoadMore();
    }

    //on data change we want to set the data
    public void setMoreDataAvailable(boolean moreDataAvailable)
    {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged()
    {
        // Clears isLoading after the refresh, so the next bind of the last row can request another
        // page.
        notifyDataSetChanged();
        isLoading = false;
    }

    //the listener which we are sending from activity
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener)
    {
        this.loadMoreListener = loadMoreListener;
    }
}
