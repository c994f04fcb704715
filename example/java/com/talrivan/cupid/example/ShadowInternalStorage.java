package com.talrivan.cupid.example;

import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

/**
 * The device's internal storage: Robolectric's StorageManager knows no volume, so this gives it the one a device
 * has: the app's own folders lie on the default (internal) volume, whose allocatable bytes are its free space.
 */
@Implements(StorageManager.class)
public class ShadowInternalStorage extends ShadowStorageManager {

    @Implementation
    protected UUID getUuidForPath(File path) throws IOException {
        File dataDir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        if (path.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            return StorageManager.UUID_DEFAULT;
        }
        throw new FileNotFoundException("Failed to find a storage device for " + path);
    }

    @Implementation
    protected long getAllocatableBytes(UUID storageUuid) throws IOException {
        if (!StorageManager.UUID_DEFAULT.equals(storageUuid)) {
            throw new FileNotFoundException("no volume " + storageUuid);
        }
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir).getUsableSpace();
    }
}
