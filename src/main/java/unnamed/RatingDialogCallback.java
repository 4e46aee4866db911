package unnamed;

/**
 * What a RatingDialogBuilder may be given to hold for its caller.
 */
public interface RatingDialogCallback {
}
