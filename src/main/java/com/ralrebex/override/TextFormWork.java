/*
 * Lays out content text holding <br>, <img> and <b> tags into rows on a worker thread, and draws
 * the rows that fall in the visible scroll window. setContent restarts layout: init stops any
 * running pass, resets the shared rows, pictures and bold stack, and starts CharDealRunable, which
 * measures characters, wraps rows and hands tags to managerLable. Positions are kept in rows of
 * baseY pixels, so pictures and paragraph gaps give fractional rows. The finished pass sends the
 * total height in pixels to the handler, and onDrawCanvas draws text rows and adds picture views
 * to the layout as they come into range.
 */
package com.ralrebex.override;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrebex.activity.R;
import com.ralrebex.dialog.RalrebexImgShowDialog;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.tools.Tools;

import greendroid.image.ImageFitProcessor;

import java.util.ArrayList;
import java.util.Vector;

public class TextFormWork {

	private static final String TAG = "TEXTFORMWORK";

	private Paint mPaint;

	private String mString;

	private float viewWidth;

	private int onePicWidth;
	private int onePicHeight;
	private int onePicOffset;

	private int morePicWidth;
	private int morePicHeight;

	private int mainLeftOffset;

	/**
	 * Height of one row in pixels, from font top to bottom; row numbers are multiplied by it to
	 * get y positions.
	 */
	private float baseY;

	private Vector<PublishLine> vector = new Vector<PublishLine>();

	private Vector<PicPublishNor> vectorPic = new Vector<PicPublishNor>();

	/**
	 * Stack of open <b> tags; only true is pushed, so text is bold while the stack is non-empty.
	 */
	private Vector<Boolean> isBoldVector = new Vector<Boolean>();

	private PublishLine publishLine;

	private StringBuffer sb;

	/**
	 * Position of the row being built, in rows of baseY; pictures and paragraph gaps add
	 * fractional amounts.
	 */
	private float lineNum = 0;

	private Thread thread = null;
	private CharDealRunable runable = null;
	private Context mContext;
	private Drawable drawable;
	private TypeSettingRelativeLayout.TypeSettingHandler mHandler;
	private Content_Channel mContent;

	private int[] mScrollY;

	private ImageFitProcessor mProcessor;

	private ImageFitProcessor mOnePicProcessor;

	private RalrebexImgShowDialog dialog;

	/**
	 * Number of feed images; exactly one selects the layout where a small picture floats at the
	 * top right and text wraps beside it.
	 */
	private int count;

	private boolean isBold() {
		int size = isBoldVector.size();
		boolean isBold = false;
		for (int i = 0; i < size; i++) {
			boolean b = isBoldVector.get(i);
			if (b) {
				isBold = true;
				break;
			}
		}
		return isBold;
	}

	public void setContent(Content_Channel content_Channel) {
		mContent = content_Channel;
		onChange();
	}

	public void onChange() {
		init();
	}

	public void setScrollY(int[] scrollY) {
		mScrollY = scrollY;
	}

	public TextFormWork(float width, Context context,
			TypeSettingRelativeLayout.TypeSettingHandler handler) {
		int outOffset = context.getResources().getDimensionPixelSize(
				R.dimen.type_setting_outoffset_leftright);

		viewWidth = width - outOffset * 2;

		mContext = context;
		drawable = mContext.getResources().getDrawable(
				R.drawable.reader_blank_feed_icon);

		onePicWidth = context.getResources().getDimensionPixelSize(
				R.dimen.content_pic_one_width);
		onePicHeight = context.getResources().getDimensionPixelSize(
				R.dimen.content_pic_one_height);
		onePicOffset = context.getResources().getDimensionPixelSize(
				R.dimen.content_pic_one_offset);

		morePicWidth = (int) width;
		morePicHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.content_pic_height);

		mainLeftOffset = mContext.getResources().getDimensionPixelSize(
				R.dimen.type_setting_outoffset_leftright);
		mHandler = handler;
	}

	// When c is punctuation, cut the buffer back to its last non-punctuation
	// char and return the cut part, so the next line does not begin with punctuation.
	private String punctuationDealWith(char c) {
		if (PublishUtils.isPunctuation(c)) {
			StringBuffer stringBuffer = new StringBuffer();
			int size = sb.length();
			// Scans back to the last non-punctuation char and carries it along with the
			// punctuation after it, so with sb holding word chars x y and then punctuation p, the
			// cut part is "y p" and x stays; if sb is all punctuation, nothing is cut and "" is
			// returned.
			for (int i = size - 1; i >= 0; i--) {
				char lastChar = sb.charAt(i);
				if (!PublishUtils.isPunctuation(lastChar)) {
					stringBuffer.append(sb.substring(i));
					sb.delete(i, sb.length());
					break;
				}
			}
			return stringBuffer.toString();
		} else {
			return "";
		}
	}

	private float getBaseY() {
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		return fontMetrics.bottom - fontMetrics.top;
	}

	/**
	 * Distance from the top of row 0 to its glyph tops, since ascent is negative and the first
	 * baseline sits at baseY.
	 */
	private float getTextTopOffset() {
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		return baseY + fontMetrics.ascent;
	}

	private void init() {
		// The previous layout thread is stopped and waited for before the shared buffers and
		// vectors are reset for the new content.
		if (runable != null) {
			runable.setRunning(false);
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
			runable = null;
			thread = null;
		}

		count = mContent.getFeed_images().size();
		mString = mContent.getContent();
		mPaint = getPaint();

		baseY = getBaseY();
		sb = new StringBuffer();

		vector.clear();
		vectorPic.clear();
		isBoldVector.clear();
		publishLine = new PublishLine(mPaint, 0);
		lineNum = 0;

		startThread();
	}

	private void startThread() {
		runable = new CharDealRunable();
		thread = new Thread(runable);
		thread.start();
	}

	private Paint getPaint() {
		return PublishUtils.getPaint(mContext);
	}

	/**
	 * Rows covered by the single floating picture, e.g. a 300 px picture with baseY 40 covers rows
	 * 0 to 7.5.
	 */
	private float[] getRange(float heigh) {
		float[] range = new float[2];
		range[0] = 0;
		range[1] = heigh / baseY;
		return range;
	}

	/**
	 * Bold text is measured with a bold copy of mPaint, so it wraps at its wider width.
	 */
	private float getMeasureText(String s) {
		float w;
		if (!isBold()) {
			w = mPaint.measureText(s);
		} else {
			Paint paint = getBoldPaint();
			w = paint.measureText(s);
		}
		return w;
	}

	private void managerLable(String sub, int i) {
		// A line break commits pending text as a finished row, then adds a spacer unless the last
		// row already is one, so repeated breaks give a single gap.
		if (PublishUtils.LABLE_BR.equals(getNoSpace(sub))) {
			if (!"".equals(getNoSpace(sb.toString()))
					|| !"".equals(publishLine.getText())) {
				TextPublishNor publishBase = getTextPublishNor();
				publishLine.setPublishBase(publishBase);
				vector.add(publishLine);
				lineNum++;
				publishLine = new PublishLine(mPaint, lineNum);
			}

			if (!isLinebreaks()) {
				PublishLine p = getOneEmptyPublishLine();
				vector.add(p);
			}

			sb = new StringBuffer();
		} else if (PublishUtils.LABLE_IMG.equals(sub)) {
			int leftOffet = 0;
			int w;
			int h;
			float start;
			if (count == 1) {
				w = onePicWidth;
				// For example viewWidth 680, onePicWidth 200, onePicOffset 20 and mainLeftOffset
				// 20 place the picture 480 px from the parent's left.
				leftOffet = (int) (viewWidth - onePicWidth - onePicOffset + mainLeftOffset);
				h = onePicHeight;
				start = getTextTopOffset() / baseY;
			} else {
				if (!isLinebreaks()) {
					PublishLine p = getOneEmptyPublishLine();
					vector.add(p);
				}

				w = morePicWidth;
				h = morePicHeight;
				start = lineNum;
			}
			// onDrawCanvas uses the start and end rows to tell when the picture's top or bottom is
			// in view.
			float endLine = start + h / baseY;
			PicPublishNor picPublishNor = new PicPublishNor(mPaint, start,
					leftOffet, endLine);
			picPublishNor.setWidthHeight(w, h);
			vectorPic.add(picPublishNor);
			if (count != 1) {
				// Moves lineNum past the picture and a spacer, then starts a new row; pending text
				// in sb is kept and goes into that row.
				lineNum = lineNum + h / baseY;
				PublishLine p = getOneEmptyPublishLine();
				vector.add(p);

				publishLine = new PublishLine(mPaint, lineNum);
			} else if (i == mString.length()) {
				TextPublishNor publishBase = getTextPublishNor();
				publishBase.setString(sb.toString());
				publishLine.setPublishBase(publishBase);
				vector.add(publishLine);
				sb = new StringBuffer();
				lineNum = lineNum + 1;
				PublishLine p = getOneEmptyPublishLine();
				vector.add(p);
			}
		} else if (PublishUtils.LABLE_B_START.equals(sub)) {
			// Pending normal text is committed as a segment of the same row, so the bold segment
			// starts where it ends.
			if (!"".equals(getNoSpace(sb.toString()))) {
				TextPublishNor textPublishNor = getTextPublishNor();
				publishLine.setPublishBase(textPublishNor);
				sb = new StringBuffer();
			}

			isBoldVector.add(true);
		} else if (PublishUtils.LABLE_B_END.equals(getNoSpace(sub))) {
			// Committed while the stack still holds this tag, so the closing segment gets the bold
			// paint; extra closing tags leave an empty stack unchanged.
			if (sb.length() != 0) {
				TextPublishNor textPublish = getTextPublishNor();
				publishLine.setPublishBase(textPublish);
				sb = new StringBuffer();
			}

			if (isBoldVector.size() != 0) {
				isBoldVector.remove(isBoldVector.size() - 1);
			}
		}
	}

	/**
	 * A spacer row draws nothing and advances lineNum by PAR_SPACE to separate paragraphs.
	 */
	private PublishLine getOneEmptyPublishLine() {
		PublishLine p = new PublishLine(mPaint, lineNum);
		p.setEmpty(true);
		lineNum = lineNum + PublishUtils.PAR_SPACE;
		return p;
	}

	/**
	 * A segment starts at the x where the row's earlier segments end, each measured with its own
	 * paint, and gets bold paint while any <b> is open.
	 */
	private TextPublishNor getTextPublishNor() {
		TextPublishNor publishBase = new TextPublishNor(mPaint, lineNum,
				publishLine.getEndIndex());
		if (isBold()) {
			publishBase.setPaint(getBoldPaint());
		}
		publishBase.setString(sb.toString());
		return publishBase;
	}

	/**
	 * True when nothing is laid out yet or the last row is a spacer, meaning the next text starts
	 * a paragraph.
	 */
	private boolean isLinebreaks() {
		int size = vector.size();
		boolean empty = true;
		if (size > 0) {
			PublishLine p = vector.elementAt(size - 1);
			empty = p.isEmpty();
		}
		return empty;
	}

	private String getNoSpace(String s) {
		return s.replaceAll(PublishUtils.FULL_SPACE, "").replaceAll(PublishUtils.HALF_FULL_SPACE, "");
	}

	private Paint getBoldPaint() {
		Paint paint = new Paint(mPaint);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setFakeBoldText(true);
		return paint;
	}

	public void onDrawCanvas(Canvas canvas, RelativeLayout layout) {
		synchronized (this) {
			if (null != mScrollY) {
				// Converts the pixel window to rows with one row of margin each side: pixels 400
				// to 1200 with baseY 40 give rows 9 to 31.
				float scrollStartY = mScrollY[0] / baseY - 1;
				float scrollEndY = mScrollY[1] / baseY + 1;
				int size = vector.size();
				for (int i = 0; i < size; i++) {
					PublishLine publishLine = vector.get(i);
					float line = publishLine.lineNum;
					if (line >= scrollStartY && line <= scrollEndY) {
						publishLine.onDraw(canvas, baseY);
					}
				}

				int sizePic = vectorPic.size();
				for (int i = 0; i < sizePic; i++) {
					PicPublishNor picPublishNor = vectorPic.get(i);
					// Out of range, only the picture's bitmap is dropped; its view stays in the
					// layout and is not added again.
					if ((picPublishNor.lineNum >= scrollStartY && picPublishNor.lineNum <= scrollEndY)
							|| (picPublishNor.endLineNum >= scrollStartY && picPublishNor.endLineNum <= scrollEndY)) {
						if (!picPublishNor.isSubView) {
							// The index in vectorPic also picks the entry of getFeed_images(), so
							// the n-th <img> shows the n-th image.
							picPublishNor.onPicDraw(mContext, layout, i);
						}
					} else {
						picPublishNor.recyleBitmap();
					}
				}
			}
		}
	}

	public void setOnPausePicLoad(boolean pause) {
		int size = vectorPic.size();
		for (int i = 0; i < size; i++) {
			PicPublishNor picPublishNor = vectorPic.get(i);
			picPublishNor.setOnPause(pause);
		}
	}

	/**
	 * lineNum is the row in units of baseY and start is the x offset in pixels.
	 */
	public abstract class PublishBase {
		Paint mPaint;
		float lineNum;
		protected float start;

		public PublishBase(Paint paint, float line, float mStart) {
			lineNum = line;
			start = mStart;
			setPaint(paint);
		}

		public void setPaint(Paint paint) {
			mPaint = paint;
		}

		public abstract void onDraw(Canvas canvas, float baseY);
	}

	/**
	 * One row of segments drawn left to right; an empty row is a paragraph spacer.
	 */
	public class PublishLine {
		ArrayList<TextPublishNor> list = new ArrayList<TextPublishNor>();
		Paint mPaint;
		float lineNum = 0;
		boolean isEmpty;

		public PublishLine(Paint paint, float line) {
			mPaint = paint;
			lineNum = line;
		}

		public void onDraw(Canvas canvas, float baseY) {
			if (!isEmpty) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					TextPublishNor publish = list.get(i);
					publish.onDraw(canvas, baseY);
				}
			}
		}

		public void setEmpty(boolean empty) {
			isEmpty = empty;
		}

		public boolean isEmpty() {
			return isEmpty;
		}

		public void setPublishBase(TextPublishNor publish) {
			list.add(publish);
		}

		public float getEndIndex() {
			float length = 0;
			int size = list.size();
			for (int i = 0; i < size; i++) {
				TextPublishNor publishBase = list.get(i);
				length = length + publishBase.getMeasureText();
			}
			return length;
		}

		public String getText() {
			int size = list.size();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < size; i++) {
				TextPublishNor publishBase = list.get(i);
				sb.append(publishBase.getText());
			}
			return sb.toString();
		}

		public int getTextListSize() {
			return list.size();
		}
	}

	public class TextPublishNor extends PublishBase {

		protected String text;

		public TextPublishNor(Paint paint, float line, float mStart) {
			super(paint, line, mStart);
		}

		@Override
		public void onDraw(Canvas canvas, float baseY) {
			// The baseline is at the bottom of the row: row 2 with baseY 40 draws at y=120.
			canvas.drawText(text, start, (lineNum + 1) * baseY, mPaint);
		}

		public void setString(String teString) {
			text = teString;
		}

		public int getLength() {
			return text.length();
		}

		public String getText() {
			return text;
		}

		public float getMeasureText() {
			return mPaint.measureText(text);
		}
	}

	public class PicPublishNor extends PublishBase {
		private String url;
		private AsyncImageView img;
		private int w;
		private int h;
		float endLineNum;
		private boolean isSubView = false;
		private boolean mPause = false;

		public PicPublishNor(Paint paint, float line, float mStart,
				float endLine) {
			super(paint, line, mStart);
			endLineNum = endLine;
		}

		public void setWidthHeight(int w, int h) {
			this.w = w;
			this.h = h;
		}

		private int mPosition = -1;

		public void onPicDraw(final Context mContext, RelativeLayout viewGroup,
				final int position) {
			mPosition = position;
			if (img == null) {
				img = new AsyncImageView(mContext);

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
				url = mContent.getFeed_images().get(position).getImage_id();
				layoutParams.leftMargin = (int) start;
				// A picture at row 12.5 with baseY 40 sits 500 px down; while paused it keeps the
				// placeholder until setOnPause(false) sets its URL.
				layoutParams.topMargin = (int) (lineNum * getBaseY());
				if (count == 1) {
					img.setImageProcessor(getProcessorOne());
				} else {
					img.setImageProcessor(getProcessorMore());
				}
				img.setBackgroundDrawable(drawable);
				if (!mPause) {
					img.setUrl(Tools.getPicUrl(mContext, url, Tools.RALREBEX_IMAGE_POSITION_CONTENT));
				}
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// One dialog is created on first click and reused for every picture,
						// opened at this picture's position.
						if (null == dialog) {
							dialog = new RalrebexImgShowDialog(mContext);
						}
						dialog.show(mContent, position);
					}
				});
				viewGroup.addView(img, layoutParams);
				isSubView = true;
			}
		}

		public boolean isSubView() {
			return isSubView;
		}

		@Override
		public void onDraw(Canvas canvas, float baseY) {

		}

		public void setOnPause(boolean pause) {
			mPause = pause;
			if (img != null) {
				if (!pause) {
					img.setUrl(Tools.getPicUrl(mContext, url, Tools.RALREBEX_IMAGE_POSITION_CONTENT));
				}
				img.setPaused(pause);
			}
		}

		public void recyleBitmap() {
			if (null != img) {
				img.setImageBitmap(null);
			}
		}
	}

	private ImageFitProcessor getProcessorMore() {
		if (mProcessor == null) {
			mProcessor = new ImageFitProcessor(morePicWidth, morePicHeight);
		}
		return mProcessor;
	}

	private ImageFitProcessor getProcessorOne() {
		if (mOnePicProcessor == null) {
			mOnePicProcessor = new ImageFitProcessor(onePicWidth, onePicHeight);
		}
		return mOnePicProcessor;
	}

	/**
	 * Writes the shared rows, buffers and lineNum; setRunning(false) from init ends the loop
	 * before the next character.
	 */
	private class CharDealRunable implements Runnable {
		volatile boolean running = false;

		@Override
		public void run() {
			running = true;
			int size = mString.length();
			int i = 0;
			String feedId = mContent.getFeed_id();
			while (running && i < size) {
				try {
					char c = mString.charAt(i);
					// A '<' with no '>' after it is laid out as text.
					if (PublishUtils.LABLE_START == c && mString.indexOf(PublishUtils.LABLE_END, i) != -1) {
						int index = mString.indexOf(PublishUtils.LABLE_END, i);
						String sub = mString.substring(i, index + 1);
						i = index + 1;

						managerLable(sub, i);
					} else {
						// A paragraph's first row is indented by two full-width spaces.
						if (sb.length() == 0 && isLinebreaks()) {
							if ("".equals(publishLine.getText())) {
								sb.append(PublishUtils.FULL_SPACE);
								sb.append(PublishUtils.FULL_SPACE);
							}
						}
						String s = c + sb.toString() + publishLine.getText();
						float w = getMeasureText(s);

						float drawWidth = viewWidth;
						// Rows beside the single picture are narrower: with baseY 40 and a 300 px
						// picture, rows 0 to 7.5 lose onePicWidth plus onePicOffset.
						if (count == 1) {
							float[] range = getRange(onePicHeight);
							float nowLine = lineNum;
							if (nowLine >= range[0] && nowLine <= range[1]) {
								drawWidth = viewWidth - onePicWidth
										- onePicOffset;
							}
						}

						// On overflow the row is committed and a new one begins; punctuation that
						// would lead it brings the preceding char along.
						if (w > drawWidth) {
							String string = punctuationDealWith(c);
							TextPublishNor publishBase = getTextPublishNor();
							publishLine.setPublishBase(publishBase);
							vector.add(publishLine);
							lineNum++;
							publishLine = new PublishLine(mPaint, lineNum);
							sb = new StringBuffer();
							if (!"".equals(string)) {
								sb.append(string);
							}
						}
						sb.append(c);
						// The last char commits its row at once, since no later char will overflow
						// it.
						if (i == mString.length() - 1) {
							TextPublishNor publishBase = getTextPublishNor();
							publishLine.setPublishBase(publishBase);
							vector.add(publishLine);
							lineNum++;
						}
						i++;
					}
				} catch (Exception e) {
					running = false;
				}
			}
			// Content that ends with a tag (such as </b>, or an <img/> among two or more
			// pictures) still holds its last line: it is added here.
			if (running && !vector.contains(publishLine) && (sb.length() != 0 || publishLine.getTextListSize() != 0)) {
				if (sb.length() != 0) {
					publishLine.setPublishBase(getTextPublishNor());
				}
				vector.add(publishLine);
				lineNum++;
			}
			// The height goes out only if the content was not replaced during the pass; lineNum
			// 20.5 with baseY 40 sends 824 px as the message's what.
			if (feedId.equals(mContent.getFeed_id()) && mHandler != null) {
				int wholeLineNum = (int) ((lineNum + 0.1f) * baseY);
				mHandler.sendEmptyMessage(wholeLineNum);
			}
		}

		public void setRunning(boolean running) {
			this.running = running;
		}
	}

}
