/*
 * Shows a swipeable full-size preview of image beans, with one page built in code for each bean:
 * the image loaded from its local file and a check mark in the top-right corner. Images and the
 * start page may be set before the view exists, and onCreateView then opens at the stored
 * position. Toggling a mark asks the SelectionListener; on a change the mark is redrawn and the
 * grid adapter in the same activity is refreshed.
 */
package com.zenratec.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenratec.R;
import com.zenratec.listener.SelectionListener;
import com.zenratec.model.ImageBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The preview: one page per given image, each with a check mark that goes through the
 * SelectionListener like the grid's.
 */
public class ImagePagerFragment extends Fragment {
	private DisplayImageOptions options;
	private SelectionListener listener;
	private ArrayList<ImageBean> images;
	/**
	 * Start page, kept so onCreateView can jump to it when the images were set earlier.
	 */
	private int position = 0;
	private ViewPager pager;
	/**
	 * Created with the fragment, so setPagerImages can notify it before any view exists.
	 */
	private PagerAdapter adapter = new ImagePagerAdapter();

	public static ImagePagerFragment newInstance(DisplayImageOptions options) {
		ImagePagerFragment fragment = new ImagePagerFragment();
		fragment.options = options;
		return fragment;
	}

	public void setSelectionListener(SelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root of this layout must be a ViewPager for the cast to hold.
		pager = (ViewPager) inflater.inflate(R.layout.main, container, false);
		pager.setAdapter(adapter);
		pager.setCurrentItem(position, false);
		return pager;
	}

	/**
	 * all tells whether every image or only the checked ones are given; either way each page can
	 * be checked and unchecked.
	 */
	public void setPagerImages(ArrayList<ImageBean> imgs, int position, boolean all) {
		images = imgs == null ? null : new ArrayList<ImageBean>(imgs);
		this.position = position;
		// Together with getItemPosition returning POSITION_NONE, this rebuilds every live page, so
		// no page keeps a bean from the old list.
		adapter.notifyDataSetChanged();
		if (pager != null)
			pager.setCurrentItem(position, false);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageBean image = images.get(position);
			FrameLayout page = new FrameLayout(container.getContext());
			ImageView photo = new ImageView(container.getContext());
			page.addView(photo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage("file://" + image.getPath(), photo, options);

			final ImageView check = new ImageView(container.getContext());
			// 12 dp of padding in pixels, e.g. 36 px at density 3, which enlarges the mark's touch
			// area.
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			check.setPadding(pad, pad, pad, pad);
			check.setImageResource(image.isSelected() ? R.drawable.pic_checked : R.drawable.pic_unchecked);
			check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener == null)
						return;
					// The listener decides whether the toggle happens. Only when it reports a
					// change is the mark redrawn, and then from the bean's state as it now stands.
					boolean changed = image.isSelected() ? listener.deselectImage(image)
							: listener.selectImage(image);
					if (changed) {
						check.setImageResource(image.isSelected() ? R.drawable.pic_checked
								: R.drawable.pic_unchecked);
						// the grid under the preview shows the new mark once the preview closes
						GridView grid = (GridView) getActivity().findViewById(R.id.gridGallery);
						// When the activity has no grid, nothing is refreshed; when it has one,
						// its adapter must be a BaseAdapter for the cast.
						if (grid != null)
							((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
					}
				}
			});
			page.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			container.addView(page);
			return page;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
