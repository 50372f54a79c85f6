// Stand-in for the Unity Ads SDK, which no registry serves here. An ad service is not rebuilt:
// this one has no ad to give. Every call reports its failure to the listener on the main thread,
// after the call has returned.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    public enum UnityAdsInitializationError { INTERNAL_ERROR }

    public enum UnityAdsLoadError { NO_FILL }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { COMPLETED, SKIPPED }

    private UnityAds() {
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        if (listener != null) {
            post(() -> listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR, "no ad service here"));
        }
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no ad to give"));
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "no ad to show"));
    }
}
