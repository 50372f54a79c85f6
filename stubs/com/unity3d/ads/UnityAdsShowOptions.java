// Stand-in for the Unity Ads SDK (see UnityAds): show options, none of which are used here.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
