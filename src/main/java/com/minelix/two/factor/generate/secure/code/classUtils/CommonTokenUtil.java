/*
 * Null-tolerant equality: two nulls match, and otherwise the first argument's equals decides.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

public final class CommonTokenUtil {
    public static boolean equals(Object o1, Object o2) {
        return (o1 == null && o2 == null) || (o1 != null && o1.equals(o2));
    }

    private CommonTokenUtil() {
    }
}
