/*
 * Resolves Android resource ids from names given as strings, using Resources.getIdentifier. The
 * overloads without a Context use Resources and a package name taken from
 * BaseIntegration.getContext() and cached. The overloads with a Context query that context on each
 * call. Id lookups return 0 when the name is unknown or no Resources are available.
 */
package com.zalvera.robinson;

import android.content.Context;
import android.content.res.Resources;

import org.telvovex.integrations.BaseIntegration;

public class ResourceUtils 
{
	/**
	 * Stays null, and is retried on every call, until BaseIntegration supplies a context. It is
	 * cached after that.
	 */
	private static Resources _resources = null;

	public static final Resources resources() {
		if( _resources == null ) {
			Context context = BaseIntegration.getContext();
			if( context != null ) {
				_resources = context.getResources();
			}
		}
		return _resources;
	}

	private static String _packageName = null;
	private static final String packageName() {
		if( _packageName == null ) {
			Context context = BaseIntegration.getContext();
			if( context != null ) {
				_packageName = context.getPackageName();
			}
		}
		return _packageName;
	}

	/**
	 * The cached Resources take priority. Otherwise the given context is used, and 0 is returned
	 * if neither is available.
	 */
	public static final int drawable( String name, Context context ) {
		if( resources() != null ) {
			return resources().getIdentifier(name, "drawable", packageName() );
		} else if( context != null ) {
			Resources res = context.getResources();
			String  packageName = context.getPackageName();
			return res.getIdentifier(name, "drawable", packageName);
		}
		return 0;
	}

	private static final int identifier(final String resourceName, String type) {
		return resources() != null ? resources().getIdentifier(resourceName, type, packageName()) : 0;
	}

	/**
	 * The context must be non-null, because it is dereferenced without a check.
	 */
	private static final int identifier(final String resourceName, String type, Context context) {
		return context.getResources() != null ? context.getResources().getIdentifier(resourceName, type, context.getPackageName()) : 0;
	}

	public static final int string(final String resourceName) {
		return identifier(resourceName, "string");
	}

	public static final int string(final String resourceName, Context context) {
		return identifier(resourceName, "string", context);
	}

	public static final int drawable(final String resourceName) {
		return identifier(resourceName, "drawable");
	}

	public static final int id(final String resourceName) {
		return identifier(resourceName, "id");
	}

	public static final int layout(final String resourceName) {
		return identifier(resourceName, "layout");
	}

	public static final int menu(final String resourceName) {
		return identifier(resourceName, "menu");
	}

	public static final int style(final String resourceName) {
		return identifier(resourceName, "style");
	}

	public static final int raw(final String resourceName) {
		return identifier(resourceName, "raw");
	}

	/**
	 * Needs BaseIntegration's context to be set. An unknown name yields id 0, and getString then
	 * throws Resources.NotFoundException.
	 */
	public static final String loadString(final String resourceName) {
		return resources().getString(identifier(resourceName, "string"));
	}

	/**
	 * Like the context-free overload, an unknown name makes getString throw
	 * Resources.NotFoundException.
	 */
	public static final String loadString(final String resourceName, Context context) {
		return context.getResources().getString(identifier(resourceName, "string", context));
	}
}
