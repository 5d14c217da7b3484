/*
 * Generic base for the recharge screen's view holders, typed by the VegaObjectBase subclass each
 * one binds. It provides the item view's context, a weakly held adapter and attach/detach hooks
 * that subclasses may override.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.lang.ref.WeakReference;

import vn.com.mimenix.clipvn.object.VegaObjectBase;

public abstract class VegaIDViewHolerBase<T extends VegaObjectBase> extends RecyclerView.ViewHolder {

	private WeakReference<RecyclerView.Adapter> adapterRfc;
	
	/**
	 * Tracks attach state so each hook runs once per change, even if the same state is reported
	 * twice.
	 */
	private boolean isAttack=false;
	
	public VegaIDViewHolerBase(View v) {
		super(v);
		
		// isFullSpan runs inside the constructor, before subclass fields are set, so an override
		// must not use them. Full span applies only when the item already has
		// StaggeredGridLayoutManager params.
		if(isFullSpan()){
			if(itemView.getLayoutParams() instanceof  StaggeredGridLayoutManager.LayoutParams){
				 	StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
				 	layoutParams.setFullSpan(true);
			}
		}
		
		// Attach-state listeners need API 12 (HONEYCOMB_MR1); on older devices the hooks never
		// run.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1){
			v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

				@Override
				public void onViewAttachedToWindow(View arg0) {

					if(!isAttack){
						isAttack=true;
						onAttachedToWindow();
					}
				}

				@Override
				public void onViewDetachedFromWindow(View arg0) {

					if(isAttack){
						isAttack=false;
						onDetachedFromWindown();
					}
				}
			});
		}
	}
	
	
	public void setRecycleAdapter(RecyclerView.Adapter<?> recycleAdapter){
		// The weak reference does not keep the adapter alive; getAdapter returns null once it is
		// collected or if none was set.
		adapterRfc = new WeakReference<RecyclerView.Adapter>(recycleAdapter);
	}
	
	public RecyclerView.Adapter<?> getAdapter(){
		if(adapterRfc!=null){
			return adapterRfc.get();
		}

		return null;
	}
	
	public Context getContext(){
		return itemView.getContext();
	}
	
	public abstract void bindView(T data);
	
	protected boolean isFullSpan(){
		return false;
	}
	
	public void onAttachedToWindow(){
		
	}
	
	public void onDetachedFromWindown(){
		
	}
}
