// Stand-in for androidx.camera (CameraX), which no registry here serves: only the members that
// MainApplication calls. The camera itself is a device; nothing here drives one.
package androidx.camera.core;

public final class CameraXConfig {
    private final int minimumLoggingLevel;

    private CameraXConfig(int minimumLoggingLevel) {
        this.minimumLoggingLevel = minimumLoggingLevel;
    }

    public int getMinimumLoggingLevel() {
        return minimumLoggingLevel;
    }

    public interface Provider {
        CameraXConfig getCameraXConfig();
    }

    public static final class Builder {
        private int minimumLoggingLevel = android.util.Log.DEBUG;

        public static Builder fromConfig(CameraXConfig config) {
            Builder builder = new Builder();
            builder.minimumLoggingLevel = config.minimumLoggingLevel;
            return builder;
        }

        public Builder setMinimumLoggingLevel(int level) {
            minimumLoggingLevel = level;
            return this;
        }

        public CameraXConfig build() {
            return new CameraXConfig(minimumLoggingLevel);
        }
    }

    /** Lets the camera2 stand-in make its default configuration. */
    public static CameraXConfig create() {
        return new CameraXConfig(android.util.Log.DEBUG);
    }
}
