package unnamed;

/**
 * Told the rating the user picked.
 */
public interface RatingListener {
    void onRatingSelected(int rating);
}
