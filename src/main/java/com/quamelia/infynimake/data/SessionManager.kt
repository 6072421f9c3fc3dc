/*
 * Persists the signed-in session as text preferences in the process-wide "session" DataStore and
 * publishes it as a Flow of SessionState. saveCustomer and saveStaff each write all six keys in
 * one edit, so switching modes leaves no stale role or permission behind. clear removes every key,
 * which the flow then maps back to a guest state. The write permission is stored as "1" or "0"
 * text rather than as a boolean preference.
 */
package com.quamelia.infynimake.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The one preferences store of the process that holds the signed-in session. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "session")

class SessionManager(private val context: Context) {
    private val tokenKey = stringPreferencesKey("token")
    private val modeKey = stringPreferencesKey("mode")
    private val nameKey = stringPreferencesKey("name")
    private val emailKey = stringPreferencesKey("email")
    private val roleKey = stringPreferencesKey("role")
    private val canWriteKey = stringPreferencesKey("can_write")

    // Each store emission is mapped afresh: a missing or unknown mode string falls back to NONE,
    // and absent strings become empty, so collectors never see null fields.
    val session: Flow<SessionState> = context.dataStore.data.map { prefs ->
        SessionState(
            mode = when (prefs[modeKey]) {
                "customer" -> SessionMode.CUSTOMER
                "staff" -> SessionMode.STAFF
                else -> SessionMode.NONE
            },
            token = prefs[tokenKey].orEmpty(),
            name = prefs[nameKey].orEmpty(),
            email = prefs[emailKey].orEmpty(),
            role = prefs[roleKey].orEmpty(),
            // write permission is stored as "1" / "0"
            canWrite = prefs[canWriteKey] == "1",
        )
    }

    // Customers always get an empty role and can_write "0"; a null email is stored as empty text.
    suspend fun saveCustomer(token: String, customer: CustomerProfile) {
        context.dataStore.edit {
            it[tokenKey] = token
            it[modeKey] = "customer"
            it[nameKey] = customer.name
            it[emailKey] = customer.email.orEmpty()
            it[roleKey] = ""
            it[canWriteKey] = "0"
        }
    }

    // Null email or role becomes empty text; for example, role "viewer" with canWrite false is
    // stored as role "viewer" and can_write "0".
    suspend fun saveStaff(token: String, user: StaffProfile, canWrite: Boolean) {
        context.dataStore.edit {
            it[tokenKey] = token
            it[modeKey] = "staff"
            it[nameKey] = user.name
            it[emailKey] = user.email.orEmpty()
            it[roleKey] = user.role.orEmpty()
            it[canWriteKey] = if (canWrite) "1" else "0"
        }
    }

    // After this the session flow emits an all-default SessionState, the same as a guest.
    suspend fun clear() {
        context.dataStore.edit { it.clear() }
    }
}
