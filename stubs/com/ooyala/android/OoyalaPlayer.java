// Stand-in for the Ooyala player SDK: keeps the player code and embed code and moves through the player states on
// play, pause, suspend and resume, telling its observers ("stateChanged"); it streams and shows no video.
package com.ooyala.android;

import java.util.Observable;

public class OoyalaPlayer extends Observable {

    public enum State { INIT, READY, PLAYING, PAUSED, SUSPENDED, ERROR }

    private final String pcode;
    private final PlayerDomain domain;
    private String embedCode;
    private State state = State.INIT;
    private State stateBeforeSuspend;

    public OoyalaPlayer(String pcode, PlayerDomain domain) {
        this.pcode = pcode;
        this.domain = domain;
    }

    /** @return false (and state ERROR) when there is no embed code to load */
    public boolean setEmbedCode(String embedCode) {
        this.embedCode = embedCode;
        boolean loaded = embedCode != null && !embedCode.isEmpty();
        setState(loaded ? State.READY : State.ERROR);
        return loaded;
    }

    public String getEmbedCode() {
        return embedCode;
    }

    public void play() {
        if (state == State.READY || state == State.PAUSED || state == State.SUSPENDED) {
            setState(State.PLAYING);
        }
    }

    public void pause() {
        if (state == State.PLAYING) {
            setState(State.PAUSED);
        }
    }

    public void suspend() {
        if (state != State.SUSPENDED) {
            stateBeforeSuspend = state;
            setState(State.SUSPENDED);
        }
    }

    public void resume() {
        if (state == State.SUSPENDED) {
            setState(stateBeforeSuspend);
        }
    }

    public State getState() {
        return state;
    }

    private void setState(State state) {
        this.state = state;
        setChanged();
        notifyObservers("stateChanged");
    }
}
