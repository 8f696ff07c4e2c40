/*
 * Shows the user's favorites: rows come from the local favorites content provider, and if that
 * table is empty they come from a server request instead. More rows are paged in from the server
 * through a footer "more" row. Background results are turned into messages for one Handler, which
 * switches between the empty and list layouts, rebuilds or refreshes the adapter, and applies
 * deletions. A bottom popup enables a multi-select mode in which rows are checked, counted and
 * deleted, first on the server and then in the local table. bindControl must run before any
 * refresh or click, because it looks up the views and creates the footer, the popup and countText,
 * which the handler and listeners all use.
 */
package com.ralrebex.application;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.activity.R;
import com.ralrebex.activity.ReadingContent;
import com.ralrebex.adapter.CollectionAdapter;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.override.BaseCommondListview;
import com.ralrebex.sql.DbTools;
import com.ralrebex.sql.RalrebexDBTable;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Tools;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Hosts the inflated collection layout as its only direct child and acts as the click listener for
 * the select, back, search and footer "more" controls.
 */
public class CollectionView extends FrameLayout implements View.OnClickListener {
    private Context            context;
    private static final String TAG           = "collectionView";

    private EditText           selectText;
    private ImageButton        sendButton;
    private TextView           countText;
    private TextView           chooseText;
    private BaseCommondListview          listView;
    private RelativeLayout     layoutNull;
    private RelativeLayout     layoutList;
    private RelativeLayout     layoutSelect;

    private TextView           txtEmpty;
    private TextView           txtTitle;

    private ImageButton        btnBack;
    private ImageButton        btnToSelect;
    private View               view;
    private ImageButton        mBackButton;
    /**
     * When true, the next press of the select-all button clears every check; when false, it checks
     * every row. It is set false on entering select mode and true once every row is checked.
     */
    private boolean            stateFlag;

    /**
     * Master list of favorites. MoreDataListener may replace the reference, so the adapter sees
     * the new list only after INIT_CON calls adapter.setList(list).
     */
    private ArrayList<Content_Channel>    list                  = new ArrayList<Content_Channel>();
    /**
     * Search results. While this is null or empty, item clicks index into list instead.
     */
    public ArrayList<Content_Channel>     selectList            = null;
    private CollectionAdapter  adapter;
    private CollectionAdapter  selectAdapter;
    private static final int   INIT_CON      = 10;
    private static final int   UI_REFRESH    = -11;
    /**
     * Set when the server returns an empty page, so later code knows the footer was hidden.
     */
    private boolean            noMoreFlag    = false;
    public static final int    DATA_NULL     = -10;
    public static final int    NO_MORE       = -12;
    /**
     * Number of checked rows in select mode, shown in countText as "(n)".
     */
    public int                 count         = 0;
    private boolean            mSearchResult;
    private boolean            mMenuShow;
    private ContentResolver         mResolver;
    
    private PopupWindow        mPopupWindow;
    private View[]             btns;
    /**
     * Blocks a second server request while one is in flight. It is set before each request and
     * cleared at the end of MoreDataListener.onResult.
     */
    private boolean            mIsRefreshData = false;

    private RelativeLayout     mLoadingLayout;
    
    private View mFootView;
    private View mFootShowView;
    private TextView tv_msg;
    private LinearLayout loading;
    private RalrebexToast toast;

    private MoreDataListener   listener       = new MoreDataListener();

    /**
     * Created without a Looper, so messages run on the thread that constructed this view. Every
     * message first hides the loading overlay and dismisses any dialog, then dispatches on
     * msg.what.
     */
    private Handler            handler        = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dataLoadingReady();
            Tools.dialogDismiss();
            switch (msg.what) {
            case INIT_CON:
                initHave();
                // On the first load, this creates the adapter and the item click listener. Later
                // loads reuse the adapter and point it at the current list.
                if (adapter == null) {
                	noMoreFlag = false;
                	addFooterView();
                    adapter = new CollectionAdapter(context, list, false);
                    listView.setCommondAdapter(adapter);
                    listView.setOnItemClickListener(new ListViewItemListener());
                } else {
                	addFooterView();
                    adapter.setList(list);
                    // After a NO_MORE page, the adapter is set on the list view again instead of
                    // only notified.
                    if(noMoreFlag){
                    	listView.setCommondAdapter(adapter);
                    }else{
                    	adapter.notifyDataSetChanged();
                    }
                    noMoreFlag = false;
                }
                break;
            case UI_REFRESH:
                tv_msg.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                break;
            case DATA_NULL:
                init();
                break;
            case NO_MORE:
                noMoreFlag = true;
                if (mFootView.isShown()) {
                    removeFooterView();
                }
                break;
            // msg.obj carries the Exception when there is one.
            case -3:
                Tools.exceptionDeal(context, (Exception) msg.obj);
                break;
            case -2:
                if (msg.obj != null) {
                    Tools.getErrorByCode(context, msg.obj.toString());
                }
                break;
            // Sent by DelFavListener after the server confirmed the delete. Every checked row is
            // removed from list, and the count is reset to 0.
            case 4:
                for (Iterator<Content_Channel> it = list.iterator(); it.hasNext();) {
                    Content_Channel ss = it.next();
                    if (ss.isClick()) {
                        it.remove();
                    }
                }
                adapter.setList(list);
                adapter.notifyDataSetChanged();
                count = 0;
                countText.setText(getResources().getString(R.string.ralrebex_shoucang_del) + "(" + count + ")");

                // If every row was deleted while the popup was open, select mode is left the same
                // way as the select button does it, and then the empty layout is shown.
                if (list.size() == 0) {
                    if (mPopupWindow.isShowing()) {
                        stateFlag = true;
                        noMoreFlag = false;
                        addFooterView();
                        adapter = new CollectionAdapter(context, list, false);
                        listView.setCommondAdapter(adapter);
                        mPopupWindow.dismiss();
                        mMenuShow = false;
                        mBackButton.setVisibility(View.VISIBLE);
                        selectText.setEnabled(true);
                        sendButton.setEnabled(true);
                    }
                    sendEmptyMessage(DATA_NULL);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Inflates and attaches the layout at full size, but looks up no child views; bindControl does
     * that.
     */
    public CollectionView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        view = layout.inflate(R.layout.ralrebex_collection, null);
        mResolver = this.context.getContentResolver();
        addView(view, layoutParams);
        setFocusable(true);
        setClickable(true);
        toast = new RalrebexToast(context);
    }

    /**
     * Must be called once after construction, before any refresh or click.
     */
    public void bindControl() {
        btnToSelect = (ImageButton) view.findViewById(R.id.ImageButton01);
        btnToSelect.setOnClickListener(this);
        CollectionSearch collectionSearch = new CollectionSearch(context);
        collectionSearch.bindControl();
        ((LinearLayout) view).addView(collectionSearch, 1);
        selectText = collectionSearch.getSelectText();
        sendButton = collectionSearch.getSendButton();
        sendButton.setOnClickListener(this);

        layoutNull = (RelativeLayout) view.findViewById(R.id.RelativeLayout02);
        layoutList = (RelativeLayout) view.findViewById(R.id.RelativeLayout03);

        listView = (BaseCommondListview) view.findViewById(R.id.ListView01);
        listView.setDivider(getResources().getDrawable(R.drawable.divider));
        listView.setCacheColorHint(0);
        
        mFootView = LayoutInflater.from(context).inflate(R.layout.list_footer, null, false);
        mFootShowView = mFootView.findViewById(R.id.footer);
        tv_msg = (TextView) mFootView.findViewById(R.id.tv_msg);
        loading = (LinearLayout) mFootView.findViewById(R.id.loading);
        tv_msg.setOnClickListener(this);
        // Must run before the countText call at the end of this method, because countText lives in
        // the popup layout that this creates.
        initPopupWindow(R.layout.ralrebex_shoucang_popwindow);

        txtEmpty = (TextView) view.findViewById(R.id.txtempty);

        btnBack = (ImageButton) view.findViewById(R.id.selectbtn);
        btnBack.setOnClickListener(this);
        txtTitle = (TextView) view.findViewById(R.id.txttitle);

        mBackButton = (ImageButton) findViewById(R.id.favorite_back);
        // The back button's clicks go to the hosting context, which must implement
        // OnClickListener, or this cast fails.
        mBackButton.setOnClickListener((OnClickListener) context);
        
        mLoadingLayout = (RelativeLayout) findViewById(R.id.loadingview);
        
        countText.setText(getResources().getString(R.string.ralrebex_shoucang_del) + "(" + count + ")");
    }

    /**
     * Reads the favorites table newest first (ROWID DESC) and closes the cursor. If the table has
     * rows, they replace list and INIT_CON is posted.
     */
    public void refreshListData(boolean needNet) {
    	 Cursor cursor = mResolver.query(RalrebexDBTable.UserFavoritesTable.CONTENT_URI, null, null, null, "ROWID DESC");
    	 ArrayList<Content_Channel> collList = Content_Channel.getContentListByCursor(cursor, true);
         if (cursor != null) {
             cursor.close();
         }
         list.clear();
        int size = 0;
        if (collList != null) {
            size = collList.size();
        }
        // list was just cleared, so refreshData here always posts DATA_NULL. needNet chooses
        // between that empty page and a server fetch.
        if (size == 0) {
        	if(needNet){
        		refreshDataFromNet();
        	}else{
        		refreshData();
        	}
        } else {
        	list.addAll(collList);
            handler.sendEmptyMessage(INIT_CON);
        }
    }
    
    /**
     * Skipped while another request is running. flag 1 marks a full refresh, so an empty server
     * answer shows the empty layout. "-1" is passed where paging passes the last item's feed id.
     */
    public void refreshDataFromNet(){
    	if(!mIsRefreshData){
    		mIsRefreshData = true;
    		listener.flag = 1;
    		RalrebexService.getInstance(context).getCollByUserId(listener, "-1");
    	}
    }
    
    /**
     * Empty state: hides the search and select controls, shows the "no favorites" layout and
     * resets selectList.
     */
    private void init() {
        btnToSelect.setVisibility(View.GONE);
        selectText.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        layoutNull.setVisibility(View.VISIBLE);
        layoutList.setVisibility(View.GONE);
        selectList = new ArrayList<Content_Channel>();
    }

    /**
     * List state: shows the controls and the list layout, and resets selectList.
     */
    private void initHave() {
        btnToSelect.setVisibility(View.VISIBLE);
        selectText.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        layoutNull.setVisibility(View.GONE);
        layoutList.setVisibility(View.VISIBLE);
        initMyCollection();
        selectList = new ArrayList<Content_Channel>();
    }

    private void initMyCollection() {
        stateFlag = true;
        btnToSelect.setVisibility(View.VISIBLE);
        selectText.setVisibility(View.VISIBLE);
        layoutList.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the title bar to search-results mode and hides the select button, so select mode
     * cannot start while results are shown.
     */
    private void initSelect() {
        btnBack.setVisibility(View.VISIBLE);
        txtTitle.setText("搜索结果");
        btnToSelect.setVisibility(View.GONE);
        mSearchResult = true;
    }

    /**
     * Restores the favorites title and select button and clears the search text.
     */
    private void backFav() {
        btnBack.setVisibility(View.GONE);
        txtTitle.setText("我的收藏");
        btnToSelect.setVisibility(View.VISIBLE);
        selectText.setText("");
        mSearchResult = false;
    }

    public boolean isMenuShow() {
        return mMenuShow;
    }

    public boolean isSearchResultShow() {
        return mSearchResult;
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden for every click handled here.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(selectText.getWindowToken(), 0);

        switch (v.getId()) {
        case R.id.ImageButton01:
            // Toggles select mode. Leaving it shows the footer again unless the last page was
            // empty, and it restores a plain adapter and the search and back controls.
            if (mMenuShow) {
                stateFlag = true;
                if (!noMoreFlag) {
					addFooterView();
				}
                adapter = new CollectionAdapter(context, list, false);
                listView.setCommondAdapter(adapter);
                mPopupWindow.dismiss();
                mMenuShow = false;
                mBackButton.setVisibility(View.VISIBLE);
                selectText.setEnabled(true);
                sendButton.setEnabled(true);
            } else {
                // Entering select mode hides the footer, opens the bottom popup and uses an
                // adapter built with true. Search is disabled so the list cannot change under the
                // selection.
                stateFlag = false;
                if (mFootView.isShown()) {
					removeFooterView();
				}
                showPopupWindow(v);
                mMenuShow = true;
                mBackButton.setVisibility(View.INVISIBLE);
                adapter = new CollectionAdapter(context, list, true);
                listView.setCommondAdapter(adapter);
                selectText.setEnabled(false);
                sendButton.setEnabled(false);
            }
            break;
        case R.id.selectbtn:
            // Returns from search results to the full list adapter.
            backFav();
            selectList = null;
            listView.setCommondAdapter(adapter);
            txtEmpty.setVisibility(View.GONE);
            break;
        case R.id.Button01:
            // Search: selectList is built from list and the typed text. The adapter is shown even
            // when the result is empty, with a message naming the text. Empty input only shows a
            // toast.
            String con = selectText.getText().toString();
            if (!"".equals(con)) {
                initSelect();
                selectList = Tools.getSelectContentChannel(list, con);
                if (selectAdapter == null) {
                    selectAdapter = new CollectionAdapter(context, selectList, false);
                    listView.setCommondAdapter(selectAdapter);
                } else {
                    selectAdapter.setList(selectList);
                    selectAdapter.notifyDataSetChanged();
                    listView.setCommondAdapter(selectAdapter);
                }
                if (selectList.size() == 0) {
                    txtEmpty.setVisibility(View.VISIBLE);
                    setEmptySelectTxt(con);
                } else {
                    txtEmpty.setVisibility(View.GONE);
                }
            } else {
                RalrebexToast toast = new RalrebexToast(context);
                toast.showToast("请输入搜索内容");
            }
            break;
        case R.id.tv_msg:
        	// Load more: this runs only when list has items and no request is running. The last
        	// item's feed id is the paging cursor, and flag 2 makes the result append to list.
        	int size = list.size();
        	if(size > 0 && !mIsRefreshData){
        		tv_msg.setVisibility(View.GONE);
        		loading.setVisibility(View.VISIBLE);
        		mIsRefreshData = true;
        		String feedId = list.get(size-1).getFeed_id();
        		listener.flag = 2;
        		RalrebexService.getInstance(context).getCollByUserId(listener, feedId);
        	}
        	break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For BACK, this leaves search mode and returns false, so the key is reported as not
        // handled. Other keys go to the superclass.
        boolean falg = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            Console.e(TAG, "BACK");
            backFav();
            selectList = null;
            count = 0;
            listView.setCommondAdapter(adapter);
            txtEmpty.setVisibility(View.GONE);
            break;
        default:
            falg = super.onKeyDown(keyCode, event);
        }
        return falg;
    }

    private void initPopupWindow(int resId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(resId, null);
        countText = (TextView) view.findViewById(R.id.TextView02);
        chooseText = (TextView) view.findViewById(R.id.TextView03);
        // The popup is built once, is not focusable and is shown at the bottom of the screen. It
        // holds the select-all button, the delete button, and countText and chooseText.
        mPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ralrebex_etext_blow));
        mPopupWindow.setAnimationStyle(R.style.popupwindow);
        mPopupWindow.update();
        mPopupWindow.setOutsideTouchable(false);
        btns = new View[2];
        btns[0] = view.findViewById(R.id.btn_0);
        btns[1] = view.findViewById(R.id.btn_1);
        // Select-all toggle. For example, with 5 rows and stateFlag false, all 5 are checked,
        // count becomes 5 and stateFlag flips to true. A second press clears all 5 and sets count
        // back to 0.
        btns[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < list.size(); i++) {
                    if (stateFlag) {
                        list.get(i).setClick(false);
                    } else {
                        list.get(i).setClick(true);
                    }
                }
                if (stateFlag) {
                    count = 0;
                    chooseText.setText(R.string.ralrebex_shoucang_quanxuan);
                } else {
                    count = list.size();
                    chooseText.setText(R.string.ralrebex_shoucang_cancel);
                }
                adapter.setList(list);
                adapter.notifyDataSetChanged();
                stateFlag = !stateFlag;
                countText.setText(getResources().getString(R.string.ralrebex_shoucang_del) + "(" + count + ")");
            }
        });
        btns[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Nothing is checked, so nothing is sent.
            	if(count == 0){
            		return;
            	}
                Iterator<Content_Channel> it = list.iterator();
                ArrayList<Content_Channel> contentList = new ArrayList<Content_Channel>();
                while (it.hasNext()) {
                    Content_Channel ss = it.next();
                    if (ss.isClick()) {
                        contentList.add(ss);
                    }
                }
                
                // The checked rows go to the server through DelFavListener. Local removal happens
                // only when its result reaches the handler as message 4. A fresh checkbox adapter
                // is set in the meantime.
                if (contentList != null && contentList.size() != 0) {
                	DelFavListener listener = new DelFavListener(context, handler);
                	listener.mContent = contentList;
                	RalrebexService.getInstance(context).setDelResource(listener, contentList);
                	toast.showToast(context.getResources().getText(R.string.ralrebex_shoucang_hehe).toString());
                    adapter = new CollectionAdapter(context, list, true);
                    listView.setCommondAdapter(adapter);
                } else if(contentList.size()==0) {
                    toast.showToast(context.getResources().getText(R.string.ralrebex_shoucang_null).toString());
                }
            }

        });
    }

    /**
     * Shows the popup only if it is not already open.
     */
    private void showPopupWindow(View view) {
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    private void setEmptySelectTxt(String txt) {
        txtEmpty.setText("抱歉！没有找到关于“" + txt + "”的收藏，请试试其他关键字");
    }

    /**
     * Posts DATA_NULL or INIT_CON depending on whether list has items.
     */
    private void refreshData() {
        if (list.size() == 0) {
            handler.sendEmptyMessage(DATA_NULL);
        } else {
            handler.sendEmptyMessage(INIT_CON);
        }
    }

    /**
     * Hides the loading overlay; runs on every handler message.
     */
    private void dataLoadingReady() {
        if (View.GONE != mLoadingLayout.getVisibility()) {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    class ListViewItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Positions outside list, such as the footer row at index list.size(), are ignored.
            if (arg2 >= list.size() || arg2 < 0) {
                return;
            }
            if (!mPopupWindow.isShowing()) {
                // Outside select mode, a search result opens the reader at that item's index in
                // the master list, and the channel and feed ids are logged.
                ArrayList<Content_Channel> conList = new ArrayList<Content_Channel>();
                if (selectList != null&&selectList.size()!=0)
                    conList = selectList;
                else
                    conList = list;
            	ReadingContent.toGoodsShowPage((Activity) context,"",list.indexOf(conList.get(arg2)),4);
                LogRecord.getInstance(context).setLogData(context, LogRecord.KYLogADActionTypeFavoriteToResource, "", conList.get(arg2).getChannel_id() + "/" + conList.get(arg2).getFeed_id(), "");
            } else {
                // In select mode, a click toggles the row's check and updates its icon directly.
                // For example, with 3 rows and 2 checked, checking the third makes count 3, which
                // equals the list size, so chooseText shows cancel and stateFlag becomes true.
                if (list.get(arg2).isClick() == true) {
                    list.get(arg2).setClick(false);
                    count = count - 1;
                    stateFlag = false;
                    arg1.findViewById(R.id.ImageButton01).setBackgroundResource(R.drawable.ralrebex_icon_check);
                    chooseText.setText(R.string.ralrebex_shoucang_quanxuan);
                } else {
                    list.get(arg2).setClick(true);
                    count = count + 1;
                    arg1.findViewById(R.id.ImageButton01).setBackgroundResource(R.drawable.ralrebex_icon_check_h);
                    if (count == list.size()) {
                        chooseText.setText(R.string.ralrebex_shoucang_cancel);
                        stateFlag = true;
                    }
                }
                countText.setText(getResources().getString(R.string.ralrebex_shoucang_del) + "(" + count + ")");
            }                    	
        }
    }

    /**
     * Receives the server result of a delete. mContent must be set to the rows that were sent
     * before the request completes.
     */
    private class DelFavListener implements EventListener {

    	public ArrayList<Content_Channel> mContent;
    	private Handler mHandler;
    	private Context mContext;
    	
    	public DelFavListener(Context context, Handler handler) {
			mContext = context;
			mHandler = handler;
		}

        @Override
        public void status() {
        }

        @Override
        public void data(byte[] data, int len) {
        }

        @Override
        public void error(int id, String description) {
        }

        /**
         * type 0 means a response arrived. Only result code "0" deletes the rows from the local
         * table and posts 4. Any other code posts -2 with the code, and a parse exception posts -3
         * with the exception.
         */
        @Override
        public void onResult(int type, String data) {
        	Message m =  Message.obtain();
        	if(type == 0) {
            	try {
            		JsonUtils josnUtil = new JsonUtils(data);
            		String reCode = josnUtil.getResultCode();
            		
            		if("0".equals(reCode)) {
            			m.what = 4;
            			String where = "";
            			ArrayList<String> whereArgs = new ArrayList<String>();
            			// Builds one clause per row that has a feed id, then cuts the trailing "
            			// OR ". For example, two rows give "FEED_ID=? OR FEED_ID=?" with two
            			// arguments. If no row has a feed id, where stays empty, substring throws,
            			// and the catch turns that into -3.
            			for (int i = 0; i < mContent.size(); i++) {
            				Content_Channel content_Channel = mContent.get(i);
            				if(content_Channel.getFeed_id()!=null) {
            					where = where + "FEED_ID=? OR ";
            					whereArgs.add(content_Channel.getFeed_id());
            				}
						}
            			where = where.substring(0,where.length()-4);
            			Console.e(TAG,where);
            			mResolver.delete(RalrebexDBTable.UserFavoritesTable.CONTENT_URI, where, whereArgs.toArray(new String[whereArgs.size()]));
            		}else{
            			m.what = -2;
    					m.obj = reCode;
            		}
            	} catch (Exception e) {
					m.what = -3;
					m.obj = e;
				}
            	
            }else{
            	Console.e(TAG,"Network Error!");
            	m.what = -3;
            }
        	mHandler.sendMessage(m);
        }
    }
    
    /**
     * The footer is added to the list view only once. After that, only its inner view is shown
     * again.
     */
    private void addFooterView() {
        if (listView.getFooterViewsCount() == 0) {
        	listView.addFooterView(mFootView);
		}else{
			mFootShowView.setVisibility(View.VISIBLE);
		}
    }

    /**
     * Hides only the inner view; the footer stays attached, so it still takes the last list
     * position.
     */
    private void removeFooterView() {
    	mFootShowView.setVisibility(View.GONE);
    }
    
    /**
     * Receives favorites pages from the server for both a full refresh (flag 1) and load more
     * (flag 2).
     */
    private class MoreDataListener implements EventListener {
    	public int flag = 0; //0,1为刷新数据；2为加载更多

    	@Override
		public void status() {
			
		}

		@Override
		public void data(byte[] data, int len) {
			
		}

		@Override
		public void error(int id, String description) {
			
		}

		@Override
		public void onResult(int type, String data) {
			Console.e(TAG, data);	
			// Only type 0 is handled. Any other type skips straight to clearing the in-flight
			// flag.
			switch (type) {
			case 0:
				
				JsonUtils jsonUtils = new JsonUtils(data);
				String code = jsonUtils.getResultCode();
				if("0".equals(code)){
					ArrayList<Content_Channel> listMoreData = jsonUtils.getContentChannel(context);
					if(listMoreData != null){
						int size = listMoreData.size();
						// An empty page shows the empty layout on a refresh and hides the footer
						// on load more.
						if(size == 0){
							if(flag == 1){
	                            //刷新时服务器没有收藏数据，显示空页面
	                            handler.sendEmptyMessage(DATA_NULL);
							}else{
								handler.sendEmptyMessage(NO_MORE);
							}
						}else{
							// Load more appends to list; a refresh replaces the list reference. In
							// both cases INIT_CON is posted and the resulting list is written to
							// the local favorites table.
							if(2 == flag){
	                            list.addAll(listMoreData);
							}else{
	                            list=listMoreData;
							}
							refreshData();
							uiRefreshMoreData(flag);
							DbTools.updateFavData(mResolver, list);
						}			
					}else{
						// Parsing gave no list: an error message is posted, and the current list
						// is shown again.
						handler.sendEmptyMessage(-3);
						refreshData();
					}
				}else{
					Message msg = Message.obtain();
					msg.what = -2;
					msg.obj = code;
					handler.sendMessage(msg);
					if(flag == 1){
                        //刷新失败时按收藏为空处理
                        handler.sendEmptyMessage(DATA_NULL);
					}
				}
			break;
			}

			// Runs after every result, so a new refresh or load more is allowed again. For flag 2
			// it restores the footer's "more" text.
			mIsRefreshData = false;
			uiRefreshMoreData(flag);
		}
		
		private void uiRefreshMoreData(int dataState){
			if(dataState == 2){
				handler.sendEmptyMessage(UI_REFRESH);
			}
		}
	}

}
