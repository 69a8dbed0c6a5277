/*
 * Lets the user edit or remove products on an issued-sample request, keeping every change in the
 * local "issued_products" table through DatabaseHandler. Each row binds a product name, a quantity
 * field whose TextWatcher writes valid edits straight to the database, and a remove icon. Removing
 * copies the product's detail rows into "delete_issued_product", deletes the entry, reloads the
 * list and calls showProducts. showProducts rebuilds the screen through static fields of
 * EditIssuedSample (fillMaps2, mAdapter, recyclerView, title_bar, no_sample). That screen must
 * have set those fields before any row is removed.
 */
package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.IssuedRequestModel;

public class EditIssuedAdapter extends RecyclerView.Adapter<EditIssuedAdapter.MyViewHolder> {

    /**
     * Rows to display; after showProducts this is EditIssuedSample.fillMaps2 itself, the same list
     * that method clears and refills.
     */
    private ArrayList<IssuedRequestModel> productList;
    List<IssuedRequestModel> listProduct = new ArrayList<IssuedRequestModel>();
    List<IssuedRequestModel> listArray = new ArrayList<IssuedRequestModel>();
    Context mcontext;
    DatabaseHandler db;
    SharedPreferences sharedPreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String PROD_CHECK = "prod_check";

    SharedPreferences.Editor editor;

    public EditIssuedAdapter(Context activity, ArrayList<IssuedRequestModel> productList) {
        this.productList = productList;
        mcontext = activity;
        db = new DatabaseHandler(mcontext);

        sharedPreferences = mcontext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView product_name;
        public EditText qty;
        public ImageView remove;
        /**
         * Kept on the holder so a rebind can detach the old watcher before setText; otherwise
         * setting this row's quantity would fire the previous watcher and write it into the
         * previously bound product's database entry.
         */
        public TextWatcher qtyWatcher;

        public MyViewHolder(View view) {
            super(view);
            product_name = (TextView) view.findViewById(R.id.product_name);

            qty = (EditText) view.findViewById(R.id.qty);

            remove = (ImageView) view.findViewById(R.id.remove);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sample_request_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            final IssuedRequestModel productdataModel = productList.get(position);

            // Must run before the setText calls below for the reason given on qtyWatcher.
            if (holder.qtyWatcher != null) {
                holder.qty.removeTextChangedListener(holder.qtyWatcher);
                holder.qtyWatcher = null;
            }

            holder.product_name.setText(productdataModel.getName());
            holder.qty.setText(productdataModel.getQty());

            try {
                // A stored quantity of the literal text "null", or an empty one, is shown as a
                // blank field.
                if (!productdataModel.getQty().equals("null") && !productdataModel.getQty().isEmpty()) {
                    holder.qty.setText(productdataModel.qty);
                } else {
                    holder.qty.setText(null);
                }


            } catch (Exception e) {
                Log.e("Exc", ": " + e.getMessage());
            }

            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Uses the position captured at bind time to read this product's detail rows
                    // before it is deleted.
                    listArray = db.getIssuedEditDetail(productList.get(position).getId(), "issued_products");

                    // Each detail row is copied field by field into "delete_issued_product", which
                    // happens before the entry is deleted on the next step.
                    for (IssuedRequestModel sm : listArray) {
                        IssuedRequestModel productDataModel = new IssuedRequestModel();
                        productDataModel.id = sm.getId();
                        productDataModel.name = sm.getName();
                        productDataModel.qty = sm.getQty();
                        productDataModel.allotement_id = sm.getAllottmentId();

                        String.valueOf(db.AddIssuedDeleteProduct(productDataModel, "delete_issued_product"));
                    }
                    db.deleteProductEntry(Integer.valueOf(productList.get(position).getId()), "issued_products");
                    // Re-reads the remaining products so the rebuilt list reflects the deletion
                    // rather than the stale productList.
                    listProduct = db.getAllIssuedProduct("issued_products", true);

                    // A non-empty list shows the header and hides the empty message; an empty one
                    // still rebuilds the list, to clear it, and then shows the empty message.
                    if (!listProduct.isEmpty()) {
                        if (EditIssuedSample.title_bar.getVisibility() == View.GONE) {
                            EditIssuedSample.title_bar.setVisibility(View.VISIBLE);
                        }
                        if (EditIssuedSample.no_sample.getVisibility() == View.VISIBLE) {
                            EditIssuedSample.no_sample.setVisibility(View.GONE);
                        }
                        showProducts(listProduct);

                    } else {
                        showProducts(listProduct);
                        EditIssuedSample.no_sample.setVisibility(View.VISIBLE);
                        EditIssuedSample.title_bar.setVisibility(View.GONE);
                    }
                }

            });

            holder.qtyWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(
                        CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(
                        CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable arg0) {

                    // Examples: "2.5" saves "2.5" with the check background; "0" shows a toast and
                    // saves nothing; "abc" fails parsing and returns without saving; clearing the
                    // field saves "" and shows the error background.
                    if (arg0.length() != 0) {
                        holder.qty.setBackgroundResource(R.drawable.check_message);

                        String s1 = arg0.toString();
                        // The literal text "null" is stored as an empty quantity instead of being
                        // parsed.
                        if (!s1.equals("null")) {
                            float value;
                            try {
                                value = Float.parseFloat(s1);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            if (value > 0) {
                                IssuedRequestModel productDataModel = new IssuedRequestModel();
                                productDataModel.id = productList.get(position).getId();
                                productDataModel.qty = s1;
                                db.updateIssuedEntry(productDataModel, "issued_products");
                            } else {
                                Toast.makeText(mcontext, "The quantity must be more than 0.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            IssuedRequestModel productDataModel = new IssuedRequestModel();
                            productDataModel.id = productList.get(position).getId();
                            productDataModel.qty = "";
                            db.updateIssuedEntry(productDataModel, "issued_products");
                        }
                    } else {
                        IssuedRequestModel productDataModel = new IssuedRequestModel();
                        productDataModel.id = productList.get(position).getId();
                        productDataModel.qty = "";
                        db.updateIssuedEntry(productDataModel, "issued_products");

                        holder.qty.setBackgroundResource(R.drawable.error_message);
                    }

                }

            };
            holder.qty.addTextChangedListener(holder.qtyWatcher);


    }
        catch (Exception e){
            Log.e("NullExc",":"+e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Clears and refills the shared fillMaps2 with fresh copies, then installs a new adapter and
     * layout manager rather than notifying this adapter, so every row is rebound with correct
     * positions.
     */
    public void showProducts(List<IssuedRequestModel> list) {
        EditIssuedSample.fillMaps2.clear();
        for (IssuedRequestModel sm : list) {
            IssuedRequestModel pdm= new IssuedRequestModel(sm.id,sm.name,sm.qty,sm.allotement_id);
            EditIssuedSample.fillMaps2.add(pdm);
        }
        EditIssuedSample.mAdapter = new EditIssuedAdapter(mcontext, EditIssuedSample.fillMaps2);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mcontext);
        EditIssuedSample.recyclerView.setLayoutManager(mLayoutManager);
        EditIssuedSample.recyclerView.setHasFixedSize(true);
        EditIssuedSample.recyclerView.setNestedScrollingEnabled(false);
        EditIssuedSample.recyclerView.setItemAnimator(new DefaultItemAnimator());
        EditIssuedSample.recyclerView.setAdapter(EditIssuedSample.mAdapter);
    }

}
