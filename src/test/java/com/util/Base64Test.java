/*
 * Checks that decode returns the bytes of valid Base64, and that it turns an invalid string into a
 * Base64DecoderException.
 */
package com.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64Test {

	@Test
	public void decodesValidBase64() throws Exception {
		assertEquals("IxveZa", new String(Base64.decode("SXh2ZVph"), "UTF8"));
	}

	@Test(expected = Base64DecoderException.class)
	public void rejectsWhatIsNotBase64() throws Exception {
		// The characters * and ! are not in the Base64 alphabet, so the decode fails.
		Base64.decode("not*base64!");
	}
}
