/*
 * Robolectric tests of the home screen, plus the database helpers that the other test classes
 * import. insert and expenses open their own ExpenseRepository on the application context and
 * close it again, so each seeds or reads the same database the activities use. The tests cover the
 * month total, shown again on every resume, and the options menu changing with the Dropbox link
 * state. They also cover upload and download of the database file through the local-folder Dropbox
 * stubs, and exit. Dates come from monthsAgo in the yyyy/MM/dd form the rows store.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Home screen jobs: the month total, Dropbox link and unlink, upload, download and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Uses the default time zone and locale. Calendar.add clamps the day, so from March 31 one
     * month ago gives the last day of February.
     */
    static String monthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        return new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
    }

    static long insert(String date, long spend, long category) {
        return insert(new byte[0], date, spend, category);
    }

    /**
     * Returns the id of the new row, with an empty note.
     */
    static long insert(byte[] picture, String date, long spend, long category) {
        ExpenseRepository repository = new ExpenseRepository(RuntimeEnvironment.getApplication());
        repository.open();
        long id = repository.insertExpense(picture, spend, date, category, "");
        repository.close();
        return id;
    }

    static List<HashMap> expenses() {
        ExpenseRepository repository = new ExpenseRepository(RuntimeEnvironment.getApplication());
        repository.open();
        List<HashMap> expenses = repository.listExpenses();
        repository.close();
        return expenses;
    }

    /**
     * setup leaves the activity resumed and visible, with its first total already shown.
     */
    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String talk(Activity activity) {
        return ((TextView) activity.findViewById(R.id.main_view_talk)).getText().toString();
    }

    /**
     * The resource is a format string whose one placeholder takes the total.
     */
    static String talkFor(Activity activity, long total) {
        return String.format(activity.getString(R.string.main_view_talk), total);
    }

    private static boolean menuHas(MainActivity main, int id) {
        // Invalidating and idling rebuilds the menu from the current link state before the menu is
        // read.
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(main).getOptionsMenu();
        return menu.findItem(id) != null;
    }

    private static void link(MainActivity main, int resultCode) {
        ShadowActivity shadow = shadowOf(main);
        shadow.clickMenuItem(R.id.menu_link_to_dropbox);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        // The activity must ask for sign-in with request code 0.
        assertEquals(0, signIn.requestCode);
        // Hands the sign-in result back as the host would. The stub has already marked the account
        // linked in startLink.
        shadow.receiveResult(signIn.intent, resultCode, null);
    }

    private static File dropboxCopy() {
        // This is where the stubs keep the uploaded file: the dropbox folder under filesDir, plus
        // accountbook.db.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "dropbox/accountbook.db");
    }

    @Test
    public void homeShowsThisMonthsTotalOnEveryResume() {
        // Only the 100 and 50 count, giving 150. The 7 is last month, and the 9 falls in the same
        // month of last year, so matching on month alone would count it.
        insert(monthsAgo(0), 100, 1);
        insert(monthsAgo(0), 50, 1);
        insert(monthsAgo(1), 7, 1);
        insert(monthsAgo(12), 9, 1);
        // Only created, so the listener is attached before the first resume plays the animation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        // A one-element array lets the anonymous listener count the plays.
        final int[] plays = {0};
        main.dialogAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                plays[0]++;
            }
        });

        controller.start().resume().visible();
        assertEquals(talkFor(main, 150), talk(main));
        assertEquals(1, plays[0]);

        insert(monthsAgo(0), 5, 1);
        // A pause and resume must show the new total of 155 and play the animation again.
        controller.pause().resume();
        assertEquals(talkFor(main, 155), talk(main));
        assertEquals(2, plays[0]);
    }

    @Test
    public void linkShowsLoggedMenuAndLogoutBringsLinkBack() {
        MainActivity main = startMain();
        assertTrue(menuHas(main, R.id.menu_link_to_dropbox));
        assertFalse(menuHas(main, R.id.menu_download_database_from_dropbox));

        link(main, Activity.RESULT_OK);
        assertEquals(main.getString(R.string.message_link_to_dropbox_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(menuHas(main, R.id.menu_logout_from_dropbox));
        assertTrue(menuHas(main, R.id.menu_download_database_from_dropbox));
        assertTrue(menuHas(main, R.id.menu_exit));
        // Once linked, the link item gives way to logout, download and exit.
        assertFalse(menuHas(main, R.id.menu_link_to_dropbox));

        shadowOf(main).clickMenuItem(R.id.menu_logout_from_dropbox);
        assertTrue(menuHas(main, R.id.menu_link_to_dropbox));
    }

    @Test
    public void failedLinkShowsFailure() {
        MainActivity main = startMain();
        // A cancelled sign-in result shows the failure toast.
        link(main, Activity.RESULT_CANCELED);
        assertEquals(main.getString(R.string.message_link_to_dropbox_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadCopiesDatabaseToDropbox() throws Exception {
        insert(monthsAgo(0), 30, 1);
        MainActivity main = startMain();
        link(main, Activity.RESULT_OK);

        main.findViewById(R.id.main_button_upload_database).performClick();

        assertEquals(main.getString(R.string.message_upload_successful), ShadowToast.getTextOfLatestToast());
        // The uploaded copy must match the local database file byte for byte.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("accountbook.db").toPath()),
                Files.readAllBytes(dropboxCopy().toPath()));
    }

    @Test
    public void uploadWithoutLinkCopiesNothing() {
        insert(monthsAgo(0), 30, 1);
        MainActivity main = startMain();

        main.findViewById(R.id.main_button_upload_database).performClick();

        assertEquals(main.getString(R.string.message_must_link_to_dropbox), ShadowToast.getTextOfLatestToast());
        // Without a link, nothing is written to the Dropbox folder.
        assertFalse(dropboxCopy().exists());
    }

    @Test
    public void downloadBringsBackUploadedData() {
        insert(monthsAgo(0), 30, 1);
        MainActivity main = startMain();
        link(main, Activity.RESULT_OK);
        main.findViewById(R.id.main_button_upload_database).performClick();

        // Adding 500 after the upload makes the local total 530. Downloading replaces the database
        // with the uploaded copy, so the total falls back to 30.
        insert(monthsAgo(0), 500, 1);
        shadowOf(main).clickMenuItem(R.id.menu_download_database_from_dropbox);

        assertEquals(main.getString(R.string.message_download_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(talkFor(main, 30), talk(main));
    }

    @Test
    public void downloadWithNoDropboxCopyKeepsLocalData() {
        insert(monthsAgo(0), 30, 1);
        MainActivity main = startMain();
        link(main, Activity.RESULT_OK);

        // While linked but with nothing uploaded, the toast is the must-link message, and the
        // local total stays at 30.
        shadowOf(main).clickMenuItem(R.id.menu_download_database_from_dropbox);

        assertEquals(main.getString(R.string.message_must_link_to_dropbox), ShadowToast.getTextOfLatestToast());
        assertEquals(talkFor(main, 30), talk(main));
    }

    @Test
    public void exitFinishes() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_exit);
        // Exit must finish the home activity.
        assertTrue(main.isFinishing());
    }
}
