/*
 * Holds up to five detached views for reuse.
 */
package cn.garrilix.motu.material.utils;

import android.view.View;

import java.util.ArrayList;

public class ViewRecycler<T extends View>{

	private ArrayList<T> views = new ArrayList<T>();
	public ViewRecycler(){
	}
	/**
	 * When five are held, the oldest is evicted before the new view is appended.
	 */
	public void recycle(T view, int viewType){
		if(views.size() >= 5){
			views.remove(0);
			views.add(view);
		}else {
			views.add(view);
		}
	}
	/**
	 * Prefers a view whose Integer tag equals position, then falls back to the most recently added
	 * view. Returns null when empty.
	 */
	public T obtain(int position){
		int size = views.size();
		if(size > 0){
			for(int i = 0;i<size;i++){
				T view = views.get(i);
				if(view.getTag() instanceof Integer && ((Integer)view.getTag()).intValue() ==  position){
					return views.remove(i);
				}
			}
			return views.remove(size-1);
		}else {
			return null;
		}
	}
}
