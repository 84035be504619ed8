/*
 * Callback for the back button while a dialog is showing.
 */
package com.solverix.diggi.Components;

public interface DialogBackButtonListener {
    public void onBackButtonPressed();
}
