// Small working replacement of afinal's @ViewInject annotation: own code written from the app's calls.
// A field marked with it gets the view of the given id; "click" names a method of the field's holder
// that is called with the clicked View.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lacks afinal's longClick, itemClick and select members.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
