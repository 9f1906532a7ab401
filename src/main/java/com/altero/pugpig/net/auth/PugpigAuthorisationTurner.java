/*
 * Gives callers read access to the inherited active token and reports whether the state is
 * RenewingToken.
 */
package com.altero.pugpig.net.auth;

public class PugpigAuthorisationTurner extends PugpigAuthorisation {
    public String getActiveToken() {
        return this.activeToken;
    }

    public boolean isStateRenewingToken() {
        return this.state == AuthState.RenewingToken;
    }
}
