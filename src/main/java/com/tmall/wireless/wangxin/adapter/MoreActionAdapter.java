/*
 * Supplies a list of "more" actions, each a title with an icon-font glyph on a colored background.
 * The constructor pairs the i-th title from a string array resource with the i-th glyph and color
 * from fixed three-entry arrays, so that resource may hold at most three titles. Rows are inflated
 * once and reused through a ViewHolder kept in the view's tag.
 */
package com.tmall.wireless.wangxin.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tmall.wireless.mui.TMIconFontTextView;
import com.tmall.wireless.wangxin.R;

import java.util.ArrayList;

public class MoreActionAdapter extends BaseAdapter {

	private Context context;
	
	private ArrayList<ActionInfo> actionInfoList;
	
	class ViewHolder {
		TextView title;
		TMIconFontTextView icon;
	}
	
	class ActionInfo {
		public String title;
		/**
		 * Holds an HTML character reference, not a drawable id; bindView decodes it for the icon
		 * font.
		 */
		public String iconId;
		/**
		 * A color resource id, applied as the icon's background.
		 */
		public int color;
		
		public ActionInfo(String title,String iconid, int color){
			this.title = title;
			this.iconId = iconid;
			this.color = color;
		}
	}
	
	public MoreActionAdapter(Context context) {
		this.context = context;
		this.actionInfoList = new ArrayList<ActionInfo>();
		
		String[] titleArray = this.context.getResources().getStringArray(R.array.wx_more_title_list);
		String[] iconHexArray = {"&#xe67a;", "&#xe68c;", "&#xe617;"};
		int[] colorArray = {
						R.color.wangxin_more_blue,
						R.color.wangxin_more_red,
						R.color.wangxin_more_yellow
		};
		
		for (int i = 0; i < titleArray.length; i++) {
			ActionInfo info = new ActionInfo(titleArray[i], iconHexArray[i], colorArray[i]);
			actionInfoList.add(info);
		}
	}
	
	@Override
	public int getCount() {
		return actionInfoList.size();
	}

	@Override
	public ActionInfo getItem(int position) {
		return actionInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, R.layout.wangxin_more_item);
	}
	
	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		View view;
		ViewHolder holder;

        // A recycled row already carries its holder in its tag, so only new rows are inflated and
        // searched for their child views.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.more_action_title);
            holder.icon = (TMIconFontTextView) view.findViewById(R.id.more_action_icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        bindView(position, holder);

		return view;
	}
	
	private void bindView(int position, ViewHolder holder) {
		ActionInfo info = getItem(position);
		holder.title.setText(info.title);
		// Html.fromHtml turns the character reference into the single character that the icon font
		// draws.
		holder.icon.setText(Html.fromHtml(info.iconId));
		holder.icon.setBackgroundResource(info.color);
	}
}
