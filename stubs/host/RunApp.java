/**
 * Stand-in for the phone that hosts the app, for the README's start command (not a test):
 * starts the app from its launcher against the stand-in server, lets its timer run, starts each
 * screen the app hands over to, prints each screen's name and visible texts, and saves a
 * screenshot of each under target/screens/. It clicks nothing.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrebex.AppTestBase;
import com.ralrebex.activity.RalrebexStartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp extends AppTestBase {

	@Test
	public void run() throws Exception {
		Activity screen = launch(RalrebexStartActivity.class);
		for (int n = 1; ; n++) {
			settle(1500);
			show(n, screen);
			Intent next = null;
			for (long end = System.currentTimeMillis() + 8000; next == null && System.currentTimeMillis() < end; ) {
				settle(100);
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next == null || next.getComponent() == null) {
				return;
			}
			@SuppressWarnings("unchecked")
			Class<Activity> c = (Class<Activity>) Class.forName(next.getComponent().getClassName());
			screen = launch(c, next);
		}
	}

	private static void settle(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void show(int n, Activity screen) throws Exception {
		String name = screen.getClass().getSimpleName();
		StringBuilder texts = new StringBuilder();
		View root = screen.getWindow().getDecorView();
		collect(root, texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.append(" | dialog:");
			collect(dialog.getWindow().getDecorView(), texts);
			root = dialog.getWindow().getDecorView();
		}
		System.out.println("== screen " + n + ": " + name + texts);
		File dir = new File("target/screens");
		dir.mkdirs();
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
