/*
 * Shows image beans in a grid through GridImageAdapter. The callback and the image list may arrive
 * before or after the view exists: each setter stores its value and pushes it into the adapter if
 * there is one, and onCreateView hands over whatever was stored. Checked state lives on the
 * ImageBean objects, so marks set elsewhere on the same beans are read back here.
 */
package com.zenratec.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenratec.R;
import com.zenratec.adapter.GridImageAdapter;
import com.zenratec.listener.SelectionListener;
import com.zenratec.model.ImageBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * The grid of images. Checking goes through the GridCallback; a tap on an image asks it to open
 * the preview at that position.
 */
public class ImageGridFragment extends Fragment {

	/**
	 * One object both handles check changes and opens the preview for a tapped cell.
	 */
	public interface GridCallback extends SelectionListener {
		void onImageClick(int position);
	}

	private DisplayImageOptions options;
	private GridCallback callback;
	private GridImageAdapter adapter;
	private ArrayList<ImageBean> images;

	public static ImageGridFragment newInstance(DisplayImageOptions options) {
		ImageGridFragment fragment = new ImageGridFragment();
		fragment.options = options;
		return fragment;
	}

	public void setGridCallback(GridCallback callback) {
		this.callback = callback;
		if (adapter != null)
			adapter.setListener(callback);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_grid_layout, container, false);
		GridView grid = view.findViewById(R.id.gridGallery);
		adapter = new GridImageAdapter(getActivity(), options);
		adapter.setListener(callback);
		adapter.setImages(images);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Taps that come before a callback is set are dropped.
				if (callback != null)
					callback.onImageClick(position);
			}
		});
		return view;
	}

	/**
	 * The grid keeps its own copy: the adapter clears the list it drops.
	 */
	public void setGridImages(ArrayList<ImageBean> imgs) {
		images = imgs == null ? null : new ArrayList<ImageBean>(imgs);
		if (adapter != null)
			adapter.setImages(images);
	}

	/**
	 * The checked images in grid order, whether checked here or in the preview.
	 */
	public ArrayList<ImageBean> getCheckedImages() {
		// e.g. images A, B, C with B and C checked give [B, C], and with no images set the result
		// is empty.
		ArrayList<ImageBean> checked = new ArrayList<ImageBean>();
		if (images != null) {
			for (ImageBean img : images) {
				if (img.isSelected())
					checked.add(img);
			}
		}
		return checked;
	}
}
