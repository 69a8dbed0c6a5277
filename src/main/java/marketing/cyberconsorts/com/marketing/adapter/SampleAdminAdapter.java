/*
 * Shows sample requests as rows of request code, date, status and name, and opens a detail screen
 * when a row is tapped. The adapter keeps the list and the activity passed to its constructor.
 * Each holder's click handler uses both, casting the activity to DashBoard. A tap puts the row's
 * id in a Bundle and swaps AdminSampleItemDetail into the frame container. The swap goes on the
 * back stack, so Back returns to the list.
 */
package marketing.cyberconsorts.com.marketing.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import marketing.cyberconsorts.com.marketing.AdminSampleItemDetail;
import marketing.cyberconsorts.com.marketing.DashBoard;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.model.SampleModel;

public class SampleAdminAdapter extends RecyclerView.Adapter<SampleAdminAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show in getItemCount
     * and binding once the adapter is notified.
     */
    private List<SampleModel> sampleList;
    /**
     * Set from the constructor's activity. The click handler casts it to DashBoard, so any other
     * activity type throws ClassCastException on a tap.
     */
    Context mcontext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView request_code, date, status, mr_name;

        public MyViewHolder(View view) {
            super(view);
            request_code = (TextView) view.findViewById(R.id.request_code);
            date = (TextView) view.findViewById(R.id.date);
            status = (TextView) view.findViewById(R.id.status);
            mr_name = (TextView) view.findViewById(R.id.mr_name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives NO_POSITION while the row is being removed or a
                    // layout is pending; returning here keeps sampleList.get from seeing -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    DashBoard mainActivity = (DashBoard) mcontext;
                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager()
                            .beginTransaction();

                    // The tapped row's request id goes under "ID", the key the detail fragment reads.
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", sampleList.get(position).getId());
                    Fragment homeFragment = new AdminSampleItemDetail();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    // addToBackStack keeps the list fragment so Back pops the detail and shows the
                    // list again; "DashBoard" only names that back stack entry.
                    fragmentTransaction.replace(R.id.frame_container, homeFragment).addToBackStack("DashBoard");
                    // Setting arguments after replace still works because the fragment is not
                    // attached until the transaction is committed below.
                    homeFragment.setArguments(bundle);
                    mainActivity.getSupportActionBar().setTitle("Sample Detail");
                    fragmentTransaction.commit();
                }
            });
        }
    }

    @Override
    public SampleAdminAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sample_admin_row, parent, false);

        return new SampleAdminAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SampleAdminAdapter.MyViewHolder holder, int position) {
        // position runs from 0 to sampleList.size() - 1, the range getItemCount reports.
        SampleModel sampleRequest = sampleList.get(position);
        holder.request_code.setText(sampleRequest.getRequestCode());
        holder.date.setText(sampleRequest.getDate());
        holder.status.setText(sampleRequest.getStatus());
        holder.mr_name.setText(sampleRequest.getMRName());
    }

    @Override
    public int getItemCount() {
        return sampleList.size();
    }

    public SampleAdminAdapter(FragmentActivity activity, List<SampleModel> sampleList) {
        this.sampleList = sampleList;
        mcontext = activity;
    }
}
