package unnamed;

/**
 * Fragment shown by the editing activity, which asks it first when back is pressed.
 */
public abstract class BaseEditFragment extends android.support.v4.app.Fragment {

    /**
     * @return true to let the host go on with the back press and leave; false keeps the host
     * open.
     */
    public abstract boolean isBackHandled();
}
