/*
 * Holds a Gson-parsed response whose "result" JSON array becomes a list of DocterModel objects.
 */
package marketing.cyberconsorts.com.marketing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.DocterModel;

class DocterInforMation {

    /**
     * Starts as an empty list, so a response without "result" still yields a non-null list.
     */
    @SerializedName("result")
    public List<DocterModel> docter_list = new ArrayList<>();

    public List<DocterModel> getDoctorList() {
        return docter_list;
    }

    public void setDoctorList(List<DocterModel> docter_list) {
        this.docter_list = docter_list;
    }
}
