package app.paint.core.widget.catalog;

/**
 * One bottom tab: icon and colour are resource ids (state lists on state_selected), text size in sp.
 */
public class CatalogItem {
    public int icon;
    public int title;
    public int color;
    public float textSize;

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
