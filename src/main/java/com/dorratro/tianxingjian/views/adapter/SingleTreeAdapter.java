/*
 * Shows a tree of Node objects as a flat, indented list in which parents show a name and an expand
 * arrow and leaves show a car number. Clicking a list item toggles a parent: expanding inserts its
 * direct children into the shared node list right after it, and collapsing removes its children
 * and any expanded descendants. After the toggle, the optional node click listener gets the
 * clicked node. Indent depth comes from each node's level and the screen density.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.views.model.Node;

import java.util.List;

public class SingleTreeAdapter extends BaseAdapter {
	/**
	 * Indent per tree level in dp; it is multiplied by the display density to get pixels.
	 */
	private static final int LEVEL_PARAM = 15;
	private Context context;
	private float desity = 1;
	private LayoutInflater inflater;
	private List<Node> nodes;
	private ListView listView;
	private OnNodeItemClickListener nodeClickListener;

	public SingleTreeAdapter(Context context,ListView lisView, List<Node> nodes) {
		this.context = context;
		// The context is cast to Activity to read the display metrics, so it must be an Activity.
		DisplayMetrics outMetrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		desity = outMetrics.density;
		this.nodes = nodes;
		this.listView = lisView;
		this.inflater = LayoutInflater.from(this.context);
		
		// The adapter installs its own item click listener on the ListView it was given, replacing
		// any listener set there before.
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				int realPosition = 0;
				// Positions above 0 are shifted down by one, so list position 3 acts on node 2,
				// while positions 0 and 1 both map to node 0.
				if(position > 0){
					realPosition = position - 1;
				}
				System.out.println("position:--->"+realPosition);
				// The toggle runs before the listener, so the listener sees the list after
				// children are inserted or removed.
				expandOrCollapse(realPosition);
				if(nodeClickListener != null){
					nodeClickListener.onClick(SingleTreeAdapter.this.nodes.get(realPosition), realPosition);
				}
			}
		});
	}

	public OnNodeItemClickListener getNodeClickListener() {
		return nodeClickListener;
	}

	public void setNodeClickListener(OnNodeItemClickListener nodeClickListener) {
		this.nodeClickListener = nodeClickListener;
	}

	@Override
	public int getCount() {
		// A null node list gives an empty list view rather than a failure.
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
			convertView = inflater.inflate(R.layout.listview_car_cade_single_item, parent,false);
			holder = new ViewHolder();
			holder.layContainer = (LinearLayout) convertView.findViewById(R.id.lay_container);
			holder.imgCheck = (ImageView) convertView.findViewById(R.id.img_check);
			holder.text = (TextView) convertView.findViewById(R.id.text_check);
			holder.imgArrow = (ImageView) convertView.findViewById(R.id.img_group_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Parents are labelled by name and leaves by car number.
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

		// Indent grows with level: level 2 at density 2.0 gives 2 × 15 × 2.0 = 60 px of left
		// padding. The other three paddings are kept as they are.
		int paddingLeft = (int)(node.getLevel() * LEVEL_PARAM * desity);
		int paddingTop = convertView.getPaddingTop();
		int paddingBottom = convertView.getPaddingBottom();
		int paddingRight = convertView.getPaddingRight();
		convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		System.out.println("paddingLeft:---->" + paddingLeft);
		return convertView;
	}

	/**
	 * Nodes that are not parents are left unchanged. The list is refreshed only when a parent is
	 * toggled.
	 */
	private void expandOrCollapse(int position) {
		Node node = nodes.get(position);	
		System.out.println("node.child.size:---->"+node.getChildNodes().size());
		if (node != null) {
			if(node.isParent()){
				node.setExpand(!node.isExpand());
				if (node.isExpand()) {
					// Children are reset to collapsed before insertion, so a re-expanded parent
					// never shows stale expanded grandchildren without their own children.
					for (Node n : node.getChildNodes()) {
						n.setExpand(false);
					}
					// Only direct children are inserted, right after the parent; deeper levels
					// appear as each child is expanded.
					nodes.addAll(position + 1, node.getChildNodes());
				} else {
					removeNodeChild(node);
				}
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Removes each child that is in the shown list and, if that child was expanded, removes its
	 * own shown descendants as well, so a whole open subtree disappears.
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
		// The node is marked collapsed here too, which also resets expanded children reached by
		// the recursion.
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
