package tech.fenrovex.akkount

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import tech.fenrovex.akkount.data.SnapshotStore
import tech.fenrovex.akkount.ui.RootScreen

/** The launcher activity. A FragmentActivity, since LockScreen's BiometricPrompt needs one. */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val store = ViewModelProvider(
            this,
            viewModelFactory { initializer { SnapshotStore(applicationContext) } },
        )[SnapshotStore::class.java]
        // Nothing else loads the export when the app is opened again with a folder already granted.
        if (savedInstanceState == null && store.isOnboarded()) store.refresh()
        setContent { MaterialTheme { RootScreen(this, store) } }
    }
}
