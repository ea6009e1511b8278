package com.bradano.quotedesigner;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the roots it resolved in a static cache, as for the life of an app process.
 * Robolectric keeps that class across tests while giving each test its own external storage, so a
 * test that shares forgets the roots first, as a new process would.
 */
final class FileProviders {

	static void forgetRoots() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}
}
