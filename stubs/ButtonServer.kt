/*
 * Stand-in for the desk phone's button server (the phone is a device and is not rebuilt here).
 * It speaks the app's protocol for real, written from the client side (ButtonClient, SocketData,
 * AES, ECDH, CommUtil): writeUTF frames, the PUBLIC_KEY handshake with ECDH key agreement and the
 * 6-digit verification code, then AES-GCM messages whose IVs are the salts stepped as SocketData
 * steps them. Its buttons, user and ringback list come from stubs/buttons.json. It listens on this
 * machine only. Start: see the README.
 */
package stubs

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.jaltatia.vantageremote.data.local.DefaultValues.DEFAULT_PORT
import com.jaltatia.vantageremote.data.remote.ButtonRequest
import com.jaltatia.vantageremote.model.EditButton
import com.jaltatia.vantageremote.model.FeatureButton
import com.jaltatia.vantageremote.model.FeatureButtonType
import com.jaltatia.vantageremote.model.LedIndicatorState
import com.jaltatia.vantageremote.model.User
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread

class ButtonServer(private var port: Int = DEFAULT_PORT, dataFile: File = File("stubs/buttons.json")) {

    class PhoneData(val USER: User, val BUTTONS: MutableList<FeatureButton>, val RINGBACK_CALL_LIST: MutableList<String>)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val data = gson.fromJson(dataFile.readText(), PhoneData::class.java)
    val user: User get() = data.USER
    val buttons: MutableList<FeatureButton> get() = data.BUTTONS
    val ringbackCallList: MutableList<String> get() = data.RINGBACK_CALL_LIST

    /** Secrets of the clients paired before, by MAC (or address when the client sends none) */
    private val pairings = ConcurrentHashMap<String, ByteArray>()
    private val clients = CopyOnWriteArrayList<Client>()
    private var serverSocket: ServerSocket? = null
    private var acceptThread: Thread? = null

    /** Answer new pairings with DENIED instead of ACTIVE */
    @Volatile var denyPairing = false
    /** How long the phone's user takes to accept a new pairing */
    @Volatile var acceptDelayMs = 0L
    /** Answer PING with PONG */
    @Volatile var answerPings = true
    /** The last verification code, as the phone would show it */
    @Volatile var lastCode: String? = null
    /** Every request type received, in order */
    val received = CopyOnWriteArrayList<String>()

    val localPort: Int get() = serverSocket!!.localPort

    fun start(): ButtonServer {
        val socket = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        port = socket.localPort
        serverSocket = socket
        acceptThread = thread(isDaemon = true, name = "ButtonServer") {
            while (!socket.isClosed) {
                val client = try { Client(socket.accept()) } catch (e: Exception) { break }
                clients.add(client)
                thread(isDaemon = true) { client.run() }
            }
        }
        log("listening on ${socket.inetAddress.hostAddress}:$port")
        return this
    }

    /** Closes the server and its connections; once it returns, start() can open the same port again */
    fun stop() {
        serverSocket?.close()
        acceptThread?.join()
        clients.forEach { it.close() }
    }

    fun pushLocked(locked: Boolean) = push(mapOf("CMD" to "LOCKED", "isLocked" to locked))
    fun pushRingbackList() = push(mapOf("CMD" to "RINGBACK_CALL_LIST", "RINGBACK_CALL_LIST" to ringbackCallList))
    fun pushRingbackActiveCall(active: Boolean) = push(mapOf("CMD" to "RINGBACK_ACTIVE_CALL", "RINGBACK_ACTIVE_CALL" to active))
    fun pushMultiple(changed: List<FeatureButton>) = push(mapOf("CMD" to "MULTIPLE", "BUTTONS" to changed))

    private fun push(message: Map<String, Any>) = clients.forEach { it.sendEncrypted(gson.toJson(message)) }

    private fun log(message: String) = println("[button server] $message")

    private inner class Client(private val socket: Socket) {
        private val input = DataInputStream(socket.getInputStream())
        private val output = DataOutputStream(socket.getOutputStream())
        private val keyPair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        private val ourSalt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        private var remoteSalt = ByteArray(16)
        @Volatile private var password: ByteArray? = null

        fun run() {
            try {
                send("PUBLIC_KEY " + encode(keyPair.public.encoded) + " " + encode(ourSalt))
                if (!pair(input.readUTF())) return
                while (true) {
                    val request = gson.fromJson(decrypt(input.readUTF()), ButtonRequest::class.java)
                    received.add(request.requestType)
                    if (!answer(request.requestType, request.toString())) return
                }
            } catch (e: Exception) {
                log("connection ended: $e")
            } finally {
                close()
            }
        }

        /** Reads "PUBLIC_KEY [key] [MAC ]salt model version"; a client without a key must be paired already */
        private fun pair(message: String): Boolean {
            val tokens = message.split(" ").filter { it.isNotEmpty() }
            val remoteKey = tokens.getOrNull(1)?.let { decodeOrNull(it) }?.takeIf { it.size > 16 }
            val saltAt = tokens.indices.first { it > 0 && decodeOrNull(tokens[it])?.size == 16 }
            remoteSalt = decode(tokens[saltAt])
            val id = tokens.subList(1, saltAt).firstOrNull { it.contains(':') } ?: socket.inetAddress.hostAddress
            val secret = if (remoteKey == null) pairings[id] else {
                val agreement = KeyAgreement.getInstance("ECDH")
                agreement.init(keyPair.private)
                agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(remoteKey)), true)
                val combined = or(remoteKey, keyPair.public.encoded, remoteSalt, ourSalt)
                val code = BigInteger(sha256(combined)).mod(BigInteger("4294967296")).toString().substring(0, 6)
                lastCode = code
                log("verification code for $id: $code")
                Thread.sleep(acceptDelayMs)
                agreement.generateSecret()
            }
            if (secret == null || (remoteKey != null && denyPairing)) {
                send("DENIED")
                return false
            }
            pairings[id] = secret
            val keySalt = or(secret, ourSalt, remoteSalt, socket.inetAddress.address, socket.localAddress.address)
            password = BigInteger(sha256(keySalt)).mod(BigInteger("5444517870735015415413993718908291383296")).toByteArray()
            send("ACTIVE")
            log("client $id active")
            return true
        }

        private fun answer(type: String, payload: String): Boolean {
            when (type) {
                "PING" -> if (answerPings) sendEncrypted("PONG")
                "CLOSE" -> return false
                "LIST" -> sendEncrypted(gson.toJson(mapOf("CMD" to "LIST", "BUTTONS" to buttons)))
                "USER" -> sendEncrypted(gson.toJson(mapOf("CMD" to "USER", "USER" to user)))
                "BUTTON" -> {
                    val pressed = gson.fromJson(payload, FeatureButton::class.java)
                    sendEncrypted(gson.toJson(mapOf("CMD" to "BUTTON", "BUTTON" to press(pressed))))
                    // The forwarding status is the user's one: every other button that has one takes it too
                    pressed.mEnhancedCallForwardingStatus?.let { status ->
                        pushMultiple(synchronized(buttons) { buttons.filter { it.id != pressed.id && it.mEnhancedCallForwardingStatus != null }.onEach { it.mEnhancedCallForwardingStatus = status } })
                    }
                }
                "POSITIONS" -> {
                    val positions: Map<Int, EditButton> = gson.fromJson(payload, object : TypeToken<Map<Int, EditButton>>() {}.type)
                    val order = positions.toSortedMap().values.map { it.id }
                    synchronized(buttons) { buttons.sortBy { order.indexOf(it.id).let { i -> if (i < 0) Int.MAX_VALUE else i } } }
                }
                "RINGBACK_DISABLE" -> {
                    ringbackCallList.remove(payload)
                    pushRingbackList()
                }
                "FOREGROUND" -> log("bringing the phone app to the front")
                else -> log("unknown request $type")
            }
            return true
        }

        /** Applies what the press carries to the phone's copy of that button */
        private fun press(pressed: FeatureButton): FeatureButton = synchronized(buttons) {
            val button = buttons.first { it.id == pressed.id }
            button.mDestination = pressed.mDestination
            button.huntGroupNumber = pressed.huntGroupNumber
            button.mEnhancedCallForwardingStatus = pressed.mEnhancedCallForwardingStatus
            if (button.buttonType == FeatureButtonType.CALL_FEATURE) {
                val active = button.mLedIndicatorState == LedIndicatorState.ON || button.mLedIndicatorState == LedIndicatorState.ALERTING
                button.mLedIndicatorState = if (active) LedIndicatorState.OFF else LedIndicatorState.ON
            }
            log("pressed ${button.mFeatureLabel}: led ${button.mLedIndicatorState}")
            button
        }

        @Synchronized private fun send(message: String) {
            output.writeUTF(message)
            output.flush()
        }

        @Synchronized fun sendEncrypted(message: String) {
            val key = password ?: return
            try {
                send(encode(aes(Cipher.ENCRYPT_MODE, key, increment(ourSalt), message.toByteArray())))
            } catch (e: Exception) {
                log("send failed: $e")
            }
        }

        private fun decrypt(message: String) = String(aes(Cipher.DECRYPT_MODE, password!!, increment(remoteSalt), decode(message)))

        fun close() {
            clients.remove(this)
            socket.close()
        }
    }

    companion object {
        private fun encode(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)
        private fun decode(text: String) = Base64.getDecoder().decode(text)
        private fun decodeOrNull(text: String) = try { decode(text) } catch (e: IllegalArgumentException) { null }
        private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)

        /** Byte-wise OR; the result is as long as the longest input */
        private fun or(vararg arrays: ByteArray): ByteArray {
            val result = ByteArray(arrays.maxOf { it.size })
            arrays.forEach { array -> array.forEachIndexed { i, b -> result[i] = (result[i].toInt() or b.toInt()).toByte() } }
            return result
        }

        /** Steps the salt in place as SocketData does before each message, and returns it */
        private fun increment(salt: ByteArray): ByteArray {
            var index = salt.size - 1
            while (index >= 0) {
                val wasZero = salt[index] == 0.toByte()
                salt[index] = if (wasZero) 1 else 0
                if (wasZero) break
                index--
            }
            return salt
        }

        private fun aes(mode: Int, password: ByteArray, iv: ByteArray, bytes: ByteArray): ByteArray {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(mode, SecretKeySpec(sha256(password), "AES"), GCMParameterSpec(128, iv))
            return cipher.doFinal(bytes)
        }

        /** Port from BUTTON_SERVER_PORT (default 1389); console lines push messages to the app */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ButtonServer(System.getenv("BUTTON_SERVER_PORT")?.toInt() ?: DEFAULT_PORT).start()
            println("Commands: lock, unlock, ringback-list, no-active-call, multiple, deny, quit")
            while (true) {
                when (readLine()?.trim() ?: "quit") {
                    "lock" -> server.pushLocked(true)
                    "unlock" -> server.pushLocked(false)
                    "ringback-list" -> server.pushRingbackList()
                    "no-active-call" -> server.pushRingbackActiveCall(false)
                    "multiple" -> server.pushMultiple(server.buttons)
                    "deny" -> server.denyPairing = !server.denyPairing
                    "quit" -> return server.stop()
                }
            }
        }
    }
}
