/*
 * Records voice clips to timestamp-named AMR files and plays audio paths through a recorder helper
 * and a player helper. startRecord creates the file and starts a 60-second countdown whose ticks
 * report microphone amplitude to the listener. stopRecord cancels the countdown and returns the
 * file path with its duration. play and stopPlaying track the current path and route completion to
 * one listener, and destroy ends recording and releases the player.
 */
package com.tmall.wireless.wangxin.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 聊天录音(播放)类
 *
 */
public class ChatAudioManager {
	/** 声波改变的回调 */
	private OnVoiceChangedListener mOnVoiceChangedListener;

	private String mCurrentPlayUrl;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private long time;
	private String mFileName;
	private File audioDir;
	private ChattingPlayer mChattingPlayer;
	private ChattingRecorder mChattingRecorder;
	private VoiceCountDownTimer mCountDownTimer;

	public ChatAudioManager(Context context) {
		// The voice directory lives under the app's external podcasts folder; any failure here is
		// ignored, so the player and recorder below are still created.
		try {
			String saveVoicePath = getSaveVoicePath(context);
			audioDir = new File(saveVoicePath);
			if (!audioDir.exists()) {
				audioDir.mkdirs();
			}
		} catch (Exception e) {

		}

		mChattingPlayer = new ChattingPlayer();
		mChattingRecorder = new ChattingRecorder();
	}

	public static String getSaveVoicePath(Context context) {
		File file = context
				.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
		return file == null ? null : file.getPath();
	}

	/**
	 * 开始录音
	 */
	public void startRecord() {
		time = System.currentTimeMillis();
		// The start time in milliseconds doubles as the file name and as the base for the duration
		// computed in stopRecord.
		File audioFile = new File(audioDir, String.valueOf(time) + ".amr");
		mFileName = audioFile.getAbsolutePath();
		try {
			audioFile.createNewFile();
		} catch (IOException e1) {
			// If the file cannot be created, neither the recorder nor the timer starts, yet
			// mFileName already points at the unwritten file.
			return;
		}
		mChattingRecorder.setAudioFile(audioFile);
		mChattingRecorder.startRecorder();
		// Ticks every 500 ms for at most 60 s, so the listener gets about 120 amplitude readings
		// and then onFinish; the timer does not stop the recorder itself.
		mCountDownTimer = new VoiceCountDownTimer(60000, 500);
		mCountDownTimer.start();
	}

	/**
	 * 终止录音
	 */
	public AudioInfo stopRecord() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		try {
			// A RuntimeException from stopping the recorder is ignored so an AudioInfo is still
			// returned.
			mChattingRecorder.stop();
		} catch (RuntimeException stopException) {
		}
		// Duration in milliseconds since startRecord; a stop 3500 ms after start gives playTime
		// 3500.
		int playTime = (int) (System.currentTimeMillis() - time);
		AudioInfo audioInfo = new AudioInfo();
		audioInfo.path = mFileName;
		audioInfo.playTime = playTime;
		return audioInfo;
	}

	/**
	 * 监听声波改变的回调
	 */
	public class VoiceCountDownTimer extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public VoiceCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (mOnVoiceChangedListener != null) {
				mOnVoiceChangedListener.onVoiceChanged(getAmplitude());
			}
		}

		@Override
		public void onFinish() {
			if (mOnVoiceChangedListener != null) {
				mOnVoiceChangedListener.onFinish();
			}
		}

	};

	/**
	 * 获取声波大小
	 */
	public int getAmplitude() {
		return mChattingRecorder.getAmplitude();
	}

	/**
	 * 设置声波改变的回调
	 */
	public void setOnVoiceChangedListener(
			OnVoiceChangedListener onVoiceChangedListener) {
		mOnVoiceChangedListener = onVoiceChangedListener;
	}

	/**
	 * 开始播放
	 */
	public void play(String path) {
		// Switching to a different path stops the current playback first without notifying the
		// completion listener; replaying the same path skips the stop.
		if (mCurrentPlayUrl != null && !mCurrentPlayUrl.equals(path)) {
			stopPlaying(false);
		}
		mCurrentPlayUrl = path;
		mChattingPlayer.play(path);
	}

	/**
	 * 停止播放
	 * @param isToActivity 是否回调播放完成监听
	 */
	public void stopPlaying(boolean isToActivity) {
		if (mChattingPlayer != null) {
			mChattingPlayer.stop();
			if (mOnCompletionListener != null && isToActivity) {
				mOnCompletionListener.onCompletion(mChattingPlayer.mediaPlayer);
			}
		}
	}
	/**
	 * Registers the listener on the player for natural completion and keeps it here so
	 * stopPlaying(true) can call it too.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener mOnCompletionListener) {
		mChattingPlayer.setOnCompletionListener(mOnCompletionListener);
		this.mOnCompletionListener = mOnCompletionListener;
	}

	public void destroy() {
		// A recording still running is stopped with its timer, so nothing holds the microphone.
		stopRecord();
		if (mChattingPlayer != null) {
			mChattingPlayer.pause();
			mChattingPlayer.recycle();
		}
	}

	public class AudioInfo {
		public String path;
		public int playTime;
	}

	public interface OnVoiceChangedListener {
		void onVoiceChanged(int value);
		void onFinish();
	}
}
