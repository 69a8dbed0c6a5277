/*
 * Adapter that shows the name and quantity of each IssuedRequestModel in a sample_row_edit row.
 * Binding a row also stores a copy of that row's item in the local "issued_products" table through
 * DatabaseHandler. The copy holds the id, name, quantity and getAllottmentId value. So the table
 * is written every time a row is bound, not once per item.
 */
package marketing.cyberconsorts.com.marketing.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.DatabaseHandler;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.model.IssuedRequestModel;

public class EditSampleListAdapter extends RecyclerView.Adapter <EditSampleListAdapter.MyViewHolder>{
    private List<IssuedRequestModel> products;
    DatabaseHandler db;
    Context mcontext;
    /**
     * Scratch list that holds the single item being stored during a bind; it is cleared at each
     * bind.
     */
    List<IssuedRequestModel> listArray;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView product_name,quantity;

        public MyViewHolder(View view) {
            super(view);
            product_name = (TextView) view.findViewById(R.id.name);
            quantity = (TextView) view.findViewById(R.id.quantity);
        }
    }

    /**
     * Keeps a reference to the given list rather than a copy, so the caller's later changes appear
     * once the adapter is notified.
     */
    public EditSampleListAdapter(FragmentActivity activity, List<IssuedRequestModel> products) {
        this.products = products;
        mcontext= activity;
        listArray= new ArrayList<IssuedRequestModel>();
        db= new DatabaseHandler(mcontext);
    }

    @Override
    public EditSampleListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sample_row_edit, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EditSampleListAdapter.MyViewHolder holder, int position) {
        IssuedRequestModel product =products.get(position);
        holder.product_name.setText(product.getName());
        holder.quantity.setText(product.getQty());
        // The list is cleared first so each bind stores only the item at this position;
        // addIssuedRequest's return value is discarded.
        listArray.clear();
        IssuedRequestModel productDataModel = new IssuedRequestModel(product.getId(), product.getName(), product.getQty(),product.getAllottmentId());
        listArray.add(productDataModel);
        for (IssuedRequestModel  sm : listArray) {
            IssuedRequestModel requestModel = new IssuedRequestModel();
            requestModel.id = sm.getId();
            requestModel.name = sm.getName();
            requestModel.qty = sm.getQty();
            requestModel.allotement_id = sm.getAllottmentId();
            String.valueOf(db.addIssuedRequest(requestModel, "issued_products"));
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

}
