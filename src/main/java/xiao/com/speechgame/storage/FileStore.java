/*
 * Reads, replaces and appends to one UTF-8 text file, named by fileName, in the app's private
 * files directory. Each method does nothing, or returns null, when the context is null or the name
 * is empty. I/O errors are printed rather than thrown. Appends add one JSON object per line ended
 * by CRLF, and read returns the lines joined the same way, so appended text reads back in the same
 * form.
 */
package xiao.com.speechgame.storage;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class FileStore {

    private Context context;
    private String fileName;

    public FileStore(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    public String read() {
        String result = null;
        if (context != null && !TextUtils.isEmpty(fileName)) {
            File file = new File(context.getFilesDir(), fileName);
            // A missing file yields null, not an empty string.
            if (file.exists()) {
                StringBuilder sb = new StringBuilder();
                try {
                    FileInputStream fin = context.openFileInput(fileName);
                    InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
                    BufferedReader bufReader = new BufferedReader(isr);
                    String line;
                    try {
                        while (true) {
                            line = bufReader.readLine();
                            // Reading stops at the first empty line, so text after a blank line is
                            // not returned. For example, "a\r\n\r\nb" reads as "a\r\n".
                            if (TextUtils.isEmpty(line)) {
                                break;
                            }
                            // CRLF is added after every line, including a last line that had no
                            // line end, so "a" reads as "a\r\n".
                            sb.append(line + "\r\n");
                        }
                    } finally {
                        // Closes the streams even when readLine throws, then lets the exception
                        // reach the outer catch.
                        bufReader.close();
                        isr.close();
                        fin.close();
                    }

                    // Returns from inside the try. Any exception falls through to return null.
                    return sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public void write(String result) {
        // A null string writes nothing, but an empty string still opens the file and so empties
        // it.
        if (context != null && !TextUtils.isEmpty(fileName) && result != null) {
            try {
                byte[] bytes = result.getBytes("UTF-8");
                // MODE_PRIVATE replaces any existing contents of the file.
                FileOutputStream fw = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    fw.write(bytes);
                } finally {
                    fw.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void appendJson(JSONObject item) {
        if (context != null && !TextUtils.isEmpty(fileName) && item != null) {
            try {
                byte[] bytes = (item.toString() + "\r\n").getBytes("UTF-8");
                // MODE_APPEND adds to the end of the file and creates it if it does not exist.
                FileOutputStream fw = context.openFileOutput(fileName, Context.MODE_APPEND);
                try {
                    fw.write(bytes);
                } finally {
                    fw.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public String getFileName() {
        return fileName;
    }
}
