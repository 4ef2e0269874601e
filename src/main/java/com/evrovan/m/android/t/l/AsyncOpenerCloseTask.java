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
            } catch (final Exception e) {
                // ignore
            }
            // closed
            outer.mState = 0;
        }
    }

}
