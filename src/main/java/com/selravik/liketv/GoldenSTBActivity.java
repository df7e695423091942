/*
 * Shows a full-screen channel browser that first checks the network and a stored serial, then
 * verifies the serial and downloads a channel list as XML on a worker thread. The parsed Channel
 * objects go into ch_list, which is shown ten per page in a ListView. Picking an item plays it
 * either in the FullVideoView (non-rtmp URLs) or in a WebView page built from an asset template
 * (rtmp URLs). kind_channel remembers which player was last used, so the full-screen and normal
 * layouts show the right one. pageNow and pageSum are shared by the paging buttons, page keys and
 * item clicks, and must agree for the sublist positions to map back to ch_list.
 */
package com.selravik.liketv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 程式進入點與主要的呈現畫面
 *
 */
public class GoldenSTBActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	// 定義類別常數(Global)
	private static final String CHANNEL_LIST_URL = "http://channels.example/api/boxchlist.php";
	/**
	 * Page size used both to slice ch_list for display and to map a clicked row back to its index
	 * in ch_list.
	 */
	private static final int ChannelPerPage = 10;
	/**
	 * Key codes handled in onKeyDown to page the list from a remote or keyboard.
	 */
	private static final int KEYCODE_PAGE_UP = 92;
	private static final int KEYCODE_PAGE_DOWN = 93;
	
    private static final String TAG = "LikeTV";
    
    // 定義類別變數 (Global)
    private SharedPreferences preferences;
    private GoldenSTBApplocation applocation;
    private ProgressDialog progress;
    /**
     * Static so the anonymous cancel, prepared and error listeners created in playRTSPVideo all
     * reach the dialog of the most recent playback.
     */
    private static ProgressDialog progressDialog;
    private Timer detectTimer;
    //
    private ImageView btn_previous, btn_next, btn_exit;
    private ImageView imageView_preview;
    private TextView textView_page, chname_text;
    private ListView listView_channel;
    private FullVideoView video_chnnel;
    private WebView web_chnnel;
    private LinearLayout btn_wide;
    //
    private AlertDialog alertDialog;
    private int pageNow = 1;
    private int pageSum = 1;
    /**
     * Set by onItemClick from the URL scheme and read by setFullScreen and setNormalView to decide
     * which player view stays visible.
     */
    private int kind_channel = 1; //型態1.標準RTSP 2. 需透過browser去開啟的RTSP
    /**
     * Holds the position within the current page, not the index in ch_list.
     */
    private int intChannelSelected = 1;
    private boolean isRun = false;
    private String[] sortArray = new String[13];
    private String strChannelSelected = "";
    private String selectKey ="";
    /**
     * Filled only by the parsing thread in downloadChannelList and read on the UI thread after
     * parsing completes.
     */
    private ArrayList<Channel> ch_list = new ArrayList<Channel>(); 
    /**
     * True while the side panels are hidden; decides whether back restores the layout or asks to
     * quit, and which menu items are shown.
     */
    private boolean fullVideoStatus = false;
    
    private int keyCodes;
	private SecretCode secCode;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// 無標題列並全螢幕
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.view_chnnel);
        
        // Init
        // 綁定 Layout 的容器, 變成ID 全域變數
		applocation = (GoldenSTBApplocation) getApplication();
		//
        detectTimer = new Timer();
        // layout 連結
        textView_page = (TextView)findViewById(R.id.textView_page);
        chname_text = (TextView)findViewById(R.id.text_chname);
        listView_channel = (ListView)findViewById(R.id.list_chnnel);
        btn_previous = (ImageView)findViewById(R.id.btn_previous);
        btn_next = (ImageView)findViewById(R.id.btn_next);
        btn_exit = (ImageView)findViewById(R.id.btn_exit);
        imageView_preview = (ImageView)findViewById(R.id.imageView_preview);
        // 播放器物件, 此部分重要, 要注意, RTPS, RTMP 兩部分的物件是不一樣的
        video_chnnel = (FullVideoView)findViewById(R.id.video_chnnel);
        web_chnnel = (WebView)findViewById(R.id.web_chnnel);
        btn_wide =(LinearLayout)findViewById(R.id.btn_wide);

        // -------------------------------
        // 開始判斷進入程式需要與後台進行連線取得資訊與動作
        if(!applocation.isConnect(this)){
        	// Without a network the dialog cannot be cancelled; both buttons end the activity, and
        	// the second also opens the wireless settings screen.
        	alertDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setMessage("網路連線錯誤，請檢查網路連線，並重新啟動程式")
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton("設定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						// 網路WIFI
						startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), GoldenSTBApplocation.RESULT_ACTION_WIRELESS); // 跳到網路設定
					}
				}).setCancelable(false).show();
        }
        else{ // 網路OK
        	// 開始判斷 SN 若無 彈出視窗
        	if (!applocation.getSerial().equals("")){
        		// 序號OK, 執始下載頻道列表
        		this.downloadChannelList();
        	}
        	else{
        		// 無序號, 開啟序號輸入畫面
        		startActivityForResult(new Intent(this, ShowSerial.class), GoldenSTBApplocation.REQUEST_SHOW_SERIAL);
        	}
        }
        
        
        // -----------------------------
        // add Listeners
        btn_previous.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        listView_channel.setOnItemClickListener(this);
        btn_exit.setOnClickListener(this);
        btn_wide.setOnClickListener(this);
    }
    
    
	/**
	 * Runs authentication setup on the UI thread, then posts to the server and parses the reply on
	 * a new thread, and returns to the UI thread to fill the list. If setup throws, the stored
	 * serial is removed and an error dialog closes the activity, so the next start asks for a
	 * serial again.
	 */
	private void downloadChannelList(){
    	// 底下開始進行XML下載動作與解析
		try {
			// ---- Step 1. 進行 SN 驗證
			// 下載之前都需要進行SN驗證, 要求後台會反馈是否序號錯誤或逾時
			secCode = new SecretCode(getApplication());
			secCode.encodeAuthentication();

			// ---- Step 2. 顯示下載中的畫面
			Log.d("xml", "xmllink=" + CHANNEL_LIST_URL);
			//
			progress = new ProgressDialog(this);
			progress.setTitle(getString(R.string.app_name));
			progress.setMessage("載入頻道列表中");
			progress.show();
			progress.setCancelable(false);
			
			// ---- Step 3. 開始進行 XML Parse
			// 新增其他Thread 執行 並開始進行
			new Thread() {
				public void run() {
					// 向後台驗證, 通過後解析後台回傳的頻道列表
					try {
						// A false result means the server rejected the serial; the else branch
						// shows an error and closes the activity.
						if(secCode.postAuthenticationToServer(CHANNEL_LIST_URL)){
							
							// The XML text is read from the application object after the post
							// returns.
							String channelString = applocation.getChannelString();// 若成功.後台取得頻道資料
							
							XmlPullParserFactory ppf = XmlPullParserFactory.newInstance();
							XmlPullParser pp = ppf.newPullParser();
							pp.setInput(new StringReader(channelString)); // 不可以用stringWriter
					
							Log.d("GoldenSTB XmlPullParser : ", "1");
							Log.d("GoldenSTB channelString : ", channelString);
							// 開始分析

							Channel ch = null;

							// Pull-parser loop: a ch start tag creates a Channel, name and url
							// start tags fill it via nextText, and the ch end tag appends it to
							// ch_list.
							int eventType = pp.getEventType();

							while (eventType != XmlPullParser.END_DOCUMENT) {
								String nodeName = pp.getName();
								
								switch (eventType) {
								case XmlPullParser.START_TAG:
									if (nodeName.equals("ch"))
										ch = new Channel();
									if (nodeName.equals("name")){
										// Numbering comes from the count already in ch_list, so
										// the first channel's name becomes "1 <name>", the second
										// "2 <name>", and so on.
										int num = ch_list.size()+1;
										//頻道名稱增加編號
										String name = num + " " + pp.nextText();
										ch.setName(name);
									}
									if (nodeName.equals("url"))
										ch.setUrl(pp.nextText());
									break;

								case XmlPullParser.END_TAG:
									if (nodeName.equals("ch") && ch != null)
										ch_list.add(ch);
									break;
								default:
									break;
								}
								eventType = pp.next();
							}
							
							//----Step 4.下載完成後將下載畫面關閉
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// UI work must run here, since views and dialogs belong to the
									// UI thread.
									progress.dismiss();
									
									// 可以在此部分判斷列表形式
									int channelNum = ch_list.size();
									
									// Pages are rounded up: 23 channels gives 23/10 = 2 plus 1 for
									// the remainder of 3, so pageSum is 3. With no channels
									// pageSum stays 0.
									pageSum = channelNum/ChannelPerPage;
									if (channelNum % ChannelPerPage > 0)
										pageSum += 1;
									
									if(channelNum>0){
										//讀取第一個頻道的名稱
										String chName = ch_list.get(0).name; 
										//更新頻道目前播放的名稱
										chname_text.setText(chName);
										//設置頻道名稱可獲得焦點
										chname_text.setFocusable(true);
									}
									// 進行資料顯示
									changeChannelList(GoldenSTBApplocation.ACTION_DEFAULT);
								}
							});
						}
						else{
							runOnUiThread(new Runnable() { 
								
								@Override
								public void run() { 
									progress.dismiss();
									// Uses the outer activity as context because this runs inside
									// a Runnable.
									alertDialog = new AlertDialog.Builder(GoldenSTBActivity.this)
										.setTitle(getString(R.string.app_name))
										.setMessage("序號不正確或已過期")
										.setPositiveButton("確定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										}).show();
								} 
							});
						}
					} 
					catch (Exception e) {
						// Parsing or network failures only close the dialog and log; the list
						// stays empty.
						progress.dismiss();
						Log.e(TAG, "parse xml channel list fail", e);
					}
				}
			}.start();
		}
		catch (Exception e) {
			applocation.removeSerial();
			new AlertDialog.Builder(GoldenSTBActivity.this)
					.setTitle(getString(R.string.tvInputSecretCodeError))
					.setMessage(getString(R.string.tvInputSecretCodeError))
					.setNegativeButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
		}
    }
    
    
    /**
     * 重要的編排頁面根據頻道數
     */
    private void changeChannelList(String action){
    	
    	// 進行動作切換
    	if(action.equals(GoldenSTBApplocation.ACTION_PREVIOUS)){ // 若上一頁減1
    		// Paging wraps: previous from page 1 jumps to the last page, and Math.max keeps it at
    		// 1 when pageSum is 0.
    		if(pageNow == 1){
    			pageNow = Math.max(pageSum, 1);
    		}
    		else{
    			pageNow-=1;		
    		}
    	}
    	else if(action.equals(GoldenSTBApplocation.ACTION_NEXT)){ // 下一頁加1
    		// Next from the last page wraps to page 1; the >= also sends an empty list (pageSum 0)
    		// back to page 1.
    		if(pageNow >= pageSum){
    			pageNow = 1;
    		}
    		else{
    			pageNow+=1;
    		}		
    	}
    	else{ // 預設值
    		pageNow =1;
    	}
    	
    	
    	textView_page.setText(pageNow + " / " + pageSum);

    	// For page 3 of 23 channels, start is 20 and end is min(30, 23) = 23, so the last page
    	// shows three rows. An empty list gives start 0 and end 0, an empty sublist.
    	int start = (pageNow-1)*ChannelPerPage;//需減一,因為是從0起算
		int end = Math.min(pageNow*ChannelPerPage, ch_list.size());
		
    	// 進行資料與畫面的切換
    	List<Channel> subList = ch_list.subList(start, end);
    	// Channel.toString returns the name, which is what simple_list_item_1 displays for each
    	// row.
    	ArrayAdapter<Channel> adapter = new ArrayAdapter<Channel>(this, android.R.layout.simple_list_item_1, subList);
    	listView_channel.setAdapter(adapter);
    }

    
    // 左邊的下方按鈕處理
    @Override
    public void onClick(View v) {
		// Dispatches the four on-screen buttons; any other view id does nothing.
		int vid = v.getId();

		// 依照不同的物件, 來進行分別處理.
		switch (vid) {
		case R.id.btn_previous: // 切換到上一頁
			changeChannelList(GoldenSTBApplocation.ACTION_PREVIOUS);
			break;
		case R.id.btn_next:
			changeChannelList(GoldenSTBApplocation.ACTION_NEXT);
			break; // 切換到下一頁
		case R.id.btn_exit:
			// Routes the exit button through onBackPressed so it follows the same full-screen and
			// confirmation rules as the back key.
			onBackPressed();
			break; // 離開確認
		case R.id.btn_wide:
			setFullScreen();
			break; // 全螢幕狀態,影片處理
		}
    }
    
	// 設定成為全螢幕
	private void setFullScreen() {

		// Hides every panel except the active player so it fills the screen; setNormalView
		// reverses each of these visibility changes.
		fullVideoStatus = true;
		// 依剛才觀看的頻道型態切換播放物件
		if (kind_channel == 1) {
			web_chnnel.setVisibility(View.GONE);
			video_chnnel.setVisibility(View.VISIBLE);
		}
		else {
			video_chnnel.setVisibility(View.GONE);
			web_chnnel.setVisibility(View.VISIBLE);
		}

		// 左邊區域
		LinearLayout layout_left = (LinearLayout) findViewById(R.id.layout_left);
		layout_left.setVisibility(View.GONE);
		
		// 其他區域
		LinearLayout layout_right_top = (LinearLayout) findViewById(R.id.layout_right_top);
		layout_right_top.setVisibility(View.GONE);

		LinearLayout layout_right_bottom = (LinearLayout) findViewById(R.id.layout_right_bottom);
		layout_right_bottom.setVisibility(View.GONE);

		LinearLayout layout_tools = (LinearLayout) findViewById(R.id.layout_tools);
		layout_tools.setVisibility(View.GONE);

		TextView text_churl = (TextView) findViewById(R.id.text_churl);
		text_churl.setVisibility(View.GONE);

		imageView_preview.setVisibility(View.GONE);

	}

	// 取消全螢幕狀態,返回正常狀態
	private void setNormalView() {

		// Restores the layout hidden by setFullScreen and puts focus back on the channel list so
		// remote-control navigation works again.
		fullVideoStatus = false;
		// 依剛才觀看的頻道型態切換播放物件
		if (kind_channel == 1) {
			web_chnnel.setVisibility(View.GONE);
			video_chnnel.setVisibility(View.VISIBLE);
		}
		else {
			video_chnnel.setVisibility(View.GONE);
			web_chnnel.setVisibility(View.VISIBLE);
		}

		LinearLayout layout_left = (LinearLayout) findViewById(R.id.layout_left);
		layout_left.setVisibility(View.VISIBLE);

		LinearLayout layout_right_top = (LinearLayout) findViewById(R.id.layout_right_top);
		layout_right_top.setVisibility(View.VISIBLE);

		LinearLayout layout_right_bottom = (LinearLayout) findViewById(R.id.layout_right_bottom);
		layout_right_bottom.setVisibility(View.VISIBLE);

		LinearLayout layout_tools = (LinearLayout) findViewById(R.id.layout_tools);
		layout_tools.setVisibility(View.VISIBLE);

		TextView text_churl = (TextView) findViewById(R.id.text_churl);
		text_churl.setVisibility(View.VISIBLE);
		
		//重新設置listview可獲得焦點
		listView_channel.setFocusable(true);
		//重新要求listview獲得焦點
		listView_channel.requestFocus();
		//重新設置listview可在觸控模式下獲得焦點
		listView_channel.setFocusableInTouchMode(true);
	}
	
   	// 點選頻道名稱後會作用的程式, 區分成 RTSP 與 RTMP 播放
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position is relative to the visible page, so it is turned into a ch_list entry
		// below.
		Log.d(TAG, "onItemClick: " + position);

		// 給予目前所有選到的頻道資訊
		intChannelSelected = position; // 記錄點選的頻道
		strChannelSelected = String.valueOf(intChannelSelected);

		// 清單每頁只有10個頻道, 點擊頻道的位置為0~9
		// 所以要透過目前頁數取出該頁的頻道, 再依位置取得頻道

		int start = (pageNow-1)*ChannelPerPage;//需減一,因為是從0起算
		int end = Math.min(pageNow*ChannelPerPage, ch_list.size());
		
		// Rebuilds the same slice changeChannelList shows; on page 2, position 3 is ch_list index
		// 13.
		List<Channel> subList = ch_list.subList(start, end);
		
		Channel ch = subList.get(position);
		String churl = ch.url;

		// Any URL starting with "rtmp" goes to the WebView player; everything else is handed to
		// the video view.
		if(churl.startsWith("rtmp")){
			Log.d("channel", "RTMP");
			kind_channel = 2;
			// 播放 RTMP
			playRTMPVideo(ch.name, churl);
		}
		else {
			Log.d("channel", "RTSP");
			kind_channel = 1;
			// 播放 RTSP
			playRTSPVideo(ch.name, churl);
		}
		//更新頻道目前播放的名稱
		chname_text.setText(ch.name);
	}

    /**
     * Shows a loading dialog whose cancel button closes the activity, then starts the stream once
     * the media player reports it is prepared.
     */
    private void playRTSPVideo(String name, String churl) {
    	
		// 顯示載入中的畫面
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(name);
		progressDialog.setMessage("Loading...");
		progressDialog.setButton(getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
						finish();
					}
				});
		progressDialog.show();
		video_chnnel.setKeepScreenOn(true);
		video_chnnel.setVideoURI(Uri.parse(churl));
		video_chnnel
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					// Playback starts only after preparation; the dialog stays up until this point
					// or until an error.
					public void onPrepared(MediaPlayer mp) {
						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						progressDialog.dismiss();
						video_chnnel.start();
					}
				});

		video_chnnel.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				progressDialog.dismiss();
				new AlertDialog.Builder(GoldenSTBActivity.this)
						.setTitle("無法播放").setMessage("很抱歉，此頻道無法播放。")
						.setPositiveButton("確定", null).setCancelable(false)
						.show();

				// Returning true marks the error as handled, so the media player does not go on to
				// call a completion listener.
				return true;
			}
		});

		video_chnnel.setVisibility(View.VISIBLE);
		web_chnnel.setVisibility(View.INVISIBLE);
		// 停掉網頁中播放的 RTMP 串流
		web_chnnel.loadUrl("about:blank");
    }
    
    
	// 播放 RTMP
	private void playRTMPVideo(String name, String churl) {

		// 初始化
		video_chnnel.stopPlayback();
		video_chnnel.suspend();
		video_chnnel.destroyDrawingCache();

		String data = "";

		// 1 打開頁面，修改URL
		try {
			// Reads the whole HTML template from assets in 4 KB chunks and decodes it as UTF-8. If
			// reading fails, data stays empty and an empty page is written and loaded.
			InputStream in = getAssets().open("forRTMP.htm");
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[4096];
			int len;

			while ((len = in.read(buffer)) > 0) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			in.close();
			data = new String(byteArrayOutputStream.toByteArray(), "UTF8");
		} catch (IOException e) {
			Log.e(TAG, "load page fail", e);
		}
		// Replaces every occurrence of the placeholder text rtmpURL in the template with the
		// encoded stream URL.
		data = data.replace("rtmpURL", encodeUrlForPage(churl));

		// 2 重新存檔一個暫時的頁面
		// Storing Files on The Internal Storage

		File file = new File(getFilesDir(), "forRTMP1.htm");
		FileOutputStream fos;
		try {
			// Any earlier copy is deleted, and openFileOutput writes the file again with the
			// current channel's URL.
			if (file.exists())
				file.delete();
			fos = openFileOutput("forRTMP1.htm", MODE_PRIVATE);

			OutputStreamWriter osw = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(data);
			bw.flush();
			bw.close();

		} catch (IOException e) {
			Log.e(TAG, "write new page fail", e);
		}

		WebSettings webSettings = web_chnnel.getSettings();
		// JavaScript, file access and plugins are enabled so the local template page can run its
		// player.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		web_chnnel.setBackgroundColor(Color.WHITE);
		web_chnnel.setVerticalScrollBarEnabled(false);
		web_chnnel.setHorizontalScrollBarEnabled(false);

		// Loads the rewritten copy from the app's internal files directory.
		web_chnnel.loadUrl("file://" + file.toString());

		web_chnnel.setVisibility(View.VISIBLE);
		video_chnnel.setVisibility(View.INVISIBLE);
	}

	// 將 URL 中不應直接出現在頁面內的字元轉為百分比編碼
	private static String encodeUrlForPage(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c <= 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029'
					|| "\"'<>\\`".indexOf(c) >= 0) {
				if (c < 0x80) {
					sb.append(String.format("%%%02X", (int) c));
				} else {
					sb.append(Uri.encode(String.valueOf(c)));
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
    
	// 與按下 back 鍵相關的程式碼
 	@Override
	public void onBackPressed() {

		// In full screen, back only restores the normal layout; otherwise a confirmation dialog
		// ends the activity and then the process.
		if (fullVideoStatus) {
			setNormalView();
		}
		else { // 進行判斷
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.app_name))
					.setMessage(
							String.format("您確定要離開%s嗎?",
									getString(R.string.app_name)))
					.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									System.exit(0);
								}
							}).setNegativeButton("取消", null).show();
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Switches on the result code only, not the request code. A cancelled result (0) matches
		// RESULT_ACTION_WIRELESS and does nothing.
		switch(resultCode){
			case GoldenSTBApplocation.RESULT_ACTION_WIRELESS:break;
			case GoldenSTBApplocation.RESULT_SERIAL_OK:
				// A serial accepted on the serial screen starts the same download that onCreate
				// runs when a serial is already stored.
				downloadChannelList();
				break;
			//点击ok进入APP后设置焦点FOCUSABLE
			case Activity.RESULT_OK:
				chname_text.setFocusable(true);
				break;
			case GoldenSTBApplocation.RESULT_EXIT:finish();break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The two full-screen items have the same order value; onMenuOpened shows only one of them
		// at a time.
		menu.add(1, Menu.FIRST, 1, getString(R.string.tvFullScreen));
		menu.add(1, Menu.FIRST+1, 1, getString(R.string.tvFullScreenExit));
		menu.add(1, Menu.FIRST+2, 2, getString(R.string.tvExitApplocation));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
			case Menu.FIRST: setFullScreen(); break;
			case Menu.FIRST+1: setNormalView(); break;
			case Menu.FIRST+2: onBackPressed(); break;
		}
		// Always reports the item as handled, including ids not listed above.
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		
		// Shows "full screen" when in the normal layout and "exit full screen" when already full
		// screen.
		if(fullVideoStatus){
			menu.findItem(Menu.FIRST).setVisible(false);
			menu.findItem(Menu.FIRST+1).setVisible(true);
		}
		else{
			menu.findItem(Menu.FIRST).setVisible(true);
			menu.findItem(Menu.FIRST+1).setVisible(false);
		}
		return super.onMenuOpened(featureId, menu);
	}
 	
 	// 定義頻道資訊 (名稱與 URL)
    private class Channel{
    	/**
    	 * Fields are read directly by the activity; toString returns name, so the list adapter
    	 * shows the numbered name.
    	 */
    	String name;
    	String url;
    	
    	public void setName(String name) {
			this.name = name;
		}
    	
    	public void setUrl(String url) {
			this.url = url;
		}
    	
    	@Override
    	public String toString() {
    		return name;
    	}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Page keys move the list a page at a time. The event is still passed to super, so default
		// key handling also runs.
		switch (keyCode) {
			case KEYCODE_PAGE_UP:
				changeChannelList(GoldenSTBApplocation.ACTION_PREVIOUS);
			  	break;
			case KEYCODE_PAGE_DOWN:
				changeChannelList(GoldenSTBApplocation.ACTION_NEXT);
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
  
}
