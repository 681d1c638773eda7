/*
 * Shows emoticons as a swipeable series of grid pages, each with up to 20 faces and a delete cell
 * at its end. The adapter inflates one empty GridView per page and hands those same views to the
 * ViewPager. The nested listener, built on the list from getData, fills a page's grid only when
 * that page or the page before it is selected, and it turns taps into face or delete callbacks.
 * Both classes rely on the static pageSize, so an adapter must be constructed before the listener
 * fills any page. Holding down the delete cell repeats deletion every 200 ms until the finger
 * lifts.
 */
package com.tmall.wireless.wangxin.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.taobao.util.TaoLog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.tmall.wireless.wangxin.R;
import com.tmall.wireless.wangxin.WXConstants;
import com.tmall.wireless.wangxin.utils.ExpressionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionAdapter extends PagerAdapter {
	
	/**
	 * Static, so each new adapter overwrites it; the listener reads it to tell which page is the
	 * last one.
	 */
	public static int pageSize;
	
	private Context mContext;
	private ArrayList<GridView> grids;
	
	public final static int MSG_DEL = 1;
	public final static int MSG_DEL_INPUT_DELAY = 200;
	
	// 每行7项
	public final static int PAGE_ROW_COUNT = 7;
	// 每页3行
	public final static int PAGE_ROW = 3;
	
	/**
	 * Returns the adapter's own list, so a listener built with it fills the same GridView objects
	 * the pager displays.
	 */
	public ArrayList<GridView> getData(){
		return grids;
	}
	
	/**
	 * The page count is the face count divided by 20, rounded up: 45 faces give 2 full pages plus
	 * 5 left over, so pageSize is 3.
	 */
	public ExpressionAdapter(Context context){
		// 因为第二页会有空项,所以需要先判断第二页的元素是不是为0
		pageSize = WXConstants.faceArray.length%20 == 0 ? WXConstants.faceArray.length/20 : WXConstants.faceArray.length/20 + 1;
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		grids = new ArrayList<GridView>();
		for(int i=0;i<pageSize;i++){
			GridView view = (GridView) inflater.inflate(R.layout.wangxin_expression_grid, null);
			// The tag is the page index, which the click handler multiplies by 20 to find the
			// face.
			view.setTag(i);
			grids.add(view);
		}
	}

	@Override
	public int getCount() {
		return grids.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works here because instantiateItem returns the GridView itself as the page key.
		return view == object;
	}
	
	/**
	 * The grid stays in grids with its adapter, so a page that is added again later keeps its
	 * filled content.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(grids.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(grids.get(position));
		return grids.get(position);
	}
	
	public static class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
		
		private ArrayList<GridView> grids;
		private Context context;
		/**
		 * Shared by every page's grid, since this one listener sets the same touch handler on all
		 * of them.
		 */
		private boolean mTouchDown = false;
		private OnExpressionSellectedListener mOnExpressionSellectedListener;
		
		// 按住删除键时重复删除
		private Handler mSafeHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Each message posts the next one 200 ms later for as long as the finger stays
				// down. ACTION_UP or ACTION_CANCEL clears the flag and removes any queued message,
				// which ends the loop.
				if (msg.what == MSG_DEL && mTouchDown) {
					if (mOnExpressionSellectedListener != null) {
						mOnExpressionSellectedListener.onDelete();
					}
					mSafeHandler.sendEmptyMessageDelayed(MSG_DEL, MSG_DEL_INPUT_DELAY);
				}				
			}
		};
		
		
		public interface OnExpressionSellectedListener{
			void onExpressionSellected(String emotion);
			void onDelete();
		}
		
		public GuidePageChangeListener(Context context, ArrayList<GridView> grids,
				OnExpressionSellectedListener onExpressionSellectedListener){
			this.grids = grids;
			this.context = context;
			this.mOnExpressionSellectedListener = onExpressionSellectedListener;
			// Fills page 0, and page 1 if it exists, before any swipe; grids must hold at least
			// one page or get(0) fails.
			this.onPageSelected(0);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int currentPage) {
			// 首先初始化当前页的数据
			initPageIfNotinitlized(currentPage);
			// 初始化下一页的数据
			if(currentPage + 1 < grids.size()){
				// The next page is filled ahead of time so it already has content while it slides
				// in.
				initPageIfNotinitlized(currentPage + 1);
			}
		}
		
		public void setOnExpressionSellectedListener(OnExpressionSellectedListener onExpressionSellectedListener) {
			this.mOnExpressionSellectedListener = onExpressionSellectedListener;
		}
		
		/**
		 * A null adapter marks an unfilled grid, so items and listeners are attached once per
		 * page, however often that page is selected.
		 */
		private void initPageIfNotinitlized(final int page){
			
			final GridView gridView = grids.get(page);
			
			if(gridView.getAdapter() == null){
				
				//生成21个表情并且将删除放在该页最后一个
				List<Map<String, Object>> listItems = new ArrayList<Map<String,Object>>();
				// 20 faces and a delete cell make 21 cells, which fill the 3 rows of 7.
				for (int i = 0; i < 21; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					int actualPos = i + page * 20;
					if(page != pageSize - 1){
						if(i == 20){
							listItem.put("image", R.drawable.wangxin_shanchu_nm);
						}else{
							listItem.put("image", WXConstants.faceArray[actualPos]);
						}
					}else{
						// On the last page the delete cell comes right after the final face: with
						// 45 faces, page 2 shows faces 40 to 44 and puts the delete cell at
						// position 5, 6 cells in all. With 40 faces, actualPos reaches 40 at i =
						// 20, so that page is full.
						if(actualPos == WXConstants.faceArray.length){
							listItem.put("image", R.drawable.wangxin_shanchu_nm);
							listItems.add(listItem);
							break;
						}else{
							listItem.put("image", WXConstants.faceArray[actualPos]);
						}
					}
					listItems.add(listItem);
				}
				
				SimpleAdapter listItemAdapter = new SimpleAdapter(context, 
		                listItems, R.layout.wangxin_expression_item, 
		                new String[] {"image" }, 
		                new int[] {R.id.image});
				
				gridView.setAdapter(listItemAdapter);
				
				// Returning false leaves the event to the grid, so clicks and long clicks still
				// fire; lifting or cancelling the touch stops the repeat loop.
				gridView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mTouchDown = true;
						} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							mTouchDown = false;
							if (mSafeHandler != null) {
								mSafeHandler.removeMessages(MSG_DEL);
							}
						}
						return false;
					}
				});
				
				gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						TaoLog.Logd("ExpressionAdapter", "onItemLongClick");
						// Only the last cell, which is the delete cell on every page, starts the
						// repeat.
						if (position == gridView.getAdapter().getCount() - 1) {
							mSafeHandler.sendEmptyMessageDelayed(MSG_DEL, MSG_DEL_INPUT_DELAY);
						}
						return false;
					}
				});
				
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if(position < gridView.getAdapter().getCount() - 1){
							int currentPage = (Integer) gridView.getTag();
							// Maps the cell to a global index: page 2, position 5 gives 45. The
							// check above keeps the delete cell out.
							int index = currentPage * 20 + position;
							
							if (mOnExpressionSellectedListener != null) {
								mOnExpressionSellectedListener.onExpressionSellected(ExpressionUtil.EXPRESSION_VALUES[index]);
							}
							
						}else if(position == gridView.getAdapter().getCount() - 1){
							if (mOnExpressionSellectedListener != null) {
								mOnExpressionSellectedListener.onDelete();
							}
						}
					}
				});
			}
		}
	}
}
