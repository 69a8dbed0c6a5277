/*
 * Lists requested products with their requested and allotted quantities, and writes each bound
 * row's request into the local database. The constructor creates the DatabaseHandler and an empty
 * work list. onBindViewHolder fills the row's text, clears the work list and adds one RequestModel
 * for the row. It then passes a field-by-field copy of that model to addRequest for the "products"
 * table. Binding runs again whenever a row comes back into view, so the write happens on every
 * bind rather than once per product.
 */
package marketing.cyberconsorts.com.marketing.adapter;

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

import marketing.cyberconsorts.com.marketing.DatabaseHandler;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.model.RequestModel;
import marketing.cyberconsorts.com.marketing.model.SampleListModel;

public class SampleListAdapter extends RecyclerView.Adapter<SampleListAdapter.MyViewHolder> {

    private List<SampleListModel> products;
    Context mcontext;
    /**
     * Holds the allotted text of the most recently bound row, "0" when the source value was the
     * string "null".
     */
    String allot_value = "";
    /**
     * Scratch list shared across binds; it is cleared at each bind, so it then holds exactly one
     * entry, the current row.
     */
    List<RequestModel> listArray;

    DatabaseHandler db;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView product_name, quantity, alotted;

        public MyViewHolder(View view) {
            super(view);

            product_name = (TextView) view.findViewById(R.id.name);
            quantity = (TextView) view.findViewById(R.id.quantity);
            alotted = (TextView) view.findViewById(R.id.allotted);
        }
    }

    @Override
    public SampleListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sample_row, parent, false);

        return new SampleListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SampleListAdapter.MyViewHolder holder, int position) {
        SampleListModel product = products.get(position);
        holder.product_name.setText(product.getProductname());
        holder.quantity.setText(product.getRequested());

        // An absent allotment arrives as the literal string "null" and is shown as 0. A Java null
        // here throws NullPointerException from equals.
        if (product.getAllotted().equals("null")) {
            holder.alotted.setText("0");
            allot_value = "0";
        } else {
            holder.alotted.setText(product.getAllotted());
            allot_value = product.getAllotted();
        }

        listArray.clear();
        // Reads every row of the products table; the result is only written to the log.
        String get_rows_result = String.valueOf(db.getAllProduct("products", true));
        Log.e("ValAA", ": " + get_rows_result);

        RequestModel productDataModel = new RequestModel(product.getRequestedId(), product.getId(), product.getProductname(), product.getRequested());
        listArray.add(productDataModel);

        // With the list cleared above, this loop runs once per bind. It copies id, name, quantity
        // and request product id into a new RequestModel before adding it.
        for (RequestModel sm : listArray) {
            RequestModel requestModel = new RequestModel();
            requestModel.id = sm.getId();
            requestModel.name = sm.getName();
            requestModel.qty = sm.getQty();
            requestModel.request_product_id = sm.getRequestProductId();

            String uid = String.valueOf(db.addRequest(requestModel, "products"));
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public SampleListAdapter(FragmentActivity activity, List<SampleListModel> products) {

        this.products = products;
        mcontext = activity;

        listArray = new ArrayList<>();
        db = new DatabaseHandler(mcontext);

    }
}
