/*
 * Drives the branch choice a signed-in customer makes on SelectBranchActivity and checks where
 * each choice is stored and shown. Confirming a choice starts DashboardActivity, and the test
 * builds that dashboard from the started Intent to read its branch label. The branch id and name
 * are read back from MyPreferences after each confirm. Seeded customer 1 has two branches,
 * customer 2 has one and is never shown the list, and customer 3 has three, which are scrolled
 * through on a list only one row high.
 */
package com.solrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrorex.netUtils.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BranchTest extends BackEndTestCase {

    /** Waits for the branch list, taps the named branch and confirms; returns the screen confirm opened. */
    private static Intent choose(SelectBranchActivity select, String branch) {
        // The row is looked up again after the wait, so the click goes to whatever view holds the
        // branch once the list has filled.
        RecyclerView list = select.findViewById(R.id.rvBranch);
        waitUntil("the branches", () -> Screens.row(list, branch) != null);
        Screens.row(list, branch).performClick();
        // Confirm comes after the tap; confirming first would act on the previous selection.
        select.findViewById(R.id.btnConfirm).performClick();
        // getNextStartedActivity removes the Intent it returns, so a later call sees only starts
        // made after this confirm.
        return shadowOf(select).getNextStartedActivity();
    }

    /**
     * The label is filled after the dashboard is set up, so this polls until it reads "Branch: "
     * followed by the name.
     */
    private static void showsBranch(Activity dashboard, String branch) {
        TextView label = dashboard.findViewById(R.id.tvBranch);
        waitUntil("the branch label", () -> label.getText().toString().equals("Branch: " + branch));
    }

    @Test
    public void customerChoosesABranchAndChangesItFromTheDashboard() {
        signedIn(MyPreferences.uid, "1");
        Intent next = choose(Robolectric.buildActivity(SelectBranchActivity.class).setup().get(), "Green Leaf - Harbour");
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // Choosing Green Leaf - Harbour stores branch id 2.
        assertEquals("2", new MyPreferences(context()).getPreferences(MyPreferences.branch_id));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        showsBranch(dashboard, "Green Leaf - Harbour");

        dashboard.findViewById(R.id.tvChangeBranch).performClick();
        Intent change = shadowOf(dashboard).getNextStartedActivity();
        // The change-branch Intent is passed on so the selector opens the way the dashboard asked
        // for it.
        SelectBranchActivity select = Robolectric.buildActivity(SelectBranchActivity.class, change).setup().get();
        RecyclerView list = select.findViewById(R.id.rvBranch);
        waitUntil("the branches", () -> list.getChildCount() == 2);
        // The second of the two rows is already checked, which is Harbour, the branch stored
        // above.
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.rbBranch)).isChecked());
        // Confirming without a tap keeps Harbour, as the next two assertions show.
        select.findViewById(R.id.btnConfirm).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Green Leaf - Harbour", new MyPreferences(context()).getPreferences(MyPreferences.branch_name));

        // The same selector is reused for the second choice; Downtown stores id 1.
        next = choose(select, "Green Leaf - Downtown");
        assertEquals("1", new MyPreferences(context()).getPreferences(MyPreferences.branch_id));
        showsBranch(Robolectric.buildActivity(DashboardActivity.class, next).setup().get(), "Green Leaf - Downtown");
    }

    @Test
    public void customerWithOneBranchIsNotAsked() {
        signedIn(MyPreferences.uid, "2");
        SelectBranchActivity select = Robolectric.buildActivity(SelectBranchActivity.class).setup().get();
        // peekNextStartedActivity leaves the Intent in place, so the getNextStartedActivity call
        // on the next line still returns it.
        waitUntil("the dashboard", () -> shadowOf(select).peekNextStartedActivity() != null);
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // With one branch the selector stores its id, 3, without any tap or confirm.
        assertEquals("3", new MyPreferences(context()).getPreferences(MyPreferences.branch_id));
        showsBranch(Robolectric.buildActivity(DashboardActivity.class, next).setup().get(), "Blue Bay Cafe");
    }

    @Test
    public void customerScrollsTheBranchesOnASmallScreenAndTapsARadioButton() {
        // Branch id 6 is stored beforehand, and the tap below must replace it.
        signedIn(MyPreferences.uid, "3", MyPreferences.branch_id, "6");
        SelectBranchActivity select = Robolectric.buildActivity(SelectBranchActivity.class).setup().get();
        RecyclerView list = select.findViewById(R.id.rvBranch);
        waitUntil("the branches", () -> list.getChildCount() == 3);
        // Room for one row, so scrolling reuses the rows scrolled away.
        int rowHeight = list.getChildAt(0).getHeight();
        // With no view cache, rows scrolled out of sight go straight back for reuse instead of
        // being kept bound.
        list.setItemViewCacheSize(0);
        list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        settle();
        // Scrolling down two rows and back up one means the row shown afterwards was bound into a
        // reused view.
        list.scrollBy(0, 2 * rowHeight);
        settle();
        list.scrollBy(0, -rowHeight);
        settle();

        // The radio button itself is tapped rather than the row, and the stored id becomes 5.
        Screens.row(list, "Sunrise Hotel - Airport").findViewById(R.id.rbBranch).performClick();
        select.findViewById(R.id.btnConfirm).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertEquals("5", new MyPreferences(context()).getPreferences(MyPreferences.branch_id));
    }
}
