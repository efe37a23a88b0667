/*
 * Drives the about screen against the stub book server: it checks the version name on show, then
 * runs the version check twice, first with the installed package as it is and then with its
 * version code lowered to 0, and last taps a platform in the share sheet. Each test starts the app
 * through TestSupport, and tearDown closes everything it opened, so the tests share no state.
 */
package com.dorrezo.reader.ui.about;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.dorrezo.reader.TestSupport;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dorrezo.reader.TestSupport.click;
import static com.dorrezo.reader.TestSupport.text;
import static com.dorrezo.reader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void showsVersionAndChannelAndOffersTheServersNewerVersion() throws Exception {
        TestSupport.startApp();
        final AboutActivity about = TestSupport.open(AboutActivity.class, null).get();
        // The expected value joins the version, 1.0.0, and the channel, official, with an
        // underscore.
        assertEquals("1.0.0_official", text(about.getWindow().getDecorView(), R.id.tvVersionName));

        click(about.findViewById(R.id.btnCheckVersion));
        // The first check keeps the installed version code as it is, so the test expects a toast
        // and no dialog.
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return "已是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Lowering the installed version code to 0 makes any version the server reports newer, so
        // the second check opens the update dialog.
        PackageInfo running = shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName());
        running.versionCode = 0;
        click(about.findViewById(R.id.btnCheckVersion));
        // The dialog only comes after the server answers, so the test waits for it instead of
        // checking right after the tap.
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("首个版本。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void shareSheetSharesThroughTheChosenPlatform() throws Exception {
        TestSupport.startApp();
        AboutActivity about = TestSupport.open(AboutActivity.class, null).get();
        click(about.findViewById(R.id.share_btn));
        // The share sheet is the latest dialog. Tapping its QQ row on a host with no QQ client
        // ends in this toast, which shows the tap reached that platform's branch.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llQQ));
        assertEquals("亲，你还没有安装QQ客户端哦~", ShadowToast.getTextOfLatestToast());
    }
}
