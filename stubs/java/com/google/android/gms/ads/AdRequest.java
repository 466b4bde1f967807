/*
 * Stand-in for AdMob, which no registry here serves (see README). The blank ads of this
 * stand-in do not depend on what the request asks for.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            // The extras are dropped, unlike AdMob, which passes them on.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
