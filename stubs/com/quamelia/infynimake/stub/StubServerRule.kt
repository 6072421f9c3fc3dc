/*
 * JUnit rule of the stub shop server (see StubServer.kt): a freshly seeded server for each test or
 * start, ApiClient's base-URL setting pointed at it, and no stored session left from an earlier run.
 * Put it before the activity's rule, so the app's first requests already reach it.
 */
package com.quamelia.infynimake.stub

import androidx.test.core.app.ApplicationProvider
import com.quamelia.infynimake.data.ApiClient
import com.quamelia.infynimake.data.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

class StubServerRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start()
        ApiClient.baseUrl = server.baseUrl
        runBlocking { SessionManager(ApplicationProvider.getApplicationContext()).clear() }
    }

    override fun after() = server.stop()
}
