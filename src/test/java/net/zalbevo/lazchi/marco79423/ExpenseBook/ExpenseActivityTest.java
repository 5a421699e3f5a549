/*
 * Robolectric tests of the camera screen and the expense form, plus helpers that the other test
 * classes import: follow, set, text, photo and assertFitsInBinder. openCamera plays the surface
 * host so that CameraActivity sets up its preview, and newExpense builds the form with the extras
 * the picture callback would send. The tests drive the buttons and then read the saved rows
 * through MainActivityTest.expenses. Two photo tests pair a photo larger than a binder transaction
 * with assertFitsInBinder, to check that the picture travels between screens some way other than
 * inside the intent.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import static net.zalbevo.lazchi.marco79423.ExpenseBook.MainActivityTest.expenses;
import static net.zalbevo.lazchi.marco79423.ExpenseBook.MainActivityTest.insert;
import static net.zalbevo.lazchi.marco79423.ExpenseBook.MainActivityTest.monthsAgo;
import static net.zalbevo.lazchi.marco79423.ExpenseBook.MainActivityTest.startMain;
import static net.zalbevo.lazchi.marco79423.ExpenseBook.MainActivityTest.talk;
import static net.zalbevo.lazchi.marco79423.ExpenseBook.MainActivityTest.talkFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The camera and the expense form: quick save, a new expense with details, the date picker, back and cancel. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseActivityTest {

    /** Follows the intent that the activity started, as Android would, and checks where it leads. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Each call takes the next started intent off the queue. If nothing was started it is
        // null, and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The screen being left must finish, except MainActivity, which stays underneath as home.
        assertTrue(from.isFinishing() || from instanceof MainActivity);
        // setup drives the new activity through create, start, resume and visible.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A full-size camera JPEG: more than the 1 MB that one binder transaction can carry. */
    static byte[] photo() {
        // 1500 * 1024 = 1,536,000 bytes, which is above the 1,048,576 of a binder transaction.
        byte[] photo = new byte[1500 * 1024];
        // A non-zero last byte makes a truncated or zero-filled copy fail assertArrayEquals.
        photo[photo.length - 1] = 7;
        return photo;
    }

    /** The intent that the activity started must fit in a binder transaction to reach the next screen. */
    static void assertFitsInBinder(Activity from) {
        Parcel parcel = Parcel.obtain();
        // Peeking leaves the intent queued for a later follow. Writing it to a parcel flattens the
        // extras much as a binder would.
        shadowOf(from).peekNextStartedActivity().writeToParcel(parcel, 0);
        // 1024 * 1024 = 1,048,576 bytes.
        assertTrue(parcel.dataSize() < 1024 * 1024);
        parcel.recycle();
    }

    /** Opens the camera from the home screen and plays the host, which creates a portrait preview surface. */
    private static CameraActivity openCamera() {
        MainActivity main = startMain();
        main.findViewById(R.id.main_button_new_expense).performClick();
        CameraActivity camera = follow(main, CameraActivity.class);
        SurfaceView surface = camera.findViewById(R.id.camera_surface);
        final Surface preview = new Surface(new SurfaceTexture(0));
        // The fake holder hands out a real Surface, so the activity can attach its preview to it
        // on surfaceChanged.
        SurfaceHolder laidOut = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return preview;
            }
        };
        // Every registered callback is first told the surface exists, with the activity's own
        // holder, and then that it has a 480 by 800 portrait size.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.surfaceHolder);
            callback.surfaceChanged(laidOut, PixelFormat.RGBA_8888, 480, 800);
        }
        return camera;
    }

    /** What CameraPictureCallback hands on for a new expense. */
    private static ExpenseActivity newExpense() {
        // An empty picture goes through writePicture, and its result is put in the extras under
        // the picture column key, the way the camera passes a photo on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpenseActivity.class)
                .putExtra(ColumnNames.pictureBytesColumn, ExpenseActivity.writePicture(RuntimeEnvironment.getApplication(), new byte[0]));
        return Robolectric.buildActivity(ExpenseActivity.class, intent).setup().get();
    }

    @Test
    public void quickSaveStoresTodaysExpenseAndOpensBrowse() {
        CameraActivity camera = openCamera();
        // The preview size the activity picked must be one the camera reports as supported.
        Camera.Parameters parameters = camera.camera.getParameters();
        assertTrue(parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize()));

        camera.findViewById(R.id.camera_button_save).performClick();

        follow(camera, BrowseActivity.class);
        List<HashMap> rows = expenses();
        assertEquals(1, rows.size());
        // A quick save stores spend 0, category 1 (未分類) and today's date in yyyy/MM/dd.
        assertEquals(0L, rows.get(0).get(ColumnNames.spendColumn));
        assertEquals(1L, rows.get(0).get("category_id"));
        assertEquals(monthsAgo(0), rows.get(0).get(ColumnNames.dateStringColumn));
    }

    @Test
    public void newExpenseWithDetailsIsInserted() {
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.camera_button_continue).performClick();
        ExpenseActivity expense = follow(camera, ExpenseActivity.class);

        Spinner spinner = expense.findViewById(R.id.expense_edit_category);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            shown.add(spinner.getItemAtPosition(i));
        }
        // These are the seven default categories in id order; position 1 becomes category_id 2
        // below.
        assertEquals(Arrays.asList("未分類", "飲食", "衣物", "住宿", "行動", "教育", "娛樂"), shown);

        set(expense, R.id.expense_edit_spend, "120");
        set(expense, R.id.expense_edit_date, "2024/03/05");
        spinner.setSelection(1);
        set(expense, R.id.expense_edit_note, "午餐");
        expense.findViewById(R.id.expense_button_save).performClick();

        assertEquals(expense.getString(R.string.message_save_successfully), ShadowToast.getTextOfLatestToast());
        follow(expense, BrowseActivity.class);
        List<HashMap> rows = expenses();
        assertEquals(1, rows.size());
        assertEquals(120L, rows.get(0).get(ColumnNames.spendColumn));
        assertEquals("2024/03/05", rows.get(0).get(ColumnNames.dateStringColumn));
        assertEquals(2L, rows.get(0).get("category_id"));
        assertEquals("午餐", rows.get(0).get(ColumnNames.noteColumn));
        // The defaults are seeded once, however often the categories are opened.
        CategoryDatabase categories = new CategoryDatabase(expense);
        categories.open();
        assertEquals(shown, categories.listCategories());
        categories.close();
    }

    @Test
    public void fullSizePhotoReachesTheFormAndIsSaved() {
        CameraActivity camera = openCamera();
        byte[] photo = photo();

        // The callback is called directly with the full-size photo, standing in for the camera's
        // shutter.
        camera.pictureCallback.onPictureTaken(photo, camera.camera);

        // The intent from the camera to the form must stay under 1 MB although the photo is 1.5
        // MB.
        assertFitsInBinder(camera);
        ExpenseActivity expense = follow(camera, ExpenseActivity.class);
        expense.findViewById(R.id.expense_button_save).performClick();
        // The saved bytes must equal the photo exactly, including the marked last byte.
        assertArrayEquals(photo, (byte[]) expenses().get(0).get(ColumnNames.pictureBytesColumn));
    }

    @Test
    public void emptySpendAndDateSaveZeroAndNoDateLeftOutOfHomeTotal() {
        // A 40 spend dated today makes the expected home total 40.
        insert(monthsAgo(0), 40, 1);
        ExpenseActivity expense = newExpense();
        set(expense, R.id.expense_edit_spend, "");
        set(expense, R.id.expense_edit_date, "");

        expense.findViewById(R.id.expense_button_save).performClick();

        // Index 1 is the form's row, which comes after the seeded row in listExpenses order.
        HashMap saved = expenses().get(1);
        assertEquals(0L, saved.get(ColumnNames.spendColumn));
        // An empty date field is saved as a null date, not as an empty string.
        assertNull(saved.get(ColumnNames.dateStringColumn));
        MainActivity main = startMain();
        // The home total must still read 40 with the null-dated row present.
        assertEquals(talkFor(main, 40), talk(main));
    }

    @Test
    public void datePickerOpensOnFieldDateAndWritesPickedDate() {
        ExpenseActivity expense = newExpense();
        EditText date = expense.findViewById(R.id.expense_edit_date);
        date.setText("2023/07/15");

        // A touch-down on the date field, not a click, opens the picker.
        date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2023, dialog.getDatePicker().getYear());
        // DatePicker months count from 0, so "2023/07/15" opens as 2023, 6, 15.
        assertEquals(6, dialog.getDatePicker().getMonth());
        assertEquals(15, dialog.getDatePicker().getDayOfMonth());
        // Month 0 is January, so the field must read "2024/01/05", with month and day padded to
        // two digits.
        dialog.updateDate(2024, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date-set work that the dialog button posted before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024/01/05", date.getText().toString());
    }

    @Test
    public void backFromCameraAndCancelOfNewExpenseGoHome() {
        CameraActivity camera = openCamera();
        // Back on the camera goes home.
        camera.onBackPressed();
        follow(camera, MainActivity.class);

        ExpenseActivity expense = newExpense();
        // Cancel on a new expense also goes home and saves nothing.
        expense.findViewById(R.id.expense_button_cancel).performClick();
        follow(expense, MainActivity.class);
        assertTrue(expenses().isEmpty());
    }
}
