/*
 * Captures microphone audio and streams it as binary WebSocket messages. startRecord ends any
 * running session, opens a new socket to mSocketUrl, sets mIsRecording and starts a worker thread
 * that reads PCM chunks and passes each one to sendSocketMsg. stopRecord closes the socket,
 * interrupts the worker and clears the flag. The flag, the worker and the socket are shared
 * between the synchronized start/stop pair and the worker thread.
 */
package com.zallerex.ipBroadcast.support;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.zallerex.ipBroadcast.util.JWebSocketClient;

import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class AudioRecordManager {
	public final static int SAMPLE_RATE_HERTZ = 44100; //采样率
	public final static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;//音频通道
	public final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;//音频格式	
	public final static int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;//音频来源	
	
	/**
	 * Must be set before startRecord, because init_Socket hands it to URI.create, which rejects
	 * null.
	 */
	public String mSocketUrl;
	
	private static AudioRecordManager mAudioRecordManager;
	/**
	 * The second null check inside the lock stops two callers racing on first use from each
	 * creating an instance.
	 */
	public static AudioRecordManager getInstance(){
		if(mAudioRecordManager==null){
			synchronized (AudioRecordManager.class) {
				if(mAudioRecordManager==null){
					mAudioRecordManager = new AudioRecordManager();
				}
			}
		}	
		return mAudioRecordManager;
	}
	private boolean mIsRecording = false;
	private AudioRecordThread mAudioRecordThead;
	
	
	public synchronized void startRecord(){
		if(mIsRecording){
			stopRecord();
		}
		init_Socket();
		mIsRecording = true;
		
		if(mAudioRecordThead != null){
			mAudioRecordThead.interrupt();
			mAudioRecordThead = null;
		}
		mAudioRecordThead = new AudioRecordThread();
		mAudioRecordThead.start();
	}
	public  synchronized void stopRecord(){
		closeSocket();
		
		if(mAudioRecordThead != null){
			mAudioRecordThead.interrupt();
			mAudioRecordThead = null;
		}
		mIsRecording = false;
	}

	//socket
	private JWebSocketClient mSocket=null;	
	private void init_Socket(){
		closeSocket();
		mSocket = new JWebSocketClient(URI.create(mSocketUrl));
		try {
			// Waits up to 3000 ms on the caller's thread. Recording starts even if the socket did
			// not open, and sendSocketMsg then skips each chunk because isOpen is false.
			mSocket.connectBlocking(3000L, TimeUnit.MILLISECONDS);
			if (mSocket.isOpen()) {
				Log.e("socket", "socket已打开");
			}
		} catch (Exception e) { }
	}
	public void sendSocketMsg(byte[] voiceBody){
		try {
			Log.e("socket", String.valueOf(voiceBody.length));
			if (mSocket != null && mSocket.isOpen()) {
				mSocket.send(voiceBody);
			}	
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	//关闭socket
	public void closeSocket(){
		if(mSocket != null && !mSocket.isClosed()){
			try {
				mSocket.close();
				mSocket = null;
			} catch (Exception e) {			
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * 录音线程-将采集的音频通过socket发送
	 */
	private class AudioRecordThread extends Thread {

		private AudioRecord mAudioRecord;
		/**
		 * Each read is at most 4096 bytes of 16-bit mono audio, which is 2048 samples or about 46
		 * ms at 44100 Hz.
		 */
		private int BufferSize=4096;
		public AudioRecordThread() {
			mAudioRecord = new AudioRecord( AUDIO_SOURCE,  SAMPLE_RATE_HERTZ, CHANNEL_CONFIG, AUDIO_FORMAT,BufferSize);
		}
		
		@Override
		public void run() {
			try {
				byte[] buffer = new byte[BufferSize];
				mAudioRecord.startRecording();
				// Clearing the flag or interrupting the thread ends the loop, but only once the
				// current read returns.
				while (mIsRecording && !this.isInterrupted()) {
					int bufferReadResult = mAudioRecord.read(buffer, 0,
							buffer.length);
					if (bufferReadResult > 0) {
						// The copy trims each message to the bytes actually read and keeps it
						// apart from buffer, which the next read overwrites.
						sendSocketMsg(Arrays.copyOf(buffer, bufferReadResult));
					}
				}
				mAudioRecord.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAudioRecord.release();
			
			// Clearing the flag here makes a loop that ended by exception read as stopped. A thread
			// that a new startRecord has replaced leaves the flag to the new one.
			if (mAudioRecordThead == this) {
				mIsRecording = false;
			}
		}
	}
}
