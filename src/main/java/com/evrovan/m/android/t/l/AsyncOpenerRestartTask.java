/*
 * Closes an AsyncOpener if it counts as open and then always opens it again, so a failing close
 * never stops the reopen; a failing open leaves the opener CLOSED.
 */
package com.evrovan.m.android.t.l;

final class AsyncOpenerRestartTask implements Runnable {

    final putil.AsyncOpener opener;

    AsyncOpenerRestartTask(final putil.AsyncOpener ao) {
        opener = ao;
    }

    @Override
    public void run() {
        if (opener.isOpen()) {
            opener.mState = putil.AsyncOpener.STATE_CLOSING;
            try {
                opener.syncClose();
            } catch (final Exception e) {
                // ignore
            }
            // Even a failed close is recorded as CLOSED before the reopen starts.
            opener.mState = putil.AsyncOpener.STATE_CLOSED;
        }
        opener.mState = putil.AsyncOpener.STATE_OPENING;
        try {
            opener.syncOpen();
            opener.mState = putil.AsyncOpener.STATE_OPENED;
        } catch (final Exception e) {
            // the open failed: closed
            opener.mState = putil.AsyncOpener.STATE_CLOSED;
        }
    }
}
