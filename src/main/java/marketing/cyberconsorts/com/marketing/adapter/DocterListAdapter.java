/*
 * Shows a paged list of doctors in which a null entry becomes a loading row and every other entry
 * becomes a tappable doctor row. Binding the last position asks the OnLoadMoreListener for the
 * next page, and isLoading blocks further requests until notifyDataChanged clears it.
 * setMoreDataAvailable(false) stops any further requests. Tapping a doctor replaces the
 * DashBoard's frame_container with a DocterDetails fragment that receives the doctor's id as
 * "DoctorId" and adds the change to the back stack, so Back returns to the list.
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
import marketing.cyberconsorts.com.marketing.DocterDetails;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.model.DocterModel;

/**
 * Paged doctor list. A null entry in doctors is shown as a loading row instead of a doctor.
 */
public class DocterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * isLoading is set when a page request starts and is cleared only in notifyDataChanged.
     */
    boolean isLoading,isInternetPresent;
    public static final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public static final String USERNAME = "username";
    String username;
    public static final String PASSWORD = "password";
    String password;
    public static final String EMAIL = "email";
    /**
     * Paging stays enabled until a caller passes false to setMoreDataAvailable.
     */
    boolean isMoreDataAvailable = true;
    List<DocterModel> doctors;
    ConnectionDetector cd;
    int statusCode;
    /**
     * Each instance uses the context it was constructed with. The click handler casts it to
     * DashBoard.
     */
    Context context;
    /**
     * These view types must match the values returned by getItemViewType; any type other than
     * TYPE_ITEM gets the loading layout.
     */
    public final int TYPE_ITEM = 0;
    public final int TYPE_LOAD = 1;

    public DocterListAdapter(Context context, List<DocterModel> doctors) {
        this.context = context;
        isInternetPresent = false;
        this.doctors = doctors;
        cd = new ConnectionDetector(context);
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        username = (sharedPreferences.getString(USERNAME, ""));
        password = (sharedPreferences.getString(PASSWORD, ""));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        if (viewType == TYPE_ITEM) {
            return new ItemHolder(inflater.inflate(R.layout.docter_list_row, parent, false));
        } else {
            return new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The request fires when the last row is bound. With 20 entries, binding position 19 calls
        // onLoadMore once; later binds are skipped while isLoading is true, and nothing fires when
        // no listener is set.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // Loading rows have nothing to bind.
        if (getItemViewType(position) == TYPE_ITEM) {
            ((ItemHolder) holder).bindData(doctors.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Callers show the loading row by appending null to doctors.
        return (doctors.get(position) == null) ? TYPE_LOAD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The count includes any null placeholder, so the loading row is counted as the last
        // position.
        return doctors.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * Callers must use this rather than notifyDataSetChanged alone, because isLoading is reset
     * only here; otherwise no further page is ever requested.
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

    /* VIEW HOLDER */
    class ItemHolder extends RecyclerView.ViewHolder {
        public TextView clinic_name,email,mobile,docter_name;

        public ItemHolder(View itemView) {
            super(itemView);

            clinic_name= (TextView) itemView.findViewById(R.id.clinic_name);
            email= (TextView) itemView.findViewById(R.id.email);
            mobile= (TextView) itemView.findViewById(R.id.mobile);
            docter_name= (TextView) itemView.findViewById(R.id.docter_name);
            // The clinic name is hidden on every row, although bindData still fills it in.
            clinic_name.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getPosition();
                    // A holder that is being removed or is not yet laid out reports NO_POSITION,
                    // and returning here avoids doctors.get(-1).
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    DocterModel doctor = doctors.get(position);
                    DashBoard mainActivity = (DashBoard) context;
                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    Fragment homeFragment = new DocterDetails();
                    bundle.putString("DoctorId",doctor.getId());
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    // The list transaction is added to the back stack under the name "DashBoard",
                    // so Back pops DocterDetails and shows the list again.
                    fragmentTransaction.replace(R.id.frame_container,homeFragment).addToBackStack("DashBoard");
                    homeFragment.setArguments(bundle);
                    fragmentTransaction.commit();

                }
            });
        }

        void bindData(final DocterModel doctor) {
            try {
                // Each missing field is shown as "--" instead of being left empty.
                if (doctor.getName() == null) {
                    docter_name.setText("--");
                } else {
                    docter_name.setText(doctor.getName());
                }
                if (doctor.getEmail() == null) {

                    email.setText("--");
                } else {
                    email.setText(doctor.getEmail());
                }
                if (doctor.getClinicName() == null) {
                    clinic_name.setText("--");
                } else {
                    clinic_name.setText(doctor.getClinicName());
                }
                if (doctor.getMobile() == null) {
                    mobile.setText("--");
                } else {
                    mobile.setText(doctor.getMobile());
                }
            } catch (Exception e) {
                // A failure while binding is only logged, so the row may keep text from the doctor
                // it showed before it was recycled.
                Log.e("Exce", ": " + e.getMessage());
            }
        }
    }

    /* Load More Listener */
    OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Passing null turns off paging, because onBindViewHolder checks for a listener before
     * requesting more.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
