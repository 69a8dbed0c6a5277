/*
 * Gson target that reads a reply's "result" array into RequestListModel entries; the list stays
 * empty when that key is absent.
 */
package marketing.cyberconsorts.com.marketing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.RequestListModel;

class RequestInformation {
    @SerializedName("result")
    public List<RequestListModel> request_list = new ArrayList<>();

    public List<RequestListModel> getRequestList() {
        return request_list;
    }

    public void setRequestList(List<RequestListModel> request_list) {
        this.request_list = request_list;
    }



}
