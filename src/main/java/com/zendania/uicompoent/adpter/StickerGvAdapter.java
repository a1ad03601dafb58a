/*
 * Fills a grid of expressions; each cell shows an icon and, for stickers, a caption. Non-local
 * expressions load their icon from the disk path in getPic_m, while local ones use a drawable
 * resource id from getSmallResourceId. Both image slots and the caption text are cleared on each
 * bind so recycled cells carry no old image or text over.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.securecall.R;
import com.zendania.uicompoent.component.Expression;
import com.zendania.util.LinxunUtil;

public class StickerGvAdapter extends BaseListAdapter<Expression> {
	private LayoutInflater inflater = null;
	private Context context = null;

	public StickerGvAdapter(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sticker_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivStickerBar = (ImageView) convertView.findViewById(R.id.ivStickerBar);
			viewHolder.tvStickerBar = (TextView) convertView.findViewById(R.id.tvStickerBar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.ivStickerBar.setImageBitmap(null);
		viewHolder.ivStickerBar.setBackgroundDrawable(null);
		if (!getList().get(position).isLocal()) {
			Bitmap bitmap = LinxunUtil.getDiskBitmap(getList().get(position).getPic_m());
			viewHolder.ivStickerBar.setImageBitmap(bitmap);
		} else {
			if (!TextUtils.isEmpty(getList().get(position).getPic_m())) {
				int resourceId = getList().get(position).getSmallResourceId();
				// Resource ids of zero or below are skipped, so a local entry without a resource
				// keeps the cleared image.
				if (resourceId > 0) {
					Drawable drawable = context.getResources().getDrawable(resourceId);
					if (drawable != null) {
						// Local icons go into the background while disk icons use setImageBitmap;
						// both are cleared above before each bind.
						viewHolder.ivStickerBar.setBackgroundDrawable(drawable);
					}
				}
			}
		}
		viewHolder.tvStickerBar.setText("");
		// 初始化GridVIew的时候判断下表情的类型不在其中显示表情的名字
		if (Expression.TYPE_STICKER == getList().get(position).getType()) {
			if (getList().get(position).isLocal()) {
				// A local sticker whose name is exactly two double-quote characters gets no
				// caption. Otherwise the caption is made visible and filled from getRealName when
				// that is non-empty.
				if (!getList().get(position).getName().equals("\"\"")) {
					String name = getList().get(position).getRealName();
					viewHolder.tvStickerBar.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(name)) {
						viewHolder.tvStickerBar.setText(name);
					}
				}
			} else {
				// Remote stickers show getRealName when it is non-empty; otherwise the caption
				// text stays empty.
				if (!TextUtils.isEmpty(getList().get(position).getRealName())) {
					viewHolder.tvStickerBar.setText(getList().get(position).getRealName());
				}
			}
		} else {
			// Expressions that are not stickers hide the caption entirely.
			viewHolder.tvStickerBar.setVisibility(View.GONE);
		}
		return convertView;
	}

	private final class ViewHolder {
		ImageView ivStickerBar;
		TextView tvStickerBar;
	}

}
