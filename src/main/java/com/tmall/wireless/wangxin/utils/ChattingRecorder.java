package com.tmall.wireless.wangxin.utils;

import android.media.MediaRecorder;
import android.taobao.util.TaoLog;

import com.tmall.wireless.wangxin.WXConstants;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone as AMR into the file it is given, and tells how loud it is.
 */
public class ChattingRecorder {
    private File audioFile;
    private MediaRecorder recorder;

    public void setAudioFile(File audioFile) {
        this.audioFile = audioFile;
    }

    public void startRecorder() {
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // No microphone to be had: nothing is recorded, and stop has nothing to stop.
            TaoLog.Loge(WXConstants.LOG, "ChattingRecorder start failed: " + e);
            recorder.release();
            recorder = null;
        }
    }

    /**
     * The largest amplitude since the last call, 0 when nothing records.
     */
    public int getAmplitude() {
        return recorder == null ? 0 : recorder.getMaxAmplitude();
    }

    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }
}
