/*
 * Keeps one TCP connection to a remote server, pairs with it, and exchanges encrypted JSON
 * requests and replies. start records the target and calls connect, which launches a
 * MessageProcessor thread; that thread opens the socket and then, every 100 ms, checks liveness,
 * reads incoming data and sends queued requests. A single ConnectionProcessor thread checks every
 * 5 s and calls connect again while an address is set but no connection is running. Pairing uses a
 * PUBLIC_KEY exchange: an unknown server gets a fresh key agreement and a six-digit code, while a
 * known server reuses the secret stored for its ip:port in preferences. The volatile flags
 * mConnected and mActive, the request queue guarded by mLock, and the timestamps are shared by the
 * caller, both threads and the callbacks posted to the main thread through mHandler.
 */
package com.jaltatia.vantageremote.data.remote

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.jaltatia.vantageremote.BuildConfig
import com.jaltatia.vantageremote.VantageRemoteApplication
import com.jaltatia.vantageremote.data.local.DefaultValues
import com.jaltatia.vantageremote.data.local.PreferencesManager
import com.jaltatia.vantageremote.data.remote.encryption.ECDH
import com.jaltatia.vantageremote.utils.IpUtils
import com.jaltatia.vantageremote.utils.getModelName
import com.google.gson.Gson
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.math.BigInteger
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.Socket
import java.net.UnknownHostException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.inject.Inject
import timber.log.Timber

class ButtonClient
@Suppress("EXPERIMENTAL_API_USAGE")
private constructor() : IButtonClient {

    companion object {

        val TAG: String = ButtonClient::class.java.simpleName

        /**
         * Timing values in milliseconds. A PING goes out after 10 s without a ping. After 12 s
         * without a PONG the server is reported inactive. After 60 s without a PONG a reconnect is
         * forced. Retries run every 5 s, and the message loop sleeps 100 ms per pass.
         */
        const val LONG_RECONNECT_INTERVAL = 60000L
        const val LONG_SLEEP_INTERVAL = 10000L
        const val DEFAULT_SLEEP_INTERVAL = 100L
        const val SHORT_SLEEP_INTERVAL = 5000L
        const val PONG_SERVER_TIMEOUT = 12000L

        /**
         * Timeout in milliseconds for Socket.connect. An unreachable host fails after 2 s and is
         * handled by MessageProcessor's catch block.
         */
        const val CONNECTION_TIMEOUT = 2000

        /**
         * The trailing space is part of the prefix. An incoming line must start with "PUBLIC_KEY "
         * to be treated as a key message, and outgoing key messages are built by appending fields
         * directly after it.
         */
        const val PK_SOCKET_COMMAND = "PUBLIC_KEY "
        const val ACTIVE_SOCKET_COMMAND = "ACTIVE"
        const val DENIED_SOCKED_COMMAND = "DENIED"
        const val PING_SOCKET_COMMAND = "PING"
        const val PONG_SOCKET_COMMAND = "PONG"
        const val CLOSE_SOCKET_COMMAND = "CLOSE"

        const val BROKEN_PIPE = "Broken pipe"
        /**
         * Message of the exception passed to onError when a background reconnect attempt fails. It
         * lets the handler tell such a failure apart from a failure of a connection the caller
         * asked for.
         */
        const val RECONNECT = "RECONNECT"

        @Volatile
        private var mInstance: IButtonClient? = null

        /**
         * Double-checked locking: the volatile field makes a fully built instance visible to other
         * threads. The lock ensures that only one ButtonClient is ever constructed.
         */
        fun getInstance(): IButtonClient? {
                if (mInstance == null) {
                    synchronized(ButtonClient::class.java) {
                        if (mInstance == null) {
                            mInstance = ButtonClient()
                        }
                    }
                }
                return mInstance
            }
    }

    @Inject
    lateinit var sharedPreferences: PreferencesManager

    // Guards mRequests and the checks done in checkConnections, so that send() cannot change the
    // queue while sendMessages iterates over it.
    private val mLock = Any()
    // Bound to the main looper, so every handler callback posted through it runs on the UI thread.
    private val mHandler = Handler(Looper.getMainLooper())

    // mConnected means a message thread is meant to be running. mActive is set only after the
    // server sends ACTIVE, and PINGs and queued requests go out only while it is true.
    @Volatile
    private var mActive: Boolean = false
    @Volatile
    private var mConnected: Boolean = false

    @Volatile
    private var mSocket: Socket? = null
    private var mMessageThread: Thread? = null

    private val mRequests = ArrayList<ButtonRequest>()
    private var mConnectionThread: Thread = Thread(ConnectionProcessor())

    private var mIConnectionHandler: IConnectionHandler? = null
    private var mMessageHandler: IMessageHandler? = null

    private var mAddress: String = ""
    private var mPort: Int = 0

    // Maps "ip:port" (or "[ipv6]:port") to the shared secret agreed with that server. It is
    // mirrored to preferences on every change.
    private val mIpKeyPairs: HashMap<String, ByteArray>

    private val mECDH = ECDH()

    // Shared across MessageProcessor instances, so repeated failed attempts report the server as
    // inactive at most once per streak.
    private var mLastServerInactive = System.currentTimeMillis()

    private var reconnectCounter = 0

    init {
        // Injection must happen before loadConnections, because sharedPreferences is lateinit and
        // would throw if read first.
        VantageRemoteApplication.appComponent.inject(this)
        mIpKeyPairs = sharedPreferences.loadConnections()
    }

    @Throws(UnknownHostException::class)
    override fun start(handler: IConnectionHandler) {
        val host = Inet4Address.getLocalHost().hostAddress
        start(host, DefaultValues.DEFAULT_PORT, handler)
    }

    // If the client is already connected to the same address and port, the handler is told so and
    // connect() does nothing. Any other target clears mConnected, so connect() starts a new
    // message thread for it.
    override fun start(address: String, port: Int, handler: IConnectionHandler) {
        if (mConnected && mAddress == address && mPort == port) {
            handler.onAlreadyConnected()
        } else {
            mConnected = false
        }

        mAddress = address
        mPort = port
        mIConnectionHandler = handler

        reconnectCounter = 0

        connect()
    }

    // Clearing mAddress ends the ConnectionProcessor loop. Clearing mConnected ends the message
    // loop, whose finally block then sends CLOSE and closes the streams.
    override fun stop() {
        mAddress = ""
        mPort = 0
        mConnected = false
        reconnectCounter = 0
    }

    override fun stopAndForget() {
        // The address is read from the live socket before stop(), so the stored key of the current
        // server is removed.
        val address = mSocket?.inetAddress?.hostAddress

        removeConnectionKey(address)

        stop()
    }

    override fun forgetConnection(ip: String) {
        removeConnectionKey(ip)
    }

    // The request is queued only when the socket has connected, and onSuccess fires at that
    // moment, before the request is written. If the socket is not connected, the response handler
    // is never called. Queued requests are written only once mActive is true, and an ACTIVE
    // message clears the queue.
    override fun send(request: ButtonRequest, response: IButtonResponseHandler) {
        connect()

        if (mSocket?.isConnected ?: false) {
            response.onSuccess()

            synchronized(mLock) {
                mRequests.add(request)
            }
        }
    }

    override fun setMessageHandler(handler: IMessageHandler) {
        mMessageHandler = handler
    }

    override fun setConnectionHandler(handler: IConnectionHandler) {
        mIConnectionHandler = handler
    }

    override val isConnected: Boolean
        get() = mConnected

    override val isConnectedOnSameDevice: Boolean
        get() {
            // mSocket is copied to a local variable because it is volatile and can be replaced by
            // another thread between the null check and its use.
            val tempSocket = mSocket
            return isConnected && tempSocket != null && tempSocket.inetAddress != null && CommUtil.isThisMyIpAddress(tempSocket.inetAddress)
        }


    private fun connect(reconnect: Boolean = false) {
        Timber.tag(TAG).d("connect reconnect -> %s, mConnected -> %s", reconnect, mConnected)
        if (!mConnected) {

            // Waits for the previous message thread to finish, so that two threads never share the
            // socket fields.
            if (mMessageThread != null) {
                if (mMessageThread!!.isAlive) {
                    mMessageThread!!.join()
                }
            }

            // Set before the thread starts, so the new thread's loop runs and ConnectionProcessor
            // does not launch a second attempt meanwhile.
            mConnected = true
            mMessageThread = Thread(MessageProcessor(reconnect))

            mMessageThread!!.start()

            // The thread ends once stop() clears the address, so a later start needs a new one
            if (mConnectionThread.state == Thread.State.TERMINATED) {
                mConnectionThread = Thread(ConnectionProcessor())
            }
            if (mConnectionThread.state == Thread.State.NEW) {
                Timber.tag(TAG).d("mConnectionThread.start()")
                mConnectionThread.start()
            }
        }
    }

    private fun saveConnectionKey(key: String, value: ByteArray) {
        mIpKeyPairs[key] = value
        sharedPreferences.saveConnections(mIpKeyPairs)
    }

    // Keys are stored as "ip:port" or "[ipv6]:port"; the port part is ignored when matching. A
    // plain IPv6 address is put in brackets to match.
    private fun removeConnectionKey(key: String?) {
        var key = key ?: return
        if (key.startsWith("[") || key.count { it == ':' } == 1) {
            key = key.substringBeforeLast(":")
        } else if (key.contains(":")) {
            key = "[$key]"
        }
        // Only the first stored key whose host part matches is removed. The map is saved to
        // preferences either way.
        val mapKeyForDelation = mIpKeyPairs.keys.stream().filter { s -> s?.substringBeforeLast(":") == key }.findFirst().orElse("")
        mIpKeyPairs.remove(mapKeyForDelation)
        sharedPreferences.saveConnections(mIpKeyPairs)
    }

    private fun hasConnectionKey(key: String): Boolean {
        return mIpKeyPairs.containsKey(key)
    }

    private fun getConnectionKey(key: String): ByteArray {
        // Callers must check hasConnectionKey first, because a missing key throws here.
        return mIpKeyPairs[key]!!
    }

    inner class ConnectionProcessor : Runnable {

        override fun run() {
            Timber.tag(TAG).d("ConnectionProcessor mAddress.isNotEmpty() %s", mAddress.length > 0)
            Timber.tag(TAG).d("ConnectionProcessor reconnectCounter %s", reconnectCounter)
            // Runs until stop() or a DENIED reply clears mAddress. reconnectCounter rises once per
            // failed 5 s check and is reset to zero when a socket connects.
            while (mAddress.length > 0) {
                Timber.tag(TAG).d("ConnectionProcessor mConnected %s", mConnected)
                if (!mConnected) {
                    Timber.tag(TAG).d("No connection detected will try to reconnect...")

                    connect(true)

                    reconnectCounter++

                    Timber.tag(TAG).d("reconnect counter : $reconnectCounter")
                }

                Thread.sleep(SHORT_SLEEP_INTERVAL)
            }
        }
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    inner class MessageProcessor(private val reconnect: Boolean) : Runnable {

        private var mLastMessage = System.currentTimeMillis()
        private var mLastServerPong = System.currentTimeMillis()

        private lateinit var mSocketData: SocketData

        override fun run() {
            try {
                Timber.tag(TAG).d("Trying to connect to $mAddress:$mPort...")

                // A new Socket is assigned before the address check, so isConnectedOnSameDevice
                // sees an unconnected socket if the address is empty.
                mSocket = Socket()

                // An empty address means stop() ran meanwhile. The finally block still runs, but
                // it skips the close because mSocketData was never set.
                if (mAddress.isEmpty()) return

                mSocket?.connect(InetSocketAddress(mAddress, mPort), CONNECTION_TIMEOUT)
                val socket = mSocket!!
                mSocketData = SocketData(
                    socket, DataInputStream(mSocket!!.getInputStream()),
                    DataOutputStream(mSocket!!.getOutputStream()))
                mLastMessage = System.currentTimeMillis()

                Timber.tag(TAG).d("Connected, starting message loop...")

                reconnectCounter = 0

                // Each pass checks liveness, drains all readable data and flushes the queue, then
                // sleeps 100 ms. The loop ends when mConnected becomes false or any step throws.
                while (mConnected) {
                    checkConnections()
                    readMessages()
                    sendMessages()

                    Thread.sleep(DEFAULT_SLEEP_INTERVAL)
                }
            } catch (e: Exception) {
                mActive = false
                mConnected = false
                // Example: attempts that fail every 5 s report inactive only on the first failure.
                // Each later failure is within 12 s of the one before it, and mLastServerInactive
                // is refreshed every time.
                postToUI(Runnable {
                    mIConnectionHandler?.onError(if(reconnect) Exception(RECONNECT) else e)
                    if (System.currentTimeMillis() - mLastServerInactive > PONG_SERVER_TIMEOUT) {
                        mMessageHandler?.onServerActive(false)
                    }
                    mLastServerInactive = System.currentTimeMillis()
                })
                Timber.tag(TAG).d(e)
            } finally {
                stopConnection()
            }
        }

        @Throws(Exception::class)
        private fun checkConnections() {
            synchronized(mLock) {
                if (!mSocket!!.isConnected) throw Exception("Remote connection closed")

                if (mActive) {
                    // mLastMessage is updated only by a PING or a connect, not by sent requests.
                    // While the connection is active, this sends a PING about every 10 s.
                    if (System.currentTimeMillis() - mLastMessage > LONG_SLEEP_INTERVAL) {
                        mSocketData.writeUTFEncrypted(Gson().toJson(ButtonRequest(PING_SOCKET_COMMAND), ButtonRequest::class.java))
                        mLastMessage = System.currentTimeMillis()

                        Timber.tag(TAG).d("Sent PING and updated last access time")

                        if (System.currentTimeMillis() - mLastServerPong > PONG_SERVER_TIMEOUT) {
                            Timber.tag(TAG).d("System.currentTimeMillis() - mLastServerPong %s", System.currentTimeMillis() - mLastServerPong)
                            // The UI thread reports the server as inactive. If 60 s have passed
                            // without a PONG, it also forces a reconnect: clearing mConnected ends
                            // the current loop, and connect(true) joins that thread before
                            // starting a new one.
                            postToUI(Runnable {
                                mMessageHandler?.onServerActive(false)

                                if (System.currentTimeMillis() - mLastServerPong > LONG_RECONNECT_INTERVAL && mConnected) {
                                    mConnected = false
                                    connect(true)
                                }
                            })
                        }
                    }
                }
            }
        }

        @Throws(Exception::class)
        private fun readMessages() {
            while (true) {
                if (!mSocketData.available()) {
                    break
                }

                var data = mSocketData.readUTF()
                val socketIp = mSocket?.inetAddress?.hostAddress
                val key = when {
                    socketIp == null -> ""
                    IpUtils.validateIPv6URL(socketIp) -> "[$socketIp]:${mSocket?.port}"
                    else -> "$socketIp:${mSocket?.port}"
                }

                Timber.tag(TAG).d("Received raw data: " + data)

                // DENIED, ACTIVE and PUBLIC_KEY messages arrive unencrypted and are checked before
                // decryption. DENIED also clears mAddress, so ConnectionProcessor stops retrying.
                if (data == DENIED_SOCKED_COMMAND) {
                    mAddress = ""
                    removeConnectionKey(key)
                    throw Exception(DENIED_SOCKED_COMMAND)
                } else if (data == ACTIVE_SOCKET_COMMAND) {
                    mActive = true
                    // Saving the secret under this ip:port means that the next PUBLIC_KEY from the
                    // same endpoint takes the known-server branch.
                    saveConnectionKey(key, mSocketData.mSecretKey!!)
                    synchronized(mLock) { mRequests.clear() }
                    Timber.tag(TAG).d("clear requests : $ACTIVE_SOCKET_COMMAND")
                    mHandler.post { mIConnectionHandler?.onSuccess() }
                    continue
                } else if (data.startsWith(PK_SOCKET_COMMAND)) {
                    Timber.tag(TAG).d("PK command from: %s -> %s", mSocket.toString(), data)

                    val macAddress = CommUtil.getMacAddress()

                    val ss = data.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // The expected form is "PUBLIC_KEY <publicKey> <salt>". Any other token count
                    // is ignored without a reply.
                    if (ss.size == 3) {
                        // For a known server the stored secret is reused and no public key is sent
                        // back. The reply is the MAC directly followed by our salt, then the model
                        // name and app version.
                        if (hasConnectionKey(key)) {
                            val salt = ByteArray(16)
                            SecureRandom().nextBytes(salt)
                            mSocketData.mOurSalt = salt
                            mSocketData.mRemoteSalt = Base64.decode(ss[2], Base64.NO_WRAP)

                            val message = (PK_SOCKET_COMMAND + macAddress + Base64.encodeToString(mSocketData.mOurSalt, Base64.NO_WRAP)
                                    + " " + getModelName() + " " + BuildConfig.VERSION_NAME)

                            mSocketData.mSecretKey = getConnectionKey(key)

                            mSocketData.writeUTF(message)

                            Timber.tag(TAG).d("Familiar server, sending back our MAC: " + message)
                        } else {
                            val remotePublicKey = ss[1]

                            val salt = ByteArray(16)
                            SecureRandom().nextBytes(salt)
                            mSocketData.mOurSalt = salt
                            mSocketData.mRemoteSalt = Base64.decode(ss[2], Base64.NO_WRAP)
                            mSocketData.mSecretKey = mECDH.performKeyAgreement(remotePublicKey)

                            // Verification code: SHA-256 over both public keys and both salts, reduced mod 2^32
                            val publicKey = mECDH.publicKeyRaw
                            val remote = Base64.decode(remotePublicKey, Base64.NO_WRAP)
                            val combine = CommUtil.bitwiseOr(
                                CommUtil.bitwiseOr(
                                    CommUtil.bitwiseOr(publicKey, remote),
                                    mSocketData.mOurSalt!!),
                                mSocketData.mRemoteSalt!!)
                            val digest = MessageDigest.getInstance(CommUtil.HASH_ALGORITHM).digest(combine)
                            // BigInteger.mod always returns a value from 0 to 2^32-1. For example,
                            // a remainder of 3141592653 is shown as the code 314159.
                            val bigInteger = BigInteger(digest).mod(BigInteger(CommUtil.TWO_POW_32))
                            val checkDigit = bigInteger.toString()

                            Timber.tag(TAG).d("DIGIT CODE calculated")
                            mHandler.post { mIConnectionHandler?.onDigitCodeCalculated(checkDigit.substring(0, 6)) }

                            val publicKeyData = mECDH.publicKey

                            // For an unknown server the reply adds our public key as the first
                            // field, so the server can run the same key agreement.
                            val message = (PK_SOCKET_COMMAND + publicKeyData
                                    + " " + macAddress + Base64.encodeToString(mSocketData.mOurSalt, Base64.NO_WRAP) + " "
                                    + getModelName() + " " + BuildConfig.VERSION_NAME)

                            mSocketData.writeUTF(message)

                            Timber.tag(TAG).d("Sending back auth data: $message")
                        }
                    }

                    Timber.tag(TAG).d("End processing PK command from: %s", mSocket.toString())
                    continue
                }

                // All other messages are expected to be encrypted with the secret set during the
                // PUBLIC_KEY exchange.
                data = mSocketData.decrypt(data)

                Timber.tag(TAG).d("Received data: $data")

                if (data == CLOSE_SOCKET_COMMAND) {
                    throw Exception(CLOSE_SOCKET_COMMAND)
                } else if (data == PONG_SOCKET_COMMAND) {
                    mLastServerPong = System.currentTimeMillis()

                    postToUI(Runnable {
                        mMessageHandler?.onServerActive(true)
                    })
                } else if (data.isEmpty()) {
                    removeConnectionKey(key)
                    throw Exception(DENIED_SOCKED_COMMAND)
                } else {
                    postToUI(Runnable { mMessageHandler?.onMessage(ButtonResponse(data)) })
                }
            }
        }

        private fun sendMessages() {
            synchronized(mLock) {
                if (mActive) {
                    // Runs under mLock, so send() cannot add requests while the queue is being
                    // written and cleared.
                    for (message in mRequests) {
                        val messageJson = Gson().toJson(message, ButtonRequest::class.java)
                        mSocketData.writeUTFEncrypted(messageJson)
                        Timber.tag(TAG).d("Sent request: type: " + message.requestType + " request : " + message)
                    }
                    mRequests.clear()
                    Timber.tag(TAG).d("clear requests after sending")
                }
            }
        }

        private fun stopConnection() {
            Timber.tag(TAG).d("Closing socket...")

            // The flags are cleared first, so the loop and ConnectionProcessor see the connection
            // as gone even if the close below fails.
            mConnected = false
            mActive = false

            try {
                if (::mSocketData.isInitialized) {
                    try {
                        // A best-effort encrypted CLOSE. The inner finally closes the streams even
                        // if this write throws, and the IOException is then swallowed by the outer
                        // catch.
                        mSocketData.writeUTFEncrypted(Gson().toJson(ButtonRequest(CLOSE_SOCKET_COMMAND), ButtonRequest::class.java))
                    } finally {
                        mSocketData.close()
                    }
                    synchronized(mLock) { mRequests.clear() }
                    Timber.tag(TAG).d("clear requests after closing socket")
                }
            } catch (e: IOException) {
            }

            Timber.tag(TAG).d("Socket closed")
        }

        private fun postToUI(runnable: Runnable) {
            mHandler.post(runnable)
        }
    }
}
