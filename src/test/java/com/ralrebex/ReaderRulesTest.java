/*
 * Runs the typesetting of an article body through TypeSettingRelativeLayout inside a Robolectric
 * activity and checks the result. It redraws the first child of that layout into a
 * ReaderTest.Recorder canvas to see which text runs are drawn, with which paint and at which
 * coordinates. It reads the layout params of the picture children to check their size and place.
 * typeSet prepares the Content_Channel and its image list, attaches the layout, and polls the
 * inherited waitUntil until some text has been drawn.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.ralrebex.activity.R;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.Images;
import com.ralrebex.override.TypeSettingRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * TextFormWork 的排版规则：&lt;br/&gt; 换段、&lt;b&gt; 加粗、第 n 个 &lt;img/&gt; 放 feed_images[n]（只有一张图时缩小放在右边）。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderRulesTest extends AppTestBase {

	@Test
	public void textFormWorkLaysOutBreaksBoldAndPictures() throws Exception {
		// The activity is built and set up so the layout has a window and a default display whose
		// width the picture checks compare against.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// There are two image names for two img tags, so both pictures go full width; the
		// underline tag is expected to vanish while its text stays.
		ViewGroup page = typeSet(a, "<b>粗体</b>正文<br />第二<u>段</u><br/><img/>第三段<br/><img/>", "p2", "p4");
		ReaderTest.Recorder r = new ReaderTest.Recorder(page);
		// Each paragraph starts with two full-width spaces. Bold and plain text on one line come
		// out as separate drawText calls because the paint changes between them, while the
		// underlined piece merges into its paragraph's run.
		assertEquals(List.of("　　粗体", "正文", "　　第二段", "　　第三段"), r.parts);
		assertTrue(r.paints.get(0).isFakeBoldText());
		assertFalse(r.paints.get(1).isFakeBoldText());
		// The delta is zero because runs on one line share the exact same baseline y.
		assertEquals(r.at.get(0)[1], r.at.get(1)[1], 0); // 同一行，正文接在粗体后
		assertTrue(r.at.get(1)[0] > r.at.get(0)[0]);
		// The third run, "第二段", starts a new paragraph, so its baseline lies lower on the page.
		assertTrue(r.at.get(2)[1] > r.at.get(1)[1]);
		// 两张图都占满宽度，依次放在第二段、第三段之后
		assertEquals(3, page.getChildCount());
		// Child 0 is the text-drawing view that the Recorder redraws, so the pictures are children
		// 1 and 2 in markup order.
		ViewGroup.MarginLayoutParams first = (ViewGroup.MarginLayoutParams) page.getChildAt(1).getLayoutParams();
		ViewGroup.MarginLayoutParams second = (ViewGroup.MarginLayoutParams) page.getChildAt(2).getLayoutParams();
		assertEquals(a.getWindowManager().getDefaultDisplay().getWidth(), first.width);
		assertEquals(0, first.leftMargin);
		// The first picture must start below the second paragraph's baseline and end above the
		// third one's, so it sits between those two lines.
		assertTrue(first.topMargin > r.at.get(2)[1] && first.topMargin + first.height < r.at.get(3)[1]);
		assertTrue(second.topMargin > r.at.get(3)[1]);
		// Pictures load asynchronously, so the check polls the centre pixel until the bitmaps for
		// the first and second image names appear.
		waitUntil("the pictures", () -> ReaderTest.colour(page.getChildAt(1)) == ReaderTest.GREEN && ReaderTest.colour(page.getChildAt(2)) == ReaderTest.ORANGE);

		// 只有一张图：缩小放在右边，字接着排；没有 > 的 < 当作字排
		ViewGroup one = typeSet(a, "前文<img/>后文<br/>下一段<没有结束", "p3");
		// The Recorder is rebuilt for the new layout; the old recording belongs to the first page.
		r = new ReaderTest.Recorder(one);
		// With one image the img tag does not break the line, so "前文" and "后文" join, and a "<"
		// without a closing ">" is drawn as plain text.
		assertEquals("　　前文后文　　下一段<没有结束", r.text.toString());
		ViewGroup.MarginLayoutParams pic = (ViewGroup.MarginLayoutParams) one.getChildAt(1).getLayoutParams();
		// A lone picture takes its width from a dimension resource instead of the screen width.
		assertEquals(a.getResources().getDimensionPixelSize(R.dimen.content_pic_one_width), pic.width);
		// A left margin past half the screen width means the picture sits on the right side.
		assertTrue(pic.leftMargin > a.getWindowManager().getDefaultDisplay().getWidth() / 2);
		waitUntil("the picture", () -> ReaderTest.colour(one.getChildAt(1)) == ReaderTest.BLUE);

		// 正文以 </b> 或（两张图以上时）<img/> 结尾：最后一行的字照样排出来
		assertEquals(List.of("　　第一段", "　　正文", "粗体"), new ReaderTest.Recorder(typeSet(a, "第一段<br/>正文<b>粗体</b>")).parts);
		// With two images a trailing img tag still lets the last line "图前" be drawn.
		assertEquals("　　第一段　　图前", new ReaderTest.Recorder(typeSet(a, "第一段<br/>图前<img/>", "p2", "p4")).text.toString());
	}

	/** 像阅读页那样排一篇正文，等 TextFormWork 排完 */
	private static ViewGroup typeSet(Activity a, String markup, String... images) throws Exception {
		// The markup string also serves as the feed id.
		Content_Channel c = new Content_Channel();
		c.setFeed_id(markup);
		c.setContent(markup);
		List<Images> l = new ArrayList<Images>();
		for (String i : images) {
			Images img = new Images();
			// Each name becomes the file part of an image address, and the n-th name is meant for
			// the n-th img tag.
			img.setImage_id("http://img.feedservice.example/img/" + i + ".png");
			l.add(img);
		}
		c.setFeed_images(l);
		TypeSettingRelativeLayout t = new TypeSettingRelativeLayout(a);
		// The layout is set as the activity's content before it receives the article.
		a.setContentView(t);
		t.setContent(c);
		// Typesetting finishes later, so this polls until the Recorder sees at least one text run;
		// markup that draws no text would only end when waitUntil gives up.
		waitUntil("the layout", () -> new ReaderTest.Recorder(t).parts.size() > 0);
		return t;
	}
}
