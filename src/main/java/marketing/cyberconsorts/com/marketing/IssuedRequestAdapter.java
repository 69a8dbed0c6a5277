/*
 * Binds rows of the "issued_products" table to a list where each row shows a product name, an
 * editable quantity and a remove icon. A per-row TextWatcher writes quantity edits straight back
 * to the table. The remove icon deletes the row, reloads the table and, through showProducts,
 * builds a fresh adapter on IssuedSample's shared static RecyclerView and list. The visibility of
 * IssuedSample's title bar and empty-state view follows whether any rows remain, so the adapter
 * relies on those static fields being set before any row is removed.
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

public class IssuedRequestAdapter extends RecyclerView.Adapter<IssuedRequestAdapter.MyViewHolder> {
    private ArrayList<IssuedRequestModel> productList;
    Context mcontext;
    DatabaseHandler db;
    List<IssuedRequestModel> listProduct = new ArrayList<>();
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String PROD_CHECK = "prod_check";

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView product_name;
        public EditText qty;
        public ImageView remove;
        /**
         * Kept on the holder so a later bind can detach it; without that, a recycled holder would
         * keep writing edits to the row it showed before.
         */
        public TextWatcher watcher;

        public MyViewHolder(View view) {
            super(view);
            product_name = (TextView) view.findViewById(R.id.product_name);
            qty =  (EditText)view.findViewById(R.id.qty);
            remove = (ImageView)view.findViewById(R.id.remove);
        }
    }

    public IssuedRequestAdapter(Context activity, ArrayList<IssuedRequestModel> productList) {
        this.productList = productList;
        this.mcontext = activity;
        db = new DatabaseHandler(mcontext);
        sharedPreferences = mcontext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sample_request_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try
        {
            final IssuedRequestModel productdataModel = productList.get(position);
            Log.e("Name", ": " + productdataModel.getName());
            holder.product_name.setText(productdataModel.getName());
            // The old watcher is removed before the text is set, so the setText calls below do not
            // write a quantity to the database.
            if (holder.watcher != null) {
                holder.qty.removeTextChangedListener(holder.watcher);
            }


            holder.qty.setText(productdataModel.getQty());

            try
            {
                // A stored literal "null" or an empty quantity shows as a blank field. A null
                // quantity makes equals throw, and the catch leaves the field as set above.
                if(productdataModel.getQty().equals("null") || productdataModel.getQty().isEmpty() ){
                    holder.qty.setText(null);
                }else{
                    holder.qty.setText(productdataModel.qty);
                }
            }catch (Exception e){
                Log.e("Exc", ": " + e.getMessage());
            }

                    holder.remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the one captured at bind time. The row id string is
                            // parsed as an int, so a non-numeric id throws NumberFormatException
                            // out of this click.
                            db.deleteProductEntry(Integer.valueOf(productList.get(position).getId()),"issued_products");
                            // The whole table is reloaded rather than one element removed, so the
                            // new list reflects the database after the delete.
                            listProduct = db.getAllIssuedProduct("issued_products", true);
                            if (!listProduct.isEmpty()) {

                                if (IssuedSample.title_bar.getVisibility() == View.GONE) {
                                    IssuedSample.title_bar.setVisibility(View.VISIBLE);
                                }
                                if (IssuedSample.no_sample.getVisibility() == View.VISIBLE) {
                                    IssuedSample.no_sample.setVisibility(View.GONE);
                                }
                                // Both branches rebuild the list, so removing the last row leaves
                                // an empty list under the empty-state view.
                                showProducts(listProduct);
                            } else {
                                showProducts(listProduct);
                                IssuedSample.no_sample.setVisibility(View.VISIBLE);
                                IssuedSample.title_bar.setVisibility(View.GONE);
                            }
                        }
                    });
                    holder.watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                            // Cases: "2.5" parses to 2.5 and is saved as typed; "0" shows a toast
                            // and saves nothing; text that is not a number, such as ".", returns
                            // without saving; the literal text "null" clears the stored quantity;
                            // an empty field clears it and gets the error background.
                            if (arg0.length() != 0) {
                                // The check background is set before validation, so "0" or "."
                                // still show it.
                                holder.qty.setBackgroundResource(R.drawable.check_message);
                                String quantity = arg0.toString();

                                if (!quantity.equals("null")) {
                                    float value;
                                    try {
                                        value = Float.parseFloat(quantity);
                                    } catch (NumberFormatException e) {
                                        return;
                                    }
                                    if ((value > 0)) {
                                        // A fresh model carrying only the row id and the new
                                        // quantity text is passed to updateIssuedEntry.
                                        IssuedRequestModel productDataModel = new IssuedRequestModel();
                                        productDataModel.id = productList.get(position).getId();
                                        productDataModel.qty = quantity;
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
                    // Attached only after the text is set, so binding never counts as a user edit.
                    holder.qty.addTextChangedListener(holder.watcher);

        }catch (Exception e)
        {
            Log.e("NullExc", ":" + e.getMessage());

        }

    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Rebuilds IssuedSample's static list from the given rows and replaces the adapter and layout
     * on its RecyclerView, so the adapter that handled the click is discarded afterward.
     */
    public void showProducts(List<IssuedRequestModel> list)
    {

        // Cleared first so rows from before a delete do not remain alongside the reloaded ones.
        IssuedSample.fillMaps2.clear();

        for(IssuedRequestModel sm : list)
        {
            // Each row is copied with its id, name and quantity; the fourth field is left empty.
            IssuedRequestModel pdm = new IssuedRequestModel(sm.id, sm.name, sm.qty, "");
            IssuedSample.fillMaps2.add(pdm);
        }
        // The new adapter holds fillMaps2 itself, so later changes to that static list change its
        // rows too.
        IssuedSample.mAdapter = new IssuedRequestAdapter(mcontext, IssuedSample.fillMaps2);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mcontext);
        IssuedSample.recyclerView.setLayoutManager(mLayoutManager);
        IssuedSample.recyclerView.setHasFixedSize(true);
        IssuedSample.recyclerView.setNestedScrollingEnabled(false);
        IssuedSample.recyclerView.setItemAnimator(new DefaultItemAnimator());
        IssuedSample.recyclerView.setAdapter(IssuedSample.mAdapter);
    }

}
