/*
 * A Runnable that posts a local error log to a fixed HTTP endpoint and deletes the file once the
 * server answers 200. Logs that are missing or under 10 KB are skipped, and at most the first 20
 * KB are sent. Each exception is only printed, so run returns quietly and the file stays on disk.
 */
package com.evrovan.speech.utils;

import com.evrovan.speech.framework.MainProcess;
import com.evrovan.speech.settings.ISettingUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadErrorLog implements ISettingUtils, Runnable{
    private static final String TAG = "UploadErrorLog";

    private String logPath;
    private MainProcess myMainProcess;

    public UploadErrorLog(String path, MainProcess mProcess) {
        logPath = path;
        myMainProcess = mProcess;
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);

        conn.setRequestMethod("POST");
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(false);
        conn.addRequestProperty("Accept-Charset", "");
        conn.addRequestProperty("Accept-Encoding", "identity");
        // The encoded cookie is refreshed before it is read, so the header carries the current
        // value; connect() is called here, so the caller only has to write the body.
        myMainProcess.setEncScookie();
        conn.addRequestProperty("S-COOKIE", myMainProcess.getEncScookie());
        conn.connect();

        return conn;
    }

    @Override
    public void run() {
        try {
            File errLog  = new File(logPath);
            if(!errLog.exists() || errLog.length() < 1024 * 10) {
                return ;
            }

            BufferedInputStream in = null;
            in = new BufferedInputStream(new FileInputStream(logPath));

            URL url = new URL("http://speech.vendor.example/index.cgi?cmd=na_err");
            HttpURLConnection conn = openConnection(url);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            byte[] buffer = new byte[1024];

            int n;
            int m=0;
            // m counts bytes read including the current chunk, and a chunk that would push it past
            // 20480 is dropped before writing; with full 1024-byte reads, 20 chunks reach exactly
            // 20480 and the 21st stops the loop.
            while ((n = in.read(buffer)) != -1) {
                m += n;
                if(m > 1024 * 20) {
                    break;
                }
                out.write(buffer,0,n);
            }
            out.flush();
            out.close();

            // Reading the response code waits for the server's reply; any status other than 200
            // keeps the log file.
            int code = conn.getResponseCode();
            conn.disconnect();
            if(code != HttpURLConnection.HTTP_OK) {
                in.close();
                return;
            }
            FileOperator.deleteFile(logPath);

            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
