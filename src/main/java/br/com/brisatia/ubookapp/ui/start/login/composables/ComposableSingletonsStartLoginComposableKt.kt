/*
 * Holds the login screen's fixed content blocks as stored composable lambdas: centered hint texts
 * for the username and password fields, the login button label, the Facebook and Google icon
 * images, and a full login page. Each value is created once inside a singleton object. Callers can
 * hand out the same instance instead of building a new lambda on each recomposition. The hint
 * blocks share one style, and the two icons share one size, so matching fields and buttons look
 * alike.
 */
package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

internal object ComposableSingletonsStartLoginComposableKt {
    /**
     * Username hint: EnvironmentUtil.loginHasOnlyEmailHint is checked on every composition to pick
     * the text. Both branches use the same width, color, 16 sp size and centering and differ only
     * in the string resource.
     */
    val lambda1: @Composable () -> Unit = {
        if (EnvironmentUtil.loginHasOnlyEmailHint()) {
            Text(
                stringResource(R.string.hint_login_username_only_email),
                Modifier
                    .fillMaxWidth(),
                colorResource(R.color.homeEditTextHintColor),
                16.sp,
                textAlign = TextAlign.Center,
            )
        } else {
            Text(
                stringResource(R.string.hint_login_username),
                Modifier
                    .fillMaxWidth(),
                colorResource(R.color.homeEditTextHintColor),
                16.sp,
                textAlign = TextAlign.Center,
            )
        }
    }

    /**
     * Password hint, styled exactly like the username hint so both fields read as a matched pair.
     */
    val lambda2: @Composable () -> Unit = {
        Text(
            stringResource(R.string.password),
            Modifier
                .fillMaxWidth(),
            colorResource(R.color.homeEditTextHintColor),
            16.sp,
            textAlign = TextAlign.Center,
        )
    }

    /**
     * Reuses the existing StartLoginLambda3 value rather than defining new content here.
     */
    val lambda3: @Composable () -> Unit = StartLoginLambda3

    /**
     * Declared with a RowScope receiver so it fits slots that take Row content, such as a Material
     * Button's content, where it shows a white bold 16 sp label.
     */
    val lambda4: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(
                R.string.button_login,
            ),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.1.sp,
        )
    }

    /**
     * Facebook sign-in image drawn as a fixed 45 dp square.
     */
    val lambda5: @Composable () -> Unit = {
        Image(
            painterResource(
                R.drawable.ic_login_facebook,
            ),
            "contentDescription",
            Modifier.size(45.dp),
        )
    }

    /**
     * Google sign-in image, sized like the Facebook one so the two buttons line up.
     */
    val lambda6: @Composable () -> Unit = {
        Image(
            painterResource(R.drawable.ic_login_google),
            "contentDescription",
            Modifier.size(45.dp),
        )
    }

    // Login page rendered with a fresh view model and no-op callbacks.
    val lambda7: @Composable () -> Unit = {
        StartLoginPage(
            StartLoginViewModel(),
            {},
            {},
            {},
            {},
            true,
            true,
            true,
            true,
            false,
            {},
            {},
        )
    }
}
