// Stand-in for the Facebook ad service: only what AdsManager calls, answering on the main looper.
package com.facebook.ads;

public interface Ad
{
}
