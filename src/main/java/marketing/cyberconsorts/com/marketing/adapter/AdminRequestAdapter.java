/*
 * Shows each requested product with its requested quantity and an editable allotment field, and
 * writes every allotment edit straight to the "admin_products" table through
 * DatabaseHandler.updateAdminEntry. The row's TextWatcher is the only path by which data leaves
 * the list: on each change it clears the stored allotment and then writes the typed value back
 * only if it parses as a positive number. Separately, showProducts fills EditDetailProduct's
 * static list and sets up its static RecyclerView with a new RequestEditAdapter, so
 * EditDetailProduct.recyclerView must already exist when it is called.
 */
package marketing.cyberconsorts.com.marketing.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.DatabaseHandler;
import marketing.cyberconsorts.com.marketing.DividerItemDecoration;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.model.RequestModel;
import marketing.cyberconsorts.com.marketing.model.SampleListModel;

public class AdminRequestAdapter extends RecyclerView.Adapter<AdminRequestAdapter.MyViewHolder> {
    private ArrayList<SampleListModel> productList;
    Context mcontext;
    EditText qty;
    DatabaseHandler db;
    public static final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences sharedPreferences;
    public static final String PROD_CHECK = "prod_check";
    SharedPreferences.Editor editor;

    public class MyViewHolder extends RecyclerView.ViewHolder  {

        public TextView product_name,qty;
        public AppCompatEditText alloting;

        public MyViewHolder(View view) {
            super(view);
            product_name= (TextView) view.findViewById(R.id.product_name);
            qty=(AppCompatTextView) view.findViewById(R.id.qty);
            alloting=(AppCompatEditText) view.findViewById(R.id.alloting);
        }
    }


    public AdminRequestAdapter(Context activity, ArrayList<SampleListModel> productList) {
        this.productList = productList;
        this.mcontext = activity;
        // One database handler and one preferences editor are opened per adapter instance and
        // shared by every row's watcher.
        db = new DatabaseHandler(mcontext);
        sharedPreferences = mcontext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sample_admin, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
        // The row model is looked up by the bind-time position, and the watcher below captures
        // that same position for its database writes.
        final SampleListModel productdataModel = productList.get(position);
        holder.product_name.setText(productdataModel.getProductname());
        holder.qty.setText(productdataModel.getRequested());
        // Rows are recycled, so the watcher stored in the tag by an earlier bind is detached
        // first; without this, typing in a reused row would also fire the old watcher and write to
        // the previous product's id.
        if (holder.alloting.getTag() instanceof TextWatcher) {
            holder.alloting.removeTextChangedListener((TextWatcher) holder.alloting.getTag());
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit first resets the stored allotment to "" and then writes again only
                // for a positive value. For example, "5" ends as "5", while "0", "-2" or "abc"
                // (parse fails, so curQ is 0) all end as "".
                SampleListModel productDataModel1 = new SampleListModel();
                productDataModel1.id = productList.get(position).getId();
                productDataModel1.product_allotted = "";
                db.updateAdminEntry(productDataModel1, "admin_products");
                if (editable.length() != 0) {
                    String  allotted = editable.toString();
                    // The literal text "null" is handled like an empty field and clears the
                    // allotment.
                    if (!allotted.equals("null")) {
                        float curQ;
                        try {
                            curQ = Float.parseFloat(allotted);
                        } catch (NumberFormatException e) {
                            curQ = 0;
                        }
                        if (curQ > 0) {
                            SampleListModel productDataModel = new SampleListModel();
                            productDataModel.id = productList.get(position).getId();
                            // The original text is stored, not the parsed float, so "2.50" stays
                            // "2.50".
                            productDataModel.product_allotted = allotted;
                            db.updateAdminEntry(productDataModel, "admin_products");
                        }
                    } else {
                        SampleListModel productDataModel = new SampleListModel();
                        productDataModel.id = productList.get(position).getId();
                        productDataModel.product_allotted = "";
                        db.updateAdminEntry(productDataModel, "admin_products");
                    }
                } else {
                    SampleListModel productDataModel = new SampleListModel();
                    productDataModel.id = productList.get(position).getId();
                    productDataModel.product_allotted = "";
                    db.updateAdminEntry(productDataModel, "admin_products");
                }
            }
        };
        holder.alloting.addTextChangedListener(watcher);
        // The tag keeps this watcher so the next bind of this view can remove it.
        holder.alloting.setTag(watcher);
        } catch (Exception e){
            // Any exception during binding is only logged, which can leave the row partly filled
            // and without a watcher.
            Log.e("NullExc",":"+e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    public void showProducts(List<RequestModel> list) {
        // fillMaps2 is cleared and refilled with a new RequestModel built from each entry's
        // request_product_id, id, name and qty.
        EditDetailProduct.fillMaps2.clear();
        for (RequestModel sm : list) {
            RequestModel pdm = new RequestModel(sm.request_product_id, sm.id, sm.name, sm.qty);
            EditDetailProduct.fillMaps2.add(pdm);
        }

        // A new adapter and layout manager replace the old ones on every call.
        EditDetailProduct.mAdapter = new RequestEditAdapter(mcontext, EditDetailProduct.fillMaps2);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mcontext);
        EditDetailProduct.recyclerView.setLayoutManager(mLayoutManager);
        EditDetailProduct.recyclerView.setHasFixedSize(true);
        EditDetailProduct.recyclerView.setNestedScrollingEnabled(false);
        EditDetailProduct.recyclerView.setItemAnimator(new DefaultItemAnimator());
        EditDetailProduct.recyclerView.addItemDecoration(new DividerItemDecoration(mcontext, LinearLayoutManager.VERTICAL));
        EditDetailProduct.recyclerView.setAdapter(EditDetailProduct.mAdapter);
    }
}
