// Stand-in for MagicIndicator's SimplePagerTitleView (JitPack only, not served here): a title text in one colour, another when selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    public int normalColor;
    public int selectedColor;
    public boolean chosen = false;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * These setters recolour the text at once. The library's setters only store the colour until
     * the next selection change.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(chosen ? selectedColor : normalColor);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        setTextColor(chosen ? selectedColor : normalColor);
    }

    @Override
    public void onSelected() {
        chosen = true;
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected() {
        chosen = false;
        setTextColor(normalColor);
    }
}
