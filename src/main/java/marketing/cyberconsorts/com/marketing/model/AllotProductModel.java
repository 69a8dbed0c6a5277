/*
 * Holds one product allotment as strings: id, product name, allotted date and allotted quantity.
 * Gson fills the public fields from the JSON keys given in @SerializedName, and the no-argument
 * constructor leaves every field null until it is set.
 */
package marketing.cyberconsorts.com.marketing.model;

import com.google.gson.annotations.SerializedName;

public class AllotProductModel {

    @SerializedName("product_name")
    public String product_name;

    @SerializedName("id")
    public String id;

    @SerializedName("allotted_date")
    public String allotted_date;

    @SerializedName("allotted_qty")
    public String allotted_qty;

    /**
     * The id comes first and the product name second, which differs from the field order; since
     * all four are strings, swapped arguments still compile.
     */
    public AllotProductModel(String id, String product_name, String allotted_date,String allotted_qty) {
        this.product_name = product_name;
        this.id = id;
        this.allotted_date = allotted_date;
        this.allotted_qty = allotted_qty;
    }

    public AllotProductModel(){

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
    public String getAllottedDate () {
        return allotted_date;
    }
    public void setAllottedDate (String allotted_date) {
        this.allotted_date = allotted_date;
    }

    public String getAllottedQty () {
        return allotted_qty;
    }
    public void setAllottedQty (String allotted_qty) {
        this.allotted_qty = allotted_qty;
    }

}
