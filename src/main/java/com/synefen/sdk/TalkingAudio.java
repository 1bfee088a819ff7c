/*
 * Captures microphone audio with AudioRecord at 44100 Hz, mono, 16-bit PCM from the
 * voice-communication source. StartAudioData releases any earlier recorder before creating and
 * starting a new one. stopRecord must follow a start because it uses that recorder directly.
 */
package com.synefen.sdk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

public class TalkingAudio {
  private AudioRecord audioRecord;
  private Context context;
  private boolean isRecording=false;
  public int mStatus=0;

  public TalkingAudio(Context context) throws IOException {
	this.context=context;
  }
  public void StartAudioData(){
	int frequency = 44100;
	int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;

	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	int buffersize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);//返回最小缓冲区大小
	// The buffer is padded 100 bytes above the reported minimum. For example, a minimum of 3584
	// becomes 3684.
	buffersize += 100;
	if (audioRecord != null) {
		audioRecord.release();//再次开始前释放上一次的录音组件
	}
	audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, frequency, channelConfiguration, audioEncoding, buffersize);//录音组件
	audioRecord.startRecording();//开始录音
	isRecording = true; // 设置录制标志为true
	// mStatus is public and holds the state read right after startRecording. stopRecord does not
	// update it.
	mStatus = audioRecord.getRecordingState();

	Log.d("record", "开始录音:" + mStatus);
  }

  public void stopRecord(){
	isRecording = false;
	audioRecord.stop();//停止录音
	audioRecord.release();//释放麦克风
	Log.d("record", "结束录音");
  }

}
