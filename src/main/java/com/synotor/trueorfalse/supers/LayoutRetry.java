/*
 * Delayed fallback for LayoutStabilizer that applies a pending change if no second pass did, then
 * resets its counters.
 */
package com.synotor.trueorfalse.supers;

class LayoutRetry implements Runnable {
    final LayoutStabilizer stabilizer;

    LayoutRetry(LayoutStabilizer stabilizer) {
        this.stabilizer = stabilizer;
    }

    @Override
    public void run() {
        if (!this.stabilizer.layoutApplied) {
            this.stabilizer.applyLayoutChange();
        }
        this.stabilizer.resetState();
    }
}
