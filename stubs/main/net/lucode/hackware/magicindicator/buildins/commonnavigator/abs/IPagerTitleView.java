// Stand-in for MagicIndicator's IPagerTitleView (JitPack only, not served here): one tab title, a View, told when its page is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected();

    void onDeselected();
}
