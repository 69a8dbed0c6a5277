/*
 * A Gson target for an attendance response: the JSON "result" array maps onto attendance_list,
 * which has a plain getter and setter.
 */
package marketing.cyberconsorts.com.marketing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.AttendanceModel;

class AttendanceInformation {
    /**
     * The list starts empty, so a response with no "result" key leaves it empty rather than null.
     */
    @SerializedName("result")
    public List<AttendanceModel> attendance_list = new ArrayList<>();

    public List<AttendanceModel> getAttendanceList() {
        return attendance_list;
    }

    public void setAttendanceList(List<AttendanceModel> attendance_list) {
        this.attendance_list = attendance_list;
    }
}
