/*
 * Checks over HTTP that the blurb servlet answers an OpenVMSBlurb request with one JSON fact
 * (responseId SST) and any other request type with the text null.
 */
package galtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BlurbIT {

	@Test
	public void servesAFactAndNullForAnotherRequest() throws Exception {
		Browser b = new Browser();
		String fact = b.text("/OpenVMSBlurbServlet", "ReqType", "OpenVMSBlurb");
		assertTrue(fact, fact.matches("\\{\"responseId\": \"SST\",\"bladesFact\": \".+\"\\}"));
		assertEquals("null", b.text("/OpenVMSBlurbServlet", "ReqType", "Other"));
	}
}
