package marketing.cyberconsorts.com.marketing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.VisitModel;

//Holds the list of visits from the "result" field, with get and set
class VisitInformation {
    /**
     * Gson maps the JSON key "result" onto this field. The empty list stays when that key is
     * absent.
     */
    @SerializedName("result")
    public List<VisitModel> visit_list = new ArrayList<>();

    public List<VisitModel> getVisitList() {
        return visit_list;
    }

    public void setVisitList(List<VisitModel> visit_list) {
        this.visit_list = visit_list;
    }
}
