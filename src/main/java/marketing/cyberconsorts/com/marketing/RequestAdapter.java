/*
 * Lists the products picked for a sample request, each with an editable quantity and a remove
 * button, backed by the "products" table of DatabaseHandler. Quantity edits are written back to
 * that table by a TextWatcher on each row. Removing deletes the row, reloads the table and calls
 * showProducts, which rebuilds AddRequestSample's shared fillMaps2 list and installs a new adapter
 * on its recycler view. The remove handler also toggles AddRequestSample's static views depending
 * on whether any product remains.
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

import marketing.cyberconsorts.com.marketing.model.RequestModel;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.MyViewHolder> {
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String PROD_CHECK = "prod_check";
    /**
     * Rows are drawn from this list, and both the watchers and the remove handler look up ids in
     * it by position.
     */
    private ArrayList<RequestModel> productList;
    Context mcontext;
    DatabaseHandler db;
    EditText qty;
    List<RequestModel> listProduct = new ArrayList<>();
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public RequestAdapter(Context activity, ArrayList<RequestModel> productList) {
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
            // Shows the stored quantity first; the check below then blanks it when the stored text
            // is empty or the literal "null".
            holder.qty.setText(productdataModel.getQty());

            try {
                // A null quantity throws here and is caught below, leaving the text set on the
                // previous line.
                if (productdataModel.getQty().equals("null") || productdataModel.getQty().isEmpty()) {

                    holder.qty.setText(null);
                } else {
                    holder.qty.setText(productdataModel.qty);
                }
            } catch (Exception e) {
                Log.e("Exc", ": " + e.getMessage());
            }
            // The listener keeps the position from bind time, so it removes the product that was
            // at that index when the row was bound.
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is parsed as an integer, so ids must be numeric strings.
                    db.deleteProductEntry(Integer.valueOf(productList.get(position).getId()), "products");
                    // Reloads from the table instead of editing productList, so the list shown
                    // always matches what remains stored.
                    listProduct = db.getAllProduct("products", true);
                    if (!listProduct.isEmpty()) {
                        // Each view is switched only when it is in the wrong state, so repeated
                        // removals leave an already visible layout as it is.
                        if (AddRequestSample.title_bar.getVisibility() == View.GONE)
                            AddRequestSample.title_bar.setVisibility(View.VISIBLE);
                        if (AddRequestSample.no_sample.getVisibility() == View.VISIBLE)
                            AddRequestSample.no_sample.setVisibility(View.GONE);
                        if (AddRequestSample.save.getVisibility() == View.GONE)
                            AddRequestSample.save.setVisibility(View.VISIBLE);
                        if (AddRequestSample.remarks.getVisibility() == View.GONE)
                            AddRequestSample.remarks.setVisibility(View.VISIBLE);
                        showProducts(listProduct);
                    } else {
                        // With no products left, the empty list is shown and the save, remarks and
                        // title views are hidden while the empty-state view appears.
                        showProducts(listProduct);
                        AddRequestSample.no_sample.setVisibility(View.VISIBLE);
                        AddRequestSample.save.setVisibility(View.GONE);
                        AddRequestSample.remarks.setVisibility(View.GONE);
                        AddRequestSample.title_bar.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("NullExc", ":" + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView product_name;
        public ImageView remove;
        public EditText qty;

        public MyViewHolder(View view) {
            super(view);
            product_name = (TextView) view.findViewById(R.id.product_name);
            qty = (EditText) view.findViewById(R.id.qty);

            remove = (ImageView) view.findViewById(R.id.remove);


            // The setText calls in onBindViewHolder also fire this watcher, so binding writes the
            // shown quantity back to the table.
            qty.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                    // Empty text stores an empty quantity, handled in the final else.
                    if (arg0.length() != 0) {
                        String s = arg0.toString();
                        if (!s.equals("null")) {
                            float value;
                            try {
                                value = Float.parseFloat(s);
                            } catch (NumberFormatException e) {
                                // Text that is not a number, such as "2x", is ignored and nothing
                                // is stored.
                                return;
                            }
                            // Example: "2.5" is stored as typed, while "0" or "-1" shows the toast
                            // and leaves the stored quantity unchanged.
                            if (value > 0) {

                                int position = getPosition();
                                // The update model carries only the id and the new quantity; no
                                // other field is set.
                                RequestModel productDataModel = new RequestModel();
                                productDataModel.id = productList.get(position).getId();
                                productDataModel.qty = s;
                                db.updateEntry(productDataModel, "products");
                            }
                            else
                            {
                                Toast.makeText(mcontext,"The quantity must be more than 0.",Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            // The literal text "null" is stored as an empty quantity, matching how
                            // binding treats it.
                            int position = getPosition();
                            RequestModel productDataModel = new RequestModel();
                            productDataModel.id = productList.get(position).getId();
                            productDataModel.qty = "";
                            db.updateEntry(productDataModel, "products");
                        }
                    }
                    else
                    {
                        int position = getPosition();
                        RequestModel productDataModel = new RequestModel();
                        productDataModel.id = productList.get(position).getId();
                        productDataModel.qty = "";
                        db.updateEntry(productDataModel, "products");
                    }
                }
            });


        }
    }


    /**
     * Rebuilds the whole list from the given products rather than updating the current adapter.
     */
    public void showProducts(List<RequestModel> list) {

        // Cleared first so that repeated calls do not add the same products twice.
        AddRequestSample.fillMaps2.clear();
        for (RequestModel sm : list) {
            // Copies each product with id, name and quantity, leaving the first field empty.
            RequestModel pdm = new RequestModel("", sm.id, sm.name, sm.qty);
            AddRequestSample.fillMaps2.add(pdm);

        }
        // A new adapter replaces the one in AddRequestSample, and its listeners then use the
        // rebuilt fillMaps2.
        AddRequestSample.mAdapter = new RequestAdapter(mcontext, AddRequestSample.fillMaps2);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mcontext);
        AddRequestSample.recyclerView.setLayoutManager(mLayoutManager);
        // Fixed size tells the RecyclerView that item changes will not change its own size, so it
        // can skip layout passes.
        AddRequestSample.recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list scrolls together with its enclosing scrolling
        // container.
        AddRequestSample.recyclerView.setNestedScrollingEnabled(false);
        AddRequestSample.recyclerView.setItemAnimator(new DefaultItemAnimator());
        AddRequestSample.recyclerView.setAdapter(AddRequestSample.mAdapter);
    }


}
