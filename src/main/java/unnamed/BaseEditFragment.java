package unnamed;

/**
 * Fragment shown by the editing activity, which asks it first when back is pressed.
 */
public abstract class BaseEditFragment extends android.support.v4.app.Fragment {

    /**
     * @return true if the fragment takes care of the back press itself.
     */
    public abstract boolean isBackHandled();
}
