/*
 * Runs LikeTV in Robolectric as a launcher would, with ChannelListServer as the HTTP proxy for
 * backend calls, then prints the visible text and saves screenshots. It uses a test method only to
 * get the Robolectric environment and asserts nothing. The optional liketv.serial property decides
 * whether the serial screen or the download path is shown.
 */
package com.selravik.liketv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.ChannelListServer;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 啟動程式 (不是測試): 如 Android 一般由啟動器開啟 LikeTV, 後台由 stubs/ 的替身回應,
 * 印出畫面上的文字與對話框, 畫面存成 target/liketv.png.
 * mvn -q test -Dtest=StartLikeTV [-Dliketv.serial=序號]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartLikeTV {

	@Test
	public void start() throws Exception {
		HttpServer server = ChannelListServer.start();
		// Without the property the serial stays unset, so the main screen opens ShowSerial.
		String serial = System.getProperty("liketv.serial", "");
		if (!serial.equals(""))
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString(GoldenSTBApplocation.PK_SERIAL, serial).commit();

		// The launch intent comes from the manifest's launcher entry, as on a device.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(GoldenSTBActivity.class, launcher).setup().get();
		// 等後台回應 (有序號時)
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 開啟的下一個畫面 (如序號輸入) 由 Android 帶到前景
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			System.out.println("開啟: " + next.getComponent().getClassName());
			// Builds the started activity by class name, so its screen rather than the main one is
			// printed and saved.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("畫面: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog is reported and saved only while it is still showing.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("對話框: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			save(dialog.getWindow().getDecorView(), "target/liketv-dialog.png");
		}
		save(activity.getWindow().getDecorView(), "target/liketv.png");
		server.stop(0);
	}

	// 印出看得見的文字
	private static void print(View view) {
		// Invisible or gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Includes subclasses such as buttons and edit fields; empty ones print nothing.
		if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	private static void save(View view, String file) throws Exception {
		// Size comes from the laid-out view; at mdpi one dp is one pixel, so the 960dp-wide screen
		// yields a bitmap at most 960 pixels wide. createBitmap throws if the width or height is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截圖: " + file);
	}
}
