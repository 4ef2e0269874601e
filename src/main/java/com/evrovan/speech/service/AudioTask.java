/*
 * Captures microphone audio as 16-bit PCM and streams it in chunks to a MainProcess handler from
 * whatever thread runs it. The constructor picks a network category, stores network-dependent
 * settings in MainProcess, maps the category to a sample rate and builds an AudioRecord. If the
 * device rejects a setup, it steps down to the low rate or to mono. run() reports readiness and
 * speech start, then reads until MainProcess signals voice end, 30 seconds of samples are
 * collected or a read fails. Each chunk is posted as MSG_RECEIVE_RAW_VOICE with a rising sequence
 * number, negated on the last chunk. The recorder is released and the MainProcess references are
 * dropped when run() ends.
 */
package com.evrovan.speech.service;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.evrovan.speech.framework.CoreControl;
import com.evrovan.speech.framework.MainProcess;
import com.evrovan.speech.settings.IChannelConfig;
import com.evrovan.speech.settings.INetworkType;
import com.evrovan.speech.settings.ISampleRate;
import com.evrovan.speech.settings.ISettingUtils;
import com.evrovan.speech.utils.CommonUtils;
import com.evrovan.speech.utils.MappingService;

public class AudioTask implements IChannelConfig, INetworkType, ISampleRate, ISettingUtils, Runnable
{
    private static final String TAG = "AudioTask";
    private AudioRecord audioRecord;
    /**
     * Reused read buffer counted in shorts; prepareRecorder sizes it to match the recorder's byte
     * buffer, and every read in run() overwrites it.
     */
    private short[] audioBuffer;
    private int curWavSize; // to measure raw wave in this AR read output
    /**
     * Byte size as returned by AudioRecord.getMinBufferSize, raised to at least 4096 before the
     * recorder is built.
     */
    private int minBufferSize;
    private NetworkService mNs;
    private MainProcess myMainProcess;
    private Handler mMainProcessHandler;
    private TelephonyManager mTm;
    private ConnectivityManager mCm;
    /**
     * Result of prepareRecorder in the constructor; run() posts error -100 instead of recording
     * when it is false.
     */
    private boolean mRecorderAvailable;
    /**
     * 1 forces the 2G category, 2 forces the 3G category, and any other value uses the detected
     * network type.
     */
    private int frequencySet;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int sampleRate = DEFAULT_HIGH_AUDIO_SAMPLE_RATE;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * True only when a mono request is met by recording in stereo; run() then averages each
     * left/right pair back into one mono sample.
     */
    private boolean useStereo = false;

    public AudioTask(int frequencySet, TelephonyManager mTm, boolean isForgroundEngine,
                     MainProcess mMainProcess, ConnectivityManager mCm, Context ctx) throws IllegalArgumentException
    {
        this.frequencySet = frequencySet;
        this.mRecorderAvailable = false;
        this.mTm = mTm;
        this.mCm = mCm;
        this.mNs = new NetworkService(this.mTm, this.mCm, ctx);
        this.useStereo = false;

        this.myMainProcess = mMainProcess;
        this.mMainProcessHandler = mMainProcess.getmLocalHandler();

        // 如果不是前台的引擎，则channelConfig为双声道
        if (!isForgroundEngine)
            this.channelConfig = AudioFormat.CHANNEL_IN_STEREO;

        // a fixed frequency setting overrides the detected network category
        int netType;
        if (this.frequencySet == 1)
            netType = NETWORK_2G;
        else if (this.frequencySet == 2)
            netType = NETWORK_3G;
        else
            netType = mNs.getNetworkType();

        // The detailed type, not netType, drives the read timeout, so a forced frequencySet
        // changes only the sample rate chosen below.
        String detailNetType = mNs.getDetailNetworkType();
        this.myMainProcess.setNetType(detailNetType);
        this.myMainProcess.setReadTimeout(mNs.getNetworkScope(detailNetType));
        this.myMainProcess.setRealPackageSize();
        this.myMainProcess.setMaxAbsSequenceNo();
        this.myMainProcess.setVoiceContent();
        this.myMainProcess.setEachCombinedContent();

        // A mapped rate of 0 makes prepareRecorder fail at once, leaving mRecorderAvailable false.
        this.sampleRate = MappingService.mappingNetToRate(netType);
        this.mRecorderAvailable = prepareRecorder();
        // prepareRecorder may lower sampleRate from the high to the low default, so the flag is
        // set afterwards and reflects the rate actually used; a rate matching neither default
        // leaves the flag untouched.
        if (this.sampleRate == DEFAULT_HIGH_AUDIO_SAMPLE_RATE)
            this.myMainProcess.setmSampleRateSet(1);
        else if (this.sampleRate == DEFAULT_LOW_AUDIO_SAMPLE_RATE)
            this.myMainProcess.setmSampleRateSet(0);
    }

    /**
     * Builds the AudioRecord and its read buffer and returns true only when a recorder reached
     * STATE_INITIALIZED. An IllegalArgumentException from the platform is printed and yields
     * false. As side effects it may change sampleRate, minBufferSize and useStereo.
     */
    private boolean prepareRecorder()
    {
        boolean flag = false;
        // Releasing any earlier recorder first lets this run again without holding two native
        // recorders.
        releaseAudioRecorder();
        if (this.sampleRate == 0)
            return flag;
        try
        {
            // For a mono request the stereo minimum is probed first, and a positive size switches
            // to stereo capture with downmixing in run(). A stereo request keeps useStereo false,
            // so run() copies its samples as read, without averaging.
            if (channelConfig == AudioFormat.CHANNEL_IN_MONO)
            {
                minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                        AudioFormat.CHANNEL_IN_STEREO, audioFormat);
                if (minBufferSize <= 0)
                {
                    // get stereo failed, get normal one
                    minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                            channelConfig, audioFormat);
                } else
                {
                    useStereo = true;
                }
            } else
            {
                // stereo
                minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                        channelConfig, audioFormat);
            }
            // Covers both branches above: a non-positive size at the high default rate is retried
            // once at the low default rate, and at any other rate the method gives up.
            if (minBufferSize <= 0)
            {
                // get min buffer size failed, may be it's too high, half it
                if (sampleRate == DEFAULT_HIGH_AUDIO_SAMPLE_RATE)
                {
                    sampleRate = DEFAULT_LOW_AUDIO_SAMPLE_RATE;
                    minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                            channelConfig, audioFormat);
                    if (minBufferSize <= 0)
                    {
                        return false; // failed
                    }
                } else
                    return false; // failed
            }
            // A reported size of 1280, for example, becomes 4096, which gives a 2048-short mono
            // buffer.
            if (minBufferSize < 4096)
                minBufferSize = 4096;
            if (useStereo)
            {
                // Stereo gets twice the byte buffer, since each frame holds two samples.
                audioRecord = new AudioRecord(
                        MediaRecorder.AudioSource.MIC, sampleRate,
                        AudioFormat.CHANNEL_IN_STEREO, audioFormat,
                        minBufferSize * 2); // get double memory
                if (audioRecord == null
                        || audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                {
                    // stereo failed
                    releaseAudioRecorder();
                    // Falls back to channelConfig, which is mono on this path, keeping the
                    // minBufferSize taken from the stereo query.
                    audioRecord = new AudioRecord(
                            MediaRecorder.AudioSource.MIC, sampleRate,
                            channelConfig, audioFormat, minBufferSize);
                    useStereo = false;
                }
            } else
            {
                // record in mono
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        sampleRate, channelConfig, audioFormat, minBufferSize);
            }
            // Reached when the mono or fallback recorder did not initialize. Only an attempt at
            // the high rate is retried, at the low rate with channelConfig and the current
            // minBufferSize.
            if (audioRecord == null
                    || audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
            {
                if (this.sampleRate == DEFAULT_HIGH_AUDIO_SAMPLE_RATE)
                {
                    releaseAudioRecorder();
                    sampleRate = DEFAULT_LOW_AUDIO_SAMPLE_RATE;
                    this.audioRecord = new AudioRecord(
                            MediaRecorder.AudioSource.MIC, sampleRate,
                            channelConfig, audioFormat, minBufferSize);
                    if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                    {
                        return false; // failed
                    }
                } else
                    return false; // failed
            }
            // Length in shorts matches the recorder's byte buffer: minBufferSize 4096 gives 4096
            // shorts (8192 bytes) in stereo and 2048 shorts (4096 bytes) in mono.
            if (useStereo)
                audioBuffer = new short[minBufferSize];// get double mem
            else
                audioBuffer = new short[minBufferSize / 2];
            flag = true;
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        return flag;
    }

    // we can not allow myMainProcess be null, or it will cause a null pointer to sendto a Msg
    private void sendBeginingMsg()
    {
        // Nothing is posted without a handler or while the MainProcess thread is not running. If
        // voice end is already set, a bare MSG_ERROR with no arg codes replaces the begin message.
        if (mMainProcessHandler == null || myMainProcess == null
                || !myMainProcess.isThreadRunning())
            return;
        if (myMainProcess.getVoiceEnd())
        {
            Message beginMsg = mMainProcessHandler
                    .obtainMessage(MainProcess.MSG_ERROR);
            beginMsg.sendToTarget();
            return;
        }
        Message beginMsg = mMainProcessHandler
                .obtainMessage(MainProcess.MSG_BEGIN_OF_SPEECH);
        beginMsg.sendToTarget();
    }

    /**
     * Posts MSG_ERROR with arg1 fixed to CoreControl.ERROR_AUDIO and arg2 carrying the audio code
     * (-100 for setup or read failure, -101 for start failure), after appending it to the error
     * log file.
     */
    private void sendErrorMsg(int errorCode)
    {
        if (mMainProcessHandler != null && myMainProcess != null && myMainProcess.isThreadRunning())
        {
            Message errMsg = mMainProcessHandler
                    .obtainMessage(MainProcess.MSG_ERROR);
            errMsg.arg1 = CoreControl.ERROR_AUDIO;
            errMsg.arg2 = errorCode;
            CommonUtils.writeErrorLog(CommonUtils.sNetworkAudioErrFilePath,
                    errMsg.arg1, myMainProcess.getImeiNo(), myMainProcess.getStartTime(), 0,
                    "audioErrorCode=" + errMsg.arg2);
            errMsg.sendToTarget();
        }
    }

    // we can not allow myMainProcess be null, or it will cause a null pointer to sendto a Msg
    private void sendReadyMsg()
    {
        // Same guards and voice-end substitution as sendBeginingMsg; otherwise it posts
        // MSG_READY_FOR_SPEECH.
        if (mMainProcessHandler == null || myMainProcess == null
                || !myMainProcess.isThreadRunning())
            return;
        if (myMainProcess.getVoiceEnd())
        {
            Message beginMsg = mMainProcessHandler
                    .obtainMessage(MainProcess.MSG_ERROR);
            beginMsg.sendToTarget();
            return;
        }
        Message readyMsg = mMainProcessHandler
                .obtainMessage(MainProcess.MSG_READY_FOR_SPEECH);
        readyMsg.sendToTarget();
    }

    /**
     * Releases the recorder and drops the telephony and network service references; run() calls it
     * on every exit after recording starts.
     */
    public void destory()
    {
        this.releaseAudioRecorder();
        this.mTm = null;
        this.mNs = null;
    }

    public int getSampleRate()
    {
        return this.sampleRate;
    }

    public Handler getmMainProcessHandler()
    {
        return mMainProcessHandler;
    }

    /**
     * Synchronized on this task so two callers cannot release the same recorder at once. stop()
     * runs only while recording, and the field is nulled even if stop or release throws
     * IllegalStateException, so later calls do nothing.
     */
    public synchronized void releaseAudioRecorder()
    {
        if (this.audioRecord != null)
        {
            try
            {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                    this.audioRecord.stop();
                this.audioRecord.release();
            } catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            this.audioRecord = null;
        }
    }

    /**
     * Blocks on AudioRecord.read until MainProcess reports voice end, the 30-second cap is reached
     * or a read fails, posting one message per chunk.
     */
    public void run()
    {

        // -100 here reports a recorder that prepareRecorder could not build.
        if (!this.mRecorderAvailable && this.mMainProcessHandler != null)
        {
            this.sendErrorMsg(-100);
            this.releaseAudioRecorder();
            return;
        }
        try
        {
            this.audioRecord.startRecording();
        }
        //  It can not be a SecurityException
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            this.sendErrorMsg(-101);
            this.releaseAudioRecorder();
            return;
        }

        // Ready is posted before begin, so the handler sees MSG_READY_FOR_SPEECH and then
        // MSG_BEGIN_OF_SPEECH, each replaced by MSG_ERROR when voice end is already set.
        this.sendReadyMsg();

        this.sendBeginingMsg();

        // sequenceId numbers chunks from 1. recordSize counts the mono samples handed on, which is
        // the unit of the 30-second cap.
        int sequenceId = 0;
        int recordSize = 0;

        while (myMainProcess != null && audioBuffer != null && !myMainProcess.getVoiceEnd())
        {
            // read returns the number of shorts stored or a negative error code. Zero, a negative
            // code or a count above the buffer length ends the loop with error -100.
            this.curWavSize = this.audioRecord.read(audioBuffer, 0,
                    audioBuffer.length);
            if (audioBuffer == null
                    || this.curWavSize <= 0 || curWavSize > audioBuffer.length) {
                this.sendErrorMsg(-100);
                break;
            }

            short[] readFile;
            if (this.useStereo)
            {// record in stereo, trans it into mono
                // Summing in int avoids overflow: 32767 and 32767 give 65534, which halves back to
                // 32767, and 1000 and -200 give 400. Two interleaved shorts become one, so 4096
                // read shorts yield 2048 mono samples.
                int mono = 0;
                int length = curWavSize / 2;
                readFile = new short[length];
                for (int i = 0; i < curWavSize; i += 2)
                {
                    short data1 = audioBuffer[i];
                    short data2 = audioBuffer[i + 1];
                    short trans = (short) ((data1 + data2) / 2);
                    readFile[mono++] = trans;
                }
                recordSize += (curWavSize / 2);
            } else
            {
                // A fresh array per chunk is needed because the handler reads the message object
                // later, while the next read overwrites audioBuffer.
                readFile = new short[curWavSize];
                System.arraycopy(audioBuffer, 0, readFile, 0, curWavSize);// 不能直接赋值
                recordSize += (curWavSize);
            }

            sequenceId++;
            // A handler cleared through setmMainProcessHandler stops the loop without posting this
            // chunk.
            if (this.mMainProcessHandler == null) {
                break;
            }
            Message netMsg = this.mMainProcessHandler
                    .obtainMessage(MainProcess.MSG_RECEIVE_RAW_VOICE);
            netMsg.arg1 = sequenceId;
            netMsg.obj = readFile;
            if (myMainProcess == null)
                break;
            // stop after 30 seconds of audio
            if (recordSize >= this.sampleRate * 30 && myMainProcess.isThreadRunning()) {
                // The cap is sampleRate*30 mono samples, for example 240000 at 8000 Hz.
                // stopListening is called first, then the chunk goes out with a negated sequence
                // number marking it as the last.
                myMainProcess.stopListening();
                netMsg.arg1 = -netMsg.arg1; // set those minus sequence
                netMsg.sendToTarget();
                break;
            }
            // Voice end was set elsewhere: the current chunk is still sent, forced negative so the
            // receiver can tell it is final.
            if (myMainProcess.getVoiceEnd() && myMainProcess.isThreadRunning()) {
                netMsg.arg1 = (netMsg.arg1 > 0) ? -netMsg.arg1 : netMsg.arg1;
                netMsg.sendToTarget();
                break;
            }
            // Chunks read while the MainProcess thread is not running are dropped, yet the loop
            // keeps reading until voice end or a failure.
            if (myMainProcess.isThreadRunning())
                netMsg.sendToTarget();
        }
        // Clearing both references makes any later send through this task return without posting.
        this.destory();
        myMainProcess = null;
        this.mMainProcessHandler = null;
    }

    /**
     * Changes only the stored rate. The existing recorder keeps the rate it was built with, while
     * the 30-second cap in run() uses this value.
     */
    public void setSampleRate(int sampleRate)
    {
        this.sampleRate = sampleRate;
    }

    public void setmMainProcessHandler(Handler mMainProcessHandler)
    {
        this.mMainProcessHandler = mMainProcessHandler;
    }
}
