/*
 * Groups attribute ids into public static int arrays, one per styleable set, and the private
 * constructor blocks instantiation. The arrays are plain data with no logic. threeConsecutiveAttrs
 * and sevenConsecutiveAttrs each hold a run of adjacent ids, three and seven long.
 */
package csdk.gluapptracking;

public final class R$styleable {
    private R$styleable() {}

    public static final int[] threeConsecutiveAttrs = {2130968612, 2130968613, 2130968614};
    /**
     * colorAlphaAttrs and colorOffsetAttrs start with the same id, so one attribute can belong to
     * more than one set.
     */
    public static final int[] colorAlphaAttrs = {16843173, 16843551, 16844359, 2130968665, 2130968939};
    public static final int[] pairedAttrs = {2130968938, 2130969202};
    public static final int[] layoutGravityAttrs = {16842931, 2130968945, 2130968946, 2130968947, 2130968994, 2130969004, 2130969005};
    public static final int[] sevenConsecutiveAttrs = {2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899};
    public static final int[] fontAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968891, 2130968900, 2130968901,
            2130968902, 2130969293};
    public static final int[] gradientAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051};
    public static final int[] colorOffsetAttrs = {16843173, 16844052};
    public static final int[] attrAndPairAttrs = {2130968737, 2130968922, 2130968923};
    public static final int[] spreadAttrs = {2130968711, 2130968760, 2130969151};
}
