/*
 * Checks that when the Mine tab is opened with no active network, it still shows the doctor's name
 * cached from an earlier signed-in reply, raises the offline toast and hides the description edit
 * control.
 */
package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;

import org.junit.Test;

/** Without a network the screens take their error path: the cached reply and a notice. */
public class NetworkLossTest extends AppTest {

    @Test
    public void withoutNetworkTheMineTabShowsTheCachedProfileAndSaysSo() {
        startSignedIn();
        String name = row("doctors", "phone", PHONE).get("realName").getAsString();
        // The profile must be cached before the network is dropped, or the later name check would
        // have nothing to read.
        await("the profile cached from the reply", () -> name.equals(pref("DoctorInfoMation", "name")));

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device report no connection to the
        // MainActivity started next.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.tv_main_mine);
        await("the offline notice", () -> "网络连接失败，请查看您的网络连接！！！".equals(lastToast()));
        assertEquals(name, ((TextView) main.findViewById(R.id.tv_mine_nickname)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_desc_edit).getVisibility());
    }
}
