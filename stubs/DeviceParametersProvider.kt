/*
 * Stand-in for the phone's device settings provider (part of the phone, a device not rebuilt here):
 * it answers the value of a named parameter as VantageDBHelper reads it. Tests register it for
 * VantageDBHelper.AUTHORITY and fill its parameters.
 */
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class DeviceParametersProvider : ContentProvider() {
    val parameters = HashMap<String, String>()

    override fun onCreate() = true

    /** The value of the parameter named by the selection argument, or no row */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(arrayOf("value"))
        parameters[selectionArgs?.firstOrNull()]?.let { cursor.addRow(arrayOf(it)) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
