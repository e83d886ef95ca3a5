package cn.com.melvonex.ebook.widget.ptrlib.indicator;

/**
 * Pull position passed to PtrUIHandler.onUIPositionChange. Nothing in the app pulls to refresh,
 * so it carries no state.
 */
public class PtrIndicator {
}
