/*
 * Models the reply to an initialization call: a result code, message and timestamp around a
 * DataBean of client switches, per-provider login toggles, URLs and assorted settings. Apart from
 * getClientSwitch, every type here is plain public fields, so callers read and write values
 * directly.
 */
package com.kr.sdk.entity;

public class InitResult {
  /**
   * DISABLE and ENABLE use the same 0/1 scale as the int enabled fields in ThirdLoginBean's nested
   * classes, so a fresh bean's 0 equals DISABLE.
   */
  public static final int DISABLE = 0;
  public static final int ENABLE = 1;

  /**
   * Boxed, so it stays null when no code was set, and unboxing it straight into an int would then
   * throw.
   */
  public Integer code;
  public String msg;
  public DataBean data;
  public long timestamp;

  public static class DataBean {
    public ClientSwitch clientSwitch;
    public ThirdLoginBean thirdLogin;
    public ClientUrl clientUrl;
    public boolean audioSwitch;
    public String pwdLife;
    public String pagr;
    public String uagr;
    public int regionMinAge;
    public boolean ageCheckBox;
    public boolean needAgeConfirm;
    public String childArgUrl;
    public int heartEnable;
    public int heartFreq;
    public int kefuInterval;
    public boolean googleCrossDistrict;

    // Never returns null; falls back to default switches when the server sent none.
    public ClientSwitch getClientSwitch() {
      // The new instance is stored back into the field, so every later call returns the same
      // object and changes made to it persist.
      if (clientSwitch == null) {
        clientSwitch = new ClientSwitch();
      }
      return clientSwitch;
    }

    public static class ClientSwitch {
      public boolean td;
      public boolean marketAppsFlyer;
      public boolean marketFacebook;
      public boolean sobot;
      public boolean kefu;
      /**
       * A ClientSwitch made by its constructor, as getClientSwitch does, starts with krData,
       * webAccelerated, gamestats and twitterWebviewEnabled on and every other switch off; td,
       * marketAppsFlyer, marketFacebook, sobot, kefu and didGt get false from Java's default.
       */
      public boolean krData = true;
      public boolean webAccelerated = true;
      public boolean clientFocus = false;
      public boolean useNewClientFocus = false;
      public boolean disableNewClientFocusForUnionChannelLogin = false;
      public boolean disableNewClientFocusForUnionChannelPay = false;
      public boolean pgs = false;
      public boolean gamestats = true;
      public boolean agesignals = false;
      public boolean didGt;
      public boolean twitterWebviewEnabled = true;
    }

    public static class ClientUrl {
      public String kefu;
      public String kefuServ;
      public String emailSystemUrl;
      public String accCenterUrl;
      public String bizsiren;
    }

    public static class ThirdLoginBean {
      /**
       * Any of these entries may be null; one built by its constructor has enabled 0, whether the
       * initializer is written out or not.
       */
      public FbLoginBean fbLogin;
      public GoogleLoginBean googleLogin;
      public LineLoginBean lineLogin;
      public NaverLoginBean naverLogin;
      public TwitterLoginBean twitterLogin;
      public EmailRegBean emailReg;
      public EmailLoginBean emailLogin;
      public TouristBean tourist;
      public PGSLogin pgsLogin;
      public PreambleCodeLogin preambleCodeLogin;

      public static class FbLoginBean {
        public int enabled = 0;
      }

      public static class GoogleLoginBean {
        public int enabled = 0;
      }

      public static class LineLoginBean {
        public int enabled = 0;
      }


      public static class NaverLoginBean {
        public int enabled = 0;
      }


      public static class TwitterLoginBean {
        public int enabled = 0;
      }

      public static class EmailRegBean {
        public int enabled;
      }

      public static class EmailLoginBean {
        public int enabled;
      }

      public static class TouristBean {
        public int enabled;
      }

      public static class PGSLogin {
        public int enabled = 0;
      }

      public static class PreambleCodeLogin {
        public int enabled = 0;
      }

      public static class QrLoginBean {
        public int enabled;
      }

    }
  }
}
