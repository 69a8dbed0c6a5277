/*
 * Holds one sample row for a product: its id, name, requested amount, allotted amount and request
 * product id, all as strings. Gson fills the public fields from the annotated JSON keys, and the
 * empty constructor leaves them null.
 */
package marketing.cyberconsorts.com.marketing.model;

import com.google.gson.annotations.SerializedName;

public class SampleListModel{


    @SerializedName("product_name")
    public String product_name;

    @SerializedName("id")
    public String id;

    @SerializedName("product_requested")
    public String product_requested;

    @SerializedName("product_allotted")
    public String product_allotted;

    /**
     * This is a separate value from id, read through getRequestedId and set through
     * setRequestedId.
     */
    @SerializedName("request_product_id")
    public String request_product_id;

    /**
     * The id comes before the product name, unlike the field order, and the request product id
     * comes last.
     */
    public SampleListModel(String id, String product_name, String product_requested, String product_allotted,String request_product_id) {
        this.product_name = product_name;
        this.id = id;
        this.product_requested = product_requested;
        this.product_allotted = product_allotted;
        this.request_product_id = request_product_id;
    }

    public SampleListModel(){

    }


    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getProductname () {
        return product_name;
    }
    public void setProductName (String product_name) {
        this.product_name = product_name;
    }
    /**
     * Requested and allotted amounts come back as text, so any arithmetic must parse them first.
     */
    public String getRequested () {
        return product_requested;
    }
    public void setRequested (String product_requested) {
        this.product_requested = product_requested;
    }
    public String getAllotted () {
        return product_allotted;
    }
    public void setAllotted (String product_allotted) {
        this.product_allotted = product_allotted;
    }
    public String getRequestedId () {
        return request_product_id;
    }
    public void setRequestedId (String request_product_id) {
        this.request_product_id = request_product_id;
    }

}
