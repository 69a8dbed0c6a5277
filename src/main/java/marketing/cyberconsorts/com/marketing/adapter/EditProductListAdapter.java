package marketing.cyberconsorts.com.marketing.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.model.ProductModel;

/**
 * Lists products with a check box each, for editing a doctor. The doctor's current products
 * (result.products[] of the doctor detail stored in MyPrefs "DETAIL") start selected. Ticking a
 * box selects that ProductModel; the caller reads the selection from getProducts().
 */
public class EditProductListAdapter extends RecyclerView.Adapter<EditProductListAdapter.MyViewHolder> {

    private List<ProductModel> productList;
    private Context mcontext;
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedPreferences;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox chkSelected;

        public MyViewHolder(View view) {
            super(view);
            chkSelected = (CheckBox) view.findViewById(R.id.product_check);
        }
    }

    public EditProductListAdapter(Context context, List<ProductModel> productList) {
        this.productList = productList;
        this.mcontext = context;
        sharedPreferences = mcontext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Pre-select the products the doctor already has.
        List<String> doctorProductIds = new ArrayList<String>();
        try {
            JSONObject detail = new JSONObject(sharedPreferences.getString("DETAIL", ""));
            JSONArray products = detail.getJSONObject("result").getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                doctorProductIds.add(products.getJSONObject(i).optString("id"));
            }
        } catch (Exception e) {
            Log.e("DetailProducts", ": " + e.getMessage());
        }
        for (ProductModel product : productList) {
            if (doctorProductIds.contains(product.getId())) {
                product.setSelected(true);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ProductModel product = productList.get(position);
        holder.chkSelected.setText(product.getName());
        // The listener is cleared first so setting the recycled box's state does not change
        // the product it showed before.
        holder.chkSelected.setOnClickListener(null);
        holder.chkSelected.setChecked(product.isSelected());
        holder.chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product.setSelected(((CheckBox) v).isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * The products with their current selection.
     */
    public List<ProductModel> getProducts() {
        return productList;
    }
}
