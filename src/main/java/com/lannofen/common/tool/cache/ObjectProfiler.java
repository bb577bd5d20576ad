/*
 * Walks the graph from the root with an explicit stack instead of recursion, so deep graphs do not
 * overflow the call stack. An identity map makes shared and cyclic objects count once. Each object
 * adds a header plus its field or element sizes, rounded up to 8, to the total.
 */
package com.lannofen.common.tool.cache;

import com.lannofen.common.tool.system.reflection.UnsafeFieldAccess;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Estimates the deep size in bytes of an object graph (64-bit layout: 16-byte headers,
 * 8-byte references, sizes rounded up to 8); each object is counted once.
 */
public class ObjectProfiler {

	private static final int HEADER = 16;
	private static final int REFERENCE = 8;

	public static long sizeof(Object root) {
		Map<Object, Object> seen = new IdentityHashMap<Object, Object>();
		Deque<Object> todo = new ArrayDeque<Object>();
		if (root != null) {
			todo.push(root);
		}
		long size = 0;
		while (!todo.isEmpty()) {
			Object o = todo.pop();
			// Identity put returns the earlier value when the object was already counted; push
			// checks as well, but an object can be pushed twice before it is first popped.
			if (seen.put(o, o) != null) {
				continue;
			}
			Class<?> cl = o.getClass();
			long s = HEADER;
			if (cl.isArray()) {
				int length = Array.getLength(o);
				Class<?> component = cl.getComponentType();
				// Example: an int[3] is 16 + 12 = 28, which the rounding below turns into 32.
				s += (long) length * (component.isPrimitive() ? primitiveSize(component) : REFERENCE);
				if (!component.isPrimitive()) {
					for (int i = 0; i < length; i++) {
						push(todo, seen, Array.get(o, i));
					}
				}
			} else {
				// Fields declared in every superclass are part of the instance, so they count too.
				for (Class<?> c = cl; c != null; c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						if (Modifier.isStatic(f.getModifiers())) {
							continue;
						}
						if (f.getType().isPrimitive()) {
							s += primitiveSize(f.getType());
						} else {
							s += REFERENCE;
							try {
								push(todo, seen, UnsafeFieldAccess.getAccess(f).get(o));
							} catch (RuntimeException e) {
								// field of a hidden class or a record: its value is not followed
							}
						}
					}
				}
			}
			size += (s + 7) / 8 * 8;
		}
		return size;
	}

	private static void push(Deque<Object> todo, Map<Object, Object> seen, Object o) {
		if (o != null && !seen.containsKey(o) && !(o instanceof Class)) {
			todo.push(o);
		}
	}

	private static int primitiveSize(Class<?> type) {
		if (type == long.class || type == double.class) {
			return 8;
		}
		if (type == int.class || type == float.class) {
			return 4;
		}
		if (type == short.class || type == char.class) {
			return 2;
		}
		// boolean and byte are what is left, at one byte each.
		return 1;
	}
}
