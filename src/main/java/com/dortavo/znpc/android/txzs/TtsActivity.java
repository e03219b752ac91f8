/*
 * Base screen that plays dictation words aloud. Subclasses build the views, setKwscList fixes the
 * word order, and the play button starts run on a new thread. run walks the list, posts each word
 * to the handler for display, then speaks it with the device text-to-speech engine or plays its
 * audio clip, which is fetched from the server and cached on first use. The volatile flags isStop,
 * isPause, isPlay and audioPlaying are shared by the click handlers, the worker thread and the
 * media completion callback, and the worker polls them between readings. Parents see the word, its
 * reading and its meaning, while students see only a placeholder.
 */
package com.dortavo.znpc.android.txzs;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znts.txzs.shared.model.Tx_kwsc;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.client.ParamProviderFactory;
import eb.http.HttpClientManager;
import eb.pub.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 文字转语音
 * 
 *
 */
@SuppressWarnings("deprecation")
public abstract class TtsActivity extends Activity implements Runnable,OnClickListener,OnInitListener{
	/**
	 * Placeholder shown to students in place of the word, its reading and its meaning.
	 */
	static final String MASK_TEXT="听写中...";
	protected TextView tvSc;
	protected TextView tvPyzw;
	protected TextView tvJs;
	protected Button btPlay;
	protected Button btPause;
	protected Button btStop;
	protected Button btResult;
	protected Button btNext;
	protected Button btLast;
	protected List<Tx_kwsc>randomKwscList;
	/**
	 * 是否按知识点集中顺序出生词
	 */
	protected boolean isSeqCc;
	protected volatile boolean isStop;
	protected volatile boolean isPause;
	protected volatile boolean isPlay;
	/**
	 * 音频片段是否正在播放
	 */
	private volatile boolean audioPlaying;
	protected ListView lvWord;
	protected TextToSpeech tts;
	/**
	 * 读汉字次数
	 */
	protected int readCount = 2;
	/**
	 * 同一生词重复朗读的间隔，单位：毫秒
	 */
	protected long reReadInterval = 2000;	
	
	/**
	 * 相邻两个生词之间的间隔，单位：毫秒
	 */
	protected long interval = 5000;
	/**
	 * Bound to the thread that constructs the activity; turns worker messages into UI changes.
	 * Message 0 shows the current word, 1 enables the buttons again, -1 reports an engine that
	 * cannot read Chinese, and 2 reports a failed audio fetch or playback.
	 */
	protected Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				Bundle bundle=msg.getData();
				if(tvSc!=null){
					if(LoginUser.isParent()){
						tvSc.setText(bundle.getString("sc"));
					}else if(LoginUser.isStudent()){
						tvSc.setText(MASK_TEXT);
					}
				}
				if(tvPyzw!=null){
					if(LoginUser.isParent()){
						tvPyzw.setText(bundle.getString("pyzw"));
					}else if(LoginUser.isStudent()){
						tvPyzw.setText(MASK_TEXT);
					}
				}
				if(tvJs!=null){
					if(LoginUser.isParent()){
						tvJs.setText(bundle.getString("js"));
					}else if(LoginUser.isStudent()){
						tvJs.setText(MASK_TEXT);
					}
				}
				
			}else if(msg.what==1){
				if(btPlay!=null && btResult!=null){
					btPlay.setEnabled(true);
					btResult.setEnabled(true);
					if(btNext!=null){
						btNext.setEnabled(true);
					}
					if(btLast!=null){
						btLast.setEnabled(true);
					}
				}
			}else if(msg.what==-1){
				DialogUtils.showLongToast(TtsActivity.this, "对不起，您默认的语音引擎不支持中文，请安装中文TTS！");
			}else if(msg.what==2){
				DialogUtils.showLongToast(TtsActivity.this, "网络异常或者音频资源不存在！");
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		initView();
		initEngine();
		if(btPlay!=null){
			btPlay.setOnClickListener(this);
		}
		if(btPause!=null){
			btPause.setOnClickListener(this);
		}
		if(btStop!=null){
			btStop.setOnClickListener(this);
		}
	}
	
	/**
	 * Moves every word out of the given list into randomKwscList, leaving the caller's list empty.
	 * isSeqCc must be set before this call. In sequence mode the order is kept; otherwise each
	 * step draws from the words still left, so 3 words use nextInt(3), nextInt(2), then
	 * nextInt(1), and any order can result.
	 */
	public void setKwscList(List<Tx_kwsc> kwscList){
		if(randomKwscList == null){
			randomKwscList=new ArrayList<Tx_kwsc>();
		}else{
			randomKwscList.clear();
		}
		
		if(kwscList!=null){
			if (isSeqCc) {
				int count=kwscList.size();
				for(int i=0;i<count;i++){
					// 按知识点集中的原始顺序出生词
					randomKwscList.add(kwscList.remove(0));
				}
			} else{
				// 随机决定出生词顺序
				Random rand=new Random();
				int count=kwscList.size();
				int num;
				for(int i=0;i<count;i++){
					num = rand.nextInt(count-i);
					randomKwscList.add(kwscList.remove(num));
				}
			}
		}
	}
	
	/**
	 * 初始化界面等相关工作
	 */
	protected abstract void initView();

	public void onClick(View v) {
		if(v==btPlay){
			//播放生词
			if(randomKwscList!=null&&!randomKwscList.isEmpty()){
				isStop=false;
				new Thread(this).start();
				btPlay.setEnabled(false);
				btResult.setEnabled(false);
				if(btNext!=null){
					btNext.setEnabled(false);
				}
				if(btLast!=null){
					btLast.setEnabled(false);
				}
				isPlay=true;
				isPause=false;
			}else{
				DialogUtils.showLongToast(this, "对不起，数据未初始化，可能是该课文未录入生词！");
			}
		}else if(v==btPause){
			//暂停(恢复)听写
			isPause=!isPause;
			isPlay=!isPause;
			btPause.setText(isPause?"恢复":"暂停");
		}else if(v==btStop){
			//停止播放生词
			if(isPlay||isPause){
				isStop=true;
				btPlay.setEnabled(true);
				btResult.setEnabled(true);
				if(btNext!=null){
					btNext.setEnabled(true);
				}
				if(btLast!=null){
					btLast.setEnabled(true);
				}
				isPlay=false;
				isPause=false;
			}
		}
	}

	public List<Tx_kwsc> getRandomKwscList() {
		return randomKwscList;
	}

	/**
	 * Set by onInit once the engine is ready. Until then run plays nothing and ends at once.
	 */
	private boolean ttsOk=false;
	public void run() {
		if(ttsOk){
			try {
				Message msg;
				int count=randomKwscList.size();
				// The label lets the inner reading loop end both loops when stop is pressed.
				words:
				for(int i=0;i<count;i++){
					if(isStop)break;
					// Waits while paused, or while the previous clip is still playing.
					while(isPause||audioPlaying){
						//暂停听写
						Thread.sleep(50);
					}
					Tx_kwsc curKwsc=randomKwscList.get(i);
					String sc=curKwsc.getSc();
					if(!Utils.isEmpty(sc)){
						// With the Pico engine, a word whose bytes in the default charset
						// outnumber its chars, as with Chinese text, is treated as unspeakable, so
						// the run ends after sending message -1.
						if("com.svox.pico".equals(tts.getDefaultEngine())){
							if(sc.getBytes().length>sc.length()){
								msg=new Message();
								msg.what=-1;
								handler.sendMessage(msg);
								break;
							}
						}
						
						String pyzw=curKwsc.getPyzw();
						String js=curKwsc.getJs();
						//显示生词等，如果显示的是汉字，听写
						msg=new Message();
						msg.what=0;
						Bundle bundle=new Bundle();
						bundle.putString("sc", sc);
						bundle.putString("pyzw", pyzw==null?"":pyzw);
						bundle.putString("js", js==null?"":js);
						msg.setData(bundle);
						handler.sendMessage(msg);
						for(int j = 0; j < readCount; j++){
							if(isStop){
								break words;
							}
							while(isPause||audioPlaying){
								//暂停听写
								Thread.sleep(50);
							}
							String audio=curKwsc.getAudio();
							// Words without an audio name are spoken by the engine, which drops
							// any speech still queued. Other words play the cached or downloaded
							// clip, and a failure is reported but not retried.
							if(audio==null || audio.trim().length()==0){
								tts.speak(sc, TextToSpeech.QUEUE_FLUSH, null);
							}else{
								boolean sfczzy=playAudio(curKwsc);//音频文件存在
								if(!sfczzy){
									msg=new Message();
									msg.what=2;
									handler.sendMessage(msg);
								}
							}
							// Waits between repeated readings but not after the last one. With the
							// defaults, a word is read twice 2 s apart, then a 5 s gap precedes
							// the next word.
							if(j < readCount - 1){
								Thread.sleep(reReadInterval);
							}
						}
						if(i<count-1){
							Thread.sleep(interval);
						}
					}
				}
			} catch (InterruptedException e) {
				Log.i("ERROR", e.getMessage());
			}
		}
		// When the list finishes on its own, message 1 re-enables the buttons; after a stop, the
		// click handler has already done so.
		if(!isStop){
			handler.sendEmptyMessage(1);
		}
		isStop=true;
		isPlay=false;
	}
	
	/**
	 * Server prefix for audio downloads, built once from the app URL and shared by all instances.
	 */
	private static String baseUrl;
	protected boolean playAudio(Tx_kwsc curKwsc) {
		boolean sfczzy=true;
		String appDir = AndroidUtils.getAppDir("txzs");
		// Cached clips are named by lesson key and audio name, so later readings reuse the same
		// file.
		String localFile = appDir+"/"+curKwsc.getKwh()+"_"+curKwsc.getAudio();
		Log.i("TAG", "localFile ="+localFile);
		File file=new File(localFile);
		FileOutputStream fos;
		try {
			// The canonical-path check stops a name with path segments from resolving outside the
			// app's txzs directory.
			if(!isInDir(new File(appDir), file)){
				return false;
			}
			if(!file.exists()){
				if(baseUrl==null){
					baseUrl = ParamProviderFactory.getParamProvider().getAppURL();
					String sep = "/";
					if(!baseUrl.endsWith(sep))baseUrl += sep;	
					baseUrl += "app/playAudio.do?kwh=";
				}
				String audioUrl = baseUrl+curKwsc.getKwh()+"&audio="+curKwsc.getAudio();				
				
				byte[] ba = HttpClientManager.getInstance().getHttpClient().getUrlFile(audioUrl);
				if(ba==null||ba.length==0){
					return false;
				}
				fos = new FileOutputStream(file);
				// If the write fails, the partial file is deleted so the next call downloads it
				// again instead of playing a truncated clip.
				boolean written=false;
				try{
					fos.write(ba);	
					fos.flush();
					written=true;
				}finally{
					fos.close();
					if(!written){
						file.delete();
					}
				}
			}
			// Marked before playback so the worker cannot start the next reading first; the
			// completion listener or an error clears it.
			audioPlaying=true;
			playAudio(localFile);
		} catch (Exception e) {
			// Any exception, from the download, the file write or the path check, makes the method
			// report the clip as unavailable.
			sfczzy=false;
		}
		return sfczzy;
	}

	/**
	 * Appending the separator stops a sibling directory such as txzs2 from passing as inside txzs.
	 */
	private static boolean isInDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if(!dirPath.endsWith(File.separator))dirPath += File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	protected MediaPlayer mp;
	protected void initEngine() {
		tts=new TextToSpeech(this, this);
	}
	
	public void onInit(int status) {
		if(status!=TextToSpeech.SUCCESS){
			DialogUtils.showLongToast(this, "TTS 初始化失败！");
			ttsOk=false;
		}else{
			ttsOk=true;
		}
	}

	/**
	 * Creates a new player for each clip. On an error, it clears the flag so the worker does not
	 * wait forever and sends message 2.
	 */
	public void playAudio(String audioFile){
		try{
			if(Utils.isEmpty(audioFile)){
				DialogUtils.showLongToast(this, "音频文件未找到~");
				return;
			}
			mp=new MediaPlayer();
			mp.setDataSource(audioFile);
			playMp3();
		}catch(Exception e){
			System.out.print("Error:"+e.getMessage());
			audioPlaying=false;
			handler.sendEmptyMessage(2);
		}
	}
	public void playAudio(Uri audioFile){
		try{
			if(mp==null){
				mp=new MediaPlayer();
			}
			mp.setDataSource(this,audioFile);
			playMp3();
		}catch(Exception e){
			System.out.print("Error:"+e.getMessage());
			audioPlaying=false;
		}
	}
	/**
	 * prepare blocks until the player is ready, so start follows directly. The listener releases
	 * the player and frees the worker when the clip ends.
	 */
	protected void playMp3() throws IOException {
		mp.prepare();
		mp.start();
		mp.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				player.release();
				audioPlaying=false;
			}
		});
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tells a running worker to exit at its next check before the player and engine are
		// released.
		isStop=true;
		if(mp!=null){
			mp.release();
		}
		if(tts!=null){
			tts.shutdown();
		}
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	
	public long getReReadInterval() {
		return reReadInterval;
	}

	public void setReReadInterval(long reReadInterval) {
		this.reReadInterval = reReadInterval;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}
