package util.compare;

/**
 * The class that ComparableUtil extends; it adds no members.
 */
abstract class ComparableBase {
}
