/*
 * Holds at most one MediaRecorder at a time. start creates and starts one only when none is held,
 * stop stops and releases it, and getAmplitude reads its peak level in between.
 */
package com.dortavo.znpc.android.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音(AMR), 并给出录音时的音量
 */
public class SoundMeter {

	private MediaRecorder mRecorder;

	/**
	 * 开始录音
	 * 
	 * @param dir
	 *            录音文件所在目录
	 * @param name
	 *            录音文件名
	 */
	public void start(String dir, String name) throws IOException {
		if (mRecorder != null) {
			return;
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(new File(dir, name).getPath());
			recorder.prepare();
			recorder.start();
			mRecorder = recorder;
		} finally {
			// If any setup step throws, mRecorder was never assigned. The half-built recorder is
			// then released before the exception propagates.
			if (mRecorder != recorder) {
				recorder.release();
			}
		}
	}

	/**
	 * 结束录音
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} finally {
				// Released and cleared even if stop throws, so a later start can create a new
				// recorder.
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * 音量, 约 0 到 12
	 */
	public double getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		// getMaxAmplitude is the peak since the last call, at most 32767, so dividing by 2700
		// gives at most about 12.1.
		return mRecorder.getMaxAmplitude() / 2700.0;
	}
}
