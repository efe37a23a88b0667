package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Fabric (io.fabric.sdk.android.Fabric): starts nothing but a log line. */
public class Fabric {
    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
            Log.i("Fabric", "started with " + fabric.kits.length + " kit(s)");
        }
        return singleton;
    }

    /** Whether {@link #with(Fabric)} has run (the SDK's obfuscated isInitialized). */
    public static boolean j() {
        return singleton != null;
    }

    public static class Builder {
        private Kit[] kits = new Kit[0];

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        /**
         * The flag is ignored here, while Fabric uses it to turn on debug logging.
         */
        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric(kits);
        }
    }
}
