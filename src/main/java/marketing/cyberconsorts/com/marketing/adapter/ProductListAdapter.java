package marketing.cyberconsorts.com.marketing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.List;

import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.model.ProductModel;

/**
 * Lists products with a check box each. Ticking a box selects that ProductModel; the caller reads
 * the selection from getProducts().
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.MyViewHolder> {

    private List<ProductModel> productList;
    private Context mcontext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox chkSelected;

        public MyViewHolder(View view) {
            super(view);
            chkSelected = (CheckBox) view.findViewById(R.id.product_check);
        }
    }

    public ProductListAdapter(Context context, List<ProductModel> productList) {
        this.productList = productList;
        this.mcontext = context;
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
