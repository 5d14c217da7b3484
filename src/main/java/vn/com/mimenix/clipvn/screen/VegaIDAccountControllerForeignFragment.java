package vn.com.mimenix.clipvn.screen;

/**
 * Account screen for users outside Vietnam (NativeVegaID.isForeign): the same screen without the
 * identity card, so email and phone updates open their screen directly.
 */
public class VegaIDAccountControllerForeignFragment extends VegaIDFragmentAccountController {

    @Override
    protected boolean hasIdentityCard() {
        return false;
    }
}
