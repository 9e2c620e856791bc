/*
 * Callback for the bottom tab row, given the selected tab's position.
 */
package app.paint.core.widget.catalog;

public interface CatalogListener {
    void onItemSelected(int position);
}
