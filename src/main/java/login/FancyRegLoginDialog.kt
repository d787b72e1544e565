package login

/**
 * The account dialog of DialogType.FANCY; it has no layout of its own and shows the basic one.
 */
internal class FancyRegLoginDialog : RegLoginDialog()
