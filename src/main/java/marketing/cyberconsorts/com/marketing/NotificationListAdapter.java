/*
 * Shows notifications as a list where each row carries a message, a time and a date label that is
 * shown only where the date changes between neighbouring rows. The label reads "Today" when the
 * row's date matches the device's current day. Tapping a row reads the notification's type and
 * opens a detail screen inside the hosting DashBoard activity. Type "2" opens VisitDetail with the
 * row's type id under "id", and type "1" opens UserDetail with it under "user_id". The
 * constructor's Context is used both to read preferences and as that DashBoard, so it has to be a
 * DashBoard instance.
 */
package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.NotificationModel;

/**
 * Binds NotificationModel rows to notification_row views and attaches a navigation handler to each
 * row view.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.MyViewHolder> {

    /**
     * Host context; it is cast to DashBoard when a row is tapped, so any other kind of Context
     * makes that cast fail.
     */
    Context mcontext;
    /**
     * Holds the date of the row after the one being bound; it is recomputed at the start of every
     * bind.
     */
    String old_Date = "";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String username, password, role_id;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String LOGIN_USERNAME = "login_username";
    public static final String LOGIN_ROLE_ID = "login_role_id";
    public static final String LOGIN_EMAIL = "login_email";
    String basicAuth;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView message, time, date_text;

        public MyViewHolder(View view) {
            super(view);
            message = (TextView) view.findViewById(R.id.msg_desc);
            time = (TextView) view.findViewById(R.id.msg_time);
            date_text = (TextView) view.findViewById(R.id.msg_date);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Position of the tapped holder, used to look the model up in the same list
                    // that onBindViewHolder reads from.
                    int position = getPosition();
                    NotificationModel notification = notifications.get(position);
                    String type_id = notification.getTypeId();
                    String type = notification.getType();

                    // getType() must return non-null here because equals is called on it; any type
                    // other than "1" or "2" makes the tap do nothing.
                    if (type.equals("2")) {

                        //navigation change
                        DashBoard mainActivity = (DashBoard) mcontext;
                        FragmentManager fragmentManager1 = mainActivity.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", type_id);
                        // Both targets receive "from_notification" as "false"; only the id key
                        // differs: "id" for VisitDetail and "user_id" for UserDetail.
                        bundle.putString("from_notification", "false");

                        Fragment homeFragment = new VisitDetail();
                        fragmentTransaction1.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                        // Adding the replacement to the back stack lets the back key bring this
                        // list back into frame_container.
                        fragmentTransaction1.replace(R.id.frame_container, homeFragment)
                                .addToBackStack("DashBoard");
                        // Arguments are set before commit, so the fragment already has them when
                        // it is attached.
                        homeFragment.setArguments(bundle);
                        mainActivity.getSupportActionBar().setTitle("Visit Detail");
                        fragmentTransaction1.commit();

                    }else if(type.equals("1")){

                        //navigation change
                        DashBoard mainActivity = (DashBoard) mcontext;
                        FragmentManager fragmentManager1 = mainActivity.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", type_id);
                        bundle.putString("from_notification", "false");

                        Fragment homeFragment = new UserDetail();
                        fragmentTransaction1.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                        fragmentTransaction1.replace(R.id.frame_container, homeFragment)
                                .addToBackStack("DashBoard");
                        homeFragment.setArguments(bundle);
                        mainActivity.getSupportActionBar().setTitle("MR Detail");
                        fragmentTransaction1.commit();


                    }

                }
            });
        }
    }

    private List<NotificationModel> notifications;

    /**
     * Stores the caller's list itself rather than a copy, then reads username, password and role
     * id from "MyPrefs", each defaulting to "".
     */
    public NotificationListAdapter(Context activity, List<NotificationModel> notifications) {
        this.notifications = notifications;
        mcontext = activity;

        sharedPreferences = mcontext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = sharedPreferences.getString(USERNAME, "");
        password = sharedPreferences.getString(PASSWORD, "");
        role_id = sharedPreferences.getString(LOGIN_ROLE_ID, "");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final NotificationModel notification = notifications.get(position);
        // Holders are never recycled, so a view whose date label was hidden for one row is never
        // reused for another row.
        holder.setIsRecyclable(false);

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // Notification dates must use this same dd-MM-yyyy pattern for the "Today" match to
        // succeed.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());

        // Compares with the next row rather than the previous one, and the last row is compared
        // with an empty string. For dates A, A, B at positions 0, 1 and 2, row 0 hides its label,
        // row 1 shows it and row 2 shows it. The label therefore sits on the last row of each run
        // of equal dates.
        old_Date = position + 1 < notifications.size() ? notifications.get(position + 1).getDate() : "";
        if (!old_Date.equals(notification.getDate())) {
            holder.date_text.setVisibility(View.VISIBLE);
            if(formattedDate.equals(notification.getDate())){
                holder.date_text.setText("Today");
            }else{
                holder.date_text.setText(notification.getDate());
            }

            old_Date = notification.getDate();

        } else {

            if (old_Date.equals(notification.getDate())) {
                holder.message.setText(notification.getMessage());
                holder.time.setText(notification.getTime());
                holder.date_text.setVisibility(View.GONE);
            } else {
                holder.message.setText(notification.getMessage());
                holder.date_text.setVisibility(View.GONE);
            }

        }

        // Message and time are set here for every row, whichever label branch ran above.
        holder.message.setText(notification.getMessage());
        holder.time.setText(notification.getTime());
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

}
