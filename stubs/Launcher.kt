// The start's host part. Under Robolectric (Android's host here) it does what the user and the
// phone do and no more: it launches MainActivity, picks the folder in the system folder picker
// (served by CloudFolderProvider), answers the lock prompt through Robolectric's
// ShadowBiometricPrompt (the biometric hardware's stand-in), then opens each screen, printing its
// texts and writing it as a PNG under target/screens/. The tests drive the app with the same steps.
// Run: mvn -B test -Dtest=Launcher [-Dakkount.folder=<folder holding akkount_companion.json>]
package stubs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBiometricPrompt
import tech.fenrovex.akkount.MainActivity
import tech.fenrovex.akkount.data.LoadState
import tech.fenrovex.akkount.data.SnapshotStore

typealias App = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Taps "Choisir le dossier synchronisé" and picks [folder] in the system picker, or dismisses it when null. */
fun App.pickFolder(folder: File?) {
    onNodeWithText("Choisir le dossier synchronisé", substring = true).performClick()
    val shadow = shadowOf(activity)
    val picker = shadow.nextStartedActivityForResult.intent
    check(picker.action == Intent.ACTION_OPEN_DOCUMENT_TREE) { "no folder picker opened" }
    val result = folder?.let {
        Intent().setData(CloudFolderProvider.serve(it))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
    }
    shadow.receiveResult(picker, if (result == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
    waitForIdle()
}

/** Answers the biometric / device-credential prompt that the lock screen opened with success. */
fun App.unlock() {
    waitForIdle()
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
    waitForIdle()
}

/** The export is read on the IO dispatcher: idle the main looper until the store is done loading. */
fun App.awaitLoad(activity: MainActivity = this.activity) {
    val store = ViewModelProvider(activity)[SnapshotStore::class.java]
    val end = System.currentTimeMillis() + 10_000
    while (store.state.value == LoadState.Loading) {
        check(System.currentTimeMillis() < end) { "the export never loaded" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    waitForIdle()
}

/** Every text on the screen, in the order it is laid out. */
fun App.texts(): List<String> {
    fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }
    return onRoot(useUnmergedTree = true).fetchSemanticsNode().texts()
}

/** The screen as the phone draws it (under GraphicsMode NATIVE). */
fun App.screenshot(): Bitmap {
    val view = activity.window.decorView
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        app.pickFolder(File(System.getProperty("akkount.folder") ?: "stubs/sample"))
        app.unlock()
        app.awaitLoad()
        show("accueil")
        for ((label, name) in listOf("Balance" to "balance", "États" to "etats-sig", "Bilan" to "etats-bilan", "Réglages" to "reglages")) {
            app.onNodeWithText(label).performClick()
            show(name)
        }
    }

    private fun show(name: String) {
        app.waitForIdle()
        println("== $name\n" + app.texts().joinToString("\n"))
        val bitmap = app.screenshot()
        val png = File("target/screens/$name.png").apply { parentFile?.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("-> $png")
    }
}
