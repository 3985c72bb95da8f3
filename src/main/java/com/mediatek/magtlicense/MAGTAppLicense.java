/*
 * Exposes license and device-id entry points that @Keep preserves through code shrinking. The
 * device id comes from a single static DeviceIdHolder that is created when the class loads and
 * shared by all instances. The instance methods return an empty string.
 */
package com.mediatek.magtlicense;

import android.annotation.SuppressLint;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;

import y0.DeviceIdHolder;

public class MAGTAppLicense {
  public static final DeviceIdHolder idHolder = new DeviceIdHolder();

  @RequiresApi(api = 19)
  @Keep
  public String requestAppLicense(
    String packageName,
    String requestInfo
  ){
    return "";
  }

  @Keep
  public static String requestDeviceId(){
    return idHolder.deviceId;
  }

  @SuppressLint("PackageManagerGetSignatures")
  @Keep
  public String LoadPackageData(
    String param
  ){
    return "";
  }

  @Keep
  public String getJsonPackageNameList()
  {
    return "";
  }

  @Keep
  public String searchPackage(String packageName)
  {
    return "";
  }
}
