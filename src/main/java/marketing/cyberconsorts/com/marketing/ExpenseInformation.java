/*
 * Gson mapping target that reads the JSON "result" array into a list of ExpenseModel; the list
 * starts empty and can be read or replaced through the getter and setter.
 */
package marketing.cyberconsorts.com.marketing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.ExpenseModel;

class ExpenseInformation {
    @SerializedName("result")
    public List<ExpenseModel> expense_list = new ArrayList<>();




            public List<ExpenseModel> getExpenseList() {
                return expense_list;
            }

            public void setExpenseList(List<ExpenseModel> expense_list) {
                this.expense_list = expense_list;
            }

}
