/*
 * Gson holder that maps a response's "result" array to a list of TourModel. The list starts empty,
 * so it is non-null when that key is absent.
 */
package marketing.cyberconsorts.com.marketing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.TourModel;

class TourInformation {

    @SerializedName("result")
    public List<TourModel> tour_list = new ArrayList<TourModel>();

    public List<TourModel> getTourList(){

        return tour_list;
    }

    public void setTourList(List<TourModel> tour_list){

        this.tour_list=tour_list;
    }
}
