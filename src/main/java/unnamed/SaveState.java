package unnamed;

import com.lanlador.animbackgroundchanger.views.EraserView;

/**
 * Snapshot of the undo history at save time: its last stroke (compared by reference) and its size.
 */
public class SaveState {

    private final EraserView.Stroke lastPath;
    private final int pathCount;

    public SaveState(EraserView.Stroke lastPath, int pathCount) {
        this.lastPath = lastPath;
        this.pathCount = pathCount;
    }

    /**
     * Null when the history was empty.
     */
    public EraserView.Stroke getLastPath() {
        return lastPath;
    }

    public int getPathCount() {
        return pathCount;
    }
}
