/*
 * Checks that AttributionTracker's conversion listener records install data only the first time it
 * arrives, and checks the text it builds from that data.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AttributionTrackerTest {

    @Test
    public void installDataIsRecordedOnce() {
        // Resets the tracker's static state so that this test's first delivery is the one that
        // records.
        AttributionTracker.installInfo = "";
        AttributionTracker.installDataLoaded = 0;
        Map<String, String> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("media_source", "ads");
        AttributionTracker.getInstance().conversionListener.onInstallConversionDataLoaded(data);
        String info = AttributionTracker.installInfo;
        // A second delivery of the same map must leave installInfo as the first one set it.
        AttributionTracker.getInstance().conversionListener.onInstallConversionDataLoaded(data);
        assertEquals(info, AttributionTracker.installInfo);
        // Keys missing from the map (install time, click time, first launch) show as null in the
        // text.
        assertEquals("Install Type: Non-organic\nMedia Source: ads\nInstall Time(GMT): null\nClick Time(GMT): null\nIs First Launch: null\n", info);
    }
}
