package net;

/** Receives a server reply, or the error that stopped the request. */
public interface ResponseListener {

  void onResponse(String response);

  void onError(String error);
}
