/*
 * Shows one KTV venue. The venue is read from the cache by the "shop_id" extra, and the screen
 * closes when the id is empty or nothing is cached. A single ListView adapter draws a header
 * picture, an info row, a tag row with two buttons and rows of rooms, plus a loading row while
 * more pages may exist. Rooms arrive from KparAPI page by page, keyed by the id of the last room
 * held. The tag buttons switch state between 1 and 0 and reload from the first page. Rooms with
 * several pictures get a composed logo that is saved to a file and reused.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.api.KparAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.cache.CacheDir;
import cn.com.dratavia.kpar.model.Ktv;
import cn.com.dratavia.kpar.model.Room;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.image.ImageCallBack;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.MultiBitmapUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * KTV详情Activity
 */
public class KparDetailActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.lv)
	private ListView lv;
	@ViewInject(R.id.titleTv)
	private TextView titleTv;
	
	@ViewInject(R.id.loadingView)
	private View loadingView;
	
	/**
	 * Key for both the cached venue lookup and every room request.
	 */
	private String shopId;
	private Ktv ktv ; 
	
	/**
	 * List selector sent with every room request. It is 1 by default and after baodengBt, and 0
	 * after yugaoBt; getTagView highlights the button that matches it.
	 */
	private int state = 1;
	
	private KparDetailAdapter adapter ;
	
	/**
	 * All rooms fetched so far for the current state. It is null until the first response and is
	 * read by index in getRoomView.
	 */
	protected List<Room> rooms;
	
	/**
	 * True when the last page received was non-empty. It adds the loading row, and drawing that
	 * row asks for the next page.
	 */
	private boolean hasMore ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kpar_detail_act);
		
		shopId = getIntent().getStringExtra("shop_id") ;
		if(TextUtils.isEmpty(shopId)){
			finish();
		}else{
			ktv = Cache.getKtvInfo(shopId);
			if(ktv == null){
				finish();
			}else{
				setText(titleTv,ktv.getKtvName());
				adapter = new KparDetailAdapter() ;
				lv.setAdapter(adapter);
				// "0" as lastId asks for the first page; the picture, info and tag rows are
				// already drawn before any room arrives.
				getRoomList("0");
			}
		}
	}
	
	/**
	 * 获取包厢数据
	 */
	private void getRoomList(final String lastId){
		// lastId is "0" for the first page, or the roomId of the last room held for later pages;
		// state picks which list is requested.
		new KparAPI().getKtvParList(shopId,state,lastId,new ModelListCallBack<Room>() {
			
			@Override
			public void callBack(int code, String desc, List<Room> list) {
				// The first page replaces rooms, later pages are appended, and the adapter then
				// redraws from that list. An empty page ends the paging.
				hasMore = CollectionUtils.isNotBlank(list);
				if("0".equals(lastId) || rooms == null){
					rooms = list ;
				}else if(list != null){
					// A new list is built and assigned rather than adding to rooms in place, so
					// the list object read by the adapter is replaced whole.
					List<Room> all = new ArrayList<Room>(rooms);
					all.addAll(list);
					rooms = all ;
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Returns the activity itself, so the adapter's tag buttons and room avatars all route clicks
	 * to onClick.
	 */
	public View.OnClickListener getOnClickListener(){
		return this;
	}
	
	@Override
	public void onClick(View v) {
		// A tag reloads only when it changes state, so tapping the tag that is already selected
		// does nothing.
		switch (v.getId()) {
		case R.id.avatarIv:
			clickAvatar(v);
			break;
		case R.id.baodengBt:
			if(state != 1){
				state = 1 ;
				getRooms();
			}
			break;
		case R.id.yugaoBt:
			if(state != 0){
				state = 0 ;
				getRooms();
			}
			break;
		default:
			break;
		}
	}
	
	private void clickAvatar(View v) {
		// The tag is the Room set on this slot in getRoomView; its group id and loadingView are
		// passed on to open the party screen.
		Room room = (Room) v.getTag();
		getIntents().partyDetailAct(room.getGroupId(),loadingView);
	}

	/**
	 * Restarts paging for the current state; the old rooms stay on screen until the first-page
	 * response replaces them.
	 */
	private void getRooms() {
		getRoomList("0");
	}

	/**
	 * Only the picture and info rows reuse convertView. Tag, room and loading rows are inflated
	 * anew on each call, so they always reflect the current state and rooms.
	 */
	private class KparDetailAdapter extends BaseAdapter{

		/**
		 * Row count: with ktv there are 3 fixed rows (picture, info, tag), without it 1 (tag).
		 * Room rows follow, four rooms per row, then the loading row while hasMore is true.
		 */
		@Override
		public int getCount() {
			
			int size = 0 ;
			if(ktv == null){
				//包厢列表
				size = 0 ;
			}else{
				//包含主页 信息  预售包厢tag
				size = 2 ;
			}
			size ++ ;
			
				//房间<4个元素一组>
			size +=CollectionUtils.size(rooms,4);
			
			if(hasMore){
				//更多
				size ++ ;
			}
			
			return size ;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Example with a venue: position 4 is room row 1 (4 - 3), unless hasMore is set and
			// isLastItem reports it as the last position, in which case it is the loading row.
			if(ktv != null){
				if(position == 0){
					
					// A recycled view is reused only if it is the picture row, recognised by the
					// picIv id set below; any other view, or none, gets a new ImageView.
					if(convertView == null || convertView.getId() != R.id.picIv){
						
						ImageView iv = new ImageView(getContext());
						AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)getDimension(R.dimen.d518));
						iv.setLayoutParams(lp);
						
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						
						// URLs lacking the host prefix get it prepended; a URL that already starts
						// with it is used as is.
						String url = ktv.getImgUrl();
						if(!url.startsWith("http://images.example/")){
							url = "http://images.example/" + url ;
						}
						BackgroudUtils.setImageView(iv, url, R.drawable.bg_gray);
						
						iv.setId(R.id.picIv);
						convertView = iv;
						
					}
					
				}else if(position == 1){
					
					convertView = getInfoView(convertView);
					
				}else if(position == 2){
					
					convertView = getTagView();
					
				}else{
					
					if(hasMore && isLastItem(position)){
						
						convertView = getLoadingView();
						
					}else{
						
						convertView = getRoomView(position - 3);
						
					}
				}
				
			}else{
				
				if(position == 0){
					
					convertView = getTagView();
					
				}else{
					
					if(hasMore && isLastItem(position)){
						
						convertView = getLoadingView();
						
					}else{
						
						convertView = getRoomView(position - 1);
						
					}
					
				}
				
			}
			return convertView;
		}
		
		/**
		 * hasMore is only true after a non-empty page was stored, so rooms is non-empty here.
		 * Drawing this row sends the next-page request keyed by the last room's roomId.
		 */
		private View getLoadingView(){
			View convertView = inflate(R.layout.row_more);
			getRoomList(rooms.get(rooms.size() - 1).getRoomId());
			return convertView;
		}

		/**
		 * Reuses a recycled view only when it already holds addressTv, meaning it is an info row;
		 * its texts were set when it was built and are not set again.
		 */
		private View getInfoView(View convertView){
			if(convertView == null || convertView.findViewById(R.id.addressTv) == null){
				convertView = inflate(R.layout.row_kpar_detail_info);
				TextView addressTv = findTextViewById(convertView, R.id.addressTv);
				TextView phoneTv = findTextViewById(convertView, R.id.phoneTv);
				TextView costTv = findTextViewById(convertView, R.id.costTv);
				TextView timeTv = findTextViewById(convertView, R.id.timeTv);
				setText(addressTv, ktv.getKtvAddress());
				setText(phoneTv,ktv.getTelephone());
				setText(costTv,ktv.getConsumption());
				setText(timeTv, ktv.getBusinessHours());
			}
			return convertView ;
		}
		
		/**
		 * position is the room row index. Each child of roomLl is one slot, and slot i shows
		 * rooms[position * childCount + i]; with four slots, row 1 shows rooms 4 to 7, and slots
		 * past the end of rooms are hidden.
		 */
		private View getRoomView(int position){
		    
			View view = inflate(R.layout.row_room);
			
			LinearLayout roomLl = findLinearLayoutById(view,R.id.roomLl);
			
			int childCount = roomLl.getChildCount();//行中列的个数
			
			for(int i = 0 ; i < childCount ; i++){
				RelativeLayout rl = (RelativeLayout) roomLl.getChildAt(i);
				RoundedImageView iv = (RoundedImageView) rl.getChildAt(0);
				
				int index = position * childCount + i ;
				
				if(index <CollectionUtils.size(rooms)){//有单元数据
					viewShow(iv);
					Room room = rooms.get(index);
					
					// The Room tag and the click listener let clickAvatar find which room was
					// tapped.
					iv.setTag(room);
					iv.setOnClickListener(getOnClickListener());
					
					List<String> imgs = room.getImgs() ;
					if(!CollectionUtils.isEmpty(imgs)){
						// One picture is shown as a round avatar; several are composed into one
						// square logo with no corner radius.
						if(imgs.size() == 1){
							String avatar = imgs.get(0);
							
							iv.setCornerRadius(getDimension(R.dimen.d92));
							
							BackgroudUtils.setImageView(iv, avatar, R.drawable.default_avatar);
						}else{
							
							iv.setCornerRadius(0.0f);
							
							// The composed logo is stored under a path derived from the picture
							// list. If that file exists it is loaded from disk; otherwise the logo
							// is composed and the callback saves it.
							final String kparLogoUrl = Cache.getKparLogoUrl(imgs);
							File file = new File(kparLogoUrl);
							if(!file.exists()){
								MultiBitmapUtils multiBitmapUtils = new MultiBitmapUtils(getThisActivity());
								
								// At most five non-blank URLs go into the composition. Blank
								// entries are skipped, so seven pictures with the second one blank
								// give entries 1, 3, 4, 5 and 6.
								int size = CollectionUtils.size(imgs);
								if(size > 5){
									size = 5 ;
								}
								
								ArrayList<String> uris = new ArrayList<String>();
								for(int j = 0 ; j < CollectionUtils.size(imgs) ; j ++){
									String image = imgs.get(j);
									if(TextUtils.isNotBlank(image)){
										uris.add(image);
									}
									if(uris.size() == size){
										break;
									}
								}
								multiBitmapUtils.display(iv,uris,null,new ImageCallBack() {
									
									@Override
									public void setImage(ImageView container, Bitmap bitmap) {
										// Nothing is drawn or saved unless both the view and the
										// bitmap are present.
										if(container == null || bitmap == null){
											return ;
										}
										container.setImageBitmap(bitmap);
										
										saveBitmapFile(kparLogoUrl,bitmap);
										
									}
								});
								
							}else{
								BackgroudUtils.setImageView(iv, kparLogoUrl, R.drawable.default_avatar);
							}
							
						}
					}
					
				}else{
					viewHidden(iv);
				}
				
			}
			
			return view ;
		}
		
		/**
		 * Writes bitmap as PNG to path, creating the logo cache directory first. A file that
		 * failed to compress or write is deleted, so getRoomView's exists check finds no broken
		 * logo and composes it again.
		 */
		public void saveBitmapFile(String path ,Bitmap bitmap){
			
			File file = new File(CacheDir.getKparLogoCacheDir());
			if(!file.exists()){
				file.mkdirs();
			}
			
			File file1 = new File(path);
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file1));
				// PNG is lossless, so the quality argument of 100 does not change the output.
				boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
				// Cleared after closing, so the catch block does not close the stream a second
				// time.
				bos = null;
				if(!ok){
					file1.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if(bos != null){
					try {
						bos.close();
					} catch (IOException ignored) {
					}
				}
				file1.delete();
			}
		}
		
		/**
		 * Built fresh each time with colours matching state: the selected button gets white text
		 * and the pressed background, and the other gets pink text and the unpressed one.
		 */
		private View getTagView(){
		    
			View convertView = inflate(R.layout.row_kpar_detail_tag);
			
			findLinearLayoutById(convertView, R.id.tagLl);
			
			Button baodengBt = findButtonById(convertView, R.id.baodengBt);
			Button yugaoBt = findButtonById(convertView, R.id.yugaoBt);
			
			if(state == 1){
				baodengBt.setTextColor(Color.parseColor("#ffffff"));
				baodengBt.setBackgroundResource(R.drawable.bg_tag_ktv_detail_l_press);
				yugaoBt.setTextColor(Color.parseColor("#f79ea2"));
				yugaoBt.setBackgroundResource(R.drawable.bg_tag_ktv_detail_r_unpress);
			}else{
				baodengBt.setTextColor(Color.parseColor("#f79ea2"));
				baodengBt.setBackgroundResource(R.drawable.bg_tag_ktv_detail_l_unpress);
				yugaoBt.setTextColor(Color.parseColor("#ffffff"));
				yugaoBt.setBackgroundResource(R.drawable.bg_tag_ktv_detail_r_press);
			}
			baodengBt.setOnClickListener(getOnClickListener());
			yugaoBt.setOnClickListener(getOnClickListener());
			
			return convertView;
		}
		
		/**
		 * Supplies the activity as the context; the picture row's ImageView is built with it.
		 */
		@Override
		public Context getContext() {
			return KparDetailActivity.this.getThisActivity();
		}
	}
	
	/**
	 * Bound to the back button by the xUtils OnClick annotation; it only closes the screen.
	 */
	@OnClick(R.id.backBt)
	private void clickBack(View view){
		finish();
	}
	
}
