/*
 * Robolectric tests of the serial, channel-list and playback flow of GoldenSTBActivity. A loopback
 * ChannelListServer is started once per class and becomes the JVM HTTP proxy, so real SecretCode
 * requests reach it and get 403. Tests that need channels install ShadowSecretCode instead, which
 * skips HTTP and feeds the static channels XML to the application. Results arrive asynchronously,
 * so tests poll with waitFor, which also drains the main looper to run the work posted back.
 */
package com.selravik.liketv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.ChannelListServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * 序號輸入, 序號驗證與頻道列表, 換頁與播放
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.selravik.liketv")
public class ChannelListTest {

	/**
	 * Shared by all tests; starting it sets http.proxyHost and http.proxyPort, so it must be
	 * running before any activity posts its serial.
	 */
	private static HttpServer server;
	// 測試用的後台回傳 (只給測試中的 ShadowSecretCode)
	private static String channels;

	/** 只在測試中: 代替授權後台, 交出測試所做的頻道列表 */
	@Implements(SecretCode.class)
	public static class ShadowSecretCode {
		/**
		 * Stores channels in the application and reports success, so the activity goes on to parse
		 * the XML; channels must be set before the activity is built.
		 */
		@Implementation
		protected boolean postAuthenticationToServer(String url) {
			((GoldenSTBApplocation) RuntimeEnvironment.getApplication()).setChannelString(channels);
			return true;
		}
	}

	@BeforeClass
	public static void startBackend() throws Exception {
		server = ChannelListServer.start();
	}

	@AfterClass
	public static void stopBackend() {
		// stop(0) closes at once without waiting for open exchanges.
		server.stop(0);
	}

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static GoldenSTBActivity startWithSerial() {
		// Saving a serial first makes setup() skip ShowSerial and start the download directly.
		preferences().edit().putString(GoldenSTBApplocation.PK_SERIAL, "A123").commit();
		return Robolectric.buildActivity(GoldenSTBActivity.class).setup().get();
	}

	// 等下載的執行緒結束, 並執行它排入主執行緒的工作
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so
		// posted results run, and the final assert fails the test on timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	// 第一個顯示過的 ProgressDialog (下載中的畫面)
	private static ProgressDialog progress() {
		// Searches every dialog shown so far, so it still finds the dialog after dismissal; get()
		// throws if none was shown.
		return (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog).findFirst().get();
	}

	private static String text(GoldenSTBActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// 無序號時開啟 ShowSerial; 空白被拒, 序號儲存後回主畫面下載, 取消則關閉
	@Test
	public void serialEntryReturnsToDownload() throws Exception {
		// With no serial stored, setup() starts ShowSerial for result instead of downloading.
		GoldenSTBActivity main = Robolectric.buildActivity(GoldenSTBActivity.class).setup().get();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ShowSerial.class.getName(), intent.getComponent().getClassName());

		ShowSerial serial = Robolectric.buildActivity(ShowSerial.class, intent).setup().get();
		// Blank input: a toast is shown, the screen stays open, and nothing is stored.
		serial.findViewById(R.id.btn_ok).performClick();
		assertEquals(serial.getString(R.string.tvInputSecretCodeNull), ShadowToast.getTextOfLatestToast());
		assertFalse(serial.isFinishing());
		assertFalse(preferences().contains(GoldenSTBApplocation.PK_SERIAL));

		((EditText) serial.findViewById(R.id.edit_serial)).setText("A123");
		serial.findViewById(R.id.btn_ok).performClick();
		assertTrue(serial.isFinishing());
		assertEquals(GoldenSTBApplocation.RESULT_SERIAL_OK, shadowOf(serial).getResultCode());
		assertEquals("A123", ((GoldenSTBApplocation) main.getApplication()).getSerial());
		// Delivering RESULT_SERIAL_OK to the main screen starts the download; ChannelListServer
		// refuses it, and the test only waits for the progress dialog to close.
		shadowOf(main).receiveResult(intent, shadowOf(serial).getResultCode(), null);
		assertEquals("載入頻道列表中", shadowOf(progress()).getMessage().toString());
		waitFor(() -> !progress().isShowing());

		// A second ShowSerial from the same intent checks that RESULT_EXIT makes the main screen
		// finish.
		ShowSerial cancel = Robolectric.buildActivity(ShowSerial.class, intent).setup().get();
		cancel.findViewById(R.id.btn_cancel).performClick();
		assertEquals(GoldenSTBApplocation.RESULT_EXIT, shadowOf(cancel).getResultCode());
		shadowOf(main).receiveResult(intent, shadowOf(cancel).getResultCode(), null);
		assertTrue(main.isFinishing());
	}

	// 授權後台 (stubs/ 的替身) 拒絕序號, 確定關閉程式
	@Test
	public void refusedSerialClosesApp() throws Exception {
		// No shadow here, so the real SecretCode posts through the proxy, gets 403 and returns
		// false.
		GoldenSTBActivity activity = startWithSerial();
		assertEquals("載入頻道列表中", shadowOf(progress()).getMessage().toString());
		// Waits until the latest dialog is no longer the progress dialog, i.e. the refusal message
		// has appeared.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("序號不正確或已過期", shadowOf(dialog).getMessage().toString());
		assertFalse(progress().isShowing());
		GoldenSTBActivityTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	// 頻道編號, 每頁十個, 換頁循環 (按鈕與遙控器的上下頁鍵)
	@Test
	@Config(shadows = ShadowSecretCode.class)
	public void channelListPagesTenAtATime() throws Exception {
		// Twelve channels make two pages: ten on page 1, two on page 2.
		StringBuilder xml = new StringBuilder("<channels>");
		for (int i = 1; i <= 12; i++)
			xml.append("<ch><name>台").append(i).append("</name><url>rtsp://tv/").append(i).append("</url></ch>");
		channels = xml.append("</channels>").toString();
		GoldenSTBActivity activity = startWithSerial();
		ListView list = (ListView) activity.findViewById(R.id.list_chnnel);
		waitFor(() -> list.getAdapter() != null);

		// Labels are the 1-based channel position followed by the name.
		assertEquals("1 台1", text(activity, R.id.text_chname));
		assertEquals("1 / 2", text(activity, R.id.textView_page));
		assertEquals(10, list.getAdapter().getCount());
		activity.findViewById(R.id.btn_next).performClick();
		assertEquals("2 / 2", text(activity, R.id.textView_page));
		assertEquals(2, list.getAdapter().getCount());
		// Index 1 on page 2 is channel 12, so numbering runs across pages rather than restarting.
		assertEquals("12 台12", list.getAdapter().getItem(1).toString());
		// Next on the last page wraps to page 1, and previous on page 1 wraps to the last page.
		activity.findViewById(R.id.btn_next).performClick();
		assertEquals("1 / 2", text(activity, R.id.textView_page));
		activity.findViewById(R.id.btn_previous).performClick();
		assertEquals("2 / 2", text(activity, R.id.textView_page));

		// With two pages, every page change flips between them, so each key press alternates the
		// label between 1 / 2 and 2 / 2.
		activity.onKeyDown(92, new KeyEvent(KeyEvent.ACTION_DOWN, 92));
		assertEquals("1 / 2", text(activity, R.id.textView_page));
		activity.onKeyDown(92, new KeyEvent(KeyEvent.ACTION_DOWN, 92));
		assertEquals("2 / 2", text(activity, R.id.textView_page));
		activity.onKeyDown(93, new KeyEvent(KeyEvent.ACTION_DOWN, 93));
		assertEquals("1 / 2", text(activity, R.id.textView_page));
	}

	// 沒有頻道時換頁不當機
	@Test
	@Config(shadows = ShadowSecretCode.class)
	public void emptyChannelListPagesWithoutCrash() throws Exception {
		// An empty list gives zero pages: the label reads 1 / 0, and neither button may throw.
		channels = "<channels></channels>";
		GoldenSTBActivity activity = startWithSerial();
		ListView list = (ListView) activity.findViewById(R.id.list_chnnel);
		waitFor(() -> list.getAdapter() != null);

		activity.findViewById(R.id.btn_next).performClick();
		activity.findViewById(R.id.btn_previous).performClick();
		assertEquals("1 / 0", text(activity, R.id.textView_page));
		assertEquals(0, list.getAdapter().getCount());
	}

	// RTSP 在 FullVideoView 播放, RTMP 經 forRTMP1.htm 在 WebView 播放
	@Test
	@Config(shadows = ShadowSecretCode.class)
	public void playsRtspAndRtmpChannels() throws Exception {
		// The second URL holds a space and an XML-escaped double quote, to check how it is written
		// into the HTML page.
		channels = "<channels><ch><name>新聞</name><url>rtsp://tv/news</url></ch>"
				+ "<ch><name>電影</name><url>rtmp://tv/live/a b&quot;c</url></ch></channels>";
		GoldenSTBActivity activity = startWithSerial();
		ListView list = (ListView) activity.findViewById(R.id.list_chnnel);
		waitFor(() -> list.getAdapter() != null);

		// Selecting an RTSP channel shows a loading dialog titled with the channel label and hands
		// the URL to the FullVideoView.
		shadowOf(list).performItemClick(0);
		ProgressDialog loading = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1 新聞", shadowOf(loading).getTitle().toString());
		assertEquals("Loading...", shadowOf(loading).getMessage().toString());
		assertEquals("1 新聞", text(activity, R.id.text_chname));
		ShadowVideoView video = shadowOf((FullVideoView) activity.findViewById(R.id.video_chnnel));
		assertEquals("rtsp://tv/news", video.getVideoURIString());
		// onPrepared dismisses the loading dialog and starts playback; onError then shows the
		// cannot-play dialog.
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertFalse(loading.isShowing());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("無法播放", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Selecting an RTMP channel writes forRTMP1.htm to the files dir, with the URL
		// percent-encoded (space as %20, quote as %22) and no rtmpURL token left, then loads that
		// file into the WebView.
		shadowOf(list).performItemClick(1);
		File page = new File(activity.getFilesDir(), "forRTMP1.htm");
		String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		assertTrue(html.contains("rtmp://tv/live/a%20b%22c"));
		assertFalse(html.contains("rtmpURL"));
		WebView web = (WebView) activity.findViewById(R.id.web_chnnel);
		assertEquals("file://" + page, shadowOf(web).getLastLoadedUrl());
		// While RTMP plays, the WebView is shown and the video view is hidden.
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_chnnel).getVisibility());

		// 改播 RTSP 時停掉網頁中的串流, 載入中的取消關閉程式
		shadowOf(list).performItemClick(0);
		// Going back to RTSP loads about:blank so the page's stream stops; the positive button of
		// the new loading dialog then finishes the activity.
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		GoldenSTBActivityTest.click((ProgressDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
