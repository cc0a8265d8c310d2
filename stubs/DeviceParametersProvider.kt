/*
 * Stand-in for the phone's device settings provider (part of the phone, a device not rebuilt here):
 * it serves name/value rows as VantageDBHelper reads them. Tests register it for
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

    /** Rows whose name is the selection argument, with the columns asked for (name, value) */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf("name", "value")
        val cursor = MatrixCursor(columns)
        val name = selectionArgs?.firstOrNull()
        parameters.filterKeys { name == null || it == name }.forEach { (key, value) ->
            cursor.addRow(columns.map { if (it == "name") key else value })
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
