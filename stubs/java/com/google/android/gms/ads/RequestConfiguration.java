// Stand-in for Google Mobile Ads' request configuration: the builder's test devices.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }
    }
}
