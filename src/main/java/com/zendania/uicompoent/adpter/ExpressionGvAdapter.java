/*
 * Fills a grid with expression icons, setting each cell's background to the small drawable of its
 * Expression. Cells reuse their views through a ViewHolder tag, and the scrap-heap callback takes
 * no action when views leave the screen.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zendania.securecall.R;
import com.zendania.uicompoent.component.Expression;

public class ExpressionGvAdapter extends BaseListAdapter<Expression> implements AbsListView.RecyclerListener {
	private Context context = null;
	private LayoutInflater inflater;
	public ExpressionGvAdapter(Context context) {
		super(context);
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent, so the item layout's root layout parameters are not
			// applied by the inflater.
			convertView = inflater.inflate(R.layout.express_item, null);
			viewHolder = new ViewHolder();			
			viewHolder.ivExressionBar = (ImageView) convertView.findViewById(R.id.ivExressionBar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The background is set on every bind, recycled cell or not, so each cell shows its
		// current item's small resource.
		viewHolder.ivExressionBar.setBackgroundDrawable(context.getResources().getDrawable(((Expression) getList().get(position)).getSmallResourceId()));
		return convertView;
	}
	@Override
	public void onMovedToScrapHeap(View view) {
		
	}	
	private final class ViewHolder {
		ImageView ivExressionBar;		
	}
}
