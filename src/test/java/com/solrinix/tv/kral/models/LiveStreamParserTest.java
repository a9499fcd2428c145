/*
 * Tests LiveStreamParser.parseLiveStreamXML. It reads channel URLs first as windows-1254 and, if
 * that parse throws, again as UTF-8. The URLs go into DataManager's shared channels and into the
 * "MyPrefsFile" SharedPreferences under keys such as "StreamURL_kralworld".
 * DataManager.initStreamUrls later reads them back from there.
 */
package com.solrinix.tv.kral.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamParserTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * DataManager is a shared instance, so the second test compares URLs before and after a parse
     * rather than against fixed values.
     */
    private final DataManager data = DataManager.sharedInstance();

    private SharedPreferences prefs() {
        return context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    private List<String> urls() {
        List<String> urls = new ArrayList<String>();
        for (String id : new String[]{DataManager.KRAL_TV_ID, DataManager.KRALWORLD_TV_ID, DataManager.NTV_TV_ID, DataManager.STAR_TV_ID}) {
            urls.add(data.getChannelForId(id).getStreamingUrl());
        }
        return urls;
    }

    @Test
    public void windows1254ListStoresEachKnownChannelAndTheUrlsComeBack() {
        // Only Kral TV and Kral Pop Avrupa carry non-empty URLs. The empty url, the missing url
        // and Show TV leave nothing, which is why exactly two preferences are expected.
        String xml = "<kanallar başlık=\"Canlı yayın\"><channel name=\"Star Avrupa\"><url/></channel>"
                + "<channel name=\"Kral TV\"><url>http://a.example/kral-ışık.m3u8</url></channel>"
                + "<channel name=\"Kral Pop Avrupa\"><url>http://a.example/pop.m3u8</url></channel>"
                + "<channel name=\"Show TV\"><url>http://a.example/show.m3u8</url></channel>"
                + "<channel name=\"NTV Avrupa\"/></kanallar>";
        // In windows-1254, ı and ş are single bytes, so the URL coming back intact shows that this
        // first decode uses that charset.
        LiveStreamParser.parseLiveStreamXML(context, xml.getBytes(Charset.forName("windows-1254")));

        assertEquals("http://a.example/kral-ışık.m3u8", data.getChannelForId(DataManager.KRAL_TV_ID).getStreamingUrl());
        assertEquals("http://a.example/pop.m3u8", prefs().getString("StreamURL_kralworld", null));
        assertEquals(2, prefs().getAll().size());

        // Clearing the in-memory URL and calling initStreamUrls shows that the stored preference
        // restores it.
        data.getChannelForId(DataManager.KRALWORLD_TV_ID).setStreamingUrl(null);
        data.initStreamUrls(context);
        assertEquals("http://a.example/pop.m3u8", data.getChannelForId(DataManager.KRALWORLD_TV_ID).getStreamingUrl());
    }

    @Test
    public void utf8IsTriedWhenTheWindows1254ParseThrowsAndNothingChangesWhenBothThrow() {
        List<String> before = urls();
        // Cut-off XML fails in both charsets, so neither the channels nor the preferences change.
        LiveStreamParser.parseLiveStreamXML(context, "<channel name=\"Star Avrupa\"><url>".getBytes(StandardCharsets.UTF_8));
        assertEquals(before, urls());
        assertTrue(prefs().getAll().isEmpty());

        // "ı" in UTF-8 reads as "Ä±" in Windows-1254, and "±" can't stand in an element name.
        String xml = "<yayınlar><channel name=\"Star Avrupa\"><url>http://a.example/star.m3u8</url></channel></yayınlar>";
        // The windows-1254 parse throws on the element name, the UTF-8 retry succeeds, and Star
        // Avrupa is stored as "StreamURL_star".
        LiveStreamParser.parseLiveStreamXML(context, xml.getBytes(StandardCharsets.UTF_8));
        assertEquals("http://a.example/star.m3u8", prefs().getString("StreamURL_star", null));
    }
}
