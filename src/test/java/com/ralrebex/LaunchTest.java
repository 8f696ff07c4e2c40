package com.ralrebex;

import static org.junit.Assert.assertEquals;

import com.ralrebex.activity.RalrebexMainActivity;
import com.ralrebex.activity.RalrebexStartActivity;
import com.ralrebex.tools.Store;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunHandsOverToGuestWelcome() {
		RalrebexStartActivity start = launch(RalrebexStartActivity.class);
		assertEquals(RalrebexMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("1", Store.getPreference(start, "isstart"));
	}
}
