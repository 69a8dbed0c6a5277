package marketing.cyberconsorts.com.marketing.model;

/**
 * A requested product as kept in the local product tables (columns id, product, quantity and
 * request_product_id). request_product_id stays "" for a product added on this device.
 */
public class RequestModel {

    public String id;
    public String name;
    public String qty;
    public String request_product_id;

    /**
     * The order is request_product_id first, then product id, name and quantity.
     */
    public RequestModel(String request_product_id, String id, String name, String qty) {
        this.request_product_id = request_product_id;
        this.id = id;
        this.name = name;
        this.qty = qty;
    }

    public RequestModel(){

    }


    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    /**
     * The quantity as given, which may be empty or the text "null".
     */
    public String getQty() {
        return qty;
    }
    public String getRequestProductId() {
        return request_product_id;
    }

}
