/*
 * Stand-in for Google Mobile Ads' AdRequest: ads are a device service that no machine here has,
 * so a request is built and never sent.
 */
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static final class Builder {

        /**
         * The id is ignored here, unlike the real builder, which records test devices.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
