package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A set of candidates that are possible for a cell.
 *
 */

public class CandidateSet {

	/**
	 * Shared empty instance; the set is unmodifiable, so sharing it is harmless.
	 */
	public static final CandidateSet EMPTY = new CandidateSet();
	private final Set<Integer> values;
	
	/**
	 * Constructor. Initialize with empty set.
	 */
	public CandidateSet() {
		values = Collections.unmodifiableSet(new HashSet<Integer>());
	}
	
	/**
	 * Constructor. Initialize with given set.
	 */
	private CandidateSet(Set<Integer> set) {
		// Wraps the given set without copying it, so callers must not keep and change the set they
		// pass in.
		values = Collections.unmodifiableSet(set);
	}
	
	/**
	 * Parses the set of candidates for a cell
	 * 
	 * @param value may be null or empty
	 * @return instance, never null
	 */
	public static CandidateSet parse(String value) {
		Set<Integer> values = new HashSet<>();
		
		// Null and empty strings both yield an empty set rather than an error.
		if (value != null && !value.equals("")) {
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				// skip blank entries
				if (token.equals("-")) {
					continue;
				}
				// Non-numeric tokens throw NumberFormatException; parsing does not check the 1-9
				// range.
				values.add(Integer.parseInt(token));
			}
		}
		return new CandidateSet(values);
	}
	
	/**
	 * Appends the string representation of the candidates to the given buffer
	 * 
	 * @param builder not null
	 */
	public void appendTo(StringBuilder builder) {
		
		if (values.size() == 0) {
			builder.append("-");
		} else {
			// Each value is followed by a comma, so {3,5} prints as "3,5," in hash-set order;
			// parse accepts this because the tokenizer skips the trailing empty token.
			for (Integer i : values) {
				builder.append(i).append(",");
			}			
		}
	}
	
	/**
	 * Returns a String representation of this instance's candidates.
	 * @return a String, never null
	 */
	public String asString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb);
		return sb.toString();
	}

	/**
	 * Get the candidate values for this set
	 *
	 * @return a Set. Return an empty set if there are no candidates present.
	 */
	public Set<Integer> getValues() {
		return values;
	}

    /**
     * Returns a new set with the value added if it was missing or removed if it was present; this
     * instance is left unchanged.
     */
    public CandidateSet toggle(int value) {
        if (value < 1 || value > 9) {
            throw new IllegalArgumentException("Number must be between 1-9.");
        }

        Set<Integer> values = new HashSet<Integer>(getValues());
        if (values.contains(value)) {
            values.remove(value);
        } else {
            values.add(value);
        }

        return new CandidateSet(values);
    }

    public boolean isEmpty() {
        return values.size() == 0;
    }
}
