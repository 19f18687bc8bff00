// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public class VideoDefinition {
    private final String name;

    VideoDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
