/*
 * Checks settings input rules decided on the device alone: profile length caps, the order of
 * password checks, making the picture cache folder, and the quality code in picture URLs. Each
 * test launches its screen directly and reads back view text, the toast or the result intent.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ralrebex.activity.R;
import com.ralrebex.activity.RalrebexPersonActivity;
import com.ralrebex.activity.RalrebexPersonGexingActivity;
import com.ralrebex.activity.RalrebexPersonPsActivity;
import com.ralrebex.object.User;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class SettingsRulesTest extends AppTestBase {

	/**
	 * Sixty characters, longer than every cap tested here, so each field shows where it cuts input
	 * off.
	 */
	private static final String LONG = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileInputLimits() {
		CommondVar.user = new User(); // 资料页只从已有用户的界面打开
		RalrebexPersonActivity p = launch(RalrebexPersonActivity.class);
		type(p, R.id.etxt_name, LONG);
		assertEquals(LONG.substring(0, 25), text(p, R.id.etxt_name));
		RalrebexPersonGexingActivity g = launch(RalrebexPersonGexingActivity.class,
				new Intent(app, RalrebexPersonGexingActivity.class).putExtra("text", "天天"));
		// The counter shows what is left of 50: the two characters passed in leave 48, five typed
		// leave 45, and the sixty typed are cut to 50, leaving 0.
		assertEquals("48字", text(g, R.id.TextView01));
		type(g, R.id.EditText01, "每天读一点");
		assertEquals("45字", text(g, R.id.TextView01));
		type(g, R.id.EditText01, LONG);
		assertEquals("0字", text(g, R.id.TextView01));
		click(g, R.id.ImageView01);
		assertEquals(LONG.substring(0, 50), shadowOf(g).getResultIntent().getStringExtra("text"));
	}

	@Test
	public void passwordScreenChecksOldThenNew() {
		RalrebexPersonPsActivity ps = launch(RalrebexPersonPsActivity.class,
				new Intent(app, RalrebexPersonPsActivity.class).putExtra("id", "10001").putExtra("ps", "abc123"));
		// Each row is old password, new, repeat and expected toast; the first row is valid except
		// for the old password, so the old one is checked before anything else.
		Object[][] cases = { { "abc124", "xyz789", "xyz789", R.string.ralrebex_person_psagain }, { "abc123", "xyz789", "", R.string.psagain_noinput },
				{ "abc123", "xyz789", "xyz788", R.string.psagain_error }, { "abc123", "xyz78", "xyz78", R.string.user_error_ps },
				{ "abc123", "xyz#789", "xyz#789", R.string.user_error_ps }, { "abc123", "abcdefgh123456789", "abcdefgh123456789", R.string.user_error_ps } };
		for (Object[] c : cases) {
			type(ps, R.id.EditText01, (String) c[0]);
			type(ps, R.id.EditText02, (String) c[1]);
			type(ps, R.id.EditText03, (String) c[2]);
			click(ps, R.id.ImageView02);
			assertEquals(app.getString((Integer) c[3]), toast());
		}
		assertFalse(ps.isFinishing());
	}

	@Test
	public void cacheFolderIsMadeWithItsParent() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage reported mounted, the check succeeds and leaves the image folder as a
		// directory.
		assertTrue(Ordinary.checkSDCard(Ordinary.SDCARD_PATH_IMAGE_UP, app));
		assertTrue(new File(Ordinary.SDCARD_PATH_IMAGE_UP).isDirectory());
	}

	@Test
	public void picUrlCarriesTheQualityCode() {
		String img = "http://img.feedservice.example/img/p1.png", host = "http://img1.kyimg.com/imgp/imgp?d=1&q=";
		assertEquals(host + "50&u=" + img, Tools.getPicUrl(app, img, Tools.RALREBEX_IMAGE_POSITION_LIST));
		String[] q = { "80", "50", "30" };
		for (int i = 0; i < 3; i++) {
			// Setting "2" indexes 80, 50, 30 for content pictures, which get a double ampersand
			// appended.
			Store.setUserSetting(app, "2", i);
			assertEquals(host + q[i] + "&u=" + img + "&&", Tools.getPicUrl(app, img, Tools.RALREBEX_IMAGE_POSITION_CONTENT));
		}
		// An already wrapped URL is rewrapped, not nested: its 80 becomes the current 30, since
		// the loop left index 2, and the trailing pair becomes one ampersand.
		assertEquals(host + "30&u=" + img + "&", Tools.getPicUrl(app, host + "80&u=" + img + "&&", Tools.RALREBEX_IMAGE_POSITION_PIC));
		assertNull(Tools.getPicUrl(app, null, Tools.RALREBEX_IMAGE_POSITION_LIST));
	}
}
