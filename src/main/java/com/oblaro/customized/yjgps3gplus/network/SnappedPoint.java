package com.oblaro.customized.yjgps3gplus.network;

/**
 * One point of a Google Roads API snapToRoads reply: the position on the road, the index of the
 * submitted point it belongs to, and the road's place id.
 */
public class SnappedPoint {
    private location location;
    private int originalIndex;
    private String placeId;

    public SnappedPoint() {
    }

    /**
     * The snapped position in degrees.
     */
    public static class location {
        private double latitude;
        private double longitude;

        public location() {
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }

    public location getLocation() {
        return location;
    }

    public void setLocation(location location) {
        this.location = location;
    }

    /**
     * Index into the full list of submitted points; 0 until set.
     */
    public int getOriginalIndex() {
        return originalIndex;
    }

    public void setOriginalIndex(int originalIndex) {
        this.originalIndex = originalIndex;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
