package com.solrorex.object;

/**
 * A customer branch with accessors, for the branch screens: Gson fills the BranchModel fields from
 * "customer_branch", and the name accessors read and write branch_name.
 */
public class GeneralModel extends BranchModel {

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    /**
     * getName and getBranch_name both read branch_name, so a name set through setName is what
     * getBranch_name returns.
     */
    public String getName() {
        return branch_name;
    }

    public void setName(String name) {
        this.branch_name = name;
    }

    public String getBranch_name() {
        return branch_name;
    }
}
