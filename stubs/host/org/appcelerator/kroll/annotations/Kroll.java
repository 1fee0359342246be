/* Stand-in for the Titanium runtime: the annotations that mark what a module exposes to JavaScript. */
package org.appcelerator.kroll.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Kroll {
	/** The runtime exposes a module only under the id given here. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface module {
		String name() default "";
		String id() default "";
	}

	@Target(ElementType.TYPE)
	public @interface proxy {
		Class<?> creatableInModule() default Object.class;
	}

	@Target(ElementType.METHOD)
	public @interface method {}

	@Target(ElementType.METHOD)
	public @interface getProperty {}

	@Target(ElementType.METHOD)
	public @interface setProperty {}

	@Target(ElementType.METHOD)
	public @interface onAppCreate {}
}
