/*
 * Wraps the iFlytek speech SDK in one shared object: init creates the recognizer and synthesizer
 * and keeps the context, speak reads text aloud with fixed voice settings, showRecognizerDialog
 * opens the SDK's dictation dialog and relays its events, and parseResult turns one dictation JSON
 * result into plain text. init must run before speak, the dialog or the TTS cache path, because
 * they use the stored context and engines. release tears both engines down and nulls them, after
 * which speak, isSpeaking and stopListening do nothing until init runs again.
 */
package com.velleza.smartrobot.robotchat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IflytekUtils {
    private Context context;
    /**
     * Selects the cloud branch in setTtsParameters and is passed to the dialog as engine_type.
     */
    private String engineType = "cloud";
    private String voiceName = "xiaoyan";
    private SpeechRecognizer recognizer;
    private SpeechSynthesizer synthesizer;
    private static IflytekUtils instance;

    /**
     * Creates the one instance on first use; it holds no engines until init is called.
     */
    public static synchronized IflytekUtils getInstance() {
        if (instance == null) {
            instance = new IflytekUtils();
        }
        return instance;
    }

    /**
     * Joins the first candidate word of each entry in the "ws" array; for example,
     * {"ws":[{"cw":[{"w":"hello"}]},{"cw":[{"w":" world"}]}]} gives "hello world". On malformed
     * JSON it returns whatever was gathered before the error, possibly an empty string.
     */
    public String parseResult(String json) {
        StringBuffer result = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject obj = new JSONObject(tokener);
            JSONArray words = obj.getJSONArray("ws");

            for (int i = 0; i < words.length(); i++) {
                JSONArray cws = words.getJSONObject(i).getJSONArray("cw");

                // 只取每个词的第一个候选
                obj = cws.getJSONObject(0);
                result.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Both engines report initialization through the same listener, so it may be called more than
     * once.
     */
    public void init(Context context, InitListener listener) {
        this.context = context;
        recognizer = SpeechRecognizer.createRecognizer(context, listener);
        synthesizer = SpeechSynthesizer.createSynthesizer(context, listener);
    }

    /**
     * Parameters are reset before each utterance; does nothing before init or after release, and
     * SDK exceptions are only logged.
     */
    public void speak(String content, SynthesizerListener listener) {
        try {
            if (synthesizer != null) {
                setTtsParameters();
                synthesizer.startSpeaking(content, listener);
            }
        } catch (Exception exct) {
            exct.printStackTrace();
        }
    }

    public boolean isSpeaking() {
        return synthesizer != null && synthesizer.isSpeaking();
    }

    /**
     * Clearing params first keeps settings from an earlier call from lingering; the local branch
     * sets an empty voice name.
     */
    private void setTtsParameters() {
        // 清空参数
        synthesizer.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if (engineType.equals("cloud")) {
            synthesizer.setParameter("engine_type", engineType);
            // 设置在线合成发音人
            synthesizer.setParameter("voice_name", voiceName);

            // 设置合成语速
            synthesizer.setParameter("speed", "50");
            // 设置合成音调
            synthesizer.setParameter("pitch", "50");
            // 设置合成音量
            synthesizer.setParameter("volume", "50");

        } else {
            synthesizer.setParameter("engine_type",
                    "local");
            // 设置本地合成发音人
            synthesizer.setParameter("voice_name", "");
        }
        // 设置播放器音频流类型
        synthesizer.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        synthesizer.setParameter("request_audio_focus", "true");

        // 设置音频保存格式和路径
        synthesizer.setParameter("audio_format", "wav");
        // The synthesized audio is also saved as msc/tts.wav under the directory chosen by
        // getTtsCachePath, using the stored context.
        synthesizer.setParameter("tts_audio_path", getTtsCachePath(context) + "/msc/tts.wav");
    }

    /**
     * Falls back to the internal cache only when external storage is both unmounted and removable;
     * unmounted non-removable storage still gets the external cache path.
     */
    public String getTtsCachePath(Context context) {
        String state = Environment.getExternalStorageState();
        if (!"mounted".equals(state) && Environment.isExternalStorageRemovable()) {
            return context.getCacheDir().getAbsolutePath();
        }
        return context.getExternalCacheDir().getAbsolutePath();
    }

    /**
     * Parameter values are strings; vad_bos and vad_eos are silence limits in milliseconds, 15000
     * before speech starts and 1500 after it ends, with 16000 Hz sampling and Mandarin dictation.
     */
    public RecognizerDialog showRecognizerDialog(
            final RecognizerListener listener) {

        RecognizerDialog dialog = new RecognizerDialog(context,
                new InitListener() {
                    @Override
                    public void onInit(int error) {
                        if (error != 0) {
                            Log.e("IflytekUtils", "语音识别(合成)引擎初始化失败:" + error);
                        } else {
                            Log.w("IflytekUtils", "语音识别(合成)引擎初始化成功");
                        }
                    }
                });

        dialog.setParameter("engine_type", engineType);
        dialog.setParameter("result_type", "json");
        dialog.setParameter("vad_bos", "15000");

        dialog.setParameter("sample_rate", "16000");

        dialog.setParameter("vad_eos", "1500");
        dialog.setParameter("domain", "iat");
        dialog.setParameter("language", "zh_cn");
        dialog.setParameter("accent", "mandarin");
        dialog.setParameter("asr_ptt", "1");
        // Passes results and errors from the dialog to the caller's RecognizerListener unchanged.
        dialog.setListener(new RecognizerDialogListener() {
            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                listener.onResult(recognizerResult, isLast);
            }

            @Override
            public void onError(SpeechError speechError) {
                listener.onError(speechError);
            }
        });
        // Closing the dialog, for any reason, reaches the listener as the end of speech.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onEndOfSpeech();
            }
        });
        dialog.show();
        // Begin-of-speech is signalled right after the dialog is shown, not by the SDK.
        listener.onBeginOfSpeech();
        return dialog;
    }

    /**
     * Acts on the recognizer created by init, not on a dialog from showRecognizerDialog.
     */
    public void stopListening() {
        try {
            if (recognizer != null) {
                recognizer.stopListening();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Frees both engines; destroy sits in finally so the synthesizer is destroyed even if stopping
     * playback throws, and the fields are nulled so later calls skip them.
     */
    public void release() {
        if (recognizer != null) {
            try {
                recognizer.cancel();
                recognizer.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recognizer = null;
        }

        if (synthesizer != null) {
            try {
                if (synthesizer.isSpeaking()) {
                    synthesizer.stopSpeaking();
                }
            } catch (Exception exct) {
                exct.printStackTrace();
            } finally {
                try {
                    synthesizer.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                synthesizer = null;
            }
        }
    }
}
