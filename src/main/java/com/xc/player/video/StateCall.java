package com.xc.player.video;

/** The callback that {@link VideoPlayer#setCall} keeps. */
public interface StateCall {
}
