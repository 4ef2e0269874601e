/*
 * Writes each message to the SDCardLog file as " | tag | content | " while enableSdcardLog is set;
 * priority is ignored.
 */
package com.evrovan.m.android.t.l;

class LogUtilSdcardLogger implements putil.LogUtil.ILog {

    @Override
    public void log(final int priority, final String tag, final String content) {
        if (putil.enableSdcardLog) {
            putil.SDCardLog.getInstance().addLog(" | " + tag + " | " + content + " | ");
        }
    }
}
