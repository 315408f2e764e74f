/*
 * Wraps the iFlytek SpeechSynthesizer for text-to-speech: the constructor creates the synthesizer
 * and applies a fixed voice, speed, pitch and volume, then speak starts synthesis and stop ends
 * it. Both listeners only write to the log, so callers learn of completion or errors only through
 * the log.
 */
package com.example.sgvisioncheck.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class SpeechUtil {
    private SpeechSynthesizer mTts;
    private Context context;

    public SpeechUtil(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
        setParam();
    }

    private void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        mTts.setParameter("voice_name", "xiaoyan");
        mTts.setParameter("speed", "80");
        mTts.setParameter("pitch", "50");
        mTts.setParameter("volume", "50");
        // 设置播放器音频流类型
        mTts.setParameter("stream_type", "3");

        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");

    }

    public int speak(String s) {
        if (mTts != null) {
            // Returns the SDK's result code for starting synthesis; -1 means no synthesizer was
            // created.
            return mTts.startSpeaking(s, mTtsListener);
        } else {
            return -1;
        }

    }

    public void stop() {
        if (mTts != null) {
            mTts.stopSpeaking();
        }
    }

    /**
     * Field initializers run before the constructor body, so both listeners already exist when
     * init hands mTtsInitListener to createSynthesizer.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            // A null error marks normal completion; otherwise the SDK's description is logged.
            if (speechError == null) {
                Log.i("info", "播放完成");
            } else {
                Log.i("info", speechError.getErrorDescription());
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    //初始化监听器。
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // The code is only logged; init calls setParam right after createSynthesizer without
            // waiting for this callback.
            Log.i("info", "InitListener init() code = " + code);
        }
    };
}
