package tech.fenrovex.akkount

import android.graphics.Color
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import stubs.awaitLoad
import stubs.pickFolder
import stubs.screenshot
import stubs.texts
import stubs.unlock
import tech.fenrovex.akkount.data.LoadState
import tech.fenrovex.akkount.data.SnapshotStore

/** Each job through MainActivity -> RootScreen -> the screen, on the sample export in stubs/. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics, so the lists compose what a phone shows
class AppJobsTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val tmp = TemporaryFolder()

    private val sample = File("stubs/sample/akkount_companion.json").readText()

    /** A cloud folder holding [export] as akkount_companion.json, or no such file when null. */
    private fun folder(export: String? = sample): File = tmp.newFolder().also { dir -> export?.let { dir.export(it) } }

    private fun File.export(text: String) = File(this, "akkount_companion.json").writeText(text)

    private fun onboardAndUnlock(folder: File = folder()) {
        app.pickFolder(folder)
        app.unlock()
        app.awaitLoad()
    }

    private fun store() = ViewModelProvider(app.activity)[SnapshotStore::class.java]

    private fun click(text: String) {
        app.onNodeWithText(text).performClick()
        app.waitForIdle()
    }

    private fun syncNow() {
        click("Réglages")
        click("Synchroniser maintenant")
        app.awaitLoad()
    }

    private fun count(text: String) = app.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

    private fun assertShown(vararg texts: String) = texts.forEach { assertTrue("\"$it\" not shown", count(it) > 0) }

    private fun assertNotShown(vararg texts: String) = texts.forEach { assertEquals("\"$it\" shown", 0, count(it)) }

    /** Whether [text] is drawn in red. */
    private fun isRed(text: String): Boolean {
        val shot = app.screenshot()
        val bounds = app.onNodeWithText(text).fetchSemanticsNode().boundsInWindow
        return (bounds.left.toInt() until bounds.right.toInt()).any { x ->
            (bounds.top.toInt() until bounds.bottom.toInt()).any { y ->
                shot.getPixel(x, y).let { Color.red(it) > 200 && Color.green(it) < 60 && Color.blue(it) < 60 }
            }
        }
    }

    @Test
    fun j1StartShowsOnboardingThenLoadsAGrantedFolderOnReopen() {
        assertShown("Bienvenue sur Akkount", "Choisir le dossier synchronisé")

        onboardAndUnlock()
        app.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use { reopened ->
            lateinit var activity: MainActivity
            reopened.onActivity { activity = it }
            app.awaitLoad(activity)
            assertShown("Vos comptes sont verrouillés")
            app.unlock()
            assertShown("Exercice 2026", "1,240,890.00 USD")
        }
    }

    @Test
    fun j2PickedFolderIsGrantedAndLoadedDismissedPickerChangesNothing() {
        app.pickFolder(null)
        assertShown("Bienvenue sur Akkount")
        assertTrue(app.activity.contentResolver.persistedUriPermissions.isEmpty())

        app.pickFolder(folder())
        val grant = app.activity.contentResolver.persistedUriPermissions.single()
        assertTrue(grant.isReadPermission)
        assertEquals(stubs.CloudFolderProvider.AUTHORITY, grant.uri.authority)
        assertShown("Vos comptes sont verrouillés")
        app.awaitLoad()
        assertEquals(2026, store().snapshot.value?.year)
    }

    @Test
    fun j3LockCancelIsSilentErrorShowsAndSuccessUnlocks() {
        app.pickFolder(folder())
        assertShown("Vos comptes sont verrouillés")
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Annulé")
        app.waitForIdle()
        assertNotShown("Annulé")

        click("Déverrouiller")
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "Capteur indisponible.")
        app.waitForIdle()
        assertShown("Capteur indisponible.")

        click("Déverrouiller")
        app.unlock()
        assertNotShown("Vos comptes sont verrouillés")
        assertShown("Accueil", "Réglages")
    }

    @Test
    fun j3LockWithoutAuthenticatorShowsMessageAndNoPrompt() {
        val manager = app.activity.getSystemService(BiometricManager::class.java)
        Shadow.extract<ShadowBiometricManager>(manager).setCanAuthenticate(false)
        app.pickFolder(folder())
        assertShown("Aucune authentification disponible sur cet appareil.")
        assertNull(ShadowBiometricPrompt.getCurrentPrompt())
    }

    @Test
    fun j4DashboardShowsKpisAlertsTrendAndRetriesAfterAnError() {
        val cloud = folder(export = null)
        onboardAndUnlock(cloud)
        assertShown("Aucun fichier akkount_companion.json trouvé dans ce dossier.")
        cloud.export(sample)
        click("Réessayer")
        app.awaitLoad()
        assertShown("Dernière synchronisation : 14 déc. 18:30", "Exercice 2026")
        assertShown("Trésorerie", "1,240,890.00 USD", "Produits", "3,500,000.00 USD")
        assertShown("Charges", "4,125,000.00 USD", "Résultat net", "-625,000.00 USD")
        assertTrue(isRed("-625,000.00 USD"))
        assertFalse(isRed("3,500,000.00 USD"))
        assertShown("En retard", "450,000.00 USD", "0–7 j", "120,000.00 USD")
        assertShown("Évolution", "Produits vs Charges")
        assertEquals(2, count("Trésorerie"))
        assertNotShown("Pas encore de données historiques.")

        cloud.export(sample.replace(Regex("\"labels\": \\[[^]]*]"), "\"labels\": []"))
        syncNow()
        click("Accueil")
        assertShown("Pas encore de données historiques.")
        assertEquals(1, count("Trésorerie"))
    }

    @Test
    fun j5BalanceRowsSearchTotalsAndImbalance() {
        val cloud = folder()
        onboardAndUnlock(cloud)
        click("Balance")
        assertShown("101000", "Capital social", "701000", "—")
        assertEquals(2, count("7,215,890.00 USD"))
        assertNotShown("Déséquilibre")

        val search = app.onNodeWithText("Rechercher un compte")
        search.performTextReplacement("CLIENTS")
        assertShown("411000")
        assertNotShown("101000", "521000")
        assertEquals(2, count("7,215,890.00 USD"))
        search.performTextReplacement("5210")
        assertShown("Banque")
        assertNotShown("411000")
        search.performTextReplacement("  ")
        assertShown("101000", "411000", "701000")

        cloud.export(sample.replace("\"is_balanced\": true", "\"is_balanced\": false"))
        syncNow()
        click("Balance")
        assertShown("Déséquilibre")
    }

    @Test
    fun j6EtatsListsSigThenBilanInOrder() {
        onboardAndUnlock()
        click("États")
        assertShown("Marge commerciale", "500,000.00 USD", "Excédent brut d'exploitation", "-575,000.00 USD")

        click("Bilan")
        assertNotShown("Marge commerciale")
        val texts = app.texts()
        val order = listOf("ACTIF", "Actif immobilisé", "Matériel (net)", "TOTAL ACTIF", "PASSIF", "Capitaux propres", "Trésorerie-Passif", "TOTAL PASSIF")
        assertTrue(texts.containsAll(order))
        assertEquals(order.map(texts::indexOf).sorted(), order.map(texts::indexOf))
        assertEquals(2, count("3,040,890.00 USD"))
    }

    @Test
    fun j7SettingsSyncsAndDisconnects() {
        val cloud = folder()
        onboardAndUnlock(cloud)
        click("Réglages")
        assertShown("Dernière synchronisation : 14 décembre 2026, 18:30")

        cloud.export(sample.replace("\"closing\": 124089000", "\"closing\": 50000000").replace("2026-12-14T18:30", "2026-12-15T07:05"))
        syncNow()
        assertShown("Dernière synchronisation : 15 décembre 2026, 07:05")
        click("Accueil")
        assertShown("500,000.00 USD")
        assertNotShown("1,240,890.00 USD")

        click("Réglages")
        click("Changer de dossier de cloud")
        click("Annuler")
        assertNotShown("Déconnecter")
        assertShown("Synchroniser maintenant")
        click("Changer de dossier de cloud")
        click("Déconnecter")
        assertShown("Bienvenue sur Akkount")
        assertTrue(app.activity.contentResolver.persistedUriPermissions.isEmpty())
        assertNull(store().snapshot.value)
    }

    @Test
    fun j8RefreshReportsFailuresInFrenchAndKeepsPreviousData() {
        store().refresh()
        app.waitForIdle()
        assertShown("Aucun dossier configuré.")

        val cloud = folder(export = null)
        onboardAndUnlock(cloud)
        assertShown("Aucun fichier akkount_companion.json trouvé dans ce dossier. Lancez un export depuis Akkount sur votre ordinateur.")
        click("Réglages")
        assertShown("Aucune synchronisation")

        cloud.export("{ \"snapshot_version\": 1")
        syncNow()
        click("Accueil")
        assertShown("Le fichier akkount_companion.json est illisible (format inattendu).")

        // Unknown keys are skipped, budget is optional; without exported_at the sync time is now.
        val before = System.currentTimeMillis()
        cloud.export(sample.replace("\"USD\"", "\"EUR\"").replace("\"exported_at\": \"2026-12-14T18:30:00\",", ""))
        click("Réessayer")
        app.awaitLoad()
        assertShown("1,240,890.00 EUR")
        assertTrue(store().lastSyncedAt.value!!.time >= before - 1000)

        cloud.export("not json")
        syncNow()
        assertTrue(store().state.value is LoadState.Failed)
        click("Accueil")
        assertShown("1,240,890.00 EUR")
        assertNotShown("illisible")
    }

    @Test
    fun j10TabsSwitchScreens() {
        onboardAndUnlock()
        val screens = linkedMapOf(
            "Balance" to "Rechercher un compte",
            "États" to "SIG",
            "Réglages" to "Synchroniser maintenant",
            "Accueil" to "Échéancier",
        )
        for ((tab, shown) in screens) {
            click(tab)
            assertShown(shown)
            screens.values.filter { it != shown }.forEach { assertNotShown(it) }
        }
    }
}
