/*
 * Tests SsdpDiscovery's two text helpers with no network traffic. parseAnswer turns the text of an
 * answer and the sender's address into a DeviceRequest, or null when it names no device.
 * createSearch builds the text of the M-SEARCH request.
 */
package velsato.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The SSDP search and the device an answer names (EthernetPort's identification).
 */
public class SsdpDiscoveryTest {

	@Test
	public void anAnswerNamesTheProfileOfItsServerHeaderAtTheSendersAddress() {
		// The last token of the Server header holds the profile as three fields split by '|'. The
		// expected name shows the '-' of the first field turned into '/', and the second field
		// becomes the build.
		String answer = "HTTP/1.1 200 OK\r\n"
			+ "CACHE-CONTROL: max-age=1800\r\n"
			+ "Server: Linux/2.6 UPnP/1.0 VelsaTo-BFT3|20070312|1.2\r\n"
			+ "ST: upnp:rootdevice\r\n\r\n";

		DeviceRequest request = SsdpDiscovery.parseAnswer(answer, "127.0.0.1", null);

		assertEquals("VelsaTo/BFT3", request.getProfile().getName());
		assertEquals("20070312", request.getProfile().getBuild());
		assertEquals("127.0.0.1", request.getUri().getHost());
		// The profile's URI fragment is carried in the device URI, so the URI holds both the
		// sender's host and the profile.
		assertEquals(request.getProfile().getURIFragment(), request.getUri().getFragment());
	}

	@Test
	public void answersWithoutProfileOrNotOkNameNoDevice() {
		// The first answer is null because its Server header has no '|' fields. The second is null
		// even with a valid profile, because the status is not 200.
		assertNull(SsdpDiscovery.parseAnswer("HTTP/1.1 200 OK\r\nSERVER: Linux/2.6 UPnP/1.0 box/1.0\r\n\r\n", "127.0.0.1", null));
		assertNull(SsdpDiscovery.parseAnswer("HTTP/1.1 404 Not Found\r\nSERVER: VelsaTo-BFT3|20070312|1.2\r\n\r\n", "127.0.0.1", null));
	}

	@Test
	public void theSearchAsksForTheTargetAndWaitsWholeSeconds() {
		String search = SsdpDiscovery.createSearch("127.0.0.1:1900", "upnp:rootdevice", 2500);
		assertTrue(search.startsWith("M-SEARCH * HTTP/1.1\r\n"));
		assertTrue(search.contains("\r\nMAN: \"ssdp:discover\"\r\n"));
		// MX gets the wait in whole seconds. 2500 ms gives 2, so the value is not rounded up. 300
		// ms gives 1 rather than 0.
		assertTrue(search.contains("\r\nMX: 2\r\n"));
		assertTrue(search.contains("\r\nST: upnp:rootdevice\r\n"));
		assertTrue(search.endsWith("\r\n\r\n"));
		assertTrue(SsdpDiscovery.createSearch("127.0.0.1:1900", "ssdp:all", 300).contains("\r\nMX: 1\r\n"));
	}
}
