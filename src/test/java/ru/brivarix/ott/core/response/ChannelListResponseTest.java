/*
 * Parses hand-written XML with the response classes and checks what they keep. The channel list
 * keeps document order, drops the channel whose extId is 'tv/56000', attaches a nested program
 * element, and reads the paging numbers. The device list is read from XML that has whitespace
 * between its elements.
 */
package ru.brivarix.ott.core.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelListResponseTest {

    @Test
    public void readsTheBoxChannelsWithTheirProgrammeAndLeavesOutTheServiceChannels() {
        ChannelListResponse r = new ChannelListResponse();
        // Three channel elements go in and two come out: the one with extId 'tv/56000' is left
        // out.
        r.parse("<response><channels>"
                + "<channel extId='tv/1' shortName='One' longName='First' ref='r1'><program title='News'/></channel>"
                + "<channel extId='tv/56000' shortName='Service'/>"
                + "<channel extId='tv/2' shortName='Two'/>"
                + "<totalResults>3</totalResults><itemsPerPage>x</itemsPerPage>"
                + "</channels></response>");
        assertEquals(2, r.channels.size());
        assertEquals("First", r.channels.get(0).longName);
        assertEquals("News", r.channels.get(0).program.title);
        // A channel with no program element gets a null program, not an empty one.
        assertNull(r.channels.get(1).program);
        assertEquals(3, r.totalResults);
        // The non-numeric "x" becomes 0 instead of failing the parse.
        assertEquals(0, r.itemsPerPage);
    }

    @Test
    public void readsTheBoxDeviceFromIndentedXml() {
        DeviceListResponse r = new DeviceListResponse();
        // The newline and indentation around the device element must not be taken for a device.
        r.parse("<response usn='u' name='Box'><devices>\n  <device cid='c1' key='k1' name='Box' seq='7'/>\n</devices></response>");
        assertEquals(1, r.devices.size());
        assertEquals("c1", r.devices.get(0).cid);
        // The seq attribute is read as an int.
        assertEquals(7, r.devices.get(0).seq);
    }
}
