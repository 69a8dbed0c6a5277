/*
 * Declares the Retrofit GET calls the app uses to fetch its server lists and notification data.
 * Each method takes the full request address through @Url, which Retrofit uses instead of a path
 * relative to the base URL. Each also takes the Authorization header value per call, so callers
 * build both. The response body is turned into the named wrapper class by whatever converter the
 * Retrofit instance was built with.
 */
package marketing.cyberconsorts.com.marketing;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface ApiInterface {

    /**
     * Returns a Call that has not run yet; nothing is sent until execute or enqueue is called on
     * it.
     */
    @GET
    Call<UserInformation> getUserList(@Header("Authorization") String authorization,
                                      @Url String url);

    @GET
    Call<RequestInformation> getRequestList(@Header("Authorization") String authorization,
                                            @Url String url);

    @GET
    Call<DocterInforMation> getDoctorList(@Header("Authorization") String authorization,
                                          @Url String url);

    @GET
    Call<AllotInformation> getSampleList(@Header("Authorization") String authorization,
                                         @Url String url);

    @GET
    Call<VisitInformation> getVisitList(@Header("Authorization") String authorization,
                                        @Url String url);

    @GET
    Call<AttendanceInformation> getAttendanceList(@Header("Authorization") String authorization,
                                             @Url String url);

    @GET
    Call<TourInformation> getTourList(@Header("Authorization") String authorization,
                                             @Url String url);


    @GET
    Call<ExpenseInformation> getExpenseList(@Header("Authorization") String authorization,
                                             @Url String url);

    @GET
    Call<TrackInformation> getTrackList(@Header("Authorization") String authorization,
                                        @Url String url);

    @GET
    Call<NotificationInformation> getNotificationInfo(@Header("Authorization") String authorization,
                                                      @Url String url);
}
