/*
 * Runs DeviceScoreUtils.getDeviceScore, and its Bridge entry, against a ScoreFileServer that
 * serves two files from a temporary folder. One file holds SoC rows of score columns, each keyed
 * by EncryptUtils.md5 of its key. The other pairs md5("Pixel 7") with md5("sm8250"). Each call
 * answers through a callback that adds to a list. The helpers poll that list while idling the main
 * looper, then read the text after the "code:" prefix as JSON.
 */
package com.taldalia.tool.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taldalia.sytools.Bridge;
import com.taldalia.sytools.MainAct;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.ScoreFileServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceScoreUtilsTest {
    /**
     * Each key gets one SoC row. The first ten match the hardware strings in hardwareKeys by
     * index, "robolectric" is the row the default shadow hardware is expected to hit, and the last
     * serves the emulator case.
     */
    private static final String[] KEYS = {"sm8250", "qcom_888", "qcom_kona", "exynos9810", "mt6765",
            "kirin980", "hi_kirin", "t610", "rk3399", "custom_chip", "robolectric", "omap4 panda board"};
    private MainAct act;
    private ScoreFileServer server;

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(MainAct.class).setup().get();
        File dir = Files.createTempDirectory("score").toFile();
        StringBuilder soc = new StringBuilder();
        for (String key : KEYS) {
            // Row layout: the key's hash, the key, then #-separated fields c, g and the tier
            // columns t3, t4, t5. The tests read these back as cpu_score, gpu_score and tire.
            soc.append(EncryptUtils.md5(key)).append(key).append("#c#g#t3#t4#t5\n");
        }
        // A row with a single field, used to get the "score data error" answer when the hardware
        // is "short".
        soc.append(EncryptUtils.md5("short")).append("short#c\n");
        Files.write(new File(dir, "49f5558636f206ba5cc7fd1cf0236485").toPath(), soc.toString().getBytes());
        Files.write(new File(dir, "b8e6941aece8497da79d01befb33c02a").toPath(),
                (EncryptUtils.md5("Pixel 7") + EncryptUtils.md5("sm8250") + "\n").getBytes());
        // The server address is read from the taldalia.score.url system property, and tearDown
        // stops the server after each test.
        server = new ScoreFileServer(System.getProperty("taldalia.score.url"), dir);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 200 times at 20 ms apiece, about 4 s, and idles the main looper each round so
     * callbacks posted there can run. If nothing has arrived by then, res.get(0) throws
     * IndexOutOfBoundsException and the test fails.
     */
    private static String await(List<String> res) throws InterruptedException {
        for (int i = 0; i < 200 && res.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return res.get(0);
    }

    private String score(String query) throws Exception {
        List<String> res = new ArrayList<>();
        DeviceScoreUtils.getDeviceScore(act, query, (code, data) ->
                res.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off main ") + code + ":" + data));
        return await(res);
    }

    @Test
    public void bridgeGetDeviceScore() throws Exception {
        List<String> msgs = new ArrayList<>();
        Bridge.init(msgs::add);
        // The bridge call returns null at once. Its answer arrives later through the listener
        // given to Bridge.init, with the score JSON escaped inside "data". The string tier "4"
        // picks column t4.
        assertNull(Bridge.getDeviceScore("{\"tier\":\"4\"}"));
        assertEquals("{\"methodName\":\"getDeviceScore\",\"result\":true,\"data\":\"{\\\"score\\\":\\\"robolectric\\\","
                + "\\\"cpu_score\\\":\\\"c\\\",\\\"gpu_score\\\":\\\"g\\\",\\\"tire\\\":\\\"t4\\\"}\"}", await(msgs));
    }

    private String field(String query, String name) throws Exception {
        // substring(2) drops the one-digit code and its colon, so "0:{...}" becomes "{...}". An
        // error answer has no JSON after the prefix, so JSONObject would throw.
        return new JSONObject(score(query).substring(2)).getString(name);
    }

    @Test
    public void hardwareKeys() throws Exception {
        String[] hardware = {"Qualcomm Technologies, Inc SM8250", "Snapdragon 888", "Qualcomm kona",
                "Samsung Exynos 9810", "Based on MT6765", "Hisilicon Kirin 980", "Hisilicon Kirin",
                "Unisoc T610", "Rockchip RK3399 board", "Custom-Chip"};
        for (int i = 0; i < hardware.length; i++) {
            ShadowBuild.setHardware(hardware[i]);
            assertEquals(hardware[i], KEYS[i], field("{\"tier\":3}", "score"));
        }
        // Unlisted SoC: the model's entry in the device file names it.
        ShadowBuild.setHardware("unlisted");
        ShadowBuild.setModel("Pixel 7");
        // The hardware matches no SoC row, but the device file pairs this model with the sm8250
        // hash, so the sm8250 row answers.
        assertEquals("sm8250", field("{}", "score"));
        ShadowBuild.setHardware("ranchu");
        // With emulator hardware and check_simulator "true", the omap4 row answers even though the
        // model still maps to sm8250.
        assertEquals("omap4 panda board", field("{\"check_simulator\":\"true\"}", "score"));
        ShadowBuild.setModel("Other");
        // With check_simulator "false", an unknown model and no matching hardware give code 1 with
        // empty data.
        assertEquals("1:", score("{\"check_simulator\":\"false\"}"));
        ShadowBuild.setHardware("short");
        assertEquals("1:score data error", score("{}"));
    }

    // 4 and 5 pick their column, anything else the default; a query without "tier" keeps the last one.
    @Test
    public void tierChoice() throws Exception {
        assertEquals("t4", field("{\"tier\":4}", "tire"));
        assertEquals("t5", field("{\"tier\":\"5\"}", "tire"));
        assertEquals("t5", field("{}", "tire"));
        assertEquals("t3", field("{\"tier\":\"\"}", "tire"));
        assertEquals("t3", field("{\"tier\":7}", "tire"));
        // A non-empty tier that is not a number fails the whole query, whereas the empty string
        // two lines up falls back to t3.
        assertEquals("1:query data json error", score("{\"tier\":\"high\"}"));
    }
}
