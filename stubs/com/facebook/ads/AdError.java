// Stand-in for Facebook Audience Network's AdError (the ad service is not rebuilt here; see README).
package com.facebook.ads;

public class AdError
{
}
