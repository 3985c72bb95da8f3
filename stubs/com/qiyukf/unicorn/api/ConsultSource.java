// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's ConsultSource (com.qiyukf.unicorn.api).
// This is a stand-in, not the library.
package com.qiyukf.unicorn.api;

/** Where a chat was opened from, and where it is routed. */
public class ConsultSource {

    public final String uri;
    public final String title;
    public final String custom;
    /** The staff group to route to. */
    public long groupId;
    /** Whether the robot answers first. */
    public boolean robotFirst;
    public long robotId;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }

    @Override
    public String toString() {
        return "ConsultSource{uri=" + uri + ", title=" + title + ", custom=" + custom + ", groupId=" + groupId
                + ", robotFirst=" + robotFirst + ", robotId=" + robotId + "}";
    }
}
