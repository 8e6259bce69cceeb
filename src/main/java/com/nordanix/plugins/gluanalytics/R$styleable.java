/*
 * Holds nine public static integer arrays, each a fixed, ordered list of ids grouped under a
 * descriptive name. The class has no other members and cannot be instantiated.
 */
package com.nordanix.plugins.gluanalytics;

public final class R$styleable {
    /**
     * final fixes only the array references; the elements themselves can still be assigned, and
     * colorAttrs and iconAttrs start with the same value.
     */
    public static final int[] colorAttrs = {16843173, 16843551, 16844359, 2130968665, 2130968939};
    public static final int[] gradientAttrs = {2130968938, 2130969202};
    public static final int[] borderAttrs = {16842931, 2130968945, 2130968946, 2130968947, 2130968994, 2130969004, 2130969005};
    public static final int[] paddingAttrs = {2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899};
    public static final int[] textAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968891, 2130968900, 2130968901, 2130968902, 2130969293};
    public static final int[] viewAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] iconAttrs = {16843173, 16844052};
    public static final int[] scrollAttrs = {2130968737, 2130968922, 2130968923};
    public static final int[] shadowAttrs = {2130968711, 2130968760, 2130969151};

    private R$styleable() {
    }
}
