package com.sy.core.recordutil;

import listener.ErrorListener;

/**
 * The listener SYScreenSnapshots gives an updateGameInfo request: it keeps the game info sent and
 * hands failures on to the caller's ErrorListener.
 */
public class SYScreenSnapshots$UpdateGameInfoListener implements ErrorListener {

  public final Object val$gameInfo;

  final ErrorListener val$errorListener;

  public SYScreenSnapshots$UpdateGameInfoListener(Object gameInfo, ErrorListener errorListener) {
    this.val$gameInfo = gameInfo;
    this.val$errorListener = errorListener;
  }

  @Override
  public void onFailure(String message) {
    val$errorListener.onFailure(message);
  }
}
