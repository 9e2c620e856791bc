// Stand-in for MagicIndicator's IPagerIndicator (JitPack only, not served here): a mark drawn over the titles; a View one is shown.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
}
