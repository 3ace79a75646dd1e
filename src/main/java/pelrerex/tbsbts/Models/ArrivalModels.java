/*
 * Holds one arrival record: operator, date, plate and operator name, each set once in the
 * constructor and read through getters, with no setters.
 */
package pelrerex.tbsbts.Models;

public class ArrivalModels  {

    private String operator;
    private String date;
    private String plate;
    private String operatorname;

    /**
     * All four arguments are Strings, so a swapped order compiles without error; keep the order
     * operator, date, plate, operatorname.
     */
    public ArrivalModels(String operator, String date,String plate, String operatorname) {
        this.operator = operator;
        this.date= date;
        this.plate = plate;
        this.operatorname = operatorname;
    }

    public String getOperator() {
        return operator;
    }

    public String getDate() {
        return date;
    }

    public String getPlate() {
        return plate;
    }

    public String getOperatorname() {
        return operatorname;
    }

}
