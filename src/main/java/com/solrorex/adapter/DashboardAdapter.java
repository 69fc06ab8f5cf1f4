package com.solrorex.adapter;

/**
 * Holds the callback interface that DashboardActivity implements for its drawer actions.
 */
public class DashboardAdapter {

    /**
     * Drawer actions DashboardActivity must handle: logout and branch selection.
     */
    public interface intercommunication {
        void Logout(int pos);

        void selectBranchIntercommunication();
    }
}
