/*
 * Stand-in for the Titanium runtime: the layout of Titanium's views. It keeps its arrangement;
 * Titanium's own renderer, which places the children, is not rebuilt here.
 */
package org.appcelerator.titanium.view;

import android.content.Context;
import android.view.ViewGroup;

public class TiCompositeLayout extends ViewGroup {
	public enum LayoutArrangement { DEFAULT, VERTICAL, HORIZONTAL }

	private final LayoutArrangement arrangement;

	public TiCompositeLayout(Context context, LayoutArrangement arrangement) {
		super(context);
		this.arrangement = arrangement;
	}

	public LayoutArrangement getLayoutArrangement() {
		return arrangement;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public boolean autoFillsWidth, autoFillsHeight;

		public LayoutParams() {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}
	}
}
