/*
 * Reads the stored id from AppPreferences under "device_uuid", and when it is "" creates a random
 * one and saves it. The id is parsed once in the constructor, and getDeviceUuid only returns the
 * parsed value.
 */
package mc.netbet.it.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Gives this device a random UUID the first time and keeps it in UserSharedPrefs, so every later
 * start gets the same one.
 */
public class DeviceUuidFactory {

    private UUID uuid;

    public DeviceUuidFactory(Context context) {
        String id = AppPreferences.getSharedPrefValue(context, "device_uuid");
        if (id.equals("")) {
            id = UUID.randomUUID().toString();
            AppPreferences.saveSharedPrefValue(context, "device_uuid", id);
        }
        // A stored value that is not in UUID form makes fromString throw IllegalArgumentException
        // from the constructor.
        uuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
