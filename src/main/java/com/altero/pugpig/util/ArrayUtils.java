/*
 * Static helpers that copy the strings of an untyped list that start or end with a given text into
 * a new list, keeping their order and duplicates. A further helper builds an array of a given
 * class in which every slot holds a fresh instance made by the class's no-argument constructor.
 */
package com.altero.pugpig.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;

public class ArrayUtils {
	
	/**
	 * Filter a supplied array of strings by prefix
	 */
	public static ArrayList filteredArrayByPrefix(ArrayList array, String prefix) {
		ArrayList newArray = new ArrayList();

		// The raw list is read as strings, so a non-string element throws ClassCastException and a
		// null element throws NullPointerException.
		for (String str : (ArrayList<String>) array) {
			if (str.startsWith(prefix)) {
				newArray.add(str);
			}
		}

		return newArray;
	}

	/**
	 * Filter a supplied array of strings by suffix
	 */
	public static ArrayList filteredArrayBySuffix(
		ArrayList array, String suffix) {
		ArrayList newArray = new ArrayList();

		for (String str : (ArrayList<String>) array) {
			if (str.endsWith(suffix)) {
				newArray.add(str);
			}
		}

		return newArray;
	}
	
	
	/**
	 * Creates an array of a supplied type, filled with new instances of it
	 */
	public static <T> T[] newInstance(Class type, int size) {
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            // Lets a private constructor be called too.
            c.setAccessible(true);
            T[] array = (T[]) Array.newInstance(type, size);
            for (int i = 0; i < array.length; i++) {
                array[i] = c.newInstance();
            }
            return array;
        } catch (NoSuchMethodException e) {
            throw new Error(e);
        } catch (InstantiationException e) {
            throw new Error(e);
        } catch (IllegalAccessException e) {
            throw new Error(e);
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the constructor itself are unwrapped here, while the reflection
            // failures above become Error.
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException) throw (RuntimeException)t;
            throw new UndeclaredThrowableException(t);
        }
    }
}
