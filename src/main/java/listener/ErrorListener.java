package listener;

/** Receives a failure message. */
public interface ErrorListener {

  void onFailure(String message);
}
