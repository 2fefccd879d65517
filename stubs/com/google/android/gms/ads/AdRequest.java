// Stand-in for the ad service's AdRequest: no ad network is reached from this build, so a request
// carries nothing. Only the members that the screens call.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
