package pelrerex.tbsbts

import org.junit.runner.Description
import org.junit.runner.Result
import org.junit.runner.notification.RunListener
import stubserver.StubServer

/** Starts the stand-in servers of stubs/ once for the whole test run and stops them after it. */
class StubServerListener : RunListener() {

    override fun testRunStarted(description: Description?) {
        StubServer.start()
    }

    override fun testRunFinished(result: Result?) {
        StubServer.stop()
    }
}
