/*
 * Home screen: shows this month's spending total, opens the camera or the expense list, and syncs
 * the SQLite file accountbook.db with Dropbox. onResume and a successful download call
 * updateTalkText, which reads the total from ExpenseRepository and replays the dialog animation.
 * Linking starts from the options menu and is reported in onActivityResult under request code 0.
 * onPrepareOptionsMenu rebuilds the menu from the link state each time, and upload and download
 * both check for a linked account first. Either direction copies the whole database file over the
 * other copy.
 */
package net.zalbevo.lazchi.marco79423.ExpenseBook;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MainActivity extends Activity
		implements
		View.OnClickListener {
	private DbxAccountManager dropboxManager;
	/**
	 * Created in onCreate and started again by every updateTalkText call.
	 */
	AnimatorSet dialogAnimator;

	// 連接至Dropbox
	private void linkDropbox() {
		// Request code 0 matches the case in onActivityResult that reports the outcome.
		dropboxManager.startLink(this, 0);
	}

	// 停止連接Dropbox
	private void unlinkDropbox() {
		dropboxManager.unlink();
	}

	// 從Dropbox下載資料庫
	private void downloadDatabase() {
		Resources resources = getResources();
		if (!dropboxManager.hasLinkedAccount()) {
			// 如果沒有連結至Dropbox則無法下載
			Toast.makeText(this, resources.getString(R.string.message_must_link_to_dropbox), Toast.LENGTH_LONG).show();
		} else {
			try {
				DbxFileSystem dropboxFileSystem = DbxFileSystem.forAccount(dropboxManager.getLinkedAccount());
				DbxPath dataPath = new DbxPath(DbxPath.ROOT, "accountbook.db");
				if (dropboxFileSystem.exists(dataPath)) {
					DbxFile dropboxFile = dropboxFileSystem.open(dataPath);
					// The download writes straight over the app's local database file, so every
					// local entry is replaced by the Dropbox copy.
					File databaseFile = getDatabasePath("accountbook.db");
					// The streams and the Dropbox file are closed also when the copy fails.
					try (FileInputStream in = dropboxFile.getReadStream();
							FileOutputStream out = new FileOutputStream(databaseFile)) {
						int len;
						// Copies in 1024-byte chunks until read returns -1 at the end of the
						// stream; only len bytes of each chunk are written.
						byte[] buf = new byte[1024];
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
					} finally {
						dropboxFile.close();
					}

					Toast.makeText(this, resources.getString(R.string.message_download_successful),
							Toast.LENGTH_LONG).show();
					// Refreshes the on-screen total from the database that was just replaced.
					updateTalkText();
				} else {
					// 如果在Dropbox中找不到資料庫則無法下載，應該沒有這個狀況才是並不處理
					Toast.makeText(this, resources.getString(R.string.message_must_link_to_dropbox), Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception exception) {
				// 當下載中發生錯誤則返回錯誤訊息
				Toast.makeText(this, resources.getString(R.string.message_download_failed), Toast.LENGTH_LONG).show();
			}
		}
	}

	// 上傳資料庫至Dropbox
	private void uploadDatabase() {
		Resources resources = getResources();
		if (!dropboxManager.hasLinkedAccount()) {
			// 如果沒有連結至Dropbox則無法上傳
			Toast.makeText(this, resources.getString(R.string.message_must_link_to_dropbox), Toast.LENGTH_LONG).show();
		} else {
			try {
				// 連結至Dropbox檔案系統
				DbxFileSystem dropboxFileSystem = DbxFileSystem.forAccount(dropboxManager.getLinkedAccount());
				// Upload sends the whole database file, creating the Dropbox file on the first
				// upload and writing over it on later ones.
				File accountBook = getDatabasePath("accountbook.db");
				if (accountBook.exists()) {
					DbxPath dataPath = new DbxPath(DbxPath.ROOT, "accountbook.db");
					DbxFile dropboxFile;
					if (!dropboxFileSystem.exists(dataPath)) {
						// 如果在Dropbox中找不到同名的檔案則新增一個
						dropboxFile = dropboxFileSystem.create(dataPath);
					} else {
						// 如果在Dropbox中找到同名檔案則取得後進行上傳
						dropboxFile = dropboxFileSystem.open(dataPath);
					}

					try {
						// The Dropbox file is closed in finally, also when the write throws.
						dropboxFile.writeFromExistingFile(accountBook, false);
					} finally {
						dropboxFile.close();
					}
				}

				Toast.makeText(this, resources.getString(R.string.message_upload_successful), Toast.LENGTH_LONG).show();
			} catch (Exception exception) {
				// 當上傳中發生錯誤則返回錯誤訊息
				Toast.makeText(this, resources.getString(R.string.message_upload_failed), Toast.LENGTH_LONG).show();
			}
		}
	}

	// 開啟鏡頭
	private void openCamera() {
		Intent intent = new Intent();
		intent.setClass(this, CameraActivity.class);
		// MainActivity is not finished here; the camera screen's back key starts a new
		// MainActivity.
		startActivity(intent);
	}

	// 開啟支出瀏覽畫面
	private void openBrowse() {
		Intent intent = new Intent();
		intent.setClass(this, BrowseActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		// Finished, so BrowseActivity's back key starts a new MainActivity, which recomputes the
		// total in onResume.
		finish();
	}

	// 更新主畫面提示文字與動畫
	private void updateTalkText() {
		Resources resources = getResources();

		ExpenseRepository expense_database = new ExpenseRepository(this);
		expense_database.open();
		long monthly_spend = expense_database.getCurrentMonthTotal();
		expense_database.close();

		// monthly_spend is a long, so the main_view_talk string needs a format specifier that
		// accepts a long, such as %d.
		String talk_text = String.format(resources.getString(R.string.main_view_talk), monthly_spend);
		((TextView) findViewById(R.id.main_view_talk)).setText(talk_text);

		dialogAnimator.start();
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
				// Result of the linking flow that linkDropbox started with request code 0.
				if (resultCode == Activity.RESULT_OK) {
					// .. Dropbox連接成功
					Toast.makeText(this, R.string.message_link_to_dropbox_successful, Toast.LENGTH_LONG).show();
				} else {
					// ... Dropbox連接失敗
					Toast.makeText(this, R.string.message_link_to_dropbox_failed, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.main_button_new_expense:
				openCamera();
				break;
			case R.id.main_button_browse:
				openBrowse();
				break;
			case R.id.main_button_upload_database:
				uploadDatabase();
				break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		((Button) findViewById(R.id.main_button_new_expense)).setOnClickListener(this);
		((Button) findViewById(R.id.main_button_browse)).setOnClickListener(this);
		((Button) findViewById(R.id.main_button_upload_database)).setOnClickListener(this);

		// 載入對話框動畫
		FrameLayout dialogFrame = (FrameLayout) findViewById(R.id.main_layout_dialog);
		dialogAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.main_dialog);
		// The target is set once here, and each updateTalkText call restarts the same animator.
		dialogAnimator.setTarget(dialogFrame);

		// 建立Dropbox進行帳號綁定
		dropboxManager = DbxAccountManager.getInstance(getApplicationContext(), "YOUR_DROPBOX_APP_KEY",
				"YOUR_DROPBOX_APP_SECRET");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_link_to_dropbox:
				// 若選取連接至Dropbox則連接
				linkDropbox();
				break;
			case R.id.menu_logout_from_dropbox:
				// 若選取登出帳號則登出
				unlinkDropbox();
				break;
			case R.id.menu_download_database_from_dropbox:
				// 若選取下載資料則下載
				downloadDatabase();
				break;
			case R.id.menu_exit:
				// 若選取離開則離開
				finish();
			default:
				// Items not handled here return false, which leaves them to the framework.
				return false;
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 清空目錄
		menu.clear();

		// 如果未連接至Dropbox則顯示連接選項，否則顯示取消連接及下載資料選項
		if (dropboxManager.hasLinkedAccount()) {
			// Runs before each time the menu is shown, so clearing and inflating it again keeps
			// the menu in line with the current link state.
			getMenuInflater().inflate(R.menu.menu_logged, menu);
		} else {
			getMenuInflater().inflate(R.menu.menu, menu);
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on each resume, so totals changed in other screens show when the user
		// returns.
		updateTalkText();
	}
}
