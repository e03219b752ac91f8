/*
 * Plays a video named by intent extras. A path that is not a network URL goes straight to the
 * video view. An HTTP(S) URL is downloaded on a worker thread into a local cache file, and the
 * view plays that file while it grows. The worker resumes from the cache file's length with a
 * Range request, appends the bytes, and posts messages to mHandler at size thresholds; the handler
 * reloads the local path on the main thread and restarts playback. readSize, mediaLength, isready,
 * errorCnt and curPosition are shared by both threads, and destroyed stops the download loop and
 * makes the handler drop late messages.
 */
package com.dortavo.znpc.android.hudong.tongzhi.weike;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;

import eb.client.ParamProviderFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeikeActivity01 extends Activity {

	/**
	 * Bytes that must arrive beyond the last mark before the first CACHE_VIDEO_READY, so playback
	 * starts only after about 2 MB is cached.
	 */
	private static final int READY_BUFF = 2048000;
	
	/**
	 * Base step between later CACHE_VIDEO_UPDATE reloads, multiplied by errorCnt + 1: after two
	 * errors the step is 512000 * 3 = 1536000 bytes.
	 */
	private static final int CACHE_BUFF = 512000;

	private static final int VIDEO_STATE_UPDATE = 0;

	private static final int CACHE_VIDEO_READY = 1;

	private static final int CACHE_VIDEO_UPDATE = 2;

	private static final int CACHE_VIDEO_END = 3;
	
	private CustomVideoview mVideoView;

	private Button btnBack;

	private String remoteUrl;

	private String localUrl;

	private TextView tvcache;

	private ProgressDialog progressDialog = null;

	/**
	 * Written by the handler on CACHE_VIDEO_READY and read by the worker to choose between the
	 * first-ready threshold and the update threshold.
	 */
	private boolean isready = false;

	/**
	 * Set by a playback error so that a touch resumes playback; cleared whenever the cache reloads
	 * the view.
	 */
	private boolean iserror = false;

	private int errorCnt = 0;

	/**
	 * Volatile because onDestroy writes it on the main thread while the download thread polls it
	 * in its loop.
	 */
	private volatile boolean destroyed = false;

	/** 当前播放位置 */
	private int curPosition = 0;

	/** 媒体文件长度 */
	private long mediaLength = 0;
	
	/**读取长度*/
	private long readSize = 0;
	
	/**缓存标识*/
	private String key;

	private MediaControllers mediaController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: init uses the views found here, and playvideo needs the remoteUrl and
		// localUrl that init sets.
		setContentView(R.layout.video_main_01);
		findViews();
		init();
		playvideo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Drops pending messages, including the VIDEO_STATE_UPDATE that reposts itself every
		// second.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void findViews() {
		mVideoView = (CustomVideoview) findViewById(R.id.bbvideoview);
		tvcache = (TextView) findViewById(R.id.tvcache);
		tvcache.setVisibility(View.GONE);
		btnBack=(Button) findViewById(R.id.btn_video_back);
	}

	private void init() {
		Intent intent = getIntent();
		String url=this.getIntent().getExtras().getString("url");
		key=this.getIntent().getExtras().getString("key");
		String appUrl=ParamProviderFactory.getParamProvider().getAppURL();
		remoteUrl = appUrl + url;
		Log.i("TAG:","remoteUrl="+remoteUrl);

		if (remoteUrl == null) {
			finish();
		} else {
			// Optional cache file path; when absent, the worker builds one from key.
			localUrl = intent.getStringExtra("cache");
			mediaController = new MediaControllers(this);
			mediaController.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			mVideoView.setMediaController(mediaController);
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mediaplayer) {
					Log.i("TAG", "prepared");
					dismissProgressDialog();
					// Each reload of the growing file prepares it again, and seeking to
					// curPosition resumes where playback was rather than at the start.
					mVideoView.seekTo(curPosition);
					
					mediaplayer.start();
				}
			});
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mediaplayer) {
					Log.i("TAG", "completion");
					curPosition = 0;
					mVideoView.pause();
					finish();
				}
			});
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mediaplayer, int what,
						int arg2) {
					Log.i("TAG", "onErrorListernr");
					// Returning true marks the error as handled, so VideoView neither shows its
					// own error dialog nor calls the completion listener.
					iserror = true;
					errorCnt++;
					mVideoView.pause();
					showProgressDialog();
					return true;
				}
			});

			mVideoView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returns false so the view still handles the touch, for example to show the
					// media controller.
					if (iserror) {
						dismissProgressDialog();
						mVideoView.start();
					}
					return false;
				}
			});
			
			btnBack.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
		}
	}

	/**
	 * Created during field initialisation on the main thread, so messages posted from the worker
	 * run on the UI thread.
	 */
	private final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case VIDEO_STATE_UPDATE:
				// Cached share of the whole file, e.g. readSize 1024000 of mediaLength 4096000
				// gives 25.00%.
				double cachepercent = readSize * 100.0 / mediaLength * 1.0;
				String cacheInfo = String.format("已缓存: [%.2f%%]", cachepercent);

				if (mVideoView.isPlaying()) {
					curPosition = mVideoView.getCurrentPosition();

					int duration = mVideoView.getDuration();
					// Duration can be 0 before it is known; 1 avoids dividing by zero.
					if (duration == 0) {
						duration = 1;
					}
					double playpercent = curPosition * 100.0 / duration * 1.0;

					// Milliseconds to h:m:s, e.g. 3725000 ms gives 3725 s, which is 01:02:05.
					int totalSeconds = curPosition / 1000;
					int hour = totalSeconds / 3600;
					int minute = totalSeconds / 60 % 60;
					int second = totalSeconds % 60;

					String position = String.format(" 播放: %02d:%02d:%02d [%.2f%%]",
							hour, minute, second, playpercent);
					cacheInfo += position;
				}

				mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);
				break;
			case CACHE_VIDEO_READY:
				isready = true;
				// First playback from the local file once the ready threshold is passed.
				mVideoView.setVideoPath(localUrl);
				mVideoView.start();
				break;
			case CACHE_VIDEO_UPDATE:
				// Reloading lets the player see the bytes appended since the last load.
				mVideoView.setVideoPath(localUrl);
				mVideoView.start();
				iserror = false;
				break;
			case CACHE_VIDEO_END:
				mVideoView.setVideoPath(localUrl);
				mVideoView.start();
				iserror = false;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void showProgressDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The null check keeps repeated calls from stacking dialogs; posting lets the
				// worker thread call this safely.
				if (progressDialog == null) {
					if (mVideoView != null && mVideoView.isPlaying()) {
						mVideoView.pause();
					}
					progressDialog = ProgressDialog.show(WeikeActivity01.this,
							"视频缓存", "正在努力加载中 ...", true, true);
				}
			}
		});
	}

	private void dismissProgressDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	private void playvideo() {

		// Local or other non-network paths play directly with no caching.
		if (!URLUtil.isNetworkUrl(remoteUrl)) {
			mVideoView.setVideoPath(remoteUrl);
			mVideoView.start();
		} else {

			showProgressDialog();

			new Thread(new Runnable() {

				@Override
				public void run() {

					FileOutputStream fos = null;
					InputStream is = null;

					try {
						URL url = new URL(remoteUrl);
						HttpURLConnection urlConnection = (HttpURLConnection) url
								.openConnection();

						if (localUrl == null) {
							// Default cache path: <external storage>/VideoCache/<key>.mp4.
							localUrl = Environment.getExternalStorageDirectory()
									.getAbsolutePath()+ "/VideoCache/"+ key+".mp4";
									
						}

						File fileCache = new File(localUrl);
						// Creating an empty file makes length() return 0, so a new download starts
						// at byte 0.
						if (!fileCache.exists()) {
							fileCache.getParentFile().mkdirs();
							fileCache.createNewFile();
						}

						// The cached length is the resume offset, e.g. 300000 bytes cached gives
						// the header "bytes=300000-".
						long cacheLen = readSize = fileCache.length();
						long readLen = cacheLen;

						// Append mode, so new bytes follow the part already cached.
						fos = new FileOutputStream(fileCache, true);
						urlConnection.setRequestProperty("User-Agent", "NetFox");
						String rangeStr = "bytes=" + readLen + "-";
						urlConnection.setRequestProperty("RANGE", rangeStr);
						// 视频已全部缓存时服务器答 416，直接播放缓存
						if (urlConnection.getResponseCode() == 416) {
							mHandler.sendEmptyMessage(CACHE_VIDEO_END);
							return;
						}
						// A full-body reply means the range was not honoured, so the cache is
						// rewritten from the start.
						if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK && readLen > 0) {
							fos.close();
							fos = new FileOutputStream(fileCache, false);
							readLen = 0;
							readSize = 0;
						}
						is = urlConnection.getInputStream();
						// For a partial reply this counts only the remaining bytes, hence readLen
						// is added below: 300000 cached plus 700000 remaining gives 1000000.
						mediaLength = urlConnection.getContentLength();

						// With no known length (a chunked reply) the download still runs; only the
						// cached percentage is unknown.
						if (-1 == mediaLength){
							mediaLength = 0;
						}

						mediaLength += readLen;

						byte[] buffer = new byte[4096];
						int readCount = 0;
						long savedBuff = 0;
						// Starts the once-a-second status loop in the handler.
						mHandler.sendEmptyMessage(VIDEO_STATE_UPDATE);

						// Ends at end of stream or when the activity is destroyed.
						while (!destroyed) {
							readCount = is.read(buffer);
							if (-1 == readCount) {
								/** 缓存结束 */
								mHandler.sendEmptyMessage(CACHE_VIDEO_END);
								break;
							}

							try {
								fos.write(buffer, 0, readCount);
								// Only counted after a successful write; a failed write is logged
								// and ends the download.
								readSize+=readCount;
							} catch (Exception e) {
								e.printStackTrace();
								throw e;
							}

							// savedBuff is readSize at the last message. If ready fires at 2100000
							// with errorCnt 0, the next update comes once readSize exceeds
							// 2612000.
							if (!isready && (readSize - savedBuff > READY_BUFF)) {
								savedBuff = readSize;
								mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
							} else if (isready&& ((readSize - savedBuff) > CACHE_BUFF
											* (errorCnt + 1))) {
								savedBuff = readSize;
								mHandler.sendEmptyMessage(CACHE_VIDEO_UPDATE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A failure is shown only while the activity is alive; after destroy the
						// handler's callbacks were cleared.
						if (!destroyed) {
							dismissProgressDialog();
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(WeikeActivity01.this, "视频加载失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} finally {
						// Both streams are closed on every exit path, including the early return
						// on 416; close errors are ignored.
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
							}
						}
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Inner, not static, so it can reach btnBack and toggle it together with the controller.
	 */
	public class MediaControllers extends MediaController {

		public MediaControllers(Activity context) {
			super(context);
		}

		@Override
		public void show(int timeout) {
			super.show(timeout);
			// Visibility is set here as well because init hides the controller when it is created.
			setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.VISIBLE);
		}

		@Override
		public void hide() {
			super.hide();
			setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
		}

		@Override
		public void onFinishInflate() {
			super.onFinishInflate();
		}
	}
}
