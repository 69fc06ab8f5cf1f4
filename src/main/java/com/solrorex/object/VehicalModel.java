package com.solrorex.object;

/**
 * A delivery vehicle (getVehicalandDriver "vehical" list), offered in the vehicle picker.
 */
public class VehicalModel {

    /**
     * Gson fills these by name, so the JSON spelling must stay.
     */
    public String id, vehical_name, vehical_no;

    /**
     * The toString result is the vehicle name, so the picker's ArrayAdapter shows it directly.
     */
    @Override
    public String toString() {
        return vehical_name;
    }
}
