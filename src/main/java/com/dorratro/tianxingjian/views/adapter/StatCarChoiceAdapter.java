/*
 * Shows a tree of Node objects as an indented list for choosing cars, with separate click targets
 * on each row. Tapping the label reports the node to an optional listener. Tapping the arrow of a
 * parent expands or collapses it in place by inserting or removing children in the shared list.
 * Tapping the arrow of a leaf reports it like a label tap. Both click handlers depend on the
 * listener being set.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.views.model.Node;

import java.util.List;

public class StatCarChoiceAdapter extends BaseAdapter {
	private static final int LEVEL_PARAM = 15;
	private Context context;
	private float desity = 1;
	private LayoutInflater inflater;
	private List<Node> nodes;
	private ListView listView;
	private OnNodeItemClickListener nodeClickListener;

	/**
	 * Unlike the single-click tree adapter, no item click listener is put on the ListView; clicks
	 * are handled by the listeners set on each row in getView.
	 */
	public StatCarChoiceAdapter(Context context,ListView lisView, List<Node> nodes) {
		this.context = context;
		DisplayMetrics outMetrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		desity = outMetrics.density;
		this.nodes = nodes;
		this.listView = lisView;
		this.inflater = LayoutInflater.from(this.context);
	}

	public OnNodeItemClickListener getNodeClickListener() {
		return nodeClickListener;
	}

	public void setNodeClickListener(OnNodeItemClickListener nodeClickListener) {
		this.nodeClickListener = nodeClickListener;
	}

	@Override
	public int getCount() {
		return nodes != null ? nodes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return nodes != null ? nodes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_statistic_car_choice, parent,false);
			holder = new ViewHolder();
			holder.layContainer = (LinearLayout) convertView.findViewById(R.id.lay_container);
			holder.imgCheck = (ImageView) convertView.findViewById(R.id.img_check);
			holder.text = (TextView) convertView.findViewById(R.id.text_check);
			holder.imgArrow = (ImageView) convertView.findViewById(R.id.img_group_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Node node = nodes.get(position);
		if(node.isParent()){
			holder.text.setText(node.getName());
		}else{
			holder.text.setText(node.getCar_no());
		}

		if(node.isParent()){
			if(node.isExpand()){
				holder.imgArrow.setImageResource(R.drawable.arrow_down);
			}else{
				holder.imgArrow.setImageResource(R.drawable.jiankong_arrow);
			}
		}else{
			holder.imgArrow.setImageResource(R.drawable.jiankong_arrow);
		}
		// Both branches give the value of position, so realPosition always equals position.
		final int realPosition;
		if(position > 0){
			realPosition = position;
		}else{
			realPosition = 0;
		}
		// The node is captured when the row is bound, so a parent label click reports the node the
		// row showed when it was drawn.
		final Node nodeClick	= node;
		holder.text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(nodeClickListener != null){
					if(nodeClick.isParent()){
						// Parent taps report position 0 instead of the row's index.
						nodeClickListener.onClick(nodeClick, 0);
					}else{
						// For leaves, the node is read from the list at click time, using the
						// index captured when the row was bound.
						nodeClickListener.onClick(StatCarChoiceAdapter.this.nodes.get(realPosition), realPosition);
					}
				}
				
			}
		});
		// New listeners are set on each bind, replacing those left on a recycled row.
		holder.imgArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Expanding and collapsing also need the listener to be set; without it, arrow
				// taps do nothing.
				if(nodeClickListener != null){
					if(nodeClick.isParent()){
						expandOrCollapse(realPosition);
					}else{
						nodeClickListener.onClick(StatCarChoiceAdapter.this.nodes.get(realPosition), realPosition);
					}
				}
			}
		});

		// Indent is level × 15 dp converted to pixels: level 1 at density 3.0 gives 45 px.
		int paddingLeft = (int)(node.getLevel() * LEVEL_PARAM * desity);
		int paddingTop = convertView.getPaddingTop();
		int paddingBottom = convertView.getPaddingBottom();
		int paddingRight = convertView.getPaddingRight();
		convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		System.out.println("paddingLeft:---->" + paddingLeft);
		return convertView;
	}

	/**
	 * Expanding inserts the direct children after the parent with their expand flags cleared.
	 * Collapsing removes the open subtree. Only parents trigger a refresh.
	 */
	private void expandOrCollapse(int position) {
		Node node = nodes.get(position);	
		System.out.println("node.child.size:---->"+node.getChildNodes().size());
		if (node != null) {
			if(node.isParent()){
				node.setExpand(!node.isExpand());
				if (node.isExpand()) {
					for (Node n : node.getChildNodes()) {
						n.setExpand(false);
					}
					nodes.addAll(position + 1, node.getChildNodes());
				} else {
					removeNodeChild(node);
				}
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Works recursively like removeNodeChild in the single tree adapter: shown children are
	 * removed, and expanded ones also lose their shown descendants before the node is marked
	 * collapsed.
	 */
	private void removeNodeChild(Node node) {
		List<Node> nodes = node.getChildNodes();
		for (Node n : nodes) {
			if (this.nodes.contains(n)) {
				this.nodes.remove(n);
				if (n.isExpand()) {
					removeNodeChild(n);
				}
			}
		}
		node.setExpand(false);
	}

	class ViewHolder {
		public LinearLayout layContainer;
		public ImageView imgCheck;
		public TextView text;
		public ImageView imgArrow;
	}
	
	public interface OnNodeItemClickListener{
		public void onClick(Node node,int position);
	}
}
