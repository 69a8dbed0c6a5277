/*
 * Gson holder that maps a response's "result" array to a list of UserModel. The list starts empty,
 * so it is non-null when that key is absent.
 */
package marketing.cyberconsorts.com.marketing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.UserModel;

class UserInformation {

    @SerializedName("result")
    public List<UserModel> user_list = new ArrayList<UserModel>();

    public List<UserModel> getUserList(){

        return user_list;
    }

    public void setUserList(List<UserModel> user_list){

        this.user_list=user_list;
    }
}
