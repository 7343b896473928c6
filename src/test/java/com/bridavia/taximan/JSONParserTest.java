package com.bridavia.taximan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class JSONParserTest extends AppHarness {

	@Test
	public void postsToTheServerThatTheSettingNamesAndParsesTheReply() throws Exception {
		JSONObject reply = post("verifyuser.php", "UserSimSerialNo", SIM_SERIAL);
		assertEquals(1, reply.getInt("success"));
		assertEquals(1, post("get_user_verify_entry.php", "VerifyID", reply.getString("userverify")).getInt("success"));
	}

	@Test
	public void nullValueGoesAsEmpty() throws Exception {
		assertEquals(0, post("verifyuser.php", "UserSimSerialNo", null).getInt("success"));
	}

	@Test
	public void noServerOrNoJsonGivesNull() throws Exception {
		assertNull(post("no_such_endpoint.php"));
		unplugBackend();
		assertNull(post("verifyuser.php", "UserSimSerialNo", SIM_SERIAL));
	}
}
