package marketing.cyberconsorts.com.marketing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.AllotProductModel;

    /**
     * POJO Class for parsing the JSON sample list
     */
    class AllotInformation {
    @SerializedName("result")
    public List<AllotProductModel> sample_list;

    /**
     * @return The sample list
     */
    public List<AllotProductModel> getSampleList() {
        return sample_list;
    }

    /**
     * @param sampleList The sample list
     */
    public void setSampleList(List<AllotProductModel> sampleList) {
        sample_list = sampleList;
    }

    public AllotInformation() {
        this.sample_list = new ArrayList<AllotProductModel>();
    }

}
