package transport;

/**
 * The event priorities that PriorityMapping maps to integers.
 */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
