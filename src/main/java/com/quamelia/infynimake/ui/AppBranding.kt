/*
 * Supplies shared branding for screens: a full-screen splash with the logo on a dark backdrop, a
 * black top-bar color set with white content, and a logo row with an optional subtitle. Logo
 * height flows from one scale factor through barLogoHeight into AppBarLogoHeight, which AppBarLogo
 * and AppTitleRow use by default, so changing the factor resizes every bar logo that keeps the
 * default.
 */
package com.quamelia.infynimake.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.quamelia.infynimake.R

/**
 * Applied to any base bar height, so a value above 1 draws the logo larger than its base.
 */
private const val BAR_LOGO_SCALE = 1.21f

/** 48dp base height, scaled by BAR_LOGO_SCALE for top bars. */
private const val LEGACY_GLOW_BAR_HEIGHT_DP = 48

/**
 * Multiplies in floating point before converting to Dp, so fractions are kept: a base of 48 gives
 * 58.08dp.
 */
fun barLogoHeight(baseDp: Int): Dp = (baseDp * BAR_LOGO_SCALE).dp

private val SplashBackground = Color(0xFF0F172A)
private val AppBarBackground = Color.Black

val AppBarLogoHeight = barLogoHeight(LEGACY_GLOW_BAR_HEIGHT_DP)

/**
 * The normal and scrolled container colors are both black, so the bar does not change color when
 * content scrolls under it.
 */
@Composable
fun appTopAppBarColors(): TopAppBarColors =
    TopAppBarDefaults.topAppBarColors(
        containerColor = AppBarBackground,
        scrolledContainerColor = AppBarBackground,
        navigationIconContentColor = Color.White,
        titleContentColor = Color.White,
        actionIconContentColor = Color.White,
    )

/**
 * Fills whatever space the caller's modifier allows and centers the logo, which Fit scales to the
 * largest size that shows it whole without cropping.
 */
@Composable
fun AppSplashScreen(modifier: Modifier = Modifier) {
    Box(
        modifier =
            modifier
                .fillMaxSize()
                .background(SplashBackground),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(R.drawable.infynimake_logo),
            contentDescription = "InfyniMake",
            modifier = Modifier.fillMaxWidth().fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * Only the height is fixed; with Fit, the width follows the image's aspect ratio unless the
 * caller's modifier limits it.
 */
@Composable
fun AppBarLogo(
    modifier: Modifier = Modifier,
    height: Dp = AppBarLogoHeight,
    contentDescription: String = "InfyniMake",
) {
    Image(
        painter = painterResource(R.drawable.infynimake_logo),
        contentDescription = contentDescription,
        modifier = modifier.height(height),
        contentScale = ContentScale.Fit,
    )
}

@Composable
fun AppTitleRow(
    modifier: Modifier = Modifier,
    logoHeight: Dp = AppBarLogoHeight,
    subtitle: String? = null,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppBarLogo(height = logoHeight)
        // With a null subtitle the row holds only the logo, with no spacer.
        if (subtitle != null) {
            Spacer(Modifier.width(10.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // White at 72 percent opacity makes the subtitle dimmer than the pure white used
                // for the bar's own content.
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White.copy(alpha = 0.72f),
                )
            }
        }
    }
}
