/*
 * Lets an implementing object call one of its own public methods by name. It picks the first
 * method whose parameter count matches the arguments and whose types accept each argument's
 * runtime class, after unboxing common wrappers. A null argument fits any parameter type.
 */
package com.calsatra.base;

import java.lang.reflect.Method;

public interface Calsatra {

	/**
	 * 
	 * @param functionName 方法名
	 * @param args 参数列表
	 */
	public default Object invokeFunction(String functionName, Object... args) throws Exception {
		Method method = null;
		Class<?>[] par = null;
		if (args != null && args.length > 0) {
			par = new Class[args.length];
			int i=0;
			for (Object object : args) {
				if (object == null) par[i++] = null;
				else par[i++] = object.getClass();
			}
		}
		// With no arguments, or an empty array, only a public zero-parameter method is looked up,
		// and getMethod throws if none exists.
		if (par == null) {
			method = getClass().getMethod(functionName);
		} else {
			for (Method m : getClass().getMethods()) {
				if (m.getName().equals(functionName)) {
					Class<?>[] type = m.getParameterTypes();
					if (type.length == 0)
						continue;
					if (par.length != type.length)
						continue;
					// Each candidate starts from the arguments' own classes, not from a primitive
					// that an earlier candidate put in their place.
					for (int i = 0; i < par.length; i++) par[i] = args[i] == null ? null : args[i].getClass();
					boolean consistent = true;
					for (int i = 0; i < type.length; i++)
						if (par[i] != null && !type[i].isAssignableFrom(par[i])) {
							// Example: invokeFunction("add", 1, 2) against add(int, int): Integer
							// is not assignable to int, so it becomes int.class and the candidate
							// matches.
							if (Number.class.isAssignableFrom(par[i])) {
								if(par[i]==Integer.class) par[i]=int.class;
								else if(par[i]==Double.class) par[i]=double.class;
								else if(par[i]==Long.class) par[i]=long.class;
								else if(par[i]==Float.class) par[i]=float.class;
								else if(par[i]==Byte.class) par[i]=byte.class;
							}else {
								if(par[i]==Character.class) par[i]=char.class;
								else if(par[i]==Boolean.class) par[i]=boolean.class;
							}
							if (!type[i].isAssignableFrom(par[i])) {
								consistent = false;
								break;
							}
						}
					if (consistent) {
						method = m;
						break;
					}
				}
			}
		}
		// When nothing matches, a NullPointerException naming the class and method is thrown.
		if (method == null) {
			throw new NullPointerException(getClass().getName() + " not find Method: " + functionName);
		} else {
			method.setAccessible(true);
			if (par == null) {
				return method.invoke(this);
			} else {
				return method.invoke(this, args);
			}
		}
	}
}
