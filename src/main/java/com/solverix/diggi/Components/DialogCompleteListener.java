/*
 * Callback run once a dialog has finished closing.
 */
package com.solverix.diggi.Components;

public interface DialogCompleteListener {

    public void onDialogComplete();
}
