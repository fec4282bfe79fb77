/*
 * Handles the JSON response to an updateGameInfo request. A code of 0 only logs the game info,
 * while a nonzero code, a parse exception or a transport error each reports a message through
 * onFailure.
 */
package capture;

import android.util.Log;

import com.sy.core.recordutil.SYScreenSnapshots$UpdateGameInfoListener;

import org.json.JSONObject;

import listener.ErrorListener;
import net.ResponseListener;

public final class UpdateGameInfoCallback implements ResponseListener {

  /**
   * Stored as an ErrorListener, then cast back to the listener type on success so it can read
   * val$gameInfo.
   */
  public final ErrorListener callback;

  public UpdateGameInfoCallback(SYScreenSnapshots$UpdateGameInfoListener listener) {
    this.callback = listener;
  }

  @Override
  public final void onResponse(String response) {
    try {
      JSONObject jsonObject = new JSONObject(response);
      // optInt returns 0 when "code" is missing or not numeric, so that response takes the success
      // branch.
      int errorCode = jsonObject.optInt("code");
      String msg = jsonObject.optString("message");
      if (errorCode == 0) {
        SYScreenSnapshots$UpdateGameInfoListener listener =
            (SYScreenSnapshots$UpdateGameInfoListener) this.callback;
        Log.w("SYScreenSnapshots_1.9.4", "updateGameInfo success:" + listener.val$gameInfo.toString());
      } else {
        callback.onFailure("updateGameInfo error" + msg);
      }
    } catch (Exception e) {
      // Catches malformed JSON as well as anything thrown on the success path.
      callback.onFailure("updateGameInfo exception" + e.toString());
    }
  }

  @Override
  public final void onError(String error) {
    // Called for transport-level errors, which are reported with their own prefix.
    callback.onFailure("updateGameInfo  onError\uff1a" + error);
  }
}
