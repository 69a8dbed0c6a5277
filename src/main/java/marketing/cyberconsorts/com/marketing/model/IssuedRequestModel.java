package marketing.cyberconsorts.com.marketing.model;

/**
 * A product issued during a visit. allotement_id is "" for a product added on this device.
 */
public class IssuedRequestModel {

    public String id;
    public String name;
    public String qty;
    public String allotement_id;

    /**
     * The order is product id first, then name, quantity and allotement_id.
     */
    public IssuedRequestModel(String id, String name, String qty, String allotement_id) {
        this.id = id;
        this.name = name;
        this.qty = qty;
        this.allotement_id = allotement_id;
    }

    public IssuedRequestModel(){

    }


    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getQty() {
        return qty;
    }
    /**
     * Returns allotement_id.
     */
    public String getAllottmentId() {
        return allotement_id;
    }

}
