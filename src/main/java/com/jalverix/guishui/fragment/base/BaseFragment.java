/*
 * Base fragment that reports page start and end to ErrorReporter around resume and pause, records
 * whether its view has been created, and offers toast helpers. The tag is set to the subclass's
 * simple name in onResume, so the onPageEnd call in onPause always uses the same name as the
 * matching onPageStart.
 */
package com.jalverix.guishui.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalverix.guishui.util.AppUtils;
import com.analytics.agent.ErrorReporter;

public abstract class BaseFragment extends Fragment {
	
	/**
	 * Placeholder name used only until the first onResume replaces it.
	 */
	protected String tag = "LiteFragment";

	protected boolean viewCreated = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before delegating and not reset anywhere in this class, so it stays true after the
		// view is destroyed.
		viewCreated = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every resume so each subclass reports under its own class name rather than
		// the default.
		tag = getClass().getSimpleName();
		ErrorReporter.onPageStart(tag);
	}
	
	@Override 
	public void onPause() {
		super.onPause();
		ErrorReporter.onPageEnd(tag);
	}

	public void showToast(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

    /**
     * Skips the toast when AppUtils.isEmpty reports the text as empty, so callers can pass
     * optional server messages directly.
     */
    public static void showToastIfNotEmpty(Context context, String string) {
        if (!AppUtils.isEmpty(string)) {
            Toast.makeText(context,string,Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastRes(Context context, int id) {
        Toast.makeText(context,context.getString(id),Toast.LENGTH_SHORT).show();
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
