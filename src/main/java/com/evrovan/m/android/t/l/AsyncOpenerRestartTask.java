package com.evrovan.m.android.t.l;

final class AsyncOpenerRestartTask implements Runnable {

    final putil.AsyncOpener outer;

    AsyncOpenerRestartTask(final putil.AsyncOpener ao) {
        outer = ao;
    }

    @Override
    public void run() {
        // Closes first only when open, then always opens, even from the closed state.
        if (outer.isOpen()) {
            // closing
            outer.mState = 3;
            try {
                outer.syncClose();
            } catch (final Exception e) {
                // ignore
            }
            // closed
            outer.mState = 0;
        }
        // opening
        outer.mState = 1;
        try {
            outer.syncOpen();
            // opened
            outer.mState = 2;
        } catch (final Exception e) {
            // the open failed: closed
            outer.mState = 0;
        }
    }
}
