// Stand-in for the Getui push SDK's Tag (com.igexin.sdk), which is not served here. This is a
// stand-in, not the library.
package com.igexin.sdk;

/** A push tag. */
public class Tag {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
