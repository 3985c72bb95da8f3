// Stand-in for the Getui push SDK's IUserLoggerInterface (com.igexin.sdk). This is a stand-in, not
// the library.
package com.igexin.sdk;

/** Receives the SDK's debug log lines. */
public interface IUserLoggerInterface {

    void log(String s);
}
