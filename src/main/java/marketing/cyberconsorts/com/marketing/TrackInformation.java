/*
 * Gson holder that maps a response's "result" array to a list of TrackModel. The list starts
 * empty, so it stays non-null when that key is absent.
 */
package marketing.cyberconsorts.com.marketing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.TrackModel;

class TrackInformation {

    @SerializedName("result")
    public List<TrackModel> track_list = new ArrayList<TrackModel>();

    public List<TrackModel> getTrackList(){

        return track_list;
    }

    public void setTrackList(List<TrackModel> track_list){

        this.track_list=track_list;
    }
}
