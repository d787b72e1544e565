/*
 * Shows a full-screen account dialog that lets the player log in, register, continue as a guest or
 * log out, and redraws itself from saved preferences and one local mode flag. onViewCreated gets
 * the Auth object, hooks its onLogin callback, wires every control in bindClickListeners and then
 * calls updateUi. updateUi runs again on each mode switch and each language change, and it takes
 * the screen it shows from getMode. Social buttons hand off to Auth or LoginModules. E-mail login
 * and registration go through register, which sends a RegisterRequest through OctoMobApi. Each
 * path shows the progress bar, and either onLogin or the error callback hides it again.
 */
package login

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.children
import api.OctoMobApi
import dialog.BaseDialogFragment
import errors.LoginException
import app.error.PayError
import app.LoginModules
import app.lang.LanguageAdapter
import app.login.model.SocialProvider
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.request.RegisterRequest
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser
import app.session.Strings
import app.session.DialogUtils
import utils.RE_EMAIL
import utils.RE_PASSWORD
import app.ui.AsyncBridge
import app.ui.gone
import app.ui.visibility

internal open class RegLoginDialog : BaseDialogFragment() {
    /**
     * Public and lateinit, so a caller can assign it before the view exists. onViewCreated fills
     * it only when it is still unassigned, and onDestroyView later clears its onLogin.
     */
    lateinit var auth: Auth
    /**
     * Only REGISTER stored here changes what getMode returns. A stored LOGIN falls through to the
     * session's login state, so a logged-in session still shows the logout screen after
     * switchToLogin.
     */
    private var mode = AuthMode.LOGIN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A DialogFragment's style has to be set before its dialog is created, which is why this
        // is done in onCreate and not in the view callbacks.
        setStyle(STYLE_NORMAL, R.style.FullScreenBaseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the dialog attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_reg_login, container, false)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Let the dialog take focus and show the soft keyboard
        dialog.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a transparent window background, only the inflated layout's own drawables are
        // visible.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The Auth instance is fetched only once per fragment instance, so a recreated view reuses
        // the same object instead of asking TortaFen again.
        if (!::auth.isInitialized) {
            auth = TortaFen.getInstance().auth
        }
        // A non-null result counts as a finished login and closes the dialog, while null, as sent
        // by register's error path, only hides the bar. The view is looked up through safe calls,
        // so a result that arrives without a view does not throw.
        auth.onLogin = {
            this@RegLoginDialog.view?.findViewById<ProgressBar>(R.id.pb)?.gone()
            if (it != null) {
                dismissDialog()
            }
        }
        // Listeners first: updateUi takes the disabled social buttons out of the view.
        bindClickListeners()
        updateUi()
        // The language picker is shown only when at least two languages are configured.
        if (PrefGame.languages.size < 2) {
            requireView().findViewById<Spinner>(R.id.spLangs).gone()
        } else {
            requireView().findViewById<Spinner>(R.id.spLangs)?.adapter = LanguageAdapter(requireContext())
            // The listener is removed before the initial selection and attached again afterwards.
            // This keeps the programmatic setSelection from calling sendLanguage and updateUi. The
            // second argument, false, turns off the selection animation.
            requireView().findViewById<Spinner>(R.id.spLangs)?.onItemSelectedListener = null
            requireView().findViewById<Spinner>(R.id.spLangs)?.setSelection(
                requireView().findViewById<Spinner>(R.id.spLangs).adapter.let { a ->
                    a as LanguageAdapter
                    // The current language is matched by country code while ignoring case, so "EN"
                    // matches "en". When nothing matches, indexOfFirst gives -1.
                    a.loadLanguages().indexOfFirst { i -> i.countryCode.equals(
                        PrefGame.getLanguage(),
                        true
                    ) }
                }, false
            )
            // A user pick stores the chosen country code in PrefGame.lang, reports it through
            // auth.sendLanguage and then redraws, so every Strings.translate call in updateUi
            // picks up the new language.
            requireView().findViewById<Spinner>(R.id.spLangs)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    (parent?.adapter as? LanguageAdapter)?.getItem(position)?.let { PrefGame.lang = it.countryCode }
                    auth.sendLanguage()
                    updateUi()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A login result that arrives after the dialog closed no longer reaches it.
        auth.onLogin = null
    }

    /**
     * Recomputes every visibility and label from getMode and the Pref objects, so repeated calls
     * give the same result for the same state. It is called from onViewCreated, from the language
     * listener and from both mode switches.
     */
    private fun updateUi() {
        // The picker is hidden on the logout screen even when several languages exist.
        requireView().findViewById<Spinner>(R.id.spLangs)?.visibility(
            (getMode() == AuthMode.LOGIN || getMode() == AuthMode.REGISTER) && PrefGame.languages.size >= 2
        )
        requireView().findViewById<Button?>(R.id.btFb)?.visibility(PrefUI.showFBLoginButton)
        requireView().findViewById<Button?>(R.id.btGoogle)?.visibility(PrefUI.showGoogleLoginButton)
        requireView().findViewById<Button?>(R.id.btGooglePlay)?.visibility(PrefUI.showGooglePlayLoginButton)
        requireView().findViewById<Button?>(R.id.btVK)?.visibility(PrefUI.showVKLoginButton)
        requireView().findViewById<Button>(R.id.btHuawei).visibility(PrefUI.showHWLoginButton)

        // This counts the enabled social buttons and takes the disabled ones out of the grid. A
        // button that is merely gone would still be a child of the grid and would keep its index
        // in the position math below. Huawei is neither counted nor removed here: its button lies
        // outside the grid.
        var visible = 0
        if (PrefUI.showFBLoginButton) visible++
        else requireView().findViewById<GridLayout?>(R.id.glSocials)?.removeView(requireView().findViewById<Button>(R.id.btFb))
        if (PrefUI.showGoogleLoginButton) visible++
        else requireView().findViewById<GridLayout?>(R.id.glSocials)?.removeView(requireView().findViewById<Button>(R.id.btGoogle))
        if (PrefUI.showGooglePlayLoginButton) visible++
        else requireView().findViewById<GridLayout?>(R.id.glSocials)?.removeView(requireView().findViewById<Button>(R.id.btGooglePlay))
        if (PrefUI.showVKLoginButton) visible++
        else requireView().findViewById<GridLayout?>(R.id.glSocials)?.removeView(requireView().findViewById<Button>(R.id.btVK))

        // Example: with two enabled buttons, positions 0 and 1 go to columns 0 and 1 of row 0 in a
        // four-column grid with the spacer shown. With zero or four enabled buttons, the grid is
        // set to 2×2 and the spacer is hidden.
        if (visible in 1..3) {
            requireView().findViewById<GridLayout?>(R.id.glSocials)?.children?.forEachIndexed {
                    position, it ->
                val params = it.layoutParams as GridLayout.LayoutParams
                // Each child gets weight 1 in its column and row spec, so the remaining buttons
                // share the width evenly.
                params.columnSpec = GridLayout.spec(position % 4, 1, 1f)
                params.rowSpec = GridLayout.spec(position / 4, 1, 1f)
            }
            // The specs are changed in place on the existing LayoutParams, so the grid is asked to
            // lay out again to apply them.
            requireView().findViewById<GridLayout?>(R.id.glSocials)?.requestLayout()
            requireView().findViewById<GridLayout?>(R.id.glSocials)?.columnCount = 4
            requireView().findViewById<LinearLayout?>(R.id.llSpacer)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<GridLayout?>(R.id.glSocials)?.rowCount = 2
            requireView().findViewById<GridLayout?>(R.id.glSocials)?.columnCount = 2
            requireView().findViewById<LinearLayout?>(R.id.llSpacer)?.visibility = View.GONE
        }
        // Every label and hint is set again through Strings.translate on each call, which is how a
        // language change updates the text already on screen.
        requireView().findViewById<TextView>(R.id.tvTitle).text = Strings.translate("Account login")
        requireView().findViewById<EditText>(R.id.etEmail).hint = Strings.translate("Enter e-mail")
        requireView().findViewById<EditText>(R.id.etPass).hint = Strings.translate("Enter password")
        requireView().findViewById<Button>(R.id.btLogOut).text = Strings.translate("Log out")
        requireView().findViewById<Button>(R.id.btLogin).text = Strings.translate("Log in")
        requireView().findViewById<Button>(R.id.btRegister).text = Strings.translate("Create account")
        requireView().findViewById<TextView>(R.id.btGuest).text = Strings.translate("Sign in as a guest")
        // The underline flag is combined with OR, so other paint flags stay set and repeated calls
        // leave the same flags.
        requireView().findViewById<TextView>(R.id.btGuest).paintFlags = requireView().findViewById<TextView>(R.id.btGuest).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<TextView>(R.id.tvForgotPassword).text = Strings.translate("Forgot your password?")
        requireView().findViewById<TextView>(R.id.tvForgotPassword).paintFlags = requireView().findViewById<TextView>(R.id.tvForgotPassword).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<EditText>(R.id.etPassConfirm).hint = Strings.translate("Confirm password")
        requireView().findViewById<TextView>(R.id.btHaveAcc).text = Strings.translate("Already have an account?")
        requireView().findViewById<TextView>(R.id.tvAuthBySocial).text = Strings.translate("Log in with")
        requireView().findViewById<Button>(R.id.btCreateAcc).text = Strings.translate("Create account")
        // The policy phrase is appended last, so indexOf finds its start and the underline runs
        // from there to the end of the text. Example: if the first part is 25 characters long, the
        // span starts at 26, after the joining space.
        requireView().findViewById<TextView>(R.id.tvAgree).text = SpannableString(
            Strings.translate("By continuing, you accept") + " " +
                Strings.translate("the Privacy Policy and End-User License Agreement")
        ).apply {
            setSpan(
                UnderlineSpan(),
                indexOf(Strings.translate("the Privacy Policy and End-User License Agreement")),
                length, 0
            )
        }
        // getMode returns exactly one of three modes, so exactly one of the full block and the
        // short logout block is shown.
        requireView().findViewById<LinearLayout>(R.id.llFull).visibility(
            getMode() == AuthMode.LOGIN || getMode() == AuthMode.REGISTER
        )
        requireView().findViewById<LinearLayout>(R.id.llShort).visibility(
            getMode() == AuthMode.LOGOUT
        )
        requireView().findViewById<EditText>(R.id.etPassConfirm).visibility(
            getMode() == AuthMode.REGISTER
        )
        requireView().findViewById<Button>(R.id.btLogin).gone(
            getMode() == AuthMode.REGISTER
        )
        requireView().findViewById<Button>(R.id.btCreateAcc).visibility(
            getMode() == AuthMode.REGISTER
        )
        requireView().findViewById<Button>(R.id.btRegister).visibility(
            getMode() == AuthMode.LOGIN
        )
        requireView().findViewById<TextView>(R.id.btHaveAcc).visibility(
            getMode() == AuthMode.REGISTER
        )
        // The forgot-password link and the agreement text (below) depend on whether
        // PrefGame.forgotPasswordUrl and PrefGame.agreementUrl are null or blank. These are the
        // same values that openForgotPasswordPage and openAgreementPage open.
        requireView().findViewById<TextView>(R.id.tvForgotPassword).gone(
            PrefGame.forgotPasswordUrl.isNullOrBlank()
        )
        // The guest link's state depends on whether the session is already in the GUEST state.
        requireView().findViewById<TextView>(R.id.btGuest).gone(
            PrefSession.loginState == LoginState.GUEST
        )
        requireView().findViewById<TextView>(R.id.tvAccount).text = Strings.translate("Account") +
            ": ${PrefSession.gameUserId}"
        // Here the paint flags are replaced with the underline flag alone, not combined with the
        // existing flags.
        requireView().findViewById<TextView>(R.id.tvAccount).paintFlags = Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<TextView>(R.id.tvLoggedBy).text = "${Strings.translate("Logged in by:")} ${PrefUser.platform}"
        // This is the version label. "gms".first() is the character 'g', and the store type is
        // lowercased, which gives text of the form "TortaFen 1.7.18-g-<store>".
        requireView().findViewById<TextView>(R.id.tvVersion).text = "TortaFen 1.7.18-${"gms".first()}-${PrefGame.publishType.toString().lowercase()}"
        // The when covers all three AuthMode values, so it needs no else branch.
        requireView().findViewById<TextView>(R.id.tvAuthSignIn).text = when (getMode()) {
            AuthMode.LOGIN -> Strings.translate("or register with your e-mail")
            AuthMode.LOGOUT -> Strings.translate("or use your e-mail")
            AuthMode.REGISTER -> Strings.translate("or use your e-mail")
        }
        requireView().findViewById<TextView>(R.id.tvAgree).gone(
            PrefGame.agreementUrl.isNullOrBlank()
        )
    }

    /**
     * A stored REGISTER always wins. Otherwise a GUEST or NONE session gives LOGIN and any other
     * login state gives LOGOUT. Example: mode is LOGIN and the session is in a logged-in state, so
     * the result is LOGOUT.
     */
    private fun getMode(): AuthMode {
        return when {
            mode == AuthMode.REGISTER -> AuthMode.REGISTER
            PrefSession.loginState == LoginState.GUEST ||
                PrefSession.loginState == LoginState.NONE -> AuthMode.LOGIN
            PrefSession.loginState != LoginState.GUEST &&
                PrefSession.loginState != LoginState.NONE -> AuthMode.LOGOUT
            else -> AuthMode.LOGIN
        }
    }

    /**
     * Attaches one handler to each control. It must run before updateUi, which removes disabled
     * social buttons from the grid, or those buttons could no longer be found here.
     */
    private fun bindClickListeners() {
        requireView().findViewById<Button>(R.id.btClose).setOnClickListener {
            closeDialog(it)
        }
        requireView().findViewById<Button>(R.id.btFb).setOnClickListener {
            authWithFacebook(it)
        }
        requireView().findViewById<Button>(R.id.btVK).setOnClickListener {
            authWithVk(it)
        }
        requireView().findViewById<Button>(R.id.btGoogle).setOnClickListener {
            authWithGoogle(it)
        }
        requireView().findViewById<Button>(R.id.btGooglePlay).setOnClickListener {
            authWithGooglePlay(it)
        }
        requireView().findViewById<Button>(R.id.btHuawei).setOnClickListener {
            authWithHuawei(it)
        }
        requireView().findViewById<Button>(R.id.btRegister).setOnClickListener {
            switchToRegister(it)
        }
        requireView().findViewById<Button>(R.id.btCreateAcc).setOnClickListener {
            startRegistration(it)
        }
        requireView().findViewById<Button>(R.id.btLogin).setOnClickListener {
            logIn(it)
        }
        requireView().findViewById<Button>(R.id.btLogOut).setOnClickListener {
            logOut(it)
        }
        // The three touch listeners return true, so they consume every event. Their click
        // listeners run only because the touch handlers call performClick on ACTION_UP.
        requireView().findViewById<TextView>(R.id.btGuest).setOnTouchListener { view, motionEvent ->
            onGuestTouch(view, motionEvent)
        }
        requireView().findViewById<TextView>(R.id.btGuest).setOnClickListener {
            signInAsGuest(it)
        }
        requireView().findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            openForgotPasswordPage(it)
        }
        requireView().findViewById<TextView>(R.id.tvForgotPassword).setOnTouchListener { view, motionEvent ->
            onForgotPasswordTouch(view, motionEvent)
        }
        requireView().findViewById<TextView>(R.id.btHaveAcc).setOnClickListener {
            switchToLogin(it)
        }
        requireView().findViewById<TextView>(R.id.btHaveAcc).setOnTouchListener { view, motionEvent ->
            onHaveAccountTouch(view, motionEvent)
        }
        requireView().findViewById<TextView>(R.id.tvAccount).setOnClickListener {
            copyAccountToClipboard(it)
        }
        // On each edit the field is recoloured: the valid background and text colour when the
        // whole text matches RE_EMAIL, and the default ones otherwise.
        requireView().findViewById<EditText>(R.id.etEmail).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {}
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (RE_EMAIL.matcher(p0).matches()) {
                        requireView().findViewById<EditText>(R.id.etEmail).background =
                            resources.getDrawable(R.drawable.et_valid_bg, null)
                        requireView().findViewById<EditText>(R.id.etEmail).setTextColor(
                            resources.getColor(R.color.etValidText, null)
                        )
                    } else {
                        requireView().findViewById<EditText>(R.id.etEmail).background =
                            resources.getDrawable(R.drawable.et_bg, null)
                        requireView().findViewById<EditText>(R.id.etEmail).setTextColor(
                            resources.getColor(R.color.colorBlack, null)
                        )
                    }
                }
            }
        )
        // Recolours the password field by the same rule as the e-mail field, using
        // isValidPassword.
        requireView().findViewById<EditText>(R.id.etPass).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {}
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (isValidPassword(p0)) {
                        requireView().findViewById<EditText>(R.id.etPass).background =
                            resources.getDrawable(R.drawable.et_valid_bg, null)
                        requireView().findViewById<EditText>(R.id.etPass).setTextColor(
                            resources.getColor(R.color.etValidText, null)
                        )
                    } else {
                        requireView().findViewById<EditText>(R.id.etPass).background =
                            resources.getDrawable(R.drawable.et_bg, null)
                        requireView().findViewById<EditText>(R.id.etPass).setTextColor(
                            resources.getColor(R.color.colorBlack, null)
                        )
                    }
                }
            }
        )
        requireView().findViewById<EditText>(R.id.etPassConfirm).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {}
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // The confirmation counts as valid only when it passes isValidPassword and
                    // equals the current password text. It is checked again only when this field
                    // changes, not when the password field changes.
                    if (isValidPassword(p0) && "$p0" == requireView().findViewById<EditText>(R.id.etPass).text.toString()) {
                        requireView().findViewById<EditText>(R.id.etPassConfirm).background =
                            resources.getDrawable(R.drawable.et_valid_bg, null)
                        requireView().findViewById<EditText>(R.id.etPassConfirm).setTextColor(
                            resources.getColor(R.color.etValidText, null)
                        )
                    } else {
                        requireView().findViewById<EditText>(R.id.etPassConfirm).background =
                            resources.getDrawable(R.drawable.et_bg, null)
                        requireView().findViewById<EditText>(R.id.etPassConfirm).setTextColor(
                            resources.getColor(R.color.colorBlack, null)
                        )
                    }
                }
            }
        )
        requireView().findViewById<TextView>(R.id.tvAgree).setOnClickListener {
            openAgreementPage(it)
        }
        // Returns enableDebugMode's result, which is true, so the long press is consumed.
        requireView().findViewById<TextView>(R.id.tvVersion).setOnLongClickListener {
            enableDebugMode(it)
        }
    }

    private fun isValidPassword(password: CharSequence?): Boolean {
        // Needs a non-null value of at least 6 characters that also fully matches RE_PASSWORD.
        // Example: "abc12" has 5 characters and is rejected before the regex is tried.
        return password != null && password.length >= 6 && RE_PASSWORD.matcher(password).matches()
    }

    /**
     * Makes no auth call here. It only reports the language and closes the dialog.
     */
    private fun signInAsGuest(view: View) {
        auth.sendLanguage()
        dismissDialog()
    }

    /**
     * Each social handler shows the progress bar and starts the provider flow. The result comes
     * back through auth.onLogin, which hides the bar and closes the dialog on success.
     */
    private fun authWithFacebook(view: View) {
        requireView().findViewById<ProgressBar>(R.id.pb).visibility()
        auth.authFb()
    }

    private fun authWithVk(view: View) {
        requireView().findViewById<ProgressBar>(R.id.pb).visibility()
        auth.authVk()
    }

    private fun authWithGoogle(view: View) {
        requireView().findViewById<ProgressBar>(R.id.pb).visibility()
        auth.authGoogle()
    }

    private fun authWithGooglePlay(view: View) {
        requireView().findViewById<ProgressBar>(R.id.pb).visibility()
        auth.authGooglePlay()
    }

    /**
     * Unlike the other social handlers, this one goes through LoginModules and not through Auth.
     */
    private fun authWithHuawei(view: View) {
        requireView().findViewById<ProgressBar>(R.id.pb).visibility()
        // A LoginException from the Huawei sign-in is reported to TortaFen as an auth failure so
        // the host sees an error, and the progress bar shown above is hidden again.
        try {
            LoginModules.login(SocialProvider.HUAWEI)
        } catch (e: LoginException) {
            requireView().findViewById<ProgressBar>(R.id.pb).gone()
            Log.e("TortaFen.Auth", "Huawei auth is not configured!")
            TortaFen.getInstance().onUserAuthFailure(PayError("Huawei auth is not configured!"))
        }
    }

    /**
     * Handler for the create-account button. It shows the progress bar and runs register with
     * force = true inside OctoMobApi.withApi.
     */
    private fun startRegistration(view: View) {
        requireView().findViewById<ProgressBar>(R.id.pb).visibility()
        OctoMobApi.withApi("https://auth.") {
            register(force = true)
        }
    }

    /**
     * Switching modes is purely local: it changes the stored mode and redraws, and makes no
     * network call.
     */
    private fun switchToRegister(view: View) {
        mode = AuthMode.REGISTER
        updateUi()
    }

    private fun switchToLogin(view: View) {
        mode = AuthMode.LOGIN
        updateUi()
    }

    /**
     * Logs out through Auth and closes the dialog immediately, without waiting for a callback.
     */
    private fun logOut(view: View) {
        auth.logout()
        dismissDialog()
    }

    /**
     * Login sends the same request as registration, with force set to false.
     */
    private fun logIn(view: View) {
        register(false)
    }

    /**
     * The e-mail and password are read inside the withApi block, at the moment the request is
     * built. RegisterRequest takes the password first, then the e-mail, then the force flag. The
     * request is sent with PrefGame.gameId and the secret key from TortaFen.getInstance(), and
     * AsyncBridge.handle routes the result to the success or error lambda.
     */
    private fun register(force: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.pb).visibility()
        OctoMobApi.withApi("https://auth.") {
            val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
            val pass = requireView().findViewById<EditText>(R.id.etPass).text.toString()
            val request = RegisterRequest(pass, email, force)
            AsyncBridge.handle(
                it.register(PrefGame.gameId, request, TortaFen.getInstance().secretKey),
                    { response ->
                        // Here, view is the fragment's view. It is null once the view is
                        // destroyed, in which case the progress-bar lookup is skipped. On success and
                        // failure alike the bar is hidden, and closing the dialog is left to onLogin
                        // (a failure keeps it open and shows the server's message).
                        view?.findViewById<ProgressBar>(R.id.pb)?.gone()
                        // EmailLoginCallback gets the Auth object and the e-mail, and processes
                        // the server response from there.
                        EmailLoginCallback(auth, email)(response)
                    },
                    {
                        view?.findViewById<ProgressBar>(R.id.pb)?.gone()
                        // Sending null through onLogin makes the dialog's handler treat the
                        // attempt as failed, so it stays open. If onDestroyView has already
                        // cleared onLogin, the safe call skips this step. The error itself then
                        // goes to onUserAuthFailure.
                        auth.onLogin?.invoke(null)
                        TortaFen.getInstance().onUserAuthFailure(it)
                    }
                )
        }
    }

    private fun closeDialog(view: View) {
        dismissDialog()
    }

    /**
     * On ACTION_DOWN the text turns white. On ACTION_UP the click is performed and the text goes
     * back to the action colour. Other actions do not change the colour. Returning true consumes
     * the whole gesture. The next two handlers work the same way for their own links.
     */
    private fun onGuestTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                requireView().findViewById<TextView>(R.id.btGuest).setTextColor(
                    resources.getColor(R.color.colorWhite, null))
            }
            MotionEvent.ACTION_UP -> {
                view.performClick()
                requireView().findViewById<TextView>(R.id.btGuest).setTextColor(
                    resources.getColor(R.color.colorTextAction, null))
            }
        }
        return true
    }

    private fun onHaveAccountTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                requireView().findViewById<TextView>(R.id.btHaveAcc).setTextColor(
                    resources.getColor(R.color.colorWhite, null))
            }
            MotionEvent.ACTION_UP -> {
                view.performClick()
                requireView().findViewById<TextView>(R.id.btHaveAcc).setTextColor(
                    resources.getColor(R.color.colorTextAction, null))
            }
        }
        return true
    }

    private fun onForgotPasswordTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                requireView().findViewById<TextView>(R.id.tvForgotPassword).setTextColor(
                    resources.getColor(R.color.colorWhite, null))
            }
            MotionEvent.ACTION_UP -> {
                view.performClick()
                requireView().findViewById<TextView>(R.id.tvForgotPassword).setTextColor(
                    resources.getColor(R.color.colorTextAction, null))
            }
        }
        return true
    }

    /**
     * Copies PrefSession.gameUserId as plain text under the translated "Account" label, confirms
     * with a short toast and logs the copied id.
     */
    private fun copyAccountToClipboard(view: View) {
        val clipboard = requireActivity()
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val text = Strings.translate("Account")
        val clip = ClipData.newPlainText(text, "${PrefSession.gameUserId}")
        clipboard.setPrimaryClip(clip)

        Toast.makeText(requireActivity(), "Copied", Toast.LENGTH_SHORT).show()
        Log.i(logTag, "Copied ${PrefSession.gameUserId}")
    }

    private fun openForgotPasswordPage(view: View) {
        // The !! assumes a non-null URL. updateUi sets the link's visibility from whether this
        // same value is null or blank.
        DialogUtils.openUrl(this, PrefGame.forgotPasswordUrl!!)
    }

    private fun openAgreementPage(view: View) {
        // Does nothing when there is no agreement URL or when the fragment has no context.
        PrefGame.agreementUrl?.let {
            context?.let { c -> DialogUtils.openUrl(c, it) }
        }
    }

    /**
     * Sets the debug flag before anything else, so the flag is set even when there is no activity
     * for the toast. Nothing in this class sets it back to false.
     */
    private fun enableDebugMode(view: View): Boolean {
        PrefAnalytics.debugMode = true
        Toast.makeText(activity ?: return true, "Debug mode", Toast.LENGTH_SHORT).show()
        return true
    }

    companion object
}
