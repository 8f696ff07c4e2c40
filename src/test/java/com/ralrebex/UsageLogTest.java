/*
 * Checks that a launch writes a usage line and sends it away. With a fresh user id put in the
 * preferences and in CommondVar, starting the start activity must record a line beginning
 * "<id>,1,2001," at the StubServer. After that, neither LogRecord's text nor the USER_LOG_RECORD
 * preference may still contain ",2001,".
 */
package com.ralrebex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrebex.activity.RalrebexStartActivity;
import com.ralrebex.object.User;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Store;

import java.util.List;

import org.junit.Test;

import stubserver.StubServer;

public class UsageLogTest extends AppTestBase {

	@Test
	public void launchLineReachesTheServerAndLeavesTheDevice() {
		// The id comes from nanoTime so this run's record is kept apart from earlier runs. The
		// StubServer keeps its state in system properties for the whole JVM, so old lines under a
		// reused id could satisfy the wait.
		String id = "u" + System.nanoTime();
		Store.setPreference(app, Store.USER_ID, id);
		CommondVar.user = new User();
		CommondVar.user.setUser_id(id);
		launch(RalrebexStartActivity.class);
		waitUntil("the launch line at the stand-in", () -> StubServer.record(id).get("signflag") != null
				&& ((List<?>) StubServer.record(id).get("signflag")).stream().anyMatch(l -> l.toString().startsWith(id + ",1,2001,")));
		waitUntil("the local log cleared", () -> !LogRecord.getInstance(app).getLogString().contains(",2001,"));
		assertFalse(Store.getPreference(app, Store.USER_LOG_RECORD).contains(",2001,"));
	}
}
