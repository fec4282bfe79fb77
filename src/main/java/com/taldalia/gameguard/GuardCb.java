package com.taldalia.gameguard;

/**
 * Unity's receiver for the result of GameGuard.init.
 */
public interface GuardCb {

    void onMsg(boolean enable);
}
