/*
 * Final holder that cannot be instantiated and holds seven public static int arrays, which callers
 * read directly through the class name.
 */
package com.ea.nimble.base;

public final class R$styleable {
    private R$styleable(){}

    /**
     * Each field is final only as a reference, so its elements can still be written, and one array
     * instance is shared by every reader of the field.
     */
    public static final int[] colorItemAttrs = new int[]{16843173, 16843551, 16844359, 2130968665, 2130968939};

    public static final int[] coordinatorAttrs = new int[]{2130968938, 2130969202};

    public static final int[] coordinatorLayoutParamsAttrs = new int[]{16842931, 2130968945, 2130968946, 2130968947, 2130968994, 2130969004, 2130969005};

    public static final int[] fontProviderAttrs = new int[]{2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899};

    public static final int[] fontAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968891, 2130968900, 2130968901, 2130968902, 2130969293};

    public static final int[] gradientAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] gradientItemAttrs = new int[]{16843173, 16844052};
}
