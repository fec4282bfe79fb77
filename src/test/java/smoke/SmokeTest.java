package smoke;

import static org.junit.Assert.*;

import android.app.Application;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmokeTest {
    @Test
    public void starts() {
        UnityPlayerActivity a = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertSame(a, UnityPlayer.currentActivity);
        assertEquals("TaldaLia", a.getString(com.taldalia.tool.R.string.app_name));
        assertEquals(2131492903, com.taldalia.tool.R.string.app_name);
    }
}
