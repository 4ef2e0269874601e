package com.evrovan.m.android.t.l;

final class AsyncOpenerOpenTask implements Runnable {

    final putil.AsyncOpener outer;

    AsyncOpenerOpenTask(final putil.AsyncOpener ao) {
        outer = ao;
    }

    @Override
    public void run() {
        // Already open or opening: nothing to do.
        if (!outer.isOpen()) {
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
}
