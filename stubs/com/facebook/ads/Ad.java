// Stand-in for Facebook Audience Network's Ad (the ad service is not rebuilt here; see README).
package com.facebook.ads;

public interface Ad
{
}
