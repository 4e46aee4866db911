/*
 * Results the edit screen reports after saving, updating, back or skipping editing.
 */
package unnamed;

public interface EditListener {
    void onNextSaved(String path);
    void onUpdated(String path);
    void onBackPressed();

    void onContinueWithoutEdit();
}
