/*
 * Checks that parse reads both fields from a JSON object and turns a missing deviceID into an
 * IllegalArgumentException.
 */
package com.ixveza.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseDataTest {

	@Test
	public void parseReadsTimestampAndDeviceId() {
		ResponseData data = ResponseData.parse("{\"timestamp\":4102444800,\"deviceID\":\"ABC123\"}");
		// 4102444800 exceeds Integer.MAX_VALUE (2147483647), so the timestamp must be read as a
		// long.
		assertEquals(4102444800L, data.timestamp);
		assertEquals("ABC123", data.deviceID);
	}

	@Test(expected = IllegalArgumentException.class)
	public void parseRejectsAKeyWithoutDeviceId() {
		ResponseData.parse("{\"timestamp\":4102444800}");
	}
}
