package marketing.cyberconsorts.com.marketing.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for an expense row. status "0" is pending; status_name is the text shown for it.
 */
public class ExpenseModel {

    @SerializedName("id")
    public String id;
    @SerializedName("date")
    public String date;
    @SerializedName("expense_amount")
    public String expense_amount;
    @SerializedName("username")
    public String username;
    @SerializedName("remarks")
    public String remarks;
    @SerializedName("status")
    public String status;
    @SerializedName("status_name")
    public String status_name;

    public ExpenseModel(){

    }


    public String getId() {
        return id;
    }
    public String getDate() {
        return date;
    }
    public String getExpenseAmount() {
        return expense_amount;
    }
    public String getUsername() {
        return username;
    }
    public String getRemarks() {
        return remarks;
    }
    public String getStatus() {
        return status;
    }
    public String getStatusName() {
        return status_name;
    }

}
