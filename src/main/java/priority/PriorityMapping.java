package priority;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import transport.Priority;

import java.util.HashMap;

/**
 * Mapping between {@link Priority} values and integers.
 */
public final class PriorityMapping {
	private static SparseArray<Priority> priorityByValue;
	private static HashMap<Priority, Integer> valueByPriority;

	static {
		priorityByValue = new SparseArray<>();
		valueByPriority = new HashMap<>();

		// Values must be distinct, because fromValue looks them up in reverse.
		valueByPriority.put(Priority.DEFAULT, 0);
		valueByPriority.put(Priority.VERY_LOW, 1);
		valueByPriority.put(Priority.HIGHEST, 2);

		// Builds the reverse map from the forward one so they agree; append accepts keys in any
		// HashMap iteration order.
		for (Priority priority : valueByPriority.keySet()) {
			priorityByValue.append(valueByPriority.get(priority), priority);
		}
	}

	/**
	 * Returns the integer value mapped to the given {@link Priority}.
	 *
	 * @param priority the {@link Priority} to map
	 * @return the integer value of the {@link Priority}
	 */
	public static int toValue(@NonNull Priority priority) {
		Integer value = valueByPriority.get(priority);
		// Reached only for a Priority constant that has no entry above.
		if (value == null) {
			throw new IllegalStateException("PriorityMapping is missing known Priority value "
					+ priority);
		}
		return value;
	}

	/**
	 * Returns the {@link Priority} mapped to the given integer value.
	 *
	 * @param value a value returned by {@link #toValue}
	 * @return the {@link Priority} matching the corresponding value
	 */
	public static @NonNull
	Priority fromValue(int value) {
		Priority priority = priorityByValue.get(value);
		// For example, value 3 has no mapping and throws.
		if (priority == null) {
			throw new IllegalArgumentException("Unknown Priority for value " + value);
		}
		return priority;
	}

}
