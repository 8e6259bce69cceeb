package androidx.cardview;

public final class R {

        private R() {}

        public static final class attr {
                /** Background color for CardView. */
                public static final int cardBackgroundColor = 0x7f04008c;

                /** Corner radius for CardView. */
                public static final int cardCornerRadius = 0x7f04008d;

                /** Elevation for CardView. */
                public static final int cardElevation = 0x7f04008e;

                /** Maximum Elevation for CardView. */
                public static final int cardMaxElevation = 0x7f04008f;

                public static final int cardPreventCornerOverlap = 0x7f040090;

                public static final int cardUseCompatPadding = 0x7f040091;

                /** Default inner padding of the CardView. */
                public static final int contentPadding = 0x7f0400d8;

                /** Inner padding at the bottom edge of the CardView. */
                public static final int contentPaddingBottom = 0x7f0400d9;

                /** Inner padding at the left edge of the CardView. */
                public static final int contentPaddingLeft = 0x7f0400da;

                /** Inner padding at the right edge of the CardView. */
                public static final int contentPaddingRight = 0x7f0400db;

                /** Inner padding at the top edge of the CardView. */
                public static final int contentPaddingTop = 0x7f0400dc;

                public static final int cardViewStyle = 0x7f040092;

                private attr() {}
        }

        public static final class color {
                /** Default CardView dark background color */
                public static final int cardview_dark_background = 0x7f06004c;

                /** Default CardView light background color */
                public static final int cardview_light_background = 0x7f06004d;

                /** Default CardView shadow end color */
                public static final int cardview_shadow_end_color = 0x7f06004e;

                /** Default CardView shadow start color. */
                public static final int cardview_shadow_start_color = 0x7f06004f;

                private color() {}
        }

        public static final class dimen {
                public static final int cardview_compat_inset_shadow = 0x7f07007f;

                /** The default CardView elevation. */
                public static final int cardview_default_elevation = 0x7f070080;

                /** The default CardView radius. */
                public static final int cardview_default_radius = 0x7f070081;

                private dimen() {}
        }

        public static final class style {
                public static final int Base_CardView = 0x7f13002d;

                /** CardView style. */
                public static final int CardView = 0x7f1300c6;

                /** CardView style with a dark background. */
                public static final int CardView_Dark = 0x7f1300c7;

                /** CardView style with a light background. */
                public static final int CardView_Light = 0x7f1300c8;

                private style() {}
        }

        public static final class styleable {
                /** Attributes of the CardView widget. */
                public static final int[] CardView = {
                        0x0101013f, 0x01010140, 0x7f04008c, 0x7f04008d,
        0x7f04008e, 0x7f04008f, 0x7f040090, 0x7f040091,
        0x7f0400d8, 0x7f0400d9, 0x7f0400da, 0x7f0400db,
        0x7f0400dc
    };

                /**
                 * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#minWidth} attribute's value
                 * can be found in the {@link #CardView} array.
                 *
                 * @attr name android:minWidth
                 */
                public static final int CardView_android_minWidth = 0;

                /**
                 * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#minHeight} attribute's value
                 * can be found in the {@link #CardView} array.
                 *
                 * @attr name android:minHeight
                 */
                public static final int CardView_android_minHeight = 1;

                /**
                 * <p>This symbol is the offset where the {@link
                 * androidx.cardview.R.attr#cardBackgroundColor} attribute's value can be found in the
                 * {@link #CardView} array.
                 *
                 * @attr name androidx.cardview:cardBackgroundColor
                 */
                public static final int CardView_cardBackgroundColor = 2;

                /**
                 * <p>This symbol is the offset where the {@link
                 * androidx.cardview.R.attr#cardCornerRadius} attribute's value can be found in the
                 * {@link #CardView} array.
                 *
                 * @attr name androidx.cardview:cardCornerRadius
                 */
                public static final int CardView_cardCornerRadius = 3;

                /**
                 * <p>This symbol is the offset where the {@link
                 * androidx.cardview.R.attr#cardElevation} attribute's value can be found in the
                 * {@link #CardView} array.
                 *
                 * @attr name androidx.cardview:cardElevation
                 */
                public static final int CardView_cardElevation = 4;

                /**
                 * <p>This symbol is the offset where the {@link
                 * androidx.cardview.R.attr#cardMaxElevation} attribute's value can be found in the
                 * {@link #CardView} array.
                 *
                 * @attr name androidx.cardview:cardMaxElevation
                 */
                public static final int CardView_cardMaxElevation = 5;

                /**
                 * <p>This symbol is the offset where the {@link
                 * androidx.cardview.R.attr#cardPreventCornerOverlap} attribute's value can be found in
                 * the {@link #CardView} array.
                 *
                 * @attr name androidx.cardview:cardPreventCornerOverlap
                 */
                public static final int CardView_cardPreventCornerOverlap = 6;

                /**
                 * <p>This symbol is the offset where the {@link
                 * androidx.cardview.R.attr#cardUseCompatPadding} attribute's value can be found in the
                 * {@link #CardView} array.
                 *
                 * @attr name androidx.cardview:cardUseCompatPadding
                 */
                public static final int CardView_cardUseCompatPadding = 7;

                /**
                 * <p>This symbol is the offset where the {@link
                 * androidx.cardview.R.attr#contentPadding} attribute's value can be found in the
                 * {@link #CardView} array.
                 *
                 * @attr name androidx.cardview:contentPadding
                 */
                public static final int CardView_contentPadding = 8;

                /**
                 * <p>This symbol is the offset where the {@link
                 * androidx.cardview.R.attr#contentPaddingBottom} attribute's value can be found in the
                 * {@link #CardView} array.
                 *
                 * @attr name androidx.cardview:contentPaddingBottom
                 */
                public static final int CardView_contentPaddingBottom = 9;

                /**
                 * <p>This symbol is the offset where the {@link
                 * androidx.cardview.R.attr#contentPaddingLeft} attribute's value can be found in the
                 * {@link #CardView} array.
                 *
                 * @attr name androidx.cardview:contentPaddingLeft
                 */
                public static final int CardView_contentPaddingLeft = 10;

                /**
                 * <p>This symbol is the offset where the {@link
                 * androidx.cardview.R.attr#contentPaddingRight} attribute's value can be found in the
                 * {@link #CardView} array.
                 *
                 * @attr name androidx.cardview:contentPaddingRight
                 */
                public static final int CardView_contentPaddingRight = 11;

                /**
                 * <p>This symbol is the offset where the {@link
                 * androidx.cardview.R.attr#contentPaddingTop} attribute's value can be found in the
                 * {@link #CardView} array.
                 *
                 * @attr name androidx.cardview:contentPaddingTop
                 */
                public static final int CardView_contentPaddingTop = 12;

                private styleable() {}
        }
}
