/*
 * Checks how UpdateGameInfoCallback turns replies into results for its
 * SYScreenSnapshots$UpdateGameInfoListener. The listener is built with the game info text
 * `{"lv":3}` and sends each failure message to the failures list. A reply whose code is 0 logs the
 * game info. Other codes, non-JSON text and onError each add one failure.
 */
package capture;

import static org.junit.Assert.*;

import android.app.Application;
import com.sy.core.recordutil.SYScreenSnapshots$UpdateGameInfoListener;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateGameInfoCallbackTest {
  /**
   * JUnit makes a new instance for each test, so this list and the callback below start empty in
   * every test.
   */
  private final List<String> failures = new ArrayList<>();
  private final UpdateGameInfoCallback cb =
      new UpdateGameInfoCallback(
          new SYScreenSnapshots$UpdateGameInfoListener("{\"lv\":3}", failures::add));

  @Test
  public void failedReplyReachesErrorListener() {
    // A non-zero code sends "updateGameInfo error" plus the reply's message, with no separator, to
    // the error listener.
    cb.onResponse("{\"code\":5,\"message\":\"bad sign\"}");
    assertEquals(List.of("updateGameInfo errorbad sign"), failures);
  }

  @Test
  public void successLogsGameInfoWhileNonJsonAndOnErrorFail() {
    // Code 0 adds no failure; instead the game info given to the listener is logged under the tag
    // checked below.
    cb.onResponse("{\"code\":0,\"message\":\"ok\"}");
    assertEquals(List.of(), failures);
    assertEquals(
        "updateGameInfo success:{\"lv\":3}",
        ShadowLog.getLogsForTag("SYScreenSnapshots_1.9.4").get(0).msg);
    // Text that does not parse as JSON counts as a failure; only the prefix is checked because the
    // exception text follows it.
    cb.onResponse("<html>");
    cb.onError("timeout");
    assertTrue(failures.get(0).startsWith("updateGameInfo exception"));
    // The expected onError text uses the full-width colon, written as a Unicode escape.
    assertEquals("updateGameInfo  onError\uff1atimeout", failures.get(1));
    assertEquals(2, failures.size());
  }
}
