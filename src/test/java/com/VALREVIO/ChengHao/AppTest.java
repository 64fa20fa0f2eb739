/*
 * Robolectric tests of app start and of leaving the control screen, each begun on the fresh host
 * that AppTestBase sets up. The first checks the application class, the replaced monospace font
 * and the device list's first widgets. The second drops a logged-in diffuser's link and follows
 * the return to the device list.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.View;

import com.VALREVIO.ChengHao.BlueVersion.Activity.ControlActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.host.Diffuser;
import com.VALREVIO.ChengHao.host.Host;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

/** Jobs 1 and 15: the start, and leaving a screen */
public class AppTest extends AppTestBase {

    @Test
    public void startShowsDeviceListWithTitleBarAndSpinner() {
        grantAll();
        MainActivity main = startMain();

        assertTrue(app instanceof ScentApplication);
        // The app is expected to have replaced the platform monospace typeface with one built from
        // text_regular.ttf, read back through Robolectric's shadow.
        assertEquals("text_regular.ttf",
                ((ShadowTypeface) Shadow.extract(Typeface.MONOSPACE)).getFontDescription().getFamilyName());
        assertEquals(View.GONE, main.titleView.findViewById(R.id.btn_left).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_load).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.device_empty_text).getVisibility());
    }

    @Test
    public void lostLinkReturnsToListAndBackButtonCloses() {
        Diffuser diffuser = new Diffuser("SA_AroMini BT", "00:00:00:00:00:01", 2);
        ControlActivity control = login(diffuser);

        // Within 50 ms of the diffuser leaving range, the control screen must have started
        // MainActivity; the back button is then checked on its own.
        diffuser.outOfRange();
        Host.run(50);
        assertEquals(MainActivity.class.getName(),
                shadowOf(control).getNextStartedActivity().getComponent().getClassName());

        control.titleView.findViewById(R.id.btn_left).performClick();
        assertTrue(control.isFinishing());
    }
}
