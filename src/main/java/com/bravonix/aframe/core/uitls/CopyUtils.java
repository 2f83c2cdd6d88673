/*
 * Uses reflection to copy field values from the second argument into the first, but only when both
 * have the same runtime class name.
 */
package com.bravonix.aframe.core.uitls;

import java.lang.reflect.Field;

public class CopyUtils {
	public static <T> void copy(T old, T local) {
		if (old == null || local == null) {
			return;
		}

		try {
			Class<?> oldClass = old.getClass();
			Class<?> localClass = local.getClass();

			if (!oldClass.getName().equals(localClass.getName())) {
				return;
			}

			// Only fields declared on that class are copied, not inherited ones; a field that
			// cannot be set prints its trace and the loop moves on.
			Field[] gFields = oldClass.getDeclaredFields();
			for (int i = 0; i < gFields.length; i++) {
				Field field = gFields[i];
				try {
					field.setAccessible(true);
					Field localField = localClass.getDeclaredField(field.getName());
					localField.setAccessible(true);
					field.set(old, localField.get(local));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}

	}
}
