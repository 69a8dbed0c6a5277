package marketing.cyberconsorts.com.marketing.model;

/**
 * A product (id and product_name) with the selection state the product list adapters toggle.
 */
public class ProductModel {

    public String id;
    public String product_name;
    public boolean selected;

    public ProductModel(String id, String product_name) {
        this.id = id;
        this.product_name = product_name;
    }

    public ProductModel(){

    }


    public String getId() {
        return id;
    }
    public String getName() {
        return product_name;
    }
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
