/*
 * The connection mode the user chose, sent to the connect screen.
 */
package com.jaltatia.vantageremote.viewModel

enum class ConnectionEvent {
    RequestSaveConnection,
    RequestOneTimeConnection
}
