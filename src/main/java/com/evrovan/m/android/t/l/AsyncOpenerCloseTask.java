/*
 * Closes an AsyncOpener if it counts as open (OPENING or OPENED), moving it to CLOSING and then
 * CLOSED, or back to OPENED when syncClose throws; a closed opener is left untouched.
 */
package com.evrovan.m.android.t.l;

final class AsyncOpenerCloseTask implements Runnable {

    final putil.AsyncOpener opener;

    AsyncOpenerCloseTask(final putil.AsyncOpener ao) {
        opener = ao;
    }

    @Override
    public void run() {
        if (opener.isOpen()) {
            opener.mState = putil.AsyncOpener.STATE_CLOSING;
            try {
                opener.syncClose();
                opener.mState = putil.AsyncOpener.STATE_CLOSED;
            } catch (final Exception e) {
                // the close failed: still opened
                opener.mState = putil.AsyncOpener.STATE_OPENED;
            }
        }
    }

}
