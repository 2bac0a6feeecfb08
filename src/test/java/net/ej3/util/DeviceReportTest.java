/*
 * Checks DeviceReport's helpers on a Robolectric phone that Phone prepares: store links and their
 * fallbacks, the debug log and report files, index and duration helpers, time styles, the choice
 * of last known location, and battery readings. Each test starts from Phone.reset, so statics such
 * as ActMain.debugBuild are back to their first values and the clock is Phone.NOW in UTC. The only
 * locations and battery state the code can read are the ones a test hands to the shadows itself.
 */
package net.ej3.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.text.format.Time;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.ej3.lightandled.ActConfig;
import net.ej3.lightandled.ActMain;
import net.ej3.lightandled.Phone;
import net.ej3.lightandled.R;

@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    @Test
    public void storeLinksUseTheStoreAppOrTheWebOrSayUnsupported() {
        // No store app package is installed yet, so the link goes to the https store web page.
        DeviceReport.openMarketLink(Phone.app(), "details?id=net.ej3.lightandled");
        Intent web = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=net.ej3.lightandled", web.getDataString());
        // Because the link is started from the Application context rather than an activity, it
        // needs a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, web.getFlags());
        DeviceReport.openMarketLink(Phone.app(), "search?q=ej3");
        assertEquals("https://play.google.com/store/search?q=ej3", Phone.opened());

        // Once a package named com.android.vending is installed, the same kind of link uses the
        // market: scheme instead.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(Phone.app().getPackageManager()).installPackage(store);
        DeviceReport.openAppPage(Phone.app(), "details?id=", "net.ej3.lightandled");
        assertEquals("market://details?id=net.ej3.lightandled", Phone.opened());

        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent; the expected toast shows that this failure is caught and reported
        // instead of being thrown.
        shadowOf(Phone.app()).checkActivities(true);
        DeviceReport.openMarketLink(Phone.app(), "details?id=net.ej3.lightandled");
        assertEquals("Unsupported action", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void debugBuildShowsTheReportKeepsTheLogAndWritesFiles() throws Exception {
        // Before debugBuild is set, the entry is neither toasted nor kept, and no debug location
        // exists, so with no location given the search returns null.
        DeviceReport.logDebug("Release", "not kept", true, true);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(DeviceReport.findBestLocation(Phone.app(), 300000L));

        // Phone.reset restores debugBuild, so turning it on here does not carry over to later
        // tests; it is set before ActConfig is built so that the screen shows the debug summary.
        ActMain.debugBuild = true;
        ActConfig config = Robolectric.buildActivity(ActConfig.class).setup().get();
        TextView summary = config.findViewById(R.id.txtDebugSummary);
        assertTrue(summary.getText().toString().startsWith("+----"));
        assertFalse(summary.getText().toString().contains("not kept"));

        // In a debug build the entry is toasted as its title and text after a first line, and it
        // is kept for the summary.
        DeviceReport.logDebug("Debug", "first entry", true, true);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\nDebug\nfirst entry"));
        // Tapping the debug row brings the new entry into the summary text.
        config.findViewById(R.id.layConfigDebug).performClick();
        assertTrue(summary.getText().toString().contains("Debug\nfirst entry"));

        // In a debug build, a location with provider "debug" is found even though the test gave
        // the shadows no location.
        assertEquals("debug", DeviceReport.findBestLocation(Phone.app(), 300000L).getProvider());

        // Both files are written to the external storage directory under the given names; the test
        // checks only one marker line in each.
        DeviceReport.buildDebugReport("report.txt");
        String report = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "report.txt").toPath()));
        assertTrue(report.contains("| AppData\nappUses: "));
        DeviceReport.logMemory(Phone.app(), "memory.txt");
        String memory = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "memory.txt").toPath()));
        assertTrue(memory.contains("\nSystemAvailableMemory: "));
    }

    @Test
    public void indexOfMaxAndMinKeepTheFirstOfTies() {
        // Ties go to the lowest index: {3, 1, 3} gives 0, not 2, and indexOfMin does the same on
        // long arrays.
        assertEquals(1, DeviceReport.indexOfMax(new int[] {1, 5, 2}));
        assertEquals(0, DeviceReport.indexOfMax(new int[] {3, 1, 3}));
        assertEquals(1, DeviceReport.indexOfMin(new long[] {5L, 1L, 9L}));
        assertEquals(0, DeviceReport.indexOfMin(new long[] {2L, 5L, 2L}));
    }

    @Test
    public void durationsAndTimeStyles() {
        // 125 minutes plus 59 999 ms shows as 2h05m, because leftover seconds are dropped, not
        // rounded.
        assertEquals("2h05m", DeviceReport.formatDuration(0L, 125 * 60000L + 59999L));
        // Swapping the two instants gives the same result.
        assertEquals("2h05m", DeviceReport.formatDuration(125 * 60000L, 0L));
        // Hours are not wrapped at 24, so 1500 minutes is 25h00m.
        assertEquals("25h00m", DeviceReport.formatDuration(0L, 1500 * 60000L));

        // Time.set takes second, minute, hour, day, a zero-based month and year, so this is
        // Thursday 22 September 2011, 14:30:00 UTC; each index into styles is a style number.
        Time t = new Time("UTC");
        t.set(0, 30, 14, 22, 8, 2011);
        t.normalize(false);
        String[] styles = {"22-Sep", "22-Sep.-2011", "Th.22-Sep.-2011", "Th. 22 Sep.'11", "Th.", "Thursday",
                "20110922T143000Z", "@458", ""};
        for (int style = 0; style < styles.length; style++) {
            assertEquals(styles[style], DeviceReport.formatTimeStyle(t, style));
        }
    }

    @Test
    public void bestLocationIsTheMostAccurateRecentOneOrElseTheNewest() {
        // Phone.location dates each fix at NOW minus its age, so both fall within the 300 000 ms
        // window and the more accurate network fix beats the newer GPS one.
        Phone.location(LocationManager.GPS_PROVIDER, 1.0, 1.0, 60000L, 50.0f);
        Location network = Phone.location(LocationManager.NETWORK_PROVIDER, 2.0, 2.0, 120000L, 10.0f);
        assertSame(network, DeviceReport.findBestLocation(Phone.app(), 300000L));

        // These replace the earlier fixes, and both are older than the window; their accuracies
        // are equal, so only age separates them and the newer GPS fix is taken.
        Location gps = Phone.location(LocationManager.GPS_PROVIDER, 1.0, 1.0, 600000L, 5.0f);
        Phone.location(LocationManager.NETWORK_PROVIDER, 2.0, 2.0, 1200000L, 5.0f);
        assertSame(gps, DeviceReport.findBestLocation(Phone.app(), 300000L));
    }

    @Test
    public void batteryInfoComesFromTheStickyBroadcast() {
        // With no sticky battery broadcast, the level reads -1 and the other three values read 0;
        // after one is sent, index 0 is the level in percent (scale 100) and index 3 is the
        // plugged value.
        assertArrayEquals(new int[] {-1, 0, 0, 0}, DeviceReport.getBatteryInfo(Phone.app()));
        Phone.battery(45, 2);
        int[] info = DeviceReport.getBatteryInfo(Phone.app());
        assertEquals(45, info[0]);
        assertEquals(2, info[3]);
    }
}
