/*
 * Declares an empty package-private abstract class that MathUtils extends.
 */
package app.util2;

abstract class MathUtilsBase { }
