/*
 * RecyclerView adapter where each row object picks its own view type, layout and holder. For a new
 * view type, onCreateViewHolder takes the first list object with that type and inflates that
 * object's layout. It applies the optional uniform margin, then lets the same object build the
 * holder, which gets a link back to this adapter. Binding hands the row object at each position to
 * its holder.
 */
package vn.com.mimenix.clipvn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

/**
 * List of rows whose view type is the row object's own; the row object gives the layout and makes
 * the view holder. Rows are inflated with the activity's context.
 */
public class NativeRecyclerViewAdapter<T extends VegaObjectBase> extends RecyclerView.Adapter<VegaIDViewHolerBase> {

    /**
     * Context used to inflate every row layout.
     */
    private Context mContext;
    private List<? extends VegaObjectBase> mListItem;
    /**
     * Uniform margin for all four sides of every row. The default of 0 leaves each layout's own
     * margins as they are.
     */
    private int mMarginItemAll;

    public NativeRecyclerViewAdapter(Context context, List<? extends VegaObjectBase> listItem) {
        mContext = context;
        mListItem = listItem;
    }

    public void setMarginItemAll(int margin) {
        mMarginItemAll = margin;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never asks for a view type or a holder.
        return mListItem == null ? 0 : mListItem.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mListItem.get(position).getViewType();
    }

    @Override
    public VegaIDViewHolerBase onCreateViewHolder(ViewGroup parent, int viewType) {
        VegaObjectBase item = null;
        // The first object with a matching view type stands in for every row of that type. Objects
        // that share a view type must therefore give the same layout and holder.
        for (VegaObjectBase object : mListItem) {
            if (object.getViewType() == viewType) {
                item = object;
                break;
            }
        }
        // Passing the parent with attachToRoot false gives the view layout params from the parent
        // without attaching it, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(mContext).inflate(item.getItemLayoutId(viewType), parent, false);
        // The margin is set only when it is positive and the layout params support margins. Other
        // params are left untouched.
        if (mMarginItemAll > 0 && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(mMarginItemAll, mMarginItemAll, mMarginItemAll, mMarginItemAll);
        }
        VegaIDViewHolerBase holder = item.getViewItemViewHolder(viewType, (ViewGroup) view);
        // The holder keeps a reference to this adapter.
        holder.setRecycleAdapter(this);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(VegaIDViewHolerBase holder, int position) {
        holder.bindView(mListItem.get(position));
    }
}
