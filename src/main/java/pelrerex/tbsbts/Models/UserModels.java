/*
 * Holds one user record of fourteen strings: code and msg, followed by name, ic, the address lines
 * add1 to add4, state, posc, mtel1, mtel2, email and race. Every value is fixed by the constructor
 * and read back unchanged through a getter, and there are no setters, so an updated profile needs
 * a new object.
 */
package pelrerex.tbsbts.Models;

public class UserModels  {

    private String code;
    private String msg;
    private String name;
    private String ic;
    private String add1;
    private String add2;
    private String add3;
    private String add4;
    private String state;
    private String posc;
    private String mtel1;
    private String mtel2;
    private String email;
    private String race;

    /**
     * All fourteen arguments are Strings in the field order above, so a wrong order compiles
     * without error; code and msg come first, before the profile values.
     */
    public UserModels(String code, String msg, String name, String ic, String add1, String add2, String add3, String add4, String state, String posc, String mtel1, String mtel2,String email, String race) {
        this.code = code;
        this.msg = msg;
        this.name = name;
        this.ic = ic;
        this.add1 = add1;
        this.add2 = add2;
        this.add3 = add3;
        this.add4 = add4;
        this.state = state;
        this.posc = posc;
        this.mtel1 = mtel1;
        this.mtel2 = mtel2;
        this.email = email;
        this.race = race;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getIc() {
        return ic;
    }

    public String getAdd1() {
        return add1;
    }

    public String getAdd2() {
        return add2;
    }

    public String getAdd3() {
        return add3;
    }

    public String getAdd4() {
        return add4;
    }

    public String getState() {
        return state;
    }

    public String getPosc() {
        return posc;
    }

    public String getMtel1() {
        return mtel1;
    }

    public String getMtel2() {
        return mtel2;
    }

    public String getEmail() {
        return email;
    }

    public String getRace() {
        return race;
    }
}
