/*
 * Tells whether nobody, a customer or staff is signed in.
 */
package com.quamelia.infynimake.data

enum class SessionMode { NONE, CUSTOMER, STAFF }
