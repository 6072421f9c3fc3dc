package com.quamelia.infynimake

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.lifecycle.viewmodel.compose.viewModel
import com.quamelia.infynimake.ui.InfyniMakeApp

/** The start: the shop for guests and customers, the back office for a staff session. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { InfyniMakeApp(viewModel()) } }
    }
}
