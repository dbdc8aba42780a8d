package luminous.pick;

/**
 * Intent actions used by the image picker.
 */
public class Action {

	/**
	 * Pick intent, with a multiple images result to return from Pick Activity
	 */
	public final static String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";

	/**
	 * Pick intent, with a single image result to return from Pick Activity
	 */
	public final static String ACTION_PICK = "luminous.ACTION_PICK";
}
