/*
 * Packs a major, minor and patch triple into an int code and back, and prints it as text;
 * SDKVersion is this library's own value.
 */
package com.mediatek.magt;

import android.annotation.SuppressLint;

import androidx.annotation.Keep;

@Keep
public final class MAGTVersion {
  public static final int BuildWeek = 2442;
  public final int major;
  public final int minor;
  public final int patch;
  public static final MAGTVersion SDKVersion = new MAGTVersion(3, 2, 12442);

  public MAGTVersion(int major, int minor, int patch) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
  }

  public static MAGTVersion FromCode(int versionCode) {
    final int last_year_v_code = 1;
    final int last_year_last_build_week = 2201;
    // A low byte of 1 with a top half above 2201 selects the reversed layout (major low, patch
    // high); any other code reads major from the top byte, minor from the next and patch from the
    // low 16 bits.
    if((versionCode & 0xff) == last_year_v_code && (versionCode >> 16) > last_year_last_build_week) {
      return new MAGTVersion(
        versionCode & 0xff,
        (versionCode >> 8) & 0xff,
        versionCode >> 16 & 0xffff
      );
    }
    return new MAGTVersion(
      (versionCode >> 24) & 0xff,
      (versionCode >> 16) & 0xff,
      versionCode & 0xffff
    );
  }

  public static int ToCode(MAGTVersion version) {
    // E.g. 3.2.12442 packs to 50475162; minor and patch must fit in 8 and 16 bits to round-trip.
    return (int)(((long)version.major << 24) |
      ((long)version.minor << 16) |
      version.patch);
  }

  public int ToCode() {
    return ToCode(this);
  }

  @SuppressLint("DefaultLocale")
  public String ToString() {
    return String.format(
      "%d.%d.%05d",
      major,
      minor,
      patch
    );
  }
}
