package com.elterix.access;

interface ISeDevice {
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);

    String getName();

    String issueCard(in Map Param);

    String getCplc();
}
