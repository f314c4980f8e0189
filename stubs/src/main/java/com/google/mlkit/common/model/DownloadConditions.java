// Stand-in for ML Kit's model download conditions (com.google.mlkit:common, not served by any
// registry). The stand-in download needs no network, so there are no conditions to set.
package com.google.mlkit.common.model;

public class DownloadConditions {

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
