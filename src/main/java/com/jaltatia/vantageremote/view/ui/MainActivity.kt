/*
 * Hosts the app's single-activity screen flow, swapping fragments for the EULA, connect, buttons,
 * edit, options, support, legal and about screens through changeScreen. onCreate applies the saved
 * theme, picks the first screen, then wires LiveData observers from the connect, feature-button
 * and legal view models so that connection changes drive navigation, snackbars and the toolbar
 * labels. A default-network callback and a local reconnect broadcast both lead to the same
 * auto-reconnect check, run on the main thread through this activity's coroutine scope. Back
 * navigation, the options menu and resetFragmentBackstack keep the toolbar's back arrow and
 * visibility in step with the fragment back stack.
 */
package com.jaltatia.vantageremote.view.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.constants.BroadcastReceiverConstants.INTENT_EXTRA_START_FROM_ELAN
import com.jaltatia.vantageremote.constants.BroadcastReceiverConstants.PORT_RESPONSE_INTENT_ACTION
import com.jaltatia.vantageremote.constants.BroadcastReceiverConstants.PORT_RESPONSE_INTENT_EXTRA_VALUE
import com.jaltatia.vantageremote.constants.BroadcastReceiverConstants.RECONNECT_LOCAL_INTENT
import com.jaltatia.vantageremote.data.remote.CommUtil
import com.jaltatia.vantageremote.utils.Screen
import com.jaltatia.vantageremote.utils.ScreenUtils.Companion.changeScreen
import com.jaltatia.vantageremote.utils.ScreenUtils.Companion.showActionBar
import com.jaltatia.vantageremote.utils.ScreenUtils.Companion.showBackArrow
import com.jaltatia.vantageremote.utils.SnackbarUtils.showSnackbar
import com.jaltatia.vantageremote.viewModel.ConnectViewModel
import com.jaltatia.vantageremote.viewModel.FeatureButtonsViewModel
import com.jaltatia.vantageremote.viewModel.MainLegalViewModel
import com.jaltatia.vantageremote.viewModel.SettingsViewModel

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class MainActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Left non-private so code outside this class can reach the same ConnectViewModel instance
     * that this activity's ViewModelProviders scope holds.
     */
    lateinit var connectViewModel: ConnectViewModel
    private lateinit var featureButtonsViewModel: FeatureButtonsViewModel
    private lateinit var mainLegalViewModel: MainLegalViewModel
    private lateinit var settingsViewModel: SettingsViewModel
    /**
     * Kept in fields so onDestroy can unregister exactly the objects registered here. They stay
     * null when registration was skipped, as below Android N for the callback.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var localReconnectReceiver: BroadcastReceiver? = null

    companion object {
        const val ACTION_REQUEST_LOGOUT = "com.jaltatia.endpoint.action.REQUEST_LOGOUT"
        /**
         * Set true in onCreate and false in onDestroy, so other code can read whether an instance
         * of this activity currently exists.
         */
        var active: Boolean = false
    }

    /**
     * Coroutines launched from the network callback and the broadcast receiver run on the main
     * thread here, so view model calls and UI changes happen there.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("onCreateVantageremote")
        active = true

        // The settings view model is created before super.onCreate because the theme has to be set
        // before the activity inflates any views.
        featureButtonsViewModel = ViewModelProviders.of(this).get(FeatureButtonsViewModel::class.java)
        settingsViewModel = ViewModelProviders.of(this).get(SettingsViewModel::class.java)
        setTheme(settingsViewModel.getThemeStatus())
        super.onCreate(savedInstanceState)
        connectViewModel = ViewModelProviders.of(this).get(ConnectViewModel::class.java)
        mainLegalViewModel = ViewModelProviders.of(this).get(MainLegalViewModel::class.java)

        setContentView(R.layout.activity_main)
        setupToolbar()

        // Only on first creation; after recreation the fragment manager restores the previous
        // fragments itself. The EULA is shown when the legal view model asks for it and automatic
        // pairing is not available, otherwise the connect screen.
        if (savedInstanceState == null) {
            if (mainLegalViewModel.shouldDisplay() && !CommUtil.isAutomaticParingAvailable(this)) {
                openEulaScreen()
            } else {
                openConnectScreen()
            }
        }
        registerObservers()
        registerNetworkCallback()
        // When launched with this extra the activity still finishes its setup but sends its task
        // to the background right away.
        if(intent.hasExtra(INTENT_EXTRA_START_FROM_ELAN)){
            Timber.d("moveTaskToBack vantageremote")
            moveTaskToBack(true)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun registerNetworkCallback() {
        // registerDefaultNetworkCallback needs API 24, so older devices get no network-driven
        // reconnect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val connectivityManager =
                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            networkCallback = object :
                    ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    Timber.d( "Network Connection Available")
                    // onAvailable runs on a ConnectivityManager thread; launch moves the check
                    // onto Dispatchers.Main. It reconnects when auto-connect is on or a theme
                    // change is pending, clears the theme flag first, and expects a saved
                    // connection to exist in either case.
                    launch {
                        if(connectViewModel.shouldAutoConnect() || connectViewModel.getChangedTheme()){
                            connectViewModel.saveChangedTheme(false)
                            connectViewModel.tryToConnect(connectViewModel.getSavedConnection()!!)
                        }

                    }
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    Timber.d( "Network Connection lost")
                }
            }
            connectivityManager.registerDefaultNetworkCallback(networkCallback!!)
        }
    }

    override fun onResume() {
        super.onResume()
        changeSwitchImageVisibility()
    }

    /**
     * Handles a port reply and the background-start extra for an activity that is already running.
     */
    override fun onNewIntent(intent: Intent?) {
        Timber.d(intent.toString())
        super.onNewIntent(intent)
        if(intent?.action == PORT_RESPONSE_INTENT_ACTION){
            val portStr = intent.getStringExtra(PORT_RESPONSE_INTENT_EXTRA_VALUE)
            // The extra is trimmed and parsed, and only 1..65535 is saved. For example, " 8080 "
            // saves 8080, while "70000" or "abc" are logged and dropped.
            val port = portStr?.trim()?.toIntOrNull()
            if (port != null && port in 1..65535) {
                connectViewModel.savePort(port)
            } else {
                Timber.w("Ignoring invalid port response: %s", portStr)
            }
        }

        if(intent?.hasExtra(INTENT_EXTRA_START_FROM_ELAN)!!) {
            Timber.d( "startFromElan")
            Timber.d("moveTaskToBack vantageremote")
            moveTaskToBack(true)
        }
    }

    /**
     * With 2 entries one is popped and the arrow stays. With exactly 1 the arrow is hidden first,
     * since the pop returns to the root screen. With 0 the activity finishes.
     */
    override fun onBackPressed() {
        val backstackSize = supportFragmentManager.backStackEntryCount
        if (backstackSize > 0) {
            if (backstackSize == 1) {
                showBackArrow(supportActionBar, false)
            }
            supportFragmentManager.popBackStack()
        } else if (backstackSize == 0) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        // When automatic pairing is available the disconnect and forget entries are hidden.
        if (CommUtil.isAutomaticParingAvailable(this) && menu != null) {
            menu.findItem(R.id.action_disconnect).isVisible = false
            menu.findItem(R.id.action_forget).isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Each branch navigates or acts, but the result still comes from super, so the item is not
        // reported as consumed here.
        when (item?.itemId) {
            R.id.action_options -> {
                showBackArrow(supportActionBar, true)
                changeScreen(supportFragmentManager, Screen.OPTIONS, true)
            }
            R.id.action_edit_layout -> { openEditScreen() }
            R.id.action_disconnect -> {
                disconnect()
            }
            R.id.action_forget -> {
                forget()
            }
            R.id.action_support -> {
                openSupportScreen()
            }

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The back stack is cleared before the connect screen opens, so Back cannot return to a screen
     * of the connection just forgotten. disconnect follows the same order.
     */
    private fun forget() {
        resetFragmentBackstack()
        connectViewModel.forget()
        openConnectScreen()
    }

    private fun disconnect() {
        resetFragmentBackstack()
        connectViewModel.disconnect()
        openConnectScreen()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Boolean overload chosen by the value from getThemeStatus, mapping it to the dark or light
     * style resource.
     */
    private fun setTheme(isDarkMode: Boolean) {
        if (isDarkMode) {
            setTheme(R.style.Theme_VantageRemote_Dark)
        } else {
            setTheme(R.style.Theme_VantageRemote_Light)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        // The arrow reflects the current stack depth, while the title and the whole action bar
        // start hidden until a screen shows them.
        val backstackSize = supportFragmentManager.backStackEntryCount
        showBackArrow(supportActionBar, backstackSize > 0)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        showActionBar(supportActionBar, false)
    }

    /**
     * The connect and EULA screens are opened without the true flag that the menu-reached screens
     * pass to changeScreen, and both keep the action bar hidden.
     */
    private fun openConnectScreen() {
        showActionBar(supportActionBar, false)
        changeScreen(supportFragmentManager, Screen.CONNECT)
        closeOptionsMenu()
    }

    private fun openSupportScreen() {
        showActionBar(supportActionBar, true)
        changeScreen(supportFragmentManager, Screen.SUPPORT, true)
    }

    private fun openEditScreen() {
        val buttons = featureButtonsViewModel.featureButtons.value
        // A missing or empty button list shows a toast instead of opening an editor with nothing
        // to edit.
        if (buttons == null || buttons.isEmpty()) {
            Toast.makeText(this, R.string.error_edit_no_buttons, Toast.LENGTH_LONG).show()
        } else {
            showBackArrow(supportActionBar,true )
            changeScreen(supportFragmentManager, Screen.EDIT_LAYOUT, true)
        }
    }

    fun openLegalScreen() {
        showActionBar(supportActionBar, true)
        changeScreen(supportFragmentManager, Screen.LEGAL, true)
        showBackArrow(supportActionBar,true )
    }

    /**
     * Shares Screen.LEGAL with openLegalScreen but hides the action bar and shows no back arrow,
     * which is how it appears at first launch.
     */
    private fun openEulaScreen() {
        showActionBar(supportActionBar, false)
        changeScreen(supportFragmentManager, Screen.LEGAL)
    }

    fun openAboutScreen(){
        showActionBar(supportActionBar, true)
        changeScreen(supportFragmentManager, Screen.ABOUT, true)
        showBackArrow(supportActionBar,true )
    }

    private fun registerObservers() {
        // The switch icon is refreshed on every emission; the message itself is only acted on when
        // contentIfNotHandled yields a value. Broken pipe is logged with no snackbar, denial
        // resets to the connect screen and then shows the snackbar, and any other id is shown as
        // is.
        featureButtonsViewModel.snackBarMessage.observe(this, Observer { event ->
            changeSwitchImageVisibility()
            event.contentIfNotHandled?.let {
                when (it) {

                    R.string.connection_broken_pipe, R.string.connection_denied_message -> {
                        if (it == R.string.connection_denied_message){
                            resetFragmentBackstack()
                            openConnectScreen()
                        }else{
                            Timber.d("broken pipe")
                            return@Observer
                        }

                    }
                }
                showSnackbar(rootView, getString(it))
            }
        })

        featureButtonsViewModel.user.observe(this, Observer { event ->
            with(event.peekContent()) {
                if (name.isEmpty()) {
                    userTxt.visibility = View.GONE
                } else {
                    userTxt.visibility = View.VISIBLE
                    userTxt.text = name
                }
                if (extension.isEmpty()) {
                    extensionTxt.visibility = View.GONE
                } else {
                    extensionTxt.visibility = View.VISIBLE
                    extensionTxt.text = extension
                }
                when {
                    provider != null -> {
                        connectViewModel.saveUserProvider(provider!!)
                    }
                }
            }

        })

        // An empty device value sends the user back to the connect screen; any other value opens
        // the buttons screen with the action bar. The switch click listener is set again on each
        // emission, replacing the earlier one.
        connectViewModel.fetchConnectedDevice.observe(this, Observer { event ->
            event.contentIfNotHandled?.let {

                changeSwitchImageVisibility()
                if (it.isEmpty()) {
                    openConnectScreen()
                } else {
                    changeScreen(supportFragmentManager, Screen.BUTTONS)
                    showActionBar(supportActionBar, true)
                }
            }


            switchImage.setOnClickListener{
                featureButtonsViewModel.moveServerAppInForeground()
            }
        })

        // Declining the EULA broadcasts the logout action before the activity closes.
        mainLegalViewModel.declineEula.observe(this, Observer { event ->
            event.contentIfNotHandled?.let {
                sendBroadcast(Intent(ACTION_REQUEST_LOGOUT))
                finish()
            }
        })
        registerLocalReconnectReceiver()
    }

    private fun registerLocalReconnectReceiver() {
        localReconnectReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Timber.d("onReceive %s", RECONNECT_LOCAL_INTENT)
                // Applies the same reconnect rule as the network callback, run on the main scope.
                launch {
                    if(connectViewModel.shouldAutoConnect() || connectViewModel.getChangedTheme()){
                        connectViewModel.saveChangedTheme(false)
                        connectViewModel.tryToConnect(connectViewModel.getSavedConnection()!!)
                    }

                }
            }
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(localReconnectReceiver!!, IntentFilter(RECONNECT_LOCAL_INTENT))
    }

    private fun changeSwitchImageVisibility() {
        // The lookup keeps switchImage from being touched when the view cannot be found; its
        // visibility follows isConnectedOnSameDevice.
        if(findViewById<ImageView>(R.id.switchImage) != null){
            switchImage.visibility =
                if (featureButtonsViewModel.isConnectedOnSameDevice()) View.VISIBLE else View.GONE
        }
    }

    fun resetFragmentBackstack() {
        // The count is read once and one entry is popped immediately per count, so 3 entries give
        // 3 pops. setupToolbar then hides the arrow and action bar for the empty stack.
        val backstackSize = supportFragmentManager.backStackEntryCount
        if (backstackSize > 0) {
            repeat(backstackSize){
                supportFragmentManager.popBackStackImmediate()
            }
        }
        setupToolbar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // What onCreate registered goes with this activity, so a new one does not add a second
        networkCallback?.let { (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it) }
        localReconnectReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        active = false
    }
}
