package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

/**
 * Row of a NativeRecyclerViewAdapter list. The view type is a key (an R.string id) that the
 * subclass maps to a layout and a view holder.
 */
public abstract class VegaObjectBase
{
	private int mViewType;

	public void setViewType(int viewType)
	{
		this.mViewType = viewType;
	}

	public int getViewType()
	{
		return mViewType;
	}

	public abstract int getItemLayoutId(int viewType);

	public abstract VegaIDViewHolerBase<?> getViewItemViewHolder(int viewType, ViewGroup parent);
}
