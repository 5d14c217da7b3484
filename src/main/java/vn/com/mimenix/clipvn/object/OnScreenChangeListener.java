package vn.com.mimenix.clipvn.object;

/**
 * Listener for screen changes.
 */
public interface OnScreenChangeListener
{
}
