/*
 * Lists the products of a request being edited, each with an editable quantity and a remove
 * button. Accepted quantity changes are written straight to the local "products" table through
 * DatabaseHandler. Each bind detaches the holder's previous TextWatcher, fills in the quantity,
 * then attaches a new watcher for that position, so setting the text is never saved as an edit.
 * Removing a product records its rows in "delete_product", deletes it from "products", rereads the
 * table and calls showProducts. showProducts rebuilds EditDetailProduct's static list and sets a
 * fresh adapter on EditDetailProduct's recycler view. The title bar, save, remarks and empty-state
 * views are also toggled through those static fields.
 */
package marketing.cyberconsorts.com.marketing.adapter;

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

import marketing.cyberconsorts.com.marketing.DatabaseHandler;
import marketing.cyberconsorts.com.marketing.DividerItemDecoration;
import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.model.RequestModel;

/**
 * Binds over the list passed in; the remove handler replaces this adapter with a new instance
 * instead of changing the list in place.
 */
public class RequestEditAdapter extends RecyclerView.Adapter<RequestEditAdapter.MyViewHolder> {

    EditText qty;
    /**
     * Rows shown, indexed by adapter position; handlers read product ids from it at the position
     * captured when the row was bound.
     */
    private ArrayList<RequestModel> productList;
    /**
     * One handle used by both the quantity watcher and the remove handler for every row.
     */
    DatabaseHandler db;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Latest database reads in the remove handler: listProduct holds all products left after a
     * delete, and listArray holds the edit-detail rows of the removed product.
     */
    List<RequestModel> listProduct = new ArrayList<>();
    List<RequestModel> listArray = new ArrayList<>();

    Context mcontext;

    public static final String MyPREFERENCES = "MyPrefs";

    public static final String PROD_CHECK = "prod_check";

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView product_name;
        public ImageView remove;
        public EditText qty;
        /**
         * The watcher currently attached to qty, kept so the next bind can detach it before the
         * view is reused.
         */
        public TextWatcher watcher;

        public MyViewHolder(View view) {
            super(view);
            product_name = (TextView) view.findViewById(R.id.product_name);
            qty = (EditText) view.findViewById(R.id.qty);
            remove = (ImageView) view.findViewById(R.id.remove);
        }
    }

    /**
     * Opens a DatabaseHandler and the MyPrefs preferences with the given context; showProducts
     * reuses the same context when it builds a replacement adapter.
     */
    public RequestEditAdapter(Context activity, ArrayList<RequestModel> productList) {
        this.productList = productList;
        this.mcontext = activity;

        db = new DatabaseHandler(mcontext);
        sharedPreferences = mcontext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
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
            final RequestModel productdataModel = productList.get(position);
            holder.product_name.setText(productdataModel.getName());
            // The old watcher is removed first; otherwise setText below would fire it and save
            // this row's text under the previous row's product id.
            if (holder.watcher != null) {
                holder.qty.removeTextChangedListener(holder.watcher);
            }

            try {
                // A stored quantity of "" or the literal text "null" shows as an empty field.
                if (productdataModel.getQty().equals("null") || productdataModel.getQty().isEmpty()) {
                    holder.qty.setText(null);
                } else {
                    holder.qty.setText(productdataModel.qty);
                }
            } catch (Exception e) {
                Log.e("Exc", ": " + e.getMessage());
            }

            // The watcher captures position from this bind, so its writes always use
            // productList.get(position) for that bind.
            holder.watcher = new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {

                    // Quantity rules: empty text or "null" saves "" for the product, and text that
                    // is not a number, such as "1a", is ignored. "0" or "-2" shows a toast and
                    // saves nothing, while "2.50" is saved as typed, not as 2.5.
                    if (arg0.length() != 0) {
                        String strNum = arg0.toString();

                        if (!strNum.equals("null")) {
                            float nums;
                            try {
                                nums = Float.parseFloat(strNum);
                            } catch (NumberFormatException e) {
                                // Unparseable text returns here, so nothing is written for it
                                // while the field keeps showing it.
                                return;
                            }
                            if (nums > 0) {
                                // A fresh model carries only the product id and the typed text to
                                // updateEntry.
                                RequestModel productDataModel = new RequestModel();
                                productDataModel.id = productList.get(position).getId();
                                productDataModel.qty = strNum;

                                db.updateEntry(productDataModel, "products");
                            } else {
                                Toast.makeText(mcontext, "The quantity must be more than 0.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            RequestModel productDataModel = new RequestModel();
                            productDataModel.id = productList.get(position).getId();
                            productDataModel.qty = "";

                            db.updateEntry(productDataModel, "products");
                        }
                    } else {
                        RequestModel productDataModel = new RequestModel();
                        productDataModel.id = productList.get(position).getId();
                        productDataModel.qty = "";

                        db.updateEntry(productDataModel, "products");
                    }
                }
            };
            // Attached after the text is set, so filling the field during bind does not count as
            // an edit.
            holder.qty.addTextChangedListener(holder.watcher);

            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each detail row of the removed product is copied (id, name, quantity and
                    // request_product_id) and stored through AddDeleteProduct under
                    // "delete_product" before the product itself is deleted; the returned value is
                    // discarded.
                    listArray = db.getEditDetail(productList.get(position).getId(), "products");
                    for (RequestModel sm : listArray) {
                        RequestModel productDataModel = new RequestModel();
                        productDataModel.id = sm.getId();
                        productDataModel.name = sm.getName();
                        productDataModel.qty = sm.getQty();
                        productDataModel.request_product_id = sm.getRequestProductId();

                        String.valueOf(db.AddDeleteProduct(productDataModel, "delete_product"));
                    }

                    // The id is parsed with Integer.valueOf, so it must be numeric text; otherwise
                    // a NumberFormatException is thrown here, outside the bind-time try block.
                    db.deleteProductEntry(Integer.valueOf(productList.get(position).getId()), "products");
                    // The table is reread instead of removing the row from productList, so the
                    // rebuilt list shows what the database now holds.
                    listProduct = db.getAllProduct("products", true);

                    // With products left, the header, save button and remarks are shown and the
                    // empty-state view is hidden; each is changed only when it is in the other
                    // state.
                    if (!listProduct.isEmpty()) {
                        if (EditDetailProduct.title_bar.getVisibility() == View.GONE) {
                            EditDetailProduct.title_bar.setVisibility(View.VISIBLE);
                        }

                        if (EditDetailProduct.no_sample.getVisibility() == View.VISIBLE) {
                            EditDetailProduct.no_sample.setVisibility(View.GONE);
                        }

                        if (EditDetailProduct.save.getVisibility() == View.GONE) {
                            EditDetailProduct.save.setVisibility(View.VISIBLE);
                        }

                        if (EditDetailProduct.remarks.getVisibility() == View.GONE) {
                            EditDetailProduct.remarks.setVisibility(View.VISIBLE);
                        }

                        showProducts(listProduct);
                    } else {
                        // With no products left, the list is emptied and only the empty-state view
                        // stays visible.
                        showProducts(listProduct);
                        EditDetailProduct.no_sample.setVisibility(View.VISIBLE);
                        EditDetailProduct.save.setVisibility(View.GONE);
                        EditDetailProduct.remarks.setVisibility(View.GONE);
                        EditDetailProduct.title_bar.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            // Errors during bind are only logged, which can leave the row with some of its views
            // or listeners not set.
            Log.e("NullExc", ":" + e.getMessage());
        }
    }


    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Copies each item into EditDetailProduct.fillMaps2, builds a new RequestEditAdapter on that
     * list, and sets it on EditDetailProduct.recyclerView together with a new layout manager and
     * animator.
     */
    public void showProducts(List<RequestModel> list) {
        // fillMaps2 is cleared first, so repeated calls replace its contents instead of appending
        // to them.
        EditDetailProduct.fillMaps2.clear();

        for (RequestModel sm : list) {
            // Constructor arguments are passed in the order request_product_id, id, name, qty.
            RequestModel pdm = new RequestModel(
                    sm.request_product_id,
                    sm.id,
                    sm.name,
                    sm.qty
            );

            EditDetailProduct.fillMaps2.add(pdm);
        }
        EditDetailProduct.mAdapter = new RequestEditAdapter(mcontext, EditDetailProduct.fillMaps2);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mcontext);
        EditDetailProduct.recyclerView.setLayoutManager(mLayoutManager);
        EditDetailProduct.recyclerView.setHasFixedSize(true);
        EditDetailProduct.recyclerView.setNestedScrollingEnabled(false);
        EditDetailProduct.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Walks backward so that removing at index i does not shift the indices still to be
        // checked; removing every DividerItemDecoration before adding one keeps repeated calls
        // from stacking dividers.
        for (int i = EditDetailProduct.recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            if (EditDetailProduct.recyclerView.getItemDecorationAt(i) instanceof DividerItemDecoration) {
                EditDetailProduct.recyclerView.removeItemDecorationAt(i);
            }
        }
        EditDetailProduct.recyclerView.addItemDecoration(new DividerItemDecoration(mcontext, LinearLayoutManager.VERTICAL));
        EditDetailProduct.recyclerView.setAdapter(EditDetailProduct.mAdapter);

    }
}
