package com.elterix.access;

import com.elterix.access.ISeDevice;

interface ISeService {
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);

    String getVersion();

    String[] getDevices();

    ISeDevice getDevice(String dev);
}
