/*
 * Holds a branch's ids and name; toString returns branch_name for display.
 */
package com.solrorex.object;

public class BranchModel {

    public String id, aid, branch_name;

    @Override
    public String toString() {
        return branch_name;
    }
}
