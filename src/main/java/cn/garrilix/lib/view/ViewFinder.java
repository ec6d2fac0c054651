/*
 * Looks up child views by id and caches each lookup in a SparseArray kept as the parent view's
 * tag; findViewSafely calls findViewOrThrow and turns its exception into a printed trace and a
 * null result.
 */
package cn.garrilix.lib.view;

import android.util.SparseArray;
import android.view.View;

/**
 * 查找View类，并缓存结果到父View的Tag上
 */
public final class ViewFinder {

    /**
     * 安全地findViewById，如果找不到控件，返回null
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewSafely(View parentView, int id) {
	T t = null;
	try {
	    t = (T) findViewOrThrow(parentView, id);
	} catch (ViewNotFoundException ex) {
	    ex.printStackTrace();
	}
	return t;
    }

    /**
     * 类似findViewById，但把结果缓存在parentView的Tag中，若未找到，抛出异常
     * 
     * @throws ViewNotFoundException
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewOrThrow(View parentView, int id)
	    throws ViewNotFoundException {
	if (parentView == null) {
	    throw new ViewNotFoundException();
	}
	SparseArray<View> views;
	Object tag = parentView.getTag();
	// A tag of any other type is replaced by a new cache, so the parent's tag is taken over by
	// this lookup cache.
	if (tag instanceof SparseArray<?>) {
	    views = (SparseArray<View>) tag;
	} else {
	    views = new SparseArray<View>();
	    parentView.setTag(views);
	}

	T view = (T) views.get(id);
	if (view == null) {
	    view = (T) parentView.findViewById(id);
	    views.put(id, view);
	}
	if (view == null) {
	    throw new ViewNotFoundException(id, parentView);
	}
	return view;
    }
}
