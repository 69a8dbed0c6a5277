/*
 * Pairs a date with its total visit count, both kept as strings with no annotations, so the count
 * must be parsed before any arithmetic.
 */
package marketing.cyberconsorts.com.marketing.model;

public class VisitReportModel {

     public String date;
     public String total_visit ;


    public VisitReportModel(String date, String total_visit) {
        this.date = date;
        this.total_visit = total_visit;
    }

    public VisitReportModel(){

    }


    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getTotalVisit () {
        return total_visit;
    }
    public void setTotalVisit (String total_visit) {
        this.total_visit = total_visit;
    }

}
