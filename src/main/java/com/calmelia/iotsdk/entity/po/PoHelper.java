package com.calmelia.iotsdk.entity.po;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class PoHelper {

	/**
	 * 用一个对象去更新另外一个对象
	 * 
	 * @param joFrom
	 * @param joTo
	 * @return
	 */
	public static boolean update(IBasePo joFrom, IBasePo joTo) {
		// Only objects of exactly the same class are merged; subclasses are refused.
		if (joFrom == null || joTo == null
				|| !(joFrom.getClass().getName().equals(joTo.getClass()
						.getName()))) {
			return false;
		}
		// Only fields declared on the class itself are copied; inherited and static fields are skipped.
		Field[] fields = joFrom.getClass().getDeclaredFields();
		try {
			for (int i = 0; i < fields.length; i++) {
				if (Modifier.isStatic(fields[i].getModifiers())) {
					continue;
				}
				// The value is turned into a String before setting, so this works only where the
				// fields are String. Null and "" sources never overwrite the target's value.
				String objFrom = String.valueOf(fields[i].get(joFrom));
				if (fields[i].get(joFrom) != null && !TextUtils.isEmpty(objFrom)) {
					fields[i].set(joTo, objFrom);
				}
			}
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 从一个对象数组中去除指定ID的对象
	 * 
	 * @param jos
	 * @return
	 */
	public static <T extends IBasePo> T[] delFromArray(T[] jos, String joId) {
		T[] josResult = null;
		// Arrays with zero or one element, or an empty ID, give null rather than a copy.
		if (jos != null && jos.length > 1 && joId != null && !joId.equals("")) {
			// The result holds the items whose ID differs: for 3 items with 1 match it holds 2,
			// with no match all 3.
			josResult = (T[]) Array.newInstance(jos.getClass()
					.getComponentType(), jos.length);
			int j = 0;
			for (int i = 0; i < jos.length; i++) {
				if (!jos[i].getId().equals(joId)) {
					josResult[j++] = jos[i];
				}
			}
			josResult = Arrays.copyOf(josResult, j);
		}
		return josResult;
	}

	/**
	 * 往一个对数组中添加对象
	 * 
	 * @param jos
	 * @param jo
	 * @return
	 */
	public static <T extends IBasePo> T[] addToArray(T jos[], T jo) {
		// A null item gives null, not the original array.
		if (jo == null) {
			return null;
		}
		T[] josResult = null;
		if (jos != null && jos.length > 0) {
			josResult = (T[]) Array.newInstance(jos.getClass()
					.getComponentType(), jos.length + 1);
			int i = 0;
			for (; i < jos.length; i++) {
				josResult[i] = jos[i];
			}
			josResult[i] = jo;
		} else {
			// For an empty or null input, the array type comes from jo's runtime class.
			josResult = (T[]) Array.newInstance(jo.getClass(), 1);
			josResult[0] = jo;
		}
		return josResult;
	}
}
