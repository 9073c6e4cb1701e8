package com.mellavio.transitprediction.util;

import android.os.Build;

import java.util.UUID;

/**
 * An id for this device built from its build properties, the same on every call.
 */
public class DeviceIdUtil {

    public static String getDeviceId() {
        final String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // Devices with identical build properties and fingerprint get the same id.
        return new UUID(device.hashCode(), (device + Build.FINGERPRINT).hashCode()).toString();
    }
}
