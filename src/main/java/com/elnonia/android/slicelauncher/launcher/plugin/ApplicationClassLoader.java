/*
 * Loads classes from another installed application's package, or from a dex-containing jar file,
 * and then creates instances and calls methods on them by reflection. A caller first gets a Class
 * from getClass or getClassFromJar and then passes it to getInstance, invokeInstanceMethod or
 * invokeStaticMethod. The stored ApplicationInfo is the only state, and only getClass reads it.
 */
package com.elnonia.android.slicelauncher.launcher.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ApplicationClassLoader {
	
	private ApplicationInfo mApplicationInfo = null;

	public ApplicationClassLoader(ApplicationInfo applicationInfo) {
		this.mApplicationInfo = applicationInfo;
	}
	
	public Class<?> getClass(Context _context, String _fullClassName) throws ClassNotFoundException {
		// A new PathClassLoader is built on every call from the stored package's source path. It
		// asks the caller's class loader first, so classes the launcher already has resolve to the
		// launcher's own copies.
		PathClassLoader classLoader = new PathClassLoader(mApplicationInfo.sourceDir + ":", _context.getClassLoader());
		// Passing true runs the class's static initialisers before returning.
		return Class.forName(_fullClassName, true, classLoader);
	}
	
	public Object getInstance(Class<?> _clazz, Class<?>[] _parameterArray, Object[] _valueArray) throws NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
		// Only public constructors whose parameter types exactly match the array are found; any
		// other case throws NoSuchMethodException.
		Constructor<?> constructor = _clazz.getConstructor(_parameterArray);
		return constructor.newInstance(_valueArray);
	}
	
	public Object invokeInstanceMethod(Class<?> _clazz, Object _object, String _methodName, Class<?>[] _parameterArray, Object[] _valueArray) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Method method = _clazz.getMethod(_methodName, _parameterArray);
		return method.invoke(_object, _valueArray);
	}
	
	public Object invokeStaticMethod(Class<?> _clazz, String _methodName, Class<?>[] _parameterArray, Object[] _valueArray) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// A null receiver is passed because static methods ignore it.
		return _clazz.getMethod(_methodName, _parameterArray).invoke(null, _valueArray);
	}
	
	public Class<?> getClassFromJar(Context _context, File _jarFile, String _fullClassName) throws ClassNotFoundException {
		// Prepare ClassLoader
		DexClassLoader dexClassLoader = new DexClassLoader(_jarFile.getAbsolutePath(), _context.getFilesDir().getAbsolutePath(), null, ClassLoader.getSystemClassLoader());	
    	
		// Load Class
    	return dexClassLoader.loadClass(_fullClassName);
	}
}
