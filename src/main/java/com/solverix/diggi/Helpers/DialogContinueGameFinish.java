/*
 * Callback invoked when a continue-game dialog's timer runs out.
 */
package com.solverix.diggi.Helpers;

public interface DialogContinueGameFinish {
    public void dialogContinueTimerFinished();
}
