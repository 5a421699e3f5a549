/*
 * Robolectric tests drive BrowseActivity from the home screen. Each test first seeds rows with
 * MainActivityTest.insert, and rows are read back afterwards through expenses(). The helpers open
 * the list, select a row with a simulated item click, read the row's color and confirm a delete
 * through the latest alert dialog. The tests check the order rows are listed in and selection
 * toggling as seen in selectedPosition and row colors. They also check that the edit hand-off to
 * ExpenseActivity writes back to the same row, and what a delete does when it finds its row and
 * when it does not.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import static net.zalbevo.lazchi.marco79423.ExpenseBook.ExpenseActivityTest.assertFitsInBinder;
import static net.zalbevo.lazchi.marco79423.ExpenseBook.ExpenseActivityTest.follow;
import static net.zalbevo.lazchi.marco79423.ExpenseBook.ExpenseActivityTest.photo;
import static net.zalbevo.lazchi.marco79423.ExpenseBook.ExpenseActivityTest.set;
import static net.zalbevo.lazchi.marco79423.ExpenseBook.ExpenseActivityTest.text;
import static net.zalbevo.lazchi.marco79423.ExpenseBook.MainActivityTest.expenses;
import static net.zalbevo.lazchi.marco79423.ExpenseBook.MainActivityTest.insert;
import static net.zalbevo.lazchi.marco79423.ExpenseBook.MainActivityTest.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The browse list: order, selection, edit, delete and back. */
@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {

    /**
     * Goes through the browse button, so follow also checks that the click starts BrowseActivity
     * while MainActivity stays as home.
     */
    private static BrowseActivity openBrowse() {
        MainActivity main = startMain();
        main.findViewById(R.id.main_button_browse).performClick();
        return follow(main, BrowseActivity.class);
    }

    private static ListView list(BrowseActivity browse) {
        return browse.findViewById(R.id.statistics_list_expense);
    }

    /**
     * getChildAt counts from the first visible child, so the returned view is the clicked row only
     * while the list is not scrolled, as in these small lists.
     */
    private static View select(BrowseActivity browse, int position) {
        shadowOf(list(browse)).performItemClick(position);
        return list(browse).getChildAt(position);
    }

    /**
     * The cast assumes row backgrounds are set as a ColorDrawable; any other drawable throws
     * ClassCastException here.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void confirmDelete(BrowseActivity browse) {
        browse.findViewById(R.id.browse_button_delete).performClick();
        // If the delete button showed no dialog, getLatestAlertDialog gives null and this line
        // throws instead of clicking.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted to the main looper, so the toast and
        // list refresh are done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsNewestFirstWithCategoryNamesAndTogglesSelection() {
        // Categories 1, 2 and 3 show as 未分類, 飲食 and 衣物, matching the spinner order in
        // ExpenseActivityTest (index i is id i+1).
        long older = insert("2024/01/02", 10, 1);
        long newest = insert("2024/03/01", 20, 2);
        long sameDayLater = insert("2024/01/02", 30, 3);

        BrowseActivity browse = openBrowse();

        ListView list = list(browse);
        assertEquals(3, list.getCount());
        // Newest date first, and within one date the later insert first: 2024/03/01 (id 2), then
        // the 2024/01/02 row with id 3, then the one with id 1.
        long[] order = {newest, sameDayLater, older};
        String[] categories = {"飲食", "衣物", "未分類"};
        for (int i = 0; i < 3; i++) {
            // Each item is a HashMap of column values, and the id must be boxed as a Long to equal
            // the expected long.
            assertEquals(order[i], ((HashMap) list.getItemAtPosition(i)).get(ColumnNames.idColumn));
            assertEquals(categories[i], ((TextView) list.getChildAt(i).findViewById(R.id.browse_item_view_category)).getText().toString());
        }
        View first = list.getChildAt(0);
        // Spend is shown as the bare number, with no decimals or currency sign.
        assertEquals("20", ((TextView) first.findViewById(R.id.browse_item_view_spend)).getText().toString());
        assertEquals("2024/03/01", ((TextView) first.findViewById(R.id.browse_item_view_date)).getText().toString());

        // The first click on row 0 paints it with the main color and records position 0, and a
        // second click on the same row restores the background color and resets to -1.
        assertEquals(browse.getColor(R.color.main), background(select(browse, 0)));
        assertEquals(0, browse.selectedPosition);
        assertEquals(browse.getColor(R.color.background), background(select(browse, 0)));
        assertEquals(-1, browse.selectedPosition);

        // Scrolling hands the selected row's view to another row, and the selected row a new view.
        select(browse, 0);
        Adapter adapter = list.getAdapter();
        // This imitates recycling: row 0's selected view is handed back as convertView for row 2,
        // so the adapter must repaint it with the background color rather than keep the main
        // color.
        assertEquals(browse.getColor(R.color.background), background(adapter.getView(2, list.getChildAt(0), list)));
        // A brand-new view for row 0 still comes out selected, and clicking with that new view
        // deselects, so selection must follow the position, not the view first painted.
        View selected = adapter.getView(0, null, list);
        assertEquals(browse.getColor(R.color.main), background(selected));
        browse.onItemClick(list, selected, 0, 0);
        assertEquals(-1, browse.selectedPosition);
    }

    @Test
    public void editUpdatesSelectedRow() {
        // The 1500 KB photo is larger than one binder transaction can carry.
        byte[] photo = photo();
        long id = insert(photo, "2024/03/01", 20, 2);
        BrowseActivity browse = openBrowse();
        select(browse, 0);

        browse.findViewById(R.id.browse_button_edit).performClick();
        // The edit intent must stay under 1 MB although the row holds a 1.5 MB photo, so the raw
        // picture bytes cannot ride in its extras.
        assertFitsInBinder(browse);
        // The activity is built from the started intent by hand rather than through follow,
        // because the test needs the controller for the lifecycle steps below.
        ActivityController<ExpenseActivity> editor = Robolectric.buildActivity(ExpenseActivity.class, shadowOf(browse).getNextStartedActivity()).setup();
        ExpenseActivity expense = editor.get();
        assertEquals("20", text(expense, R.id.expense_edit_spend));
        assertEquals("2024/03/01", text(expense, R.id.expense_edit_date));
        assertEquals("飲食", ((Spinner) expense.findViewById(R.id.expense_edit_category)).getSelectedItem());
        set(expense, R.id.expense_edit_spend, "25");
        // The user leaves the app briefly and comes back before saving.
        editor.pause().stop().restart().start().resume();
        // The typed 25 must survive stop and restart, so a form that reloaded the stored 20 on
        // start or resume would fail here.
        assertEquals("25", text(expense, R.id.expense_edit_spend));
        expense.findViewById(R.id.expense_button_save).performClick();

        // After saving, the editor must finish and lead back to the list.
        follow(expense, BrowseActivity.class);
        List<HashMap> rows = expenses();
        assertEquals(1, rows.size());
        // The row is updated in place: same id, still one row, category 2 kept, and the photo
        // unchanged although it never crossed the intent.
        assertEquals(id, rows.get(0).get(ColumnNames.idColumn));
        assertEquals(25L, rows.get(0).get(ColumnNames.spendColumn));
        assertEquals(2L, rows.get(0).get("category_id"));
        assertArrayEquals(photo, (byte[]) rows.get(0).get(ColumnNames.pictureBytesColumn));
    }

    @Test
    public void editAndDeleteWithoutSelectionAskToSelectFirst() {
        insert("2024/03/01", 20, 2);
        BrowseActivity browse = openBrowse();
        String selectFirst = browse.getString(R.string.message_select_item_first);

        browse.findViewById(R.id.browse_button_edit).performClick();
        // With nothing selected, edit only shows a toast and starts no activity.
        assertEquals(selectFirst, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(browse).getNextStartedActivity());

        // Clearing the toasts makes sure the next assertion sees the delete button's toast, not
        // the one left by edit.
        ShadowToast.reset();
        browse.findViewById(R.id.browse_button_delete).performClick();
        assertEquals(selectFirst, ShadowToast.getTextOfLatestToast());
        // Delete without a selection must not open the confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void confirmedDeleteRemovesRowFromDatabaseAndList() {
        // The kept row is the older one, so row 0 is the 2024/03/01 row, and that is the one
        // selected and deleted.
        long kept = insert("2024/01/02", 10, 1);
        insert("2024/03/01", 20, 2);
        BrowseActivity browse = openBrowse();
        select(browse, 0);

        confirmDelete(browse);

        assertEquals(browse.getString(R.string.message_delete_item_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(browse).getCount());
        // A successful delete clears the selection as well as the row.
        assertEquals(-1, browse.selectedPosition);
        List<HashMap> rows = expenses();
        assertEquals(1, rows.size());
        assertEquals(kept, rows.get(0).get(ColumnNames.idColumn));
    }

    @Test
    public void deleteThatFindsNoRowKeepsListAndSelection() {
        long id = insert("2024/03/01", 20, 2);
        BrowseActivity browse = openBrowse();
        select(browse, 0);
        // A second repository removes the row behind the activity's back, so the confirmed delete
        // finds nothing to remove.
        ExpenseRepository repository = new ExpenseRepository(browse);
        repository.open();
        repository.deleteExpense(id);
        repository.close();

        confirmDelete(browse);

        // On a failed delete the list keeps its stale row and the selection stays at 0.
        assertEquals(browse.getString(R.string.message_delete_item_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(browse).getCount());
        assertEquals(0, browse.selectedPosition);
    }

    @Test
    public void cancelOfEditReturnsToBrowseAndBackGoesHome() {
        insert("2024/03/01", 20, 2);
        BrowseActivity browse = openBrowse();
        select(browse, 0);
        browse.findViewById(R.id.browse_button_edit).performClick();
        ExpenseActivity expense = follow(browse, ExpenseActivity.class);

        // Back from the editor returns to the list, and back from the list returns home, with each
        // screen finishing on the way out.
        expense.onBackPressed();
        BrowseActivity back = follow(expense, BrowseActivity.class);
        back.onBackPressed();
        follow(back, MainActivity.class);
    }
}
