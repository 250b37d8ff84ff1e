// Replacement for the xUtils 2 library: ViewUtils.inject(Activity), which binds @ViewInject fields and
// @OnClick/@OnItemClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private static final String TAG = "ViewUtils";

	/**
	 * Walks the activity's classes up to, not including, Activity. An id with no view binds
	 * nothing; a view of the wrong type leaves the field null (logged).
	 */
	public static void inject(Activity activity) {
		// Only these three annotations are handled here; xUtils's inject also sets the layout from
		// @ContentView and fills @ResInject fields.
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View v = activity.findViewById(vi.value());
				if (v == null) {
					continue;
				}
				if (!f.getType().isInstance(v)) {
					Log.w(TAG, c.getName() + "." + f.getName() + ": view is a " + v.getClass().getName());
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(activity, v);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick click = m.getAnnotation(OnClick.class);
				OnItemClick item = m.getAnnotation(OnItemClick.class);
				if (click == null && item == null) {
					continue;
				}
				m.setAccessible(true);
				if (click != null) {
					for (int id : click.value()) {
						View v = activity.findViewById(id);
						if (v != null) {
							v.setOnClickListener(view -> call(m, activity, view));
						}
					}
				}
				if (item != null) {
					for (int id : item.value()) {
						View v = activity.findViewById(id);
						if (v instanceof AdapterView) {
							((AdapterView<?>) v).setOnItemClickListener(
									(parent, view, position, rowId) -> call(m, activity, parent, view, position, rowId));
						}
					}
				}
			}
		}
	}

	private static void call(Method m, Object target, Object... args) {
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
