/*
 * Shows a list of tracked users in a RecyclerView whose null entries stand for a loading row, and
 * asks a listener for the next page when the last row is bound. The owner calls
 * setLoadMoreListener, appends rows to the same List it passed in, then calls notifyDataChanged,
 * which clears isLoading so the next page can be requested. setMoreDataAvailable(false) stops
 * further requests. Each item row shows a name and a last-active time. One icon opens
 * GoogleMapActivity for that user and another shows the user's info text in a tooltip.
 */
package marketing.cyberconsorts.com.marketing.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import marketing.cyberconsorts.com.marketing.ConnectionDetector;
import marketing.cyberconsorts.com.marketing.GoogleMapActivity;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.model.TrackModel;
import marketing.cyberconsorts.com.marketing.tooltip.SimpleTooltip;

/**
 * The list is shared by reference with the caller, so rows added or removed outside the adapter
 * appear after a notify call.
 */
public class MRAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //The tracked users for the list
    List<TrackModel> trackedUsers;
    //The total views we need here are 2
    //for the item of the list
    //and for a pb with circular loading
    public final int TYPE_ITEM = 0;
    /**
     * View type constants returned by getItemViewType and switched on in onCreateViewHolder; any
     * type other than TYPE_ITEM gets the loading layout.
     */
    public final int TYPE_LOAD = 1;
    //Connection Detector class
    ConnectionDetector cd;
    // Internet Connection detector
    boolean isInternetPresent = false;
    //Loading will be true at one time
    //Because till the load of last item is complete we
    //won't request another one
    boolean isLoading = false, isMoreDataAvailable = true;
    /**
     * Set by setLoadMoreListener; while null, reaching the end of the list requests nothing.
     */
    MRAdapter.OnLoadMoreListener loadMoreListener;
    Context context;
    /**
     * Key names used with the "MyPrefs" preferences file; the constructor reads only USERNAME and
     * PASSWORD here.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String SESSION_ID = "id";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String REFRESH_PARTY = "refresh_party";

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    String username, password, jsonResponse;
    int statusCode;
    String email_id, statuss, group_namee, session_id, pos, user_name;

    /**
     * Reads the stored username and password once, so later changes to those preferences are not
     * seen by this adapter instance.
     */
    public MRAdapter(Context context, List<TrackModel> trackedUsers) {
        this.context = context;
        this.trackedUsers = trackedUsers;
        cd = new ConnectionDetector(context);
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
    }

    /**
     * A null element means a loading row, so the caller shows the spinner by adding null at the
     * end and must remove it before adding the real rows.
     */
    @Override
    public int getItemViewType(int position) {
        //We will return the load_type as
        //view
        return trackedUsers.get(position) == null ? TYPE_LOAD : TYPE_ITEM;

    }

    @Override //To inflate layout according to view type

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            //If layout is main layout then infate the main layout
            case TYPE_ITEM:
                // Inflated with attachToRoot false because RecyclerView attaches the row itself.
                viewHolder = new ItemHolder(inflater.inflate(R.layout.mr_list_row, parent, false));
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fires only when the last position is bound, for example position 9 in a list of 10, and
        // only once per page, because isLoading stays true until notifyDataChanged resets it.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            // Set before the callback so a bind that happens during onLoadMore cannot trigger a
            // second request.
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // Loading rows get no data binding; their layout is static.
        if (getItemViewType(position) == TYPE_ITEM) {
            ((MRAdapter.ItemHolder) holder).bindData(trackedUsers.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Counts loading placeholders too, so the end-of-list check above treats a trailing null
        // as the last row.
        return trackedUsers.size();
    }

    /**
     * Holder for the loading row; it keeps no view references because nothing is bound to it.
     */
    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }

    //the holder class for our tracked user item
    class ItemHolder extends RecyclerView.ViewHolder {
        public TextView mr_name, last_active,last_active_time;
        public ImageView location_search,info;

        /**
         * Click listeners are attached once per holder and look up the current row at click time,
         * so they stay right after the holder is recycled for another position.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            mr_name = (TextView) itemView.findViewById(R.id.mr_name);
            last_active = (TextView) itemView.findViewById(R.id.last_active);
            last_active_time = (TextView) itemView.findViewById(R.id.last_active_time);

            location_search = (ImageView) itemView.findViewById(R.id.location_search);
            info= (ImageView) itemView.findViewById(R.id.info);

            location_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getPosition();
                    // getPosition returns NO_POSITION (-1) while the holder has no adapter
                    // position, and reading the list with it would throw.
                    if (position == RecyclerView.NO_POSITION) return;
                    TrackModel track = trackedUsers.get(position);

                    String user_id = track.getId();

                    Intent intent = new Intent(context, GoogleMapActivity.class);
                    intent.putExtra("user_id", user_id);
                    // Required because context may not be an Activity, and starting an activity
                    // from a non-Activity context needs a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    TrackModel track = trackedUsers.get(position);

                    String info_msg = track.getInfo();
                    // The info icon itself is the anchor, so the tooltip appears next to the
                    // tapped row.
                    openToolTip(info_msg,info);
                }
            });

        }

        //Setting the data
        //on the list item
        void bindData(TrackModel track)
        {
            try
            {
                // Missing names show "--" so a recycled row never keeps the previous user's name.
                if (track.getName() == null)
                {
                    mr_name.setText("--");
                }else
                    {
                    mr_name.setText(track.getName());
                }


                // With neither a location time nor a server time there is nothing to show, so the
                // elapsed text and info icon are hidden.
                if (track.getLocationTime() == null && track.getServerTime() == null)
                {
                    last_active.setText("--");
                    last_active.setGravity(Gravity.CENTER);
                    last_active_time.setVisibility(View.GONE);
                    info.setVisibility(View.GONE);
                }
                else {

                    // Recycled rows may have had these hidden by an earlier bind, so they are
                    // shown again before the branches below decide to hide them.
                    last_active_time.setVisibility(View.VISIBLE);
                    info.setVisibility(View.VISIBLE);

                    // A value of "1" colors the elapsed text red; any other value uses the fixed
                    // hex color. If this value is null, equals throws and binding stops in the
                    // catch below.
                    if (track.getUserOutOfRange().equals("1")) {

                        last_active_time.setTextColor(Color.RED);

                    } else {

                        last_active_time.setTextColor(Color.parseColor("#02A8F3"));

                    }

                    // When there is no location time, the server time is shown alone, without
                    // elapsed text or info icon.
                    if (track.getLocationTime() == null) {

                        // Inside this branch the location time is null, so the server time is
                        // shown alone and the elapsed text and info icon are hidden.
                        if (track.getServerTime() == null) {
                            last_active.setText("--");
                            last_active.setGravity(Gravity.CENTER);

                            last_active_time.setVisibility(View.GONE);
                            info.setVisibility(View.GONE);
                        } else {
                            last_active.setText(track.getServerTime());
                            last_active.setGravity(Gravity.CENTER);

                            last_active_time.setVisibility(View.GONE);
                            info.setVisibility(View.GONE);
                        }
                    } else if (track.getLocationTime() != null) {
                        // When a location time is present, it is shown in place of the server
                        // time.
                        last_active.setText(track.getLocationTime());
                        last_active.setGravity(Gravity.CENTER);

                        // Without an elapsed time, only the location time is shown and the elapsed
                        // text and info icon are hidden.
                        if (track.getElapsedTime() != null) {


                            // Treated as a count of minutes. A non-numeric value makes parseInt
                            // throw, which ends binding in the catch block.
                            int time = Integer.parseInt(track.getElapsedTime());

                            // Below one hour the text is minutes only, for example 45 becomes
                            // "(45m)".
                            if (time < 60) {
                                String s = String.valueOf(Integer.parseInt(track.getElapsedTime()) + "m");
                                String text = "(" + s + ")";
                                last_active.setText(track.getLocationTime());
                                last_active_time.setText(text);
                                last_active.setGravity(Gravity.CENTER);
                                last_active_time.setGravity(Gravity.CENTER);

                                if (track.getUserOutOfRange().equals("1")) {

                                    last_active_time.setTextColor(Color.RED);

                                } else {

                                    last_active_time.setTextColor(Color.parseColor("#02A8F3"));

                                }

                            } else {
                                // Splits the minutes into hours and a remainder, for example 135
                                // gives hours 2 and minutes 15, shown as "(2h 15m)".
                                int hours = time / 60; //since both are ints, you get an int
                                int minutes = time % 60;
                                String s = String.valueOf(hours) + "h " + String.valueOf(minutes) + "m";
                                String text = "(" + s + ")";
                                last_active.setText(track.getLocationTime());
                                last_active_time.setText(text);
                                last_active.setGravity(Gravity.CENTER);
                                last_active_time.setGravity(Gravity.CENTER);

                                if (track.getUserOutOfRange().equals("1")) {
                                    Log.e("Red","Red");
                                    last_active_time.setTextColor(Color.RED);

                                } else {
                                    Log.e("Blue","Blue");
                                    last_active_time.setTextColor(Color.parseColor("#02A8F3"));

                                }

                            }
                        }
                        else {
                            last_active_time.setVisibility(View.GONE);
                            info.setVisibility(View.GONE);
                            last_active_time.setGravity(Gravity.CENTER);
                        }
                    }
                    else if (track.getLocationTime() == null) {
                        last_active.setText("--");
                        last_active.setGravity(Gravity.CENTER);

                        last_active_time.setVisibility(View.GONE);
                        info.setVisibility(View.GONE);
                        last_active_time.setGravity(Gravity.CENTER);
                    } else {
                        if (track.getElapsedTime() != null) {


                            int time = Integer.parseInt(track.getElapsedTime());

                            if (time < 60) {
                                String s = String.valueOf(Integer.parseInt(track.getElapsedTime()) + "m");
                                String text = "(" + s + ")";
                                last_active.setText(track.getLocationTime());
                                last_active_time.setText(text);
                                last_active.setGravity(Gravity.CENTER);
                                last_active_time.setGravity(Gravity.CENTER);

                                if (track.getUserOutOfRange().equals("1")) {

                                    last_active_time.setTextColor(Color.RED);

                                } else {

                                    last_active_time.setTextColor(Color.parseColor("#02A8F3"));

                                }

                            } else {
                                int hours = time / 60; //since both are ints, you get an int
                                int minutes = time % 60;
                                String s = String.valueOf(hours) + "h " + String.valueOf(minutes) + "m";
                                String text = "(" + s + ")";
                                last_active.setText(track.getLocationTime());
                                last_active_time.setText(text);
                                last_active.setGravity(Gravity.CENTER);
                                last_active_time.setGravity(Gravity.CENTER);

                                if (track.getUserOutOfRange().equals("1")) {

                                    last_active_time.setTextColor(Color.RED);

                                } else {

                                    last_active_time.setTextColor(Color.parseColor("#02A8F3"));

                                }

                            }
                        }
                        else {
                            last_active_time.setVisibility(View.GONE);
                            info.setVisibility(View.GONE);
                            last_active_time.setGravity(Gravity.CENTER);
                        }
                    }
                }



                // Status "0" hides the map icon with INVISIBLE rather than GONE, so the row layout
                // keeps its spacing. A null status throws and is caught below, which leaves this
                // icon as it was on the recycled row.
                if (track.getStatus().equals("0")) {
                    location_search.setVisibility(View.INVISIBLE);
                } else {

                    location_search.setVisibility(View.VISIBLE);

                }

            }
            catch (Exception e)
            {
                // Any failure is only logged, so the row keeps whatever the steps before the
                // failure set, plus leftovers from its previous bind.
                Log.e("Exce", ": " + e.getMessage());
            }


        }
    }

    /**
     * Builds a tooltip above the anchor view with the given text and animation, then shows it
     * right away; each tap creates a new tooltip.
     */
    private void openToolTip(String msg,View anchorView) {
        SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
                .anchorView(anchorView)
                .text(msg)
                .gravity(Gravity.TOP)
                .animated(true)
                .build();

        tooltip.show();
    }

    //the interface for after the layout
    //finish loading it will call
    //the onLoadMore method
    public interface OnLoadMoreListener {
        /**
         * Called at most once per page, from onBindViewHolder; the implementer loads data and must
         * finish by calling notifyDataChanged.
         */
        public void onLoadMore();
    }

    //on data change we want to set the data
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        // Passing false stops all further load requests until it is set back to true.
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        // Refreshes every row, then clears the loading flag so the next time the last row is bound
        // a new page can be requested.
        notifyDataSetChanged();
        isLoading = false;
    }

    //the listener which we are sending from activity
    public void setLoadMoreListener(MRAdapter.OnLoadMoreListener loadMoreListener) {
        // Can be set or replaced at any time; the end-of-list check reads the field at bind time.
        this.loadMoreListener = loadMoreListener;
    }
}
