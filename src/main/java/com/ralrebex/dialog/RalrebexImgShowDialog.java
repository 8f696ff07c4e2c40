/*
 * Full-screen dialog that pages through the images of a Content_Channel, with a PicBar marking the
 * current page. Its save button downloads the current image to the SD card on a separate thread,
 * and its share button sends the title and source link as plain text. Callers use show(content,
 * position), which sets the content that the pager adapter reads. dismiss clears that content and
 * turns the activity's full-screen flag off again. The save thread reports success or failure
 * through a Handler, so the toast appears on the thread that built the dialog.
 */
package com.ralrebex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.ralrebex.activity.R;
import com.ralrebex.adapter.PagedAdapter;
import com.ralrebex.application.RalrebexToast;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.Images;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.override.PagedView;
import com.ralrebex.override.PicBar;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Tools;

import greendroid.image.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class RalrebexImgShowDialog extends Dialog {
	private static final String LOG_TAG = RalrebexImgShowDialog.class.getSimpleName();
	/**
	 * Compared with ImageLoader.freeSpaceOnSd(); when that value is below 10, saving is refused
	 * with a low-space toast.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	private PagerAdapter adapter;
	private Context context;
	private PicBar picBar;
	private PagedView pagerView;
	private ImageButton btnSave, btnShare;
	private Content_Channel content;
	private PicRunnable runnable;
	private Thread thread;
	/**
	 * Created on the thread that constructs the dialog, so messages sent from the save thread are
	 * handled there; message 0 shows the save-success toast, any other the save-failed toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RalrebexToast toast = new RalrebexToast(getContext());
			toast.showToast(getContext().getResources().getText(msg.what == 0 ? R.string.ralrebex_baocun_success : R.string.ralrebex_baocun_fail).toString());
			super.handleMessage(msg);
		}
		
	};
	public RalrebexImgShowDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.context = context;		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_img_dialog);
		init();
	}
	private void init() {
		picBar = (PicBar) findViewById(R.id.picbar);
		pagerView = (PagedView) findViewById(R.id.pagedview);
		btnShare = (ImageButton) findViewById(R.id.btnshare);
		btnSave = (ImageButton) findViewById(R.id.btnsave);
		// Keeps the PicBar indicator in step with the page the pager lands on.
		pagerView.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
			@Override
			public void onStartTracking(PagedView pagedView) {

			}

			@Override
			public void onStopTracking(PagedView pagedView) {

			}

			@Override
			public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
				// Negative page values are ignored, so the bar is never set below 0.
				if (newPage >= 0) {
					picBar.setPosition(newPage);
				}

			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Names the file after the current time in milliseconds and passes the URL that the
				// current page shows (Tools.getPicUrl with RALREBEX_IMAGE_POSITION_PIC) as the download URL.
				savePic("ralrebex_img_" + System.currentTimeMillis(), Tools.getPicUrl(context, content.getFeed_images().get(pagerView.getCurrentPage()).getImage_id(), Tools.RALREBEX_IMAGE_POSITION_PIC));
			}
		});
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares the share label followed by the title and source URL, as text/plain.
				Tools.sendOther(context, context.getText(R.string.ralrebex_share).toString() + content.getTitle() + content.getSource_url(), "text/plain", context.getText(R.string.ralrebex_share).toString());
			}
		});		
	}
	
	/**
	 * The adapter is created once and reused across shows; the bar gets the page count and start
	 * position before the pager jumps to that page.
	 */
	private void initImg(int position) {
		if (adapter == null) {
			adapter = new PagerAdapter();
		}		
		picBar.setNumPages(content.getFeed_images().size());
		picBar.setPosition(position);
		pagerView.setAdapter(adapter);
		pagerView.scrollToPage(position);
	}
	
	public void show(Content_Channel content_Channel, int position) {
		((Activity) context).getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		// super.show() runs onCreate on the first show, so init has found the views before initImg
		// uses them; content is set afterwards but before the adapter is attached.
		super.show();
		content = content_Channel;
		initImg(position);
	}
	
	@Override
	public void dismiss() {
		((Activity) context).getWindow().setFlags(
                ~WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		super.dismiss();
		// The adapter reads content on every call, so the pager's data is only valid between show
		// and dismiss.
		content = null;
	}
	
	private class PagerAdapter extends PagedAdapter  {
		
		private LayoutInflater mInflater;		
		public PagerAdapter() {
			super();
			mInflater = (LayoutInflater) RalrebexImgShowDialog.this.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		private class Holder {
			AsyncImageView imageView;
		}

		@Override
		public int getCount() {
			return content.getFeed_images().size();
		}

		@Override
		public Object getItem(int position) {
			return content.getFeed_images().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every page reports the same id, 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Images img = content.getFeed_images().get(position);
			Holder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ralrebex_img_l, null);
				holder = new Holder();
				holder.imageView = (AsyncImageView) convertView.findViewById(R.id.imageview);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Loads the URL that Tools.getPicUrl builds from the image id with RALREBEX_IMAGE_POSITION_PIC; tapping
			// the page closes the dialog.
			holder.imageView.setUrl(Tools.getPicUrl(context, img.getImage_id(), Tools.RALREBEX_IMAGE_POSITION_PIC));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RalrebexImgShowDialog.this.dismiss();
				}
			});
			return convertView;
		}
	}
	
	private void savePic(String fileName, String pathUrl) {
		// Does nothing while a save is marked running; otherwise it checks the SD card path and
		// then free space before starting.
		if (runnable == null || runnable.running == false) {
			if (Ordinary.checkSDCard(Ordinary.SDCARD_PATH_KUYUNIMAGE, context)) {
				if (FREE_SD_SPACE_NEEDED_TO_CACHE > ImageLoader.freeSpaceOnSd()) {
					RalrebexToast toast = new RalrebexToast(getContext());
					toast.showToast(getContext().getResources().getText(R.string.ralrebex_cach_low).toString());
				} else {
					// One PicRunnable, and with it one progress dialog, is reused; each save sets
					// its file name and URL and starts a new Thread.
					if (runnable == null) {
						runnable = new PicRunnable();
					}
					runnable.fileName = fileName;
					runnable.pathUrl = pathUrl;
					thread = new Thread(runnable);
					thread.start();
					runnable.dialog.show();
				}
			} else {
				RalrebexToast toast = new RalrebexToast(getContext());
				toast.showToast(getContext().getResources().getText(R.string.no_sdcard).toString());
			}
		}		
	}
	
	private class PicRunnable implements Runnable {
		String fileName;
		String pathUrl;
		boolean running = false;
		/**
		 * Built on the caller's thread when the runnable is first created, with a spinner and the
		 * saving message.
		 */
		ProgressDialog dialog = new ProgressDialog(context);
		public PicRunnable() {
			dialog.setMessage(context.getResources().getString(R.string.now_save_pic));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		public void run() {
			running = true;
			InputStream in = null;
			OutputStream outStream = null;
			File file = new File(Ordinary.SDCARD_PATH_KUYUNIMAGE + fileName + ".jpg");	
			try {
				// An existing file is left alone: nothing is downloaded, no success toast is sent,
				// and only the progress dialog is closed.
				if (!file.exists() && !file.isDirectory()) {
					in = new URL(pathUrl).openStream(); 
					int bytesum = 0; 
					int byteread = 0; 					
                    outStream = new FileOutputStream(file); 
                    // Copies the stream in 30000-byte chunks until read returns -1; bytesum totals
                    // the bytes written.
                    byte[] buffer = new byte[30000]; 
                    while ((byteread = in.read(buffer)) != -1) { 	
                      bytesum += byteread; //文件大小                       
                      outStream.write(buffer, 0, byteread); 
                    } 
                    outStream.flush(); 
                    outStream.close(); 
                    in.close(); 
					file.createNewFile();
					// Signals the Handler so the success toast appears on the dialog's thread.
					handler.sendEmptyMessage(0);
				}
				running = false;
			} catch (Exception e) {
				// Any failure, such as a network or file error, closes the streams, removes the
				// partial file, clears running, closes the progress dialog and sends the failure
				// message for the save-failed toast.
				try {
					if (outStream != null) {
						outStream.close();
						file.delete();
					}
					if (in != null) {
						in.close();
					}
				} catch (Exception e2) {
				}
				running = false;
				dialog.dismiss();
				handler.sendEmptyMessage(1);
			}
			dialog.dismiss();
		}
		
	}
}
