// Stand-in for the bubbles library's callback, which no registry serves here: the one method
// that MyBubblesManager calls once its service is bound.
package com.txusballesteros.bubbles;

public interface OnInitializedCallback {
    void onInitialized();
}
