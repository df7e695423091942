/*
 * Robolectric tests of the main screen apart from the channel download: window flags at startup,
 * the no-network dialog, switching full screen by button, menu and back, and the exit
 * confirmation. click is package-visible so ChannelListTest reuses it.
 */
package com.selravik.liketv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 主畫面: 啟動, 無網路, 全螢幕與離開
 */
@RunWith(RobolectricTestRunner.class)
public class GoldenSTBActivityTest {

	/**
	 * setup() runs create, start and resume, so dialogs shown at startup exist when it returns.
	 */
	private GoldenSTBActivity start() {
		return Robolectric.buildActivity(GoldenSTBActivity.class).setup().get();
	}

	// 無標題列並全螢幕, 顯示頻道畫面
	@Test
	public void opensFullScreenOnChannelView() {
		GoldenSTBActivity activity = start();
		// Both the no-title feature and the FLAG_FULLSCREEN bit must be set.
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(R.id.LinearLayout1, shadowOf(activity).getContentView().getId());
	}

	// 無網路時的對話框, 確定關閉, 設定開啟無線網路設定
	@Test
	public void noNetworkAsksAndOpensWirelessSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the activity treat the device as offline at startup.
		shadowOf(cm).setActiveNetworkInfo(null);
		GoldenSTBActivity activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("網路連線錯誤，請檢查網路連線，並重新啟動程式", shadowOf(dialog).getMessage().toString());
		// The negative button finishes and opens wireless settings; a fresh activity then checks
		// that the positive button finishes without starting anything.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		activity = start();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	// 全螢幕只留播放器, back 或選單回到一般畫面, 選單只顯示合適的一項
	@Test
	public void fullScreenHidesPanelsAndBackRestores() {
		GoldenSTBActivity activity = start();
		View left = activity.findViewById(R.id.layout_left);
		View video = activity.findViewById(R.id.video_chnnel);
		RoboMenu menu = new RoboMenu(activity);
		// onCreateOptionsMenu fills the menu first, so onMenuOpened has items to show or hide.
		activity.onCreateOptionsMenu(menu);

		// btn_wide hides the left panel and the tools bar and keeps the video visible.
		activity.findViewById(R.id.btn_wide).performClick();
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_tools).getVisibility());
		assertEquals(View.VISIBLE, video.getVisibility());
		activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		// In full screen only FIRST + 1 is shown; outside it only FIRST, as checked at the end.
		assertFalse(menu.findItem(Menu.FIRST).isVisible());
		assertTrue(menu.findItem(Menu.FIRST + 1).isVisible());

		// In full screen, back only restores the panels and shows no exit dialog.
		pressBack(activity);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// FIRST enters full screen and FIRST + 1 leaves it.
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		assertEquals(View.GONE, left.getVisibility());
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		assertEquals(View.VISIBLE, left.getVisibility());
		activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		assertTrue(menu.findItem(Menu.FIRST).isVisible());
		assertFalse(menu.findItem(Menu.FIRST + 1).isVisible());
	}

	// btn_exit, back 與選單都詢問是否離開, 取消則留下
	@Test
	public void exitAsksWithAppName() {
		GoldenSTBActivity activity = start();
		activity.findViewById(R.id.btn_exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您確定要離開LikeTV嗎?", shadowOf(dialog).getMessage().toString());
		// The negative button dismisses the dialog and keeps the activity.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		pressBack(activity);
		// Back outside full screen builds a new exit dialog, and so does menu item FIRST + 2.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
	}

	// 按下對話框的按鈕, 並執行主執行緒上排入的訊息
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends both down and up, so the activity sees a complete back press.
	 */
	private static void pressBack(GoldenSTBActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
