/*
 * Binds a list of ImageBean items to grid cells for an AdapterView. Each recycled cell loads its
 * thumbnail from a file URI through ImageLoader and draws its checked state from the bean's
 * isSelected flag. A tap on a cell's check icon is passed to the SelectionListener, and the cell's
 * icon, background and the adapter's own selectedImages list change only when the listener
 * accepts. Until setListener is called, check taps do nothing.
 */
package com.zenratec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenratec.R;
import com.zenratec.listener.SelectionListener;
import com.zenratec.model.ImageBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridImageAdapter extends BaseAdapter {
	private ArrayList<ImageBean> images = null;
	private LayoutInflater inflater;
	private DisplayImageOptions options = null;
	private SelectionListener listener = null;
	/**
	 * Holds accepted selections in click order; only check taps change it, and setImages leaves it
	 * as it is.
	 */
	private ArrayList<ImageBean> selectedImages = new ArrayList<ImageBean>();

	@Override
    public Object getItem(int position) {
        return getImage(position);
    }

	public GridImageAdapter(Context context, DisplayImageOptions options) {
		inflater = LayoutInflater.from(context);
		this.options = options;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return images == null ? 0 : images.size();
	}

	public ImageBean getImage(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * The previous list, unless set again, is cleared before being dropped, so any other holder of
	 * that same list sees it emptied.
	 */
	public void setImages(ArrayList<ImageBean> imgs) {
		if (this.images != null && this.images != imgs) {
			this.images.clear();
			this.images = null;
		}
		this.images = imgs;

		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.image_grid_item, null);
			holder = new ViewHolder();
			holder.thumbnail = view.findViewById(R.id.imgQueue);
			holder.checkBox = view.findViewById(R.id.cb_select_tag);
			holder.frame = view.findViewById(R.id.v_selected_frame);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			// The old listener is removed from a recycled cell before rebinding, so if binding
			// below throws, the cell no longer acts for its previous position.
			holder.checkBox.setOnClickListener(null);
		}

		try {
			ImageLoader.getInstance().displayImage(
					"file://" + images.get(position).getPath(),
					holder.thumbnail, options);
			if (images.get(position).isSelected()) {
				holder.checkBox.setImageResource(R.drawable.pic_checked);
				holder.frame.setBackgroundResource(R.color.image_selected_color);
			} else {
				holder.checkBox.setImageResource(R.drawable.pic_unchecked);
				holder.frame.setBackgroundResource(R.color.transparent);
			}
			// The listener keeps the position rather than the bean, and looks up the bean when the
			// tap happens.
			holder.checkBox.setOnClickListener(new CheckClickListener(position));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	public class ViewHolder {
		ImageView thumbnail;
		ImageView checkBox;
		View frame;
	}

	private class CheckClickListener implements View.OnClickListener {

		private int position = -1;

		public CheckClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (null != listener) {
				ImageBean image = getImage(position);
				View layerView = null;
				// The check icon's parent view, when it is a ViewGroup, is the one that gets the
				// highlight colour on a tap.
				if (v.getParent() instanceof ViewGroup) {
					layerView = (View) v.getParent();
				}
				if (image.isSelected()) {
					// The icon and list change only when the listener returns true; for example,
					// the activity refuses at its limit and the cell stays unchecked.
					if (listener.deselectImage(getImage(position))) {
						selectedImages.remove(images.get(this.position));

						((ImageView) v)
								.setImageResource(R.drawable.pic_unchecked);
						if (layerView != null)
							layerView.setBackgroundResource(R.color.transparent);
					}
				} else {
					if (listener.selectImage(getImage(position))) {
						selectedImages.add(images.get(this.position));
						((ImageView) v).setImageResource(R.drawable.pic_checked);
						if (layerView != null)
							layerView
									.setBackgroundResource(R.color.image_selected_color);
					}
				}
			}
		}

	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public ArrayList<ImageBean> getSelectedImages() {
		return selectedImages;
	}

}
