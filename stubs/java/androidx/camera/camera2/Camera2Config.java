// Stand-in for androidx.camera.camera2 (see stubs/java/androidx/camera/core/CameraXConfig.java).
package androidx.camera.camera2;

import androidx.camera.core.CameraXConfig;

public final class Camera2Config {
    private Camera2Config() {}

    public static CameraXConfig defaultConfig() {
        return CameraXConfig.create();
    }
}
