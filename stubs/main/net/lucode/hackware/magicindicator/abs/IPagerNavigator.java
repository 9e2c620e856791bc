// Stand-in for MagicIndicator's IPagerNavigator (JitPack only, not served here): what a MagicIndicator shows.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onPageSelected(int position);
}
