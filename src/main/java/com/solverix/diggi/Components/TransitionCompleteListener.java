/*
 * Callback that TransitionExtraEnergy invokes after its overlay has faded out and been removed.
 */
package com.solverix.diggi.Components;

public interface TransitionCompleteListener
{
    void onTransitionComplete();
}
