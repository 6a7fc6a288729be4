/*
 * Runs the About screen version check against the test server, accepts the update dialog and
 * checks what follows. With room on storage, the package is downloaded over any older file,
 * matched by MD5 against the server's copy and handed to the installer by a VIEW intent. Without
 * room, a toast is shown and no file is left. Each test sets free space first through
 * ShadowStatFs.
 */
package com.rensara.wallet.oneplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.rensara.wallet.oneplus.business.VersionControl;
import com.rensara.wallet.oneplus.utils.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The version check from the About screen, the download and the install. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    /**
     * SettingsActivity, started fresh before each test; its version item starts the check.
     */
    private Activity settings;

    @Before
    public void phone() throws Exception {
        Screens.serverAndNfc(true);
        settings = Screens.start(SettingsActivity.class);
    }

    private static void freeSpace(int blocks) {
        // Registers 1000000 blocks in total for external storage, with the given number both free
        // and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, blocks, blocks);
    }

    /** the foreground check, up to its update dialog */
    private void check() {
        // Clicks the version item and waits until the update dialog shows its title and notes.
        settings.findViewById(R.id.item_version).performClick();
        Screens.waitFor(() -> Screens.dialog() != null && Screens.shows(settings).contains("立即更新"));
        assertTrue(Screens.shows(settings).contains("dialog:\n    版本更新\n    修复已知问题，提升刷卡稳定性。\n"));
    }

    @Test
    public void theNewerPackageIsDownloadedCheckedAndInstalled() throws Exception {
        freeSpace(1000000);
        File apk = new File(new VersionControl(settings, true).getDownloadFileName());
        // A stale file at the download path must be replaced; the MD5 comparison with the server's
        // package shows it was.
        Files.write(apk.toPath(), "an older download".getBytes(StandardCharsets.UTF_8));
        check();
        Screens.dialog().findViewById(R.id.btn_confirm).performClick();
        Intent install = Screens.next(settings);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk, new File(install.getData().getPath()));
        assertEquals(Md5Util.Md5ByFile(new File("stubs/walletserver/data/wallet-2.4.23.apk")), Md5Util.Md5ByFile(apk));
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSpaceNothingIsInstalled() {
        freeSpace(0);
        check();
        Screens.dialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "存储空间不足，无法下载".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("存储空间不足，无法下载", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(new VersionControl(settings, true).getDownloadFileName()).exists());
    }
}
