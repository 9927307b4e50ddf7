package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the Google+ entry point: the API key and its (empty) options a client is built with.
 */
public final class Plus {
    public static final Api<PlusOptions> API = new Api<>();

    private Plus() {
    }

    public static final class PlusOptions {
        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
