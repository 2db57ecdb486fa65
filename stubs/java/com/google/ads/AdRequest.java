// Stand-in for the old AdMob SDK's ad request (an ad service, not rebuilt here): it asks for nothing.
package com.google.ads;

/**
 * Empty here, while the SDK request has setters for keywords, location and test devices.
 */
public class AdRequest {
}
