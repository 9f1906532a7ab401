// Stand-in for the Ooyala player SDK: the domain a player is embedded on.
package com.ooyala.android;

public class PlayerDomain {
    private final String domain;

    public PlayerDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        return domain;
    }
}
