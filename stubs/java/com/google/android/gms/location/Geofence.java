// Stand-in for Google Play location: a geofence; only its request id is kept, the device side is GeofencingApi.deliver.
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;

    private Geofence(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * Region, transitions and expiry are dropped and build checks nothing; Play services
         * throws if any is unset.
         */
        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            return this;
        }

        public Geofence build() {
            return new Geofence(requestId);
        }
    }
}
