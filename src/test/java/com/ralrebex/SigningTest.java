package com.ralrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ralrebex.net.EventListener;
import com.ralrebex.net.Network;
import com.ralrebex.object.User;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.JsonUtils;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

	@Test
	public void failedRequestReachesTheErrorPath() throws Exception {
		final int[] type = { 0 };
		final String[] error = { null };
		final CountDownLatch done = new CountDownLatch(1);
		int id = Network.getInstance(app).requestURL("http://127.0.0.1:9/kapi/api/user/?Action=user", "POST", new EventListener() {
			public void status() {
			}

			public void data(byte[] data, int len) {
			}

			public void error(int id, String description) {
				error[0] = description;
			}

			public void onResult(int t, String data) {
				type[0] = t;
				done.countDown();
			}
		}, new HashMap<String, String>(), new HashMap<String, String>());
		assertTrue(id > 0);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		assertNotEquals(0, type[0]);
		assertTrue(error[0] != null);
	}
}
