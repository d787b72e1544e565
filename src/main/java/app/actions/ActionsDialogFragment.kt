/*
 * Shows the in-game actions menu as a dialog. Each button is labelled through Strings.translate
 * and shown or hidden from PrefGame, PrefSupport and PrefInbox flags, and each click hands off to
 * a TortaFen service, a URL, Zendesk support or a confirm dialog. onViewCreated fills the inflated
 * view in a fixed order: buttons, then listeners, then the language spinner. Picking another
 * language either calls the backend at once when no language is stored yet, or asks for a restart
 * through a confirm dialog.
 */
package app.actions

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Observer
import com.chibatching.kotpref.livedata.asLiveData
import dialog.BaseDialogFragment
import dialog.ConfirmDialog
import dialog.DialogButtons
import app.promo.SupportLauncher
import app.session.ActionHandler
import app.session.ActivityCallback
import app.session.DialogUtils
import app.session.Strings
import app.ui.gone
import app.ui.visibility
import api.OctoMobApi
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.bringMainActivityToFront
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefInbox
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import app.lang.LanguageAdapter
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.Support
import java.util.Locale

internal class ActionsDialogFragment : BaseDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A transparent window leaves only the rlRoot background colour, set in setupButtons,
        // visible behind the menu.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // The three setup calls run here because each one reaches the layout through
        // requireView(), which throws until onCreateView has returned a view.
        setupButtons()

        setupListeners()

        setupLanguageSpinner()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_actions, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sent in onCreate rather than onViewCreated, so the open event fires once per fragment
        // instance even if its view is rebuilt.
        sendAnalyticEvent("actions_menu_open", null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        sendAnalyticEvent("actions_menu_close", null)
        super.onDestroy()
    }

    /**
     * Returns url unchanged when the session token is null or blank. Otherwise it adds the token
     * as a "token" query parameter, encoded by Uri.Builder. Example: with token "abc", a URL with
     * no query gains "?token=abc", and one with a query gains "&token=abc".
     */
    private fun appendTokenToUrl(url: String): String {
        return if (PrefSession.token?.isNotBlank() == true) {
            val uri = Uri.parse(url)

            uri.buildUpon().apply {

                if (PrefSession.token?.isNotBlank() == true) {
                    appendQueryParameter("token", PrefSession.token)
                }

            }.build().toString()
        } else {
            url
        }
    }

    /**
     * The main activity is brought to the front before the quit prompt is added under the tag
     * "Inform". If the transaction throws IllegalStateException, the tap does nothing.
     */
    private fun onExitClick(view: View?) {
        TortaFen.instance.bringMainActivityToFront()

        try {

            (activity)?.let { safeActivity ->
                val dialog = ConfirmDialog.newInstance(
                        title = Strings.translate("Quit game"),
                        message = Strings.translate("Are you sure you want to quit the game?"),
                        yesNo = DialogButtons.YES_NO
                )

                // Declining runs ActionHandler.defaultDecline, and accepting runs an
                // ActivityCallback bound to this activity.
                dialog.onDecline = ActionHandler.defaultDecline
                dialog.onAccept = ActivityCallback(safeActivity)

                safeActivity.supportFragmentManager.beginTransaction().apply {
                    add(dialog, "Inform")
                    // commitAllowingStateLoss lets the prompt be added even after the activity has
                    // saved its state.
                    commitAllowingStateLoss()
                }
            }

        } catch (e: IllegalStateException) {
            // the dialog is not shown if the transaction fails
        }
    }

    private fun onCommunityClick(view: View?) {
        // The tap does nothing unless PrefGame.url contains "http". The later url!! relies on this
        // check.
        if (PrefGame.url?.contains("http") == true) {
            val url = if (PrefGame.useAuthToken4CommunityLinks) {
                appendTokenToUrl(PrefGame.url!!)
            } else {
                PrefGame.url!!
            }

            DialogUtils.openUrl(this@ActionsDialogFragment, url)
        }
    }

    private fun onServerClick(view: View?) {
        TortaFen.instance.server.changeServer()
    }

    private fun onBuyClick(view: View?) {
        TortaFen.instance.pay.pay()
    }

    private fun onAuthClick(view: View?) {
        TortaFen.instance.auth.auth()
    }

    /**
     * An http supportUrl takes priority over Zendesk. Without one, both zendeskUrl and appId must
     * be non-blank, or the tap does nothing. This matches setupButtons, which hides the button
     * only when supportUrl and appId are both blank.
     */
    private fun onSupportClick(view: View?) {
        if (PrefGame.supportUrl?.contains("http") == true) {

            val url = if (PrefGame.useAuthToken4SupportLinks) {
                appendTokenToUrl(PrefGame.supportUrl!!)
            } else {
                PrefGame.supportUrl!!
            }

            DialogUtils.openUrl(this@ActionsDialogFragment, url)
        } else {

            with(PrefSupport) {
                if (zendeskUrl?.isNotBlank() == true && appId?.isNotBlank() == true) {

                    val application = TortaFen.instance.application

                    // Zendesk is initialised only once per process; later taps skip straight to
                    // opening support. key is asserted non-null here even though only zendeskUrl and appId
                    // are checked.
                    if (PrefSupport.zendeskUrl?.isNotBlank() == true
                            && PrefSupport.appId?.isNotBlank() == true
                            && !Zendesk.INSTANCE.isInitialized) {
                        Zendesk.INSTANCE.init(
                                application,
                                zendeskUrl!!,
                                appId!!,
                                PrefSupport.clientId!!)

                        // The three user fields are joined with " - ". A null field appears as the
                        // text "null", because that is how Kotlin string templates render null.
                        val identity = AnonymousIdentity.Builder()
                                .withNameIdentifier("${PrefUser.userName} - ${PrefUser.userNikName} - ${PrefUser.userNikNameSocial}")
                                .withEmailIdentifier(PrefUser.email)
                                .build()
                        Zendesk.INSTANCE.setIdentity(identity)
                        // Support is initialised only after the identity has been set on the
                        // Zendesk instance.
                        Support.INSTANCE.init(Zendesk.INSTANCE)

                        // requestPoller is posted to the main handler only on the tap that
                        // initialises Zendesk.
                        TortaFen.instance.mainHandler.post(SupportLauncher.requestPoller)
                    }

                    // Runs on every qualifying tap, whether or not Zendesk was initialised on this
                    // tap. The context passed here is null if the fragment has been detached.
                    SupportLauncher.instance.openSupport(context)
                }
            }
        }
    }

    private fun onCloseClick(view: View?) {
        dismissDialog()
    }

    /**
     * Example: a count of 3 shows the badge with the text "3". A count of 0 hides it, although its
     * text is still set to "0".
     */
    private fun onUnreadCountChanged(unreadCount: Int) {
        view?.findViewById<TextView>(R.id.tvUnreadCount)?.visibility(unreadCount > 0)
        view?.findViewById<TextView>(R.id.tvUnreadCount)?.text = unreadCount.toString()
    }

    /**
     * Nothing happens without both an inboxUrl and an attached activity.
     */
    private fun onInboxClick(view: View?) {
        PrefInbox.inboxUrl?.let { url ->
            activity?.let { safeActivity ->
                DialogUtils.openUrl(safeActivity, url, ignoreAppend = false)
            }
        }
    }

    /**
     * Also called by LanguageChangeJob after a language switch, so that labels and flags are
     * re-read from the preferences. It needs a live view. Color.parseColor throws
     * IllegalArgumentException if bgColor is not a colour string it can parse.
     */
    internal fun setupButtons() {
        requireView().findViewById<RelativeLayout>(R.id.rlRoot).background = ColorDrawable(Color.parseColor(PrefGame.bgColor))

        // The title is always cleared to an empty string.
        requireView().findViewById<TextView>(R.id.tvTitle).text = ""
        requireView().findViewById<Button>(R.id.btAuth).text = Strings.translate("Account login")
        requireView().findViewById<Button>(R.id.btBuy).text = Strings.translate("Add funds")
        requireView().findViewById<Button>(R.id.btCommunity).text = Strings.translate("Community")
        requireView().findViewById<Button>(R.id.btExitGame).text = Strings.translate("Close the game")
        requireView().findViewById<Button>(R.id.btServer).text = Strings.translate("Server selection")
        requireView().findViewById<Button>(R.id.btSupport).text = Strings.translate("Support")
        requireView().findViewById<TextView>(R.id.tvInbox).text = Strings.translate("Inbox")

        // Example: with a non-blank url but showBtCommunity false, the button is hidden.
        requireView().findViewById<Button>(R.id.btCommunity).gone(PrefGame.url.isNullOrBlank() || !PrefGame.showBtCommunity)

        // Example: a blank supportUrl with a non-blank appId keeps the button, as long as
        // showBtSupport is true.
        requireView().findViewById<Button>(R.id.btSupport).gone(
                ((PrefGame.supportUrl.isNullOrBlank() && PrefSupport.appId.isNullOrBlank()) || !PrefGame.showBtSupport)
        )

        // These four buttons follow their show flags directly, with no URL check.
        requireView().findViewById<Button>(R.id.btAuth).visibility(PrefGame.showBtAuth)
        requireView().findViewById<Button>(R.id.btBuy).visibility(PrefGame.showBtBuy)
        requireView().findViewById<Button>(R.id.btExitGame).visibility(PrefGame.showBtExit)
        requireView().findViewById<Button>(R.id.btServer).visibility(PrefGame.showBtServer)

        // The inbox row is hidden when there is no inboxUrl, which matches the null check in
        // onInboxClick.
        requireView().findViewById<RelativeLayout>(R.id.rlInbox).gone(PrefInbox.inboxUrl.isNullOrBlank())
        // The observer is bound to this fragment's view, so it is released when the menu closes.
        PrefInbox.asLiveData(PrefInbox::inboxUnreadCount).observe(viewLifecycleOwner, Observer { unreadCount ->
            onUnreadCountChanged(unreadCount)

        })

        // Example: publish type GOOGLE gives "TortaFen 1.7.18-g-google", because only the first letter of "gms"
        // is used.
        requireView().findViewById<TextView>(R.id.tvVersion).text = StringBuilder("TortaFen 1.7.18-")
                .append("gms".first())
                .append('-')
                .append(PrefGame.publishType.toString().lowercase(Locale.ROOT))
                .toString()
    }

    /**
     * Each handler receives the clicked view, but none of them use it.
     */
    internal fun setupListeners() {
        requireView().findViewById<Button>(R.id.btClose).setOnClickListener { onCloseClick(it) }
        requireView().findViewById<Button>(R.id.btExitGame).setOnClickListener { onExitClick(it) }
        requireView().findViewById<Button>(R.id.btAuth).setOnClickListener { onAuthClick(it) }
        requireView().findViewById<Button>(R.id.btServer).setOnClickListener { onServerClick(it) }
        requireView().findViewById<Button>(R.id.btBuy).setOnClickListener { onBuyClick(it) }
        requireView().findViewById<Button>(R.id.btCommunity).setOnClickListener { onCommunityClick(it) }
        requireView().findViewById<Button>(R.id.btSupport).setOnClickListener { onSupportClick(it) }
        requireView().findViewById<RelativeLayout>(R.id.rlInbox).setOnClickListener { onInboxClick(it) }
    }

    /**
     * There are three early exits. Without a context nothing happens. With fewer than two
     * languages the spinner is hidden. Under LoginState.NONE the spinner is left untouched,
     * without an adapter. RestartLanguageAction also calls this method, to put the selection back
     * after a declined restart.
     */
    internal fun setupLanguageSpinner() {
        if (context == null) {
            return
        }

        if (PrefGame.languages.size < 2) {
            requireView().findViewById<Spinner>(R.id.spLangs).gone()
            return
        }

        if (PrefSession.loginState == LoginState.NONE) {
            return
        }

        // A fresh LanguageAdapter is created on every call.
        view?.findViewById<Spinner>(R.id.spLangs)?.let { spinner ->
            spinner.adapter = LanguageAdapter(requireContext())
        }

        // The old listener is removed before setSelection, so the selection made from code cannot
        // start a language change.
        view?.findViewById<Spinner>(R.id.spLangs)?.onItemSelectedListener = null
        // indexOfFirst returns -1 when no adapter item matches PrefGame.getLanguage(); the case-insensitive
        // match allows the stored code and the item's country code to differ in letter case.
        view?.findViewById<Spinner>(R.id.spLangs)?.let { spinner ->
            spinner.setSelection((spinner.adapter as LanguageAdapter).loadLanguages().indexOfFirst { langItem ->
                langItem.countryCode.equals(PrefGame.getLanguage(), ignoreCase = true)
            }, false)

        }
        // Example: choosing an item whose countryCode is "DE" gives languageCode "de". If
        // PrefGame.getLanguage() is already "de", in any case, the method returns without doing
        // anything.
        view?.findViewById<Spinner>(R.id.spLangs)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                val languageCode = (view?.findViewById<Spinner>(R.id.spLangs)?.adapter as LanguageAdapter).loadLanguages()[p2].countryCode.lowercase(Locale.getDefault())
                // The spinner reports the restored selection on its next layout too; only another language is a change.
                if (languageCode.equals(PrefGame.getLanguage(), ignoreCase = true)) return

                // With no stored language, the switch goes straight to the backend through
                // SelectLanguageJob, with no restart prompt.
                if (PrefGame.lang.isBlank()) {
                    OctoMobApi.withApi("https://core.",
                        SelectLanguageJob(languageCode, this@ActionsDialogFragment, null)
                    )

                } else {
                    activity?.let { safeActivity ->

                        try {
                            // If a "Change lang" dialog already exists, nothing is added. This
                            // stops repeated selections from stacking prompts.
                            val transaction = safeActivity.supportFragmentManager.beginTransaction()
                            safeActivity.supportFragmentManager.findFragmentByTag("Change lang") ?: run {
                                val dialog = ConfirmDialog.newInstance(
                                        title = "",
                                        message = Strings.translate("In order to change languages, you need to restart the game. Restart now?"),
                                        yesNo = DialogButtons.YES_NO
                                )
                                // Declining runs RestartLanguageAction, which rebuilds the spinner
                                // on the stored language and dismisses this prompt.
                                dialog.onDecline = RestartLanguageAction(this@ActionsDialogFragment, dialog)

                                dialog.dismissible = false
                                // Accepting runs ConfirmLanguageAction with the chosen code and
                                // this prompt.
                                dialog.onAccept = ConfirmLanguageAction(this@ActionsDialogFragment, languageCode, dialog)

                                transaction.add(dialog, "Change lang")
                                transaction.commitAllowingStateLoss()
                                // Running the add at once registers the tag straight away, so a
                                // quick second selection finds the prompt through
                                // findFragmentByTag.
                                safeActivity.supportFragmentManager.executePendingTransactions()

                            }

                        } catch (e: IllegalStateException) {
                            // the dialog is not shown if the transaction fails

                        }

                    }
                }

            }

            // Intentionally empty: clearing the selection changes nothing.
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }

    }

    companion object

}
