/*
 * Opens an AsyncOpener unless it already counts as open, moving it to OPENING and then OPENED, or
 * to CLOSED when syncOpen throws; an open or opening opener is left untouched.
 */
package com.evrovan.m.android.t.l;

final class AsyncOpenerOpenTask implements Runnable {

    final putil.AsyncOpener opener;

    AsyncOpenerOpenTask(final putil.AsyncOpener ao) {
        opener = ao;
    }

    @Override
    public void run() {
        if (!opener.isOpen()) {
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
}
