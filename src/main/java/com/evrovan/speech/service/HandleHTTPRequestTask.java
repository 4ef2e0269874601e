/*
 * Sends one audio packet to the recognition server as an HTTP POST and turns the reply into
 * messages for the MainProcess handler. run() first records the packet's sequence number in
 * MainProcess, where a negative number marks the final packet. It then builds a query from the
 * session fields, posts "voice_content=" followed by the raw bytes, and parses the GBK reply into
 * the DecodeSpeech slot for that packet. Replies may arrive out of order, so a class-wide lock
 * releases partial and final results strictly by sequence number; each task flushes its own slot
 * and any later ones already decoded. Failed statuses, timeouts and I/O errors are retried a
 * bounded number of times before an error is posted.
 */
package com.evrovan.speech.service;

import android.os.Handler;
import android.os.Message;

import com.evrovan.speech.framework.CoreControl;
import com.evrovan.speech.framework.MainProcess;
import com.evrovan.speech.settings.ISettingUtils;
import com.evrovan.speech.utils.CommonUtils;
import com.evrovan.speech.utils.DecodeSpeech;
import com.evrovan.speech.utils.UploadErrorLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;

public class HandleHTTPRequestTask implements ISettingUtils, Runnable
{
    private static final String TAG = "HandleHTTPRequestTask";
    private String imeiNo;
    private String typeNo;
    private String area;
    private String baseNo;
    private String startTime;
    /**
     * 1-based packet number, negative on the final packet; sequence 0 is posted but never delivers
     * results.
     */
    private int sequenceNo;
    /**
     * A negative length makes run() return after the sequence bookkeeping, without any request.
     */
    private int voiceLength;
    private String resultAmount;
    private String cancel;
    private byte[] voiceContent;
    private MainProcess myMainProcess;
    private Handler mMainProcessHandler;
    /**
     * Milliseconds, copied from MainProcess at construction. It serves as the read timeout for
     * non-final packets and as the delay before a resend.
     */
    private int readTimeout;
    /**
     * When true, a 200 reply is not read, and running out of retries on bad status codes posts no
     * error.
     */
    private boolean mCheckServiceAvailable;
    /**
     * 1 makes run() wait readTimeout first and skip the request once MainProcess already holds the
     * final packet's HTTP status.
     */
    private int sendAgain;

    public HandleHTTPRequestTask()
    {

    }

    /**
     * Handler and read timeout are read from mainProcess once, so later changes to them in
     * MainProcess do not reach this task.
     */
    public HandleHTTPRequestTask(String imeiNo, String typeNo, String area,
                                 String baseNo, String startTime, int sequenceNo, int voiceLength,
                                 String resultAmount, String cancel, byte[] voiceContent,
                                 boolean checkServiceAvailable, MainProcess mainProcess, int sendAgain)
    {
        this.myMainProcess = mainProcess;
        this.mMainProcessHandler = mainProcess.getmLocalHandler();
        this.readTimeout = mainProcess.getReadTimeout();
        this.imeiNo = imeiNo;
        this.typeNo = typeNo;
        this.area = area;
        this.baseNo = baseNo;
        this.startTime = startTime;
        this.sequenceNo = sequenceNo;
        this.voiceLength = voiceLength;
        this.resultAmount = resultAmount;
        this.cancel = cancel;
        this.voiceContent = voiceContent;
        this.sendAgain = sendAgain;
        this.mCheckServiceAvailable = checkServiceAvailable;
    }

    //dump the java.io.InputStream to a string with a given char encoding
    private String inputStream2String(InputStream inputStream, String resultEncoding)
            throws IOException
    {
        // Reads decoded text in 2600-char chunks until read returns -1, holding the whole body in
        // memory; closing the reader also closes the underlying stream.
        StringBuilder content = new StringBuilder();
        // Using an InputStreamReader
        InputStreamReader sr = new InputStreamReader(inputStream, resultEncoding);
        char[] buf = new char[2600];
        int i = 0;
        while ((i = sr.read(buf)) != -1)
            content.append(buf, 0, i);
        sr.close();
        return content.toString();
    }

    /**
     * Opens a POST connection with a 20-second connect timeout. The final packet (negative
     * sequence) gets a fixed 20-second read timeout and other packets get readTimeout. connect()
     * is called here, so the caller writes the body straight away.
     */
    private HttpURLConnection openConnection(URL url, int sequenceNo) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true); // 使用 URL 连接进行输出
        connection.setDoInput(true); // 使用 URL 连接进行输入
        connection.setRequestMethod("POST"); // 设置URL请求方法
        connection.setConnectTimeout(20000);
        if (sequenceNo < 0)
            connection.setReadTimeout(20000);
        else
            connection.setReadTimeout(this.readTimeout); // 单位毫秒
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(false);
        connection.addRequestProperty("Accept-Charset", "GBK");
        connection.addRequestProperty("Accept-Encoding", "identity");
        // MainProcess recomputes its cookie value before every request, and that value is sent as
        // the S-COOKIE header.
        myMainProcess.setEncScookie();
        connection.addRequestProperty("S-COOKIE", myMainProcess.getEncScookie());
        connection.connect();
        return connection;
    }

    /**
     * Starts a background upload of the error log only when the network type is exactly "wifi" and
     * the file has reached 10240 bytes; it runs after a final result is delivered.
     */
    private void sendErrLogs()
    {
        String netType = this.myMainProcess.getNetType();
        long fileSize = CommonUtils.getFileSize(CommonUtils.sNetworkAudioErrFilePath);
        if (netType.equals("wifi") && fileSize >= 10240 /* in bytes */)
        {
            new Thread(new UploadErrorLog(CommonUtils.sNetworkAudioErrFilePath, myMainProcess)).start();
        }
    }

    /**
     * Unlike the audio task's error message, arg1 holds the CoreControl code directly and arg2 is
     * unset; nothing is posted once the MainProcess thread has stopped.
     */
    private void sendErrorMsg(int errorCode)
    {
        if (mMainProcessHandler != null && myMainProcess != null && myMainProcess.isThreadRunning())
        {
            Message errMsg = mMainProcessHandler.obtainMessage(MainProcess.MSG_ERROR);
            errMsg.arg1 = errorCode;
            errMsg.sendToTarget();
        }
    }

    /**
     * Hands the decoded list to the handler as obj under the given what, which is either the
     * partial or the final result message.
     */
    private void sendNoticeMsg(List recgList, int what)
    {
        if (mMainProcessHandler != null && myMainProcess != null && myMainProcess.isThreadRunning())
        {
            Message recgMsg = mMainProcessHandler.obtainMessage(what);
            recgMsg.obj = recgList;
            recgMsg.sendToTarget();
        }
    }

    /**
     * Posts MSG_QUIT_QUIETLY with the code in arg1; run() uses 7 when the final packet decodes to
     * nothing after earlier partial results.
     */
    private void sendWarningMsg(int warningCode)
    {
        if (mMainProcessHandler != null && myMainProcess != null && myMainProcess.isThreadRunning())
        {
            Message errMsg = mMainProcessHandler.obtainMessage(MainProcess.MSG_QUIT_QUIETLY);
            errMsg.arg1 = warningCode;
            errMsg.sendToTarget();
        }
    }


    /**
     * Loops until a reply is handled or a retry limit is reached; every exit is a return from
     * inside the loop or from the checks before it.
     */
    public void run()
    {
        // A sequence of -7 stores 7 as the final absolute number unless one is already set; the
        // latest number is stored with its sign.
        if (this.sequenceNo < 0 && this.myMainProcess.getFinalAbsSequenceNo() == 0)//设定最后一个包的包号
            this.myMainProcess.setFinalAbsSequenceNo(Math.abs(this.sequenceNo));
        this.myMainProcess.setLatestSequenceNo(this.sequenceNo);//设定最新一个包号（随着录音不停更新，上面最后包号保持不变）

        // The bookkeeping above still runs for blank packets, so MainProcess learns the final
        // number even when no audio is posted.
        if (voiceLength < 0) return;//空白包

        int statusCode = 0;
        // A resend waits one read timeout and is abandoned if the final packet's status arrived in
        // the meantime; an interrupt also abandons it.
        if (this.sendAgain == 1)
        {
            try
            {
                Thread.sleep(this.readTimeout);
                if (myMainProcess.getHttpStatus() != 0) //如果已经得到最后的结果
                    return;
            } catch (InterruptedException e)
            {
                e.printStackTrace();
                return;
            }
        }
        // timeOutTimes is shared by non-200 replies and socket timeouts, and the task gives up on
        // the fourth such failure (counts 0, 1 and 2 retry, 3 stops). connectTimes allows three
        // other I/O failures, 500 ms apart.
        int timeOutTimes = 0;
        int connectTimes = 0;
        while (true)
        {
            try
            {
                // The query is rebuilt on every attempt, so network type, fake flag and API
                // version are read from MainProcess again each time.
                String params = "imei_no=" + this.imeiNo + "&type_no="
                        + this.typeNo + "&area=" + this.area + "&base_no="
                        + this.baseNo + "&start_time=" + this.startTime
                        + "&sequence_no=" + this.sequenceNo + "&voice_length="
                        + this.voiceLength + "&result_amount="
                        + this.resultAmount + "&cancel=" + this.cancel + "&v="
                        + myMainProcess.getApiVersion() + "&net_type="
                        + this.myMainProcess.getNetType() + "&f="
                        + this.myMainProcess.getFakeFlag();
                // Only the final packet carries stop_flag.
                if (this.sequenceNo < 0)
                    params += "&stop_flag=" + this.myMainProcess.getStopFlag();
                String urlStr = "http://speech.example/index.cgi?" + params;
                URL url = new URL(urlStr);
                HttpURLConnection connection = this.openConnection(url, sequenceNo);
                //DataOutputStream实现将java的基本数据类型和string类型输出到输出流的功能，并且可以将其读取出来
                DataOutputStream dos = new DataOutputStream(connection
                        .getOutputStream());
                // The body is the literal field name followed by raw bytes; a null voiceContent
                // sends the name with an empty value.
                dos.writeBytes("voice_content=");
                if (voiceContent != null)
                    dos.write(voiceContent);
                dos.flush(); //清空缓冲区
                dos.close(); //关闭流

                statusCode = connection.getResponseCode();
                // Only the final packet records its status, which a pending resend checks before
                // posting.
                if (this.sequenceNo < 0)
                {
                    this.myMainProcess.setHttpStatus(statusCode);//设定最新包的返回状态
                }
                if (statusCode == HttpURLConnection.HTTP_OK)
                {

                    // In probe mode a 200 reply is not read. Any nonzero sequence then clears the
                    // constructed flag and reports ERROR_SPEECH_TIMEOUT, while sequence 0 returns
                    // silently.
                    if (mCheckServiceAvailable)
                    {
                        if (this.sequenceNo != 0)
                        {
                            myMainProcess.setIsConstructed(false);
                            sendErrorMsg(CoreControl.ERROR_SPEECH_TIMEOUT);
                        }
                        connection.disconnect();
                        return;
                    }
                    InputStream inputStream = connection.getInputStream();
                    String resultContent = this.inputStream2String(inputStream,
                            "GBK");
                    inputStream.close();
                    connection.disconnect();
                    DecodeSpeech[] temp = myMainProcess.getEachCombinedContent();

                    // Slot index comes from the absolute sequence: -3 and 3 both map to index 2.
                    // The condition reduces to a nonzero sequence whose slot still has status -65.
                    // Any other reply, such as a repeat for a slot already filled, is dropped at
                    // the else branch.
                    int curIndex = Math.abs(this.sequenceNo) - 1;
                    if (this.sequenceNo != 0
                            && (this.sequenceNo == 0 || temp[curIndex]
                            .getDecodeStatus() == -65))
                    {
                        //收到合并包
                        temp[curIndex].parseDecodeSpeech(resultContent);
                        // A negative status after parsing is reported as a server error, and the
                        // slot keeps that status.
                        if (temp[curIndex].getDecodeStatus() < 0)
                        { // combined package decode error
                            this.sendErrorMsg(CoreControl.ERROR_SERVER);
                            return;
                        }

                        // Locking on the class serializes delivery across every task instance, so
                        // the wanted number is read and advanced by one thread at a time even when
                        // replies arrive together.
                        synchronized (HandleHTTPRequestTask.class)
                        {
                            boolean hasResult = false;
                            // A reply ahead of the wanted number stays parsed in its slot, and the
                            // thread handling the wanted one delivers it later. For example,
                            // wanted is 2 and packet 3 arrives first and returns here. When packet
                            // 2 arrives, it delivers 2 and moves wanted to 3. It then sees slot 2
                            // is no longer -65 and delivers 3 in the same loop.
                            if (curIndex + 1 == this.myMainProcess.getWantedAbsSequenceNo())//判断返回合并包号和用户想要的是否相同
                            {
                                int finalAbsSeqNo = 0;
                                do
                                {
                                    List resultList;
                                    finalAbsSeqNo = myMainProcess.getFinalAbsSequenceNo();
                                    hasResult = myMainProcess.isHasResult();
                                    // finalAbsSeqNo is decremented to a 0-based index before
                                    // comparing, so a final number of 5 matches curIndex 4. A
                                    // value of 0 means no final packet has been seen, and every
                                    // slot is treated as partial.
                                    if (finalAbsSeqNo > 0 && curIndex == --finalAbsSeqNo)//判断是否含有最后一个包号，若想要的就是最后一个包号，则下一个沿用上面想要的
                                    {
                                        // A status above 1 with at least one decoded entry counts
                                        // as a usable result.
                                        if (temp[curIndex].getDecodeStatus() > 1
                                                && temp[curIndex].getDecodeAmount() > 0)
                                        { // get one reasonable decode result
                                            resultList = temp[curIndex].getDecodeContent();
                                            this.sendNoticeMsg(resultList, MainProcess.MSG_RECEIVE_RESULT);
                                            this.sendErrLogs();
                                            return;
                                        } else
                                        {
                                            // An empty final packet becomes a quiet warning if
                                            // earlier partial results were sent; otherwise it is
                                            // ERROR_NO_MATCH.
                                            if (hasResult)
                                            { // it may be a warning
                                                this.sendWarningMsg(7);
                                                return;
                                            } else
                                            { // for that there is no result before, it is a error
                                                this.sendErrorMsg(CoreControl.ERROR_NO_MATCH);
                                                return;
                                            }
                                        }
                                    } else if (temp[curIndex].getDecodeStatus() > 1
                                            && temp[curIndex].getDecodeAmount() > 0)
                                    {
                                        if (!myMainProcess.isHasResult())
                                            myMainProcess.setHasResult(true);
                                        resultList = temp[curIndex].getDecodeContent();
                                        this.sendNoticeMsg(resultList, MainProcess.MSG_RECEIVE_PART_RESULT);
                                    }
                                    // The loop moves on while the next slot is below the maximum
                                    // count and already decoded, stopping at the first slot still
                                    // at -65.
                                    curIndex++;
                                    this.myMainProcess.setWantedAbsSequenceNo(curIndex + 1);
                                } while (curIndex < this.myMainProcess.getMaxAbsSequenceNo()
                                        && temp[curIndex].getDecodeStatus() != -65);
                            }
                            // Whether or not results were released, this reply is finished.
                            return;
                        }//synchronized
                    } else
                    {
                        return;
                    }
                } else
                {
                    // On a non-200 reply the connection is dropped and the request retried. The
                    // fourth such failure posts ERROR_NETWORK_STATUS_CODE and logs the status,
                    // unless the task is probing service availability.
                    if (timeOutTimes >= 3)
                    {
                        if (!mCheckServiceAvailable && mMainProcessHandler != null
                                && myMainProcess != null
                                && myMainProcess.isThreadRunning())
                        {
                            Message errMsg = mMainProcessHandler
                                    .obtainMessage(MainProcess.MSG_ERROR);
                            errMsg.arg1 = CoreControl.ERROR_NETWORK_STATUS_CODE;
                            CommonUtils
                                    .writeErrorLog(CommonUtils.sNetworkAudioErrFilePath,
                                            errMsg.arg1, this.imeiNo,
                                            this.startTime, this.sequenceNo,
                                            "status code:" + statusCode
                                                    + " and send again over 3times");
                            errMsg.sendToTarget();
                        }
                        connection.disconnect();
                        return;
                    }
                    connection.disconnect();
                    timeOutTimes++;
                }
            } catch (MalformedURLException e)
            {
                e.printStackTrace();
                this.sendErrorMsg(CoreControl.ERROR_SERVER);
                return;
            } catch (SocketTimeoutException e)
            {
                // Timeouts share timeOutTimes with bad statuses, so two bad statuses plus two
                // timeouts in any order end the task; a retry follows at once, without delay.
                if (timeOutTimes >= 3)
                {
                    e.printStackTrace();
                    this.sendErrorMsg(CoreControl.ERROR_NETWORK_TIMEOUT);
                    CommonUtils.writeErrorLog(CommonUtils.sNetworkAudioErrFilePath,
                            1, this.imeiNo, this.startTime,
                            this.sequenceNo, e);
                    return;
                }
                timeOutTimes++;
            } catch (ProtocolException e)
            {
                // Protocol errors are posted and logged without any retry.
                e.printStackTrace();
                this.sendErrorMsg(CoreControl.ERROR_NETWORK_PROTOCOL);
                CommonUtils.writeErrorLog(CommonUtils.sNetworkAudioErrFilePath,
                        12, this.imeiNo, this.startTime,
                        this.sequenceNo, e);
                return;
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                this.sendErrorMsg(CoreControl.ERROR_SERVER);
                return;
            } catch (ConnectException e)
            {
                // ConnectException is an IOException caught before the general handler, so a
                // refused connection fails at once without the retries below.
                e.printStackTrace();
                this.sendErrorMsg(CoreControl.ERROR_NETWORK_CONN);
                CommonUtils.writeErrorLog(CommonUtils.sNetworkAudioErrFilePath,
                        14, this.imeiNo, this.startTime,
                        this.sequenceNo, e);

                return;
            } catch (IOException e)
            {
                // Other I/O failures retry after 500 ms and give up on the third; an interrupted
                // sleep is only printed before the retry.
                if (connectTimes >= 2)
                {
                    e.printStackTrace();
                    this.sendErrorMsg(CoreControl.ERROR_NETWORK_IO);
                    CommonUtils.writeErrorLog(CommonUtils.sNetworkAudioErrFilePath,
                            13, this.imeiNo, this.startTime,
                            this.sequenceNo, e);
                    return;
                }
                connectTimes++;
                try
                {
                    Thread.sleep(500);
                } catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            } catch (JSONException e)
            {
                // Reply-format failures from JSON or number parsing end the task as a server
                // error, without retry.
                e.printStackTrace();
                this.sendErrorMsg(CoreControl.ERROR_SERVER);
                return;
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
                this.sendErrorMsg(CoreControl.ERROR_SERVER);
                return;
            }
        }
    }

}
