/*
 * Lists messages and lets the user filter them by type from a side drawer. On create it builds the
 * message list and its adapter, sets up the drawer's checkbox list, then sends the type request,
 * the message request and the unread-message call. Both adapters wrap lists owned by the activity;
 * the parse methods clear and refill those lists in place before the callbacks call
 * notifyDataSetChanged. Each time the drawer closes, getMessageList rebuilds a comma-separated
 * filter from the checked types and reloads. Tapping a row opens MessageDetailActivity with that
 * message's id.
 */
package com.dorratro.tianxingjian.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.http.CONFIG;
import com.dorratro.tianxingjian.views.model.Info;

import java.util.ArrayList;

import org.apache.http.Header;

public class MessageListActivity extends SecondDrawerBaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "MessageListActivity";

	private ListView listMessage;
	private ListView listType;
	private MessageAdapter adapter;
	private TypeAdapter adapterType;
	/**
	 * Shared by reference with MessageAdapter, so the rows that proceedMessagesData refills in
	 * place show up without a new adapter.
	 */
	private ArrayList<Info> messageList = new ArrayList<Info>();
	/**
	 * Shared by reference with TypeAdapter. Each entry's checked flag is the filter state that
	 * getMessageList reads.
	 */
	private ArrayList<MessageType> typeList = new ArrayList<MessageType>();
	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		setMainContentView(R.layout.activity_message_list);
		initComponent();
		initDataAndEvent();
		// getMessageList dereferences adapterType, which is assigned only in
		// setSlideMenuContent(View). The first load below relies on the drawer content being set
		// up first.
		setSlideMenuContent(R.layout.layout_message_type_select);
		getMessageTypes();
		// On this first call no types are loaded yet, so the request goes out with an empty type
		// filter.
		getMessageList();
		// Its response is ignored in both callbacks.
		openUnReadMessage();
	}

	@Override
	public void setSlideMenuContent(View menuView) {
		listType = (ListView) menuView.findViewById(R.id.list_message_type);
		adapterType = new TypeAdapter(getApplicationContext(), typeList);
		listType.setAdapter(adapterType);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		FrameLayout.LayoutParams menuLayoutParams = (FrameLayout.LayoutParams) lay_menu
				.getLayoutParams();
		// Integer math, with the multiplication first, gives 40% of the screen width: 1080 * 10 /
		// 25 = 432 px.
		menuLayoutParams.width = screenWidth * 10 / 25;
		menuLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		lay_menu.setLayoutParams(menuLayoutParams);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, not density-independent units.
		p.leftMargin = 30;
		p.rightMargin = 30;
		lay_menu.addView(menuView, p);
	}
	
	@Override
	protected void closeDrawerMenu() {
		super.closeDrawerMenu();
		
		// Reloads after the base call, so the request uses whatever boxes were ticked while the
		// drawer was open.
		getMessageList();
	}

	private void getMessageTypes() {
		try {
			API.getMessageTypes(getApplicationContext(),
					new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							// The list is refilled first, so notifyDataSetChanged redraws the
							// drawer with the new rows.
							proceedMsgTypes(responseString);
							adapterType.notifyDataSetChanged();
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getMessageList() {
		// Builds a comma-separated list of checked type ids with no trailing comma. For example,
		// ids 3 (checked), 5 (unchecked) and 7 (checked) give 3,7. With none checked the filter
		// stays empty.
		String typeId = "";
		
		ArrayList<MessageType> typeList = adapterType.getTypeList();
		//check selected types
		if(typeList!=null && typeList.size()!=0){
			for(MessageType type : typeList){
				boolean checked = type.isChecked();
				if(checked){
					if(!typeId.equals("")){
						typeId = typeId+",";
					}
					typeId = typeId + type.getTypeId();
				}
			}
		}
		
		try {
			API.getMessageList(getApplicationContext(), typeId, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							// Runs on any HTTP success, even when the reply's result code is not
							// success. In that case the list keeps its previous rows, but the
							// unread count is still cleared below.
							proceedMessagesData(responseString);
							adapter.notifyDataSetChanged();
							// Stores an empty unread count and hides the unread badge once
							// messages have been fetched.
							PreferenceHelper.saveInfoNumber(getApplicationContext(),"");
							hideUnreadMessageMark();
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
							
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void openUnReadMessage(){
		API.openUnreadMessage(getApplicationContext(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
			}
		});
	}

	private void initComponent() {
		listMessage = (ListView) findViewById(R.id.listView_message);

		adapter = new MessageAdapter(getApplicationContext(), messageList);
		listMessage.setAdapter(adapter);
		listMessage.setOnItemClickListener(this);
	}

	private void initDataAndEvent() {
		// This textTitle is the inherited title view, not the field of the same name in the row
		// holder.
		textTitle.setText("信息");
	}

	private void proceedMsgTypes(String str) {
		try {
			JSONObject jsonObject = JSONObject.parseObject(str);
			int code = jsonObject.getIntValue("result");
			if (code == API.CODE_SUCCESS) {
				JSONArray typeArray = jsonObject.getJSONArray("data");
				// An empty or missing data array keeps the types already loaded and their checked
				// states. Otherwise every type is replaced and starts unchecked, which also clears
				// the current filter.
				if (typeArray != null && typeArray.size() != 0) {
					typeList.clear();
					for (int i = 0; i < typeArray.size(); i++) {
						MessageType type = new MessageType();
						JSONObject objType = (JSONObject) typeArray.get(i);
						type.setTypeId(objType.getString("id"));
						type.setTypeName(objType.getString("text"));
						type.setChecked(false);
						typeList.add(type);
					}
				}
			} else if (code == API.CODE_NETWORK_ERROR) {
				Log.d(TAG, "网络异常");
			} else if (code == API.CODE_FAILURE) {
				Log.d(TAG, "操作失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void proceedMessagesData(String str){
		try {
			JSONObject jsonObject = JSONObject.parseObject(str);
			int code = jsonObject.getIntValue("result");
			if (code == API.CODE_SUCCESS) {
				// The list is cleared on any success reply, so an empty data array empties the
				// screen.
				messageList.clear();
				JSONArray msgArray = jsonObject.getJSONArray("data");
				if(msgArray != null && msgArray.size()!=0){
					for (int i = 0; i < msgArray.size(); i++) {
						Info message = new Info();
						JSONObject objMessage = (JSONObject) msgArray.get(i);
						message.setId(objMessage.getString("id"));
						message.setTitle(objMessage.getString("title"));
						// Picture paths become full URLs here, so MessageAdapter can pass them
						// straight to the image loader.
						message.setPicture(CONFIG.NEWS_HOST+objMessage.getString("picture"));
						message.setContent(objMessage.getString("content"));
						message.setAbstracts(objMessage.getString("abstracts"));
						
						messageList.add(message);
					}
				}
			} else if (code == API.CODE_NETWORK_ERROR) {
				Log.d(TAG, "网络异常");
			} else if (code == API.CODE_FAILURE) {
				Log.d(TAG, "操作失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Row holder for MessageAdapter. TypeAdapter declares its own ViewHolder, which shadows this
	 * one inside that class.
	 */
	class ViewHolder {
		public ImageView imgPic;
		public TextView textTitle;
		public TextView textContent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes messageList directly; this matches the rows because the adapter renders
		// the same list.
		Info message = messageList.get(position);
		String messageId = message.getId();
		Intent intent = new Intent(getApplicationContext(),
				MessageDetailActivity.class);
		// MessageDetailActivity reads this extra under the same key to request the detail.
		intent.putExtra("ID", messageId);
		startActivity(intent);
	}

	private class MessageAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<Info> messageList;
		
		private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true).build();
		private ImageLoader imageLoader = ImageLoader.getInstance();

		public MessageAdapter(Context context, ArrayList<Info> messageList) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.messageList = messageList;
		}

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Info; row data is read from messageList
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only new rows are inflated and have their child views looked up. Recycled rows reuse
			// the holder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_message_item,
						parent, false);
				holder = new ViewHolder();
				holder.imgPic = (ImageView) convertView
						.findViewById(R.id.img_pic);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.text_title);
				holder.textContent = (TextView) convertView
						.findViewById(R.id.text_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Info message = messageList.get(position);
			
			// Every bind sets the image, title and abstract, so a recycled row never keeps the
			// previous message's content.
			imageLoader.displayImage(message.getPicture(),holder.imgPic,options);
			holder.textTitle.setText(message.getTitle());
			holder.textContent.setText(message.getAbstracts());
			return convertView;
		}
	}
	
	private class TypeAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<MessageType> typeList;
		
		public TypeAdapter(Context context, ArrayList<MessageType> typeList) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.typeList = typeList;
		}
		
		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			return typeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Final copy of the position, for use by the checkbox listener below.
			final int index = position;
			final ViewHolder holder;
				
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_message_type,parent, false);
				holder = new ViewHolder();
				holder.textName = (TextView) convertView.findViewById(R.id.text_type_name);
				holder.check = (CheckBox) convertView .findViewById(R.id.check_type_sel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final MessageType type = typeList.get(position);
			
			holder.textName.setText(type.getTypeName());
			// Toggling stores the state on the type, then puts the same object back at its index.
			// The list's size and order stay unchanged.
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					type.setChecked(isChecked);
					typeList.remove(index);
					typeList.add(index, type);
				}
			});
			// Set after the row's own listener, so it only writes the type's own state back.
			holder.check.setChecked(type.isChecked());
			
			return convertView;
		}
		
		class ViewHolder {
			public TextView textName;
			public CheckBox check;
		}
		
		/**
		 * getMessageList reads the checked flags through this getter.
		 */
		public ArrayList<MessageType> getTypeList() {
			return typeList;
		}

		public void setTypeList(ArrayList<MessageType> typeList) {
			this.typeList = typeList;
		}
	}

	
	/**
	 * One selectable message type. checked holds the drawer selection and is reset to false
	 * whenever types are reloaded.
	 */
	private class MessageType {
		String typeId;
		String typeName;
		boolean checked;
		
		public MessageType() {
		}
		
		public MessageType(String typeId, String typeName) {
			this.typeId = typeId;
			this.typeName = typeName;
		}

		public String getTypeName() {
			return typeName;
		}

		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}

		public String getTypeId() {
			return typeId;
		}

		public void setTypeId(String typeId) {
			this.typeId = typeId;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
	
	@Override
	protected void hideUnreadMessageMark() {
		super.hideUnreadMessageMark();
	}
}
