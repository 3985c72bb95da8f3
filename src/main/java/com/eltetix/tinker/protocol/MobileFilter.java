/*
 * Describes a device by OS version, manufacturer and model. The filters parsed from config use it,
 * and so does a single current-device instance built once from Build at class load.
 */
package com.eltetix.tinker.protocol;

import com.eltetix.tinker.DeviceInfoTools;

public class MobileFilter {


    public MobileFilter(String oSVersion, String manufacturer, String model) {
       OSVersion = oSVersion;
       Manufacturer = manufacturer;
       Model = model;
    }



    public String OSVersion;
    private final static MobileFilter currentDevice=new MobileFilter(DeviceInfoTools.GetOSVersion(),DeviceInfoTools.GetManufacturer(),DeviceInfoTools.GetModel());

    public String Manufacturer;

    public String Model;

    /**
     * Overloads Object.equals rather than overriding it, and compares all three strings exactly.
     * Collections that call equals(Object) will not use it.
     */
    public boolean equals(MobileFilter o) {
        return OSVersion.equals(o.OSVersion) &&
                Manufacturer.equals(o.Manufacturer) &&
                Model.equals(o.Model);
    }


    public static MobileFilter GetCurMobileFilter()
    {
        return currentDevice;
    }


}
