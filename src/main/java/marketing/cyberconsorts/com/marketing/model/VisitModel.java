/*
 * Holds one visit for the list adapter: id, the name shown as the customer, visit date, next
 * follow-up date and agent name, all as strings. The JSON key "doctor" fills name, and the key
 * "name" fills agent_name, so the Java names and JSON keys do not line up. Any getter can return
 * null, and the adapter shows "--" in that case.
 */
package marketing.cyberconsorts.com.marketing.model;

import com.google.gson.annotations.SerializedName;

public class VisitModel {

    @SerializedName("doctor")
    public String name;
    @SerializedName("visit_date")
    public String visit_date;
    @SerializedName("next_followup_date")
    public String next_date;
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String agent_name;



    /**
     * The id comes first even though it is assigned last, and the agent name comes at the end.
     */
    public VisitModel(String id, String name, String visit_date, String next_date,String agent_name) {
        this.name = name;
        this.visit_date = visit_date;
        this.next_date = next_date;
        this.id = id;
        this.agent_name = agent_name;
    }

    public VisitModel(){

    }


    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName () {
        return name;
    }
    public void setName (String name) {
        this.name = name;
    }
    public String getAgentName () {
        return agent_name;
    }
    public void setAgentName (String agent_name) {
        this.agent_name = agent_name;
    }
    public String getVisitDate () {
        return visit_date;
    }
    /**
     * Sets visit_date, the value read back by getVisitDate.
     */
    public void setVisit (String visit_date) {
        this.visit_date = visit_date;
    }
    public String getNextDate () {
        return next_date;
    }
    public void setNextDate (String next_date) {
        this.next_date = next_date;
    }


}
