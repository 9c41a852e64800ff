// Small working replacement of afinal's FinalActivity (view injection only): own code written from
// the app's calls. The app never subclasses it; it calls the static initInjectedView helpers, which
// fill the @ViewInject fields declared by the holder's own class (not its superclasses).
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	public static void initInjectedView(Object injectedSource, View sourceView) {
		for (Field field : injectedSource.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			View view = sourceView.findViewById(inject.id());
			try {
				field.setAccessible(true);
				field.set(injectedSource, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			// Only the click attribute is wired here; afinal also binds the long-click,
			// item-click, item-long-click and select handlers named in @ViewInject.
			if (view != null && inject.click().length() > 0) {
				view.setOnClickListener(new MethodClickListener(injectedSource, inject.click()));
			}
		}
	}

	private static class MethodClickListener implements View.OnClickListener {
		private final Object mHolder;
		private final String mMethodName;

		MethodClickListener(Object holder, String methodName) {
			mHolder = holder;
			mMethodName = methodName;
		}

		@Override
		public void onClick(View v) {
			for (Class<?> c = mHolder.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Method m = c.getDeclaredMethod(mMethodName, View.class);
					m.setAccessible(true);
					m.invoke(mHolder, v);
					return;
				} catch (NoSuchMethodException e) {
					// look in the superclass
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			throw new RuntimeException("no method " + mMethodName + "(View) in " + mHolder.getClass());
		}
	}
}
