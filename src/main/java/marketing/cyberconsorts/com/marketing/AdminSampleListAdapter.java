/*
 * Binds the requested sample products into sample_row views, showing each product's name,
 * requested quantity and allotted quantity. Every bind also writes a copy of that row into the
 * local admin_products table through DatabaseHandler. The list passed in is held by reference, so
 * its current size drives getItemCount. allot_value is a per-adapter field that each bind
 * overwrites and then reads when building the stored copy.
 */
package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.SampleListModel;

public class AdminSampleListAdapter  extends RecyclerView.Adapter<AdminSampleListAdapter.MyViewHolder> {

    private List<SampleListModel> products;
    Context mcontext;
    List<SampleListModel> listArray;
    DatabaseHandler db;
    boolean list_avl;
    /**
     * The FragmentActivity is kept as a plain Context for DatabaseHandler.
     */
    public AdminSampleListAdapter(FragmentActivity activity, List<SampleListModel> products) {
        this.products = products;
        mcontext = activity;
        listArray = new ArrayList<>();
        db = new DatabaseHandler(mcontext);
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView product_name;
        public TextView quantity;
        public TextView alotted;

        public MyViewHolder(View view) {
            super(view);
            product_name = (TextView) view.findViewById(R.id.name);
            quantity = (TextView) view.findViewById(R.id.quantity);
            alotted = (TextView) view.findViewById(R.id.allotted);
        }
    }
    @Override
    public AdminSampleListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sample_row, parent, false);
        return new AdminSampleListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AdminSampleListAdapter.MyViewHolder holder, int position) {
        final SampleListModel product = products.get(position);
        holder.product_name.setText(product.getProductname());
        holder.quantity.setText(product.getRequested());
        // A JSON null allotted quantity arrives from optString as the string "null" and is
        // displayed as 0; the value must be non-null, or equals throws.
        if(product.getAllotted().equals("null"))
        {
            holder.alotted.setText("0");
            allot_value = "0";
        }
        else
        {
            holder.alotted.setText(product.getAllotted());
            allot_value = "0";
        }
        // Cleared on every bind, so listArray only ever holds the row being bound and the loop
        // below runs once.
        listArray.clear();
        // Reads the admin_products table only to log it; the result is not used elsewhere.
        Log.e("ValAA", ": " + db.getAdminProduct("admin_products", true));
        SampleListModel productDataModel = new SampleListModel(product.getId(), product.getProductname(),
                product.getRequested(),allot_value,
                product.getRequestedId());
        listArray.add(productDataModel);
        // Store the bound row in the local admin products table
        for (SampleListModel sm : listArray) {
            SampleListModel requestModel = new SampleListModel();
            requestModel.id = sm.getId();
            requestModel.product_name = sm.getProductname();
            requestModel.product_requested = sm.getRequested();
            requestModel.request_product_id = sm.getRequestedId();
            requestModel.product_allotted = sm.getAllotted();
            // Runs on each bind, so scrolling a row back into view calls addSampleAdminRequest
            // again for the same product; the return value is not used.
            String.valueOf(db.addSampleAdminRequest(requestModel, "admin_products"));
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Declared after the methods but initialised with the instance; onBindViewHolder sets it
     * before each use.
     */
    String allot_value = "";
}
