/*
 * Builds an expandable list of channel categories loaded from a stored file. Each group is a
 * category and each child is a channel the user can subscribe to or drop. The constructor creates
 * only the view and empty lists. initComm must run before any data shows, since it fills groupList
 * and childList in parallel and attaches the adapter, which reads both lists by position. Tapping
 * a child's button edits the user's channel list held in CommondVar.user, saves it through
 * setUserChannels and logs an add or delete action.
 */
package com.ralrebex.application;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.activity.R;
import com.ralrebex.object.Channel;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 频道分类浏览页面
 * 
 */
public class ChannelClassifyView implements PageViewOnSelectionInterface {

    private ExpandableListView listView;

    private RalrebexExpandableListAdapter adapter;

    private ArrayList<Channel> groupList;

    /**
     * Children per group, aligned by index with groupList: childList.get(i) holds the sub-channels
     * of the category at groupList.get(i).
     */
    private ArrayList<ArrayList<Channel>> childList;

    private Context context;

    /**
     * Position of the currently expanded group, or -1 when none is open; being static, it is
     * shared by every instance of this class.
     */
    private static int index;

    private Animation animation1;

    private Animation animation2;

    /**
     * Becomes true once initComm has run, so callers can tell through getFlag whether the data has
     * been loaded.
     */
    private boolean flag = false;

    public ChannelClassifyView(Context mContext) {
        context = mContext;
        initUI();
    }

    public boolean getFlag() {
        return flag;
    }

    /**
     * Sets up the bare list with no dividers and a transparent selector, plus empty data lists;
     * nothing is shown until initComm attaches an adapter.
     */
    public void initUI() {
        listView = new ExpandableListView(context);
        // A cache color hint of 0 is fully transparent, so the list background shows through while
        // scrolling.
        listView.setCacheColorHint(0);
        listView.setSelector(android.R.color.transparent);
        listView.setDividerHeight(0);

        groupList = new ArrayList<Channel>();
        childList = new ArrayList<ArrayList<Channel>>();

        animation1 = turnAnimation(true);
        animation2 = turnAnimation(false);

        index = -1;
    }

    /**
     * Loads the stored categories, then attaches the adapter and the group-click handling; the
     * lists are appended to, so each call adds the stored entries again.
     */
    @SuppressWarnings("unchecked")
    public void initComm() {

        flag = true;

        // Each stored map is expected to hold a category Channel under "main" and an ArrayList of
        // its sub-channels under "sub"; the casts depend on that shape.
        ArrayList<HashMap<String, Object>> channelList = (ArrayList<HashMap<String, Object>>) Store
                .getDataFromFile((Activity) context, "sys_channel_class.txt");
        for (int i = 0; i < channelList.size(); i++) {
            groupList.add((Channel) channelList.get(i).get("main"));
            childList.add((ArrayList<Channel>) channelList.get(i).get("sub"));
        }

        adapter = new RalrebexExpandableListAdapter(context);

        listView.setAdapter(adapter);

        // Passing null removes the default expand indicator from group rows.
        listView.setGroupIndicator(null);
        adapter.getGroupCount();

        // only one group is expanded at a time; clicking the open group collapses it
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {

                // Example: with group 2 open (index 2), tapping group 5 collapses 2, expands 5 and
                // sets index to 5; tapping 5 again collapses it and resets index to -1.
                if (index != groupPosition) {
                    if (index != -1) {
                        listView.collapseGroup(index);

                        listView.expandGroup(groupPosition);
                        listView.setSelection(groupPosition);
                        index = groupPosition;
                    } else {
                        listView.expandGroup(groupPosition);
                        listView.setSelection(groupPosition);

                        index = groupPosition;
                    }
                } else {
                    listView.collapseGroup(index);
                    index = -1;
                }
                // Returning true consumes the click, so the list's built-in expand/collapse toggle
                // does not also run on top of this handling.
                return true;
            }
        });
    }

    public View getView() {
        return listView;
    }

    /**
     * Rebinds the visible rows, e.g. to update subscribe buttons; before initComm there is no
     * adapter and nothing happens.
     */
    public void refresh() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Serves groupList as groups and childList as children, both looked up by position; the ids it
     * reports are those positions.
     */
    class RalrebexExpandableListAdapter extends BaseExpandableListAdapter {

        LayoutInflater layout;

        public RalrebexExpandableListAdapter(Context mContext) {
            layout = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childList.get(groupPosition).size();
        }

        @Override
        public Channel getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public Channel getChild(int groupPosition, int childPosition) {
            return childList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            GroupHolder groupHolder = null;

            // A new row is inflated and its subviews cached in the tag; a recycled row reuses the
            // cached holder, so findViewById runs only once per row view.
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = layout.inflate(R.layout.channel_classify_item, null, false);
                groupHolder.tv = (TextView) convertView.findViewById(R.id.channel_classify_text);
                groupHolder.iv = (ImageView) convertView.findViewById(R.id.classify_item_icon);

                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            // Only the category name is bound; the holder's icon keeps whatever the layout
            // defines.
            groupHolder.tv.setText(getGroup(groupPosition).getClassify_name());

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {

            final Channel channel = getChild(groupPosition, childPosition);
            final ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.channel_classify_subitem, null);
                holder.tv = (TextView) convertView.findViewById(R.id.classify_subitem_text);
                holder.iv = (AsyncImageView) convertView.findViewById(R.id.classify_subitem_icon);
                holder.btn = (ImageButton) convertView.findViewById(R.id.classify_subitem_button);

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            holder.tv.setText(channel.getChannel_title());

            // The icon first gets a background chosen by Tools.setBackByTpye for this channel,
            // then its image URL is set.
            Tools.setBackByTpye(channel, holder.iv);

            holder.iv.setUrl(channel.getChannel_imageId());

            // Subscription state comes from the user's current channel list: subscribed channels
            // show the cancel image, others the subscribe image.
            final ArrayList<Channel> userList = CommondVar.user.getUserChannels();
            if (isSubcribed(userList, channel)) {
                holder.btn.setBackgroundResource(R.drawable.cs_cancel_subscribed_button1);
            } else {
                holder.btn.setBackgroundResource(R.drawable.cs_subscribed_button3);
            }

            // A new listener is set on every bind, replacing the one from the row's previous use,
            // so a recycled button always acts on the channel it now shows.
            holder.btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles membership: a subscribed channel is removed, its button switches to
                    // the subscribe image and a delete is logged; otherwise it is added, shows the
                    // cancel image and an add is logged. The whole list is then saved.
                    if (isSubcribed(userList, channel)) {
                        holder.btn.setBackgroundResource(R.drawable.cs_subscribed_button3);
                        userList.remove(channel);
                        LogRecord.getInstance(context).setLogData(context, LogRecord.KYLogADActionTypeChannelDelete,
                                channel.getChannel_id(), "", "");
                    } else {
                        holder.btn.setBackgroundResource(R.drawable.cs_cancel_subscribed_button1);
                        userList.add(channel);
                        LogRecord.getInstance(context).setLogData(context, LogRecord.KYLogADActionTypeChannelAdd,
                                channel.getChannel_id(), "", "");
                    }
                    try {
                        CommondVar.user.setUserChannels(userList);
                    } catch (IOException e) {

                    }
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Relies on ArrayList.contains, so membership follows Channel's equals method.
         */
        private boolean isSubcribed(ArrayList<Channel> list, Channel channel) {
            return list.contains(channel);

        }

        class GroupHolder {
            public TextView tv;

            public ImageView iv;
        }

        class ChildHolder {
            public TextView tv;

            public AsyncImageView iv;

            public ImageButton btn;
        }
    }

    /**
     * Builds a 600 ms linear rotation with pivot values of 0.5 on both axes, going 0 to 90 degrees
     * when turn is true and 90 to 0 when false; fillAfter keeps the final angle once it ends.
     */
    private RotateAnimation turnAnimation(boolean turn) {
        float fromDegrees, toDegrees;

        if (turn) {
            fromDegrees = 0f;
            toDegrees = 90f;
        } else {
            fromDegrees = 90f;
            toDegrees = 0f;
        }

        RotateAnimation mRotateAnimation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        mRotateAnimation.setDuration(600);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setFillAfter(true);

        return mRotateAnimation;
    }

    /**
     * Decodes the channel_extend drawable into a new Bitmap on each call.
     */
    private Bitmap getNorBitmap() {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.channel_extend);
    }

}
