/*
 * Sets the shared CommondVar user, client agent and Rtime to fixed values. It then checks that
 * JsonUtils.checkSign returns one fixed 40-character hex string for a three-parameter request map,
 * so any change in the signing result for these inputs fails the test.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;

import com.ralrebex.object.User;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.JsonUtils;

import java.util.HashMap;

import org.junit.Test;

public class SigningTest extends AppTestBase {

	@Test
	public void signOfAKnownRequest() {
		CommondVar.user = new User();
		CommondVar.user.setUser_id("10001");
		CommondVar.Client_Agent = "Nexus 5/Android/4.4.2/1080*1920/1.0/0";
		CommondVar.Rtime = "12345678";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", "resourcelist");
		map.put("channel_id", "SS01");
		map.put("page", "1");
		assertEquals("5e8e602d0df070e23eaa19c4e284f148f7e8ec38", new JsonUtils().checkSign(app, map, true));
	}
}
