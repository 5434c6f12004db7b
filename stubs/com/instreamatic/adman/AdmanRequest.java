// Stand-in for the Instreamatic Adman ad request.
package com.instreamatic.adman;

public class AdmanRequest {
    /**
     * Stored only; no ad server is asked with these values here.
     */
    private int siteId;
    private Region region;
    private Type type;

    public static class Builder {
        private final AdmanRequest request = new AdmanRequest();

        public Builder setSiteId(int siteId) {
            request.siteId = siteId;
            return this;
        }

        public Builder setRegion(Region region) {
            request.region = region;
            return this;
        }

        public Builder setType(Type type) {
            request.type = type;
            return this;
        }

        public AdmanRequest build() {
            return request;
        }
    }
}
