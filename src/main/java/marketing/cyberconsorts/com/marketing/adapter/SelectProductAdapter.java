package marketing.cyberconsorts.com.marketing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import marketing.cyberconsorts.com.marketing.R;
import marketing.cyberconsorts.com.marketing.model.ProductModel;

/**
 * Shows the names of a doctor's products. Rows do nothing on tap.
 */
public class SelectProductAdapter extends RecyclerView.Adapter<SelectProductAdapter.MyViewHolder> {

    private List<ProductModel> itemList;
    private Context mcontext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView product_name;

        public MyViewHolder(View view) {
            super(view);
            product_name = (TextView) view.findViewById(R.id.select_product_name);
        }
    }

    public SelectProductAdapter(Context context, List<ProductModel> itemList) {
        this.itemList = itemList;
        this.mcontext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_product_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.product_name.setText(itemList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
