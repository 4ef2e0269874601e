package com.evrovan.m.android.t.l;

final class AsyncOpenerCloseTask implements Runnable {

    final putil.AsyncOpener outer;

    AsyncOpenerCloseTask(final putil.AsyncOpener ao) {
        outer = ao;
    }

    @Override
    public void run() {
        if (outer.isOpen()) {
            // closing
            outer.mState = 3;
            try {
                outer.syncClose();
                // closed
                outer.mState = 0;
            } catch (final Exception e) {
                // the close failed: still opened
                outer.mState = 2;
            }
        }
    }

}
