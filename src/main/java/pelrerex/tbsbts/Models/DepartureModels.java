/*
 * Holds one departure record of ten strings: schedule id, bus operator, route name, operation
 * date, schedule time, status, trip number, plate number, and both the old and the current gate
 * number. Values are set once in the constructor and only read afterwards through getters, so a
 * changed gate means building a new object.
 */
package pelrerex.tbsbts.Models;

public class DepartureModels {



    private String oldgateno;
    private String scheduleid;
    private String busoperator;
    private String routename;
    private String operationdate;
    private String scheduletime;
    private String status;
    private String gateno;
    private String tripno;
    private String plateno;

    /**
     * All ten arguments are Strings, so callers must match this exact order: oldgateno first, then
     * scheduleid through status, then gateno, tripno, plateno. A swapped pair compiles silently.
     */
    public DepartureModels(String oldgateno, String scheduleid, String busoperator,String routename, String operationdate, String scheduletime, String status, String gateno, String tripno, String plateno) {
        this.oldgateno = oldgateno;
        this.scheduleid = scheduleid;
        this.busoperator = busoperator;
        this.routename= routename;
        this.operationdate = operationdate;
        this.scheduletime = scheduletime;
        this.status = status;
        this.gateno = gateno;
        this.tripno = tripno;
        this.plateno = plateno;
    }

    public String getOldgateno() {
        return oldgateno;
    }

    public String getScheduleid() {
        return scheduleid;
    }


    public String getBusoperator() {
        return busoperator;
    }

    public String getRoutename() {
        return routename;
    }



    public String getOperationdate() {
        return operationdate;
    }

    public String getScheduletime() {
        return scheduletime;
    }

    public String getStatus() {
        return status;
    }

    public String getGateno() {
        return gateno;
    }

    public String getTripno() {
        return tripno;
    }

    public String getPlateno() {
        return plateno;
    }
}
