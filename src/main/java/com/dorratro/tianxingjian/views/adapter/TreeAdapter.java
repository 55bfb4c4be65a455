/*
 * Shows a tree of Node objects in a plain ListView by keeping the visible rows flattened in the
 * nodes list and indenting each row by its level. Clicking a row expands or collapses a parent,
 * splicing its direct children into or out of nodes, or toggles a leaf's selection. The check icon
 * on a parent selects or clears its whole subtree. Every notifyDataSetChanged first walks the
 * separate roots list to recompute parent selection from their children, so setRoot must receive
 * the tree tops for that pass to do anything.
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

import java.util.ArrayList;
import java.util.List;

public class TreeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Screen density is read in the constructor and scales the per-level indent.
	 */
	private float desity = 1;
	private static final int LEVEL_PARAM = 15;
	private LayoutInflater inflater;
	/**
	 * This is the caller's list itself, not a copy, so expanding and collapsing insert and remove
	 * items in it directly.
	 */
	private List<Node> nodes;
	private List<Node> roots = new ArrayList<Node>(); // 数据到来前搜索也不出错

	private ListView listView;
	private OnNodeItemClickListener nodeClickListener;

	/**
	 * The context must be an Activity, because it is cast to one to read display metrics. The
	 * constructor also installs the ListView's item click listener, replacing any listener set
	 * earlier.
	 */
	public TreeAdapter(Context context, ListView listView, List<Node> data) {
		this.context = context;
		DisplayMetrics outMetrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		this.desity = outMetrics.density;
		this.nodes = data;
		this.listView = listView;
		this.inflater = LayoutInflater.from(this.context);

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is shifted down by one before indexing nodes, so positions
				// 0 and 1 both resolve to node 0.
				int realPosition = 0;
				if(position > 0) {
					realPosition = position - 1;
				}
				System.out.println("position:--->" + realPosition);
				expandOrCollapse(realPosition);
			}
		});
	}

	/**
	 * The roots are copied into a new list, but the Node objects stay shared.
	 */
	public void setRoot(List<Node> root) {
		this.roots = new ArrayList<Node>();
		this.roots.addAll(root);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_car_cade_item,
					parent, false);
			holder = new ViewHolder();
			holder.layContainer = (LinearLayout) convertView
					.findViewById(R.id.lay_container);
			holder.imgCheck = (ImageView) convertView
					.findViewById(R.id.img_check);
			holder.text = (TextView) convertView.findViewById(R.id.text_check);
			holder.imgArrow = (ImageView) convertView
					.findViewById(R.id.img_group_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Node node = nodes.get(position);
		// Parents show their name and leaves show their car number.
		if(node.isParent()) {
			holder.text.setText(node.getName());
		} else {
			holder.text.setText(node.getCar_no());
		}

		if(node.isParent()) {
			if (node.isExpand()) {
				holder.imgArrow.setImageResource(R.drawable.arrow_down);
			} else {
				holder.imgArrow.setImageResource(R.drawable.jiankong_arrow);
			}
		}else{
			// Leaves always get the collapsed arrow image.
			holder.imgArrow.setImageResource(R.drawable.jiankong_arrow);
		}

		// The indent grows with depth: level 2 at density 2.0 gives 15 * 2 * 2 = 60 px. The other
		// three paddings are kept from the view.
		int paddingLeft = (int) (LEVEL_PARAM * node.getLevel() * desity);
		int paddingTop = convertView.getPaddingTop();
		int paddingBottom = convertView.getPaddingBottom();
		int paddingRight = convertView.getPaddingRight();
		convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		System.out.println("paddingLeft:---->" + paddingLeft);

		// Only parent rows get a clickable check icon carrying the node as its tag. Leaf rows
		// clear the tag, listener and clickability, because a recycled view may still hold a
		// parent's.
		if (node.isParent()) {
			holder.imgCheck.setTag(node);
			holder.imgCheck.setClickable(true);
			holder.imgCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Node nodeTag = (Node) v.getTag();
					// The whole subtree is toggled based on the parent's current flag.
					if (nodeTag.isSelect()) {
						unSelectGroup(nodeTag);
					} else {
						selectGroup(nodeTag);
					}
				}
			});
		} else {
			holder.imgCheck.setTag(null);
			holder.imgCheck.setOnClickListener(null);
			holder.imgCheck.setClickable(false);
		}

		if (node.isSelect()) {
			holder.imgCheck.setImageResource(R.drawable.car_checked);
		} else {
			holder.imgCheck.setImageResource(R.drawable.car_unchecked);
		}

		return convertView;
	}

	/**
	 * 选择一组机构下的所有子节点
	 * 
	 * @param group
	 */
	private void selectGroup(Node group) {
		group.setSelect(true);
		// Recurses into nested parents so every descendant is selected. notifyDataSetChanged then
		// runs at each level and recomputes the parent flags.
		for (Node node : group.getChildNodes()) {
			if (!node.isParent()) {
				node.setSelect(true);
			} else {
				selectGroup(node);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 取消一组机构下的所有子节点的选择
	 * 
	 * @param group
	 */
	private void unSelectGroup(Node group) {
		group.setSelect(false);
		for (Node node : group.getChildNodes()) {
			if (!node.isParent()) {
				node.setSelect(false);
			} else {
				unSelectGroup(node);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 逐级检查子节点中是否有选择的节点,改变父节点的状态
	 * 
	 * @param group
	 */
	private void checkSelectState(List<Node> group) {
		// Works post-order: a parent's subtree is settled first, so its flag comes from children
		// that are already updated. A parent is selected if any direct child is selected, so
		// children [unselected, selected] give selected and all unselected gives unselected. A
		// parent with no children keeps its own flag.
		for (Node node : group) {
			if (node.isParent()) {
				System.out.println("group.name:--->" + node.getName());
				checkSelectState(node.getChildNodes());
			}
			if (node.isParent()) {
				boolean flag = false;
				for (Node child : node.getChildNodes()) {
					if (child.isSelect()) {
						flag = true;
						break;
					}
				}
				if (!node.getChildNodes().isEmpty()) {
					node.setSelect(flag);
				} else {
					node.setSelect(node.isSelect());
				}
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Parent flags are recomputed from roots before the list redraws, so selection changes
		// made through this method show consistent parent icons.
		checkSelectState(roots);
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		public LinearLayout layContainer;
		public ImageView imgCheck;
		public TextView text;
		public ImageView imgArrow;
	}

	public interface OnNodeItemClickListener {
		void onClick(Node node, int position);
	}

	/**
	 * 节点展开或收起子节点
	 *
	 * @param position
	 */
	private void expandOrCollapse(int position) {
		// A leaf toggles its selection and a parent toggles its expansion.
		Node node = nodes.get(position);
		System.out.println("node.child.size:---->" + node.getChildNodes().size());

		if (node != null) {
			if (!node.isParent()) {
				node.setSelect(node.isSelect() ? false : true);
				notifyDataSetChanged();
			} else {
				node.setExpand(node.isExpand() ? false : true);
				if (node.isExpand()) {
					// Children are reset to collapsed before insertion so that only one new level
					// appears. For example, with rows [A, B], expanding A with children a1 and a2
					// gives [A, a1, a2, B].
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
	 * 移除节点的所拥有的子节点,包括子节点的子节点
	 *
	 * @param node
	 */
	private void removeNodeChild(Node node) {
		List<Node> children = node.getChildNodes();
		for (Node n : children) {
			// Only children currently shown are removed, and the walk descends only into children
			// marked expanded, whose own children are then on screen. List.remove(Object) drops
			// the first equal entry.
			if (nodes.contains(n)) {
				nodes.remove(n);
				if (n.isExpand()) {
					removeNodeChild(n);
				}
			}
		}
		// The node is marked collapsed here as well. expandOrCollapse has already done this for
		// the clicked node, but nested calls rely on it for the children.
		node.setExpand(false);
	}
}
