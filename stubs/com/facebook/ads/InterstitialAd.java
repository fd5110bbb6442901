// Stand-in for Facebook Audience Network's InterstitialAd. The ad service is not rebuilt here (see README):
// a load never brings an ad, so isAdLoaded() answers false and show() has nothing to show.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad
{
    public InterstitialAd(Context context, String placementId)
    {
    }

    public void setAdListener(InterstitialAdListener listener)
    {
    }

    public void loadAd()
    {
    }

    public boolean isAdLoaded()
    {
        return false;
    }

    public void show()
    {
    }
}
