/*
 * Builds the login screen as one scrollable column of Compose elements on a colored background.
 * StartLoginPage lays out the private pieces from top to bottom: an optional logo, the title,
 * email and password fields, a forgot-password link, the confirm button, social login icons, an
 * activate-account button and a sign-up prompt. The two text fields seed themselves once from
 * viewModel.startLogin and send every edit back through loginUsernameUpdate and
 * loginPasswordUpdate, so the view model holds the latest typed values when onConfirmButton runs.
 * All other actions go out through the callbacks. The boolean flags and the EnvironmentHelper
 * checks decide which pieces appear and how the confirm button looks.
 */
package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel

import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.helper.EnvironmentHelper

/**
 * Screen entry point. It keeps no state of its own beyond scroll and focus, and all login or
 * navigation work happens in the caller's lambdas. isBrisatiaKids switches both the background
 * color resource and the confirm button style, while hasSignup gates two separate pieces.
 */
@Composable
fun StartLoginPage(
    viewModel: StartLoginViewModel,
    onConfirmButton: () -> Unit,
    onClickForgotPassword: () -> Unit,
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    hasFacebookLogin: Boolean,
    hasGoogleLogin: Boolean,
    hasSignup: Boolean,
    isTelcel: Boolean,
    isBrisatiaKids: Boolean,
    onClickActivateAccountButton: () -> Unit,
    onClickSignUp: () -> Unit,
) {
    // Remembered so the scroll offset survives recomposition; verticalScroll below uses it so the
    // column can grow taller than the screen.
    val scrollState = rememberScrollState()
    // Captured here for the background tap handler; each child reads its own copy of the same
    // CompositionLocal.
    val focusManager = LocalFocusManager.current

    CheckOrientationCompose()

    // Modifier order matters here. background comes first, so the color also covers the 40dp
    // padding. clickable sits before padding, so taps in the padded margin also clear focus. With
    // indication null and a remembered interaction source, tapping empty space takes focus off a
    // text field without drawing a ripple.
    Column(
        modifier = Modifier
            .background(color = colorResource(if (isBrisatiaKids) R.color.kidsBackground else R.color.homeBackground))
            .fillMaxSize()
            .verticalScroll(scrollState)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {
                    focusManager.clearFocus()
                }
            )
            .padding(40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Call order is the vertical order on screen. A piece that draws nothing leaves no gap,
        // unless its own wrapper still adds padding.
        AppLogo()
        TextTitleLogin()
        EmailTextField(viewModel)
        PasswordTextField(viewModel)
        ForgotPassword(onClickForgotPassword)
        ConfirmButton(onConfirmButton, isBrisatiaKids)
        SocialLoginBlock(
            onClickFacebookLogin,
            onClickGoogleLogin,
            hasFacebookLogin,
            hasGoogleLogin
        )
        ActivateAccountButton(isTelcel, onClickActivateAccountButton)
        DontHaveAccount(hasSignup)
        SignUp(onClickSignUp, hasSignup)
    }
}

/**
 * Emits the logo only when EnvironmentHelper.isClaro() is true; otherwise nothing is drawn and the
 * title becomes the first item.
 */
@Composable
private fun AppLogo() {
    if (EnvironmentHelper.isClaro()) {
        Image(
            painter = painterResource(R.drawable.logo_home),
            contentDescription = "contentDescription",
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(
                    start = 30.dp,
                    top = 0.dp,
                    end = 30.dp,
                    bottom = 30.dp
                ),
        )
    }
}

@Composable
private fun TextTitleLogin() {
    // The explicit fontSize and fontWeight take precedence over the matching values in the h5
    // style, so only its other attributes apply.
    Text(
        text = stringResource(R.string.title_activity_home_login),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.h5,
    )
}

@Composable
private fun EmailTextField(viewModel: StartLoginViewModel) {
    // Reads the view model only to seed the field; a null startLogin or a null username both give
    // an empty field.
    val username = viewModel.startLogin.value?.username ?: ""
    // rememberSaveable runs its initializer only on first composition and restores the saved text
    // after recreation. Later changes to startLogin therefore never reach the field, and this
    // local state is what the field shows.
    val login = rememberSaveable { mutableStateOf(username) }
    val focusManager = LocalFocusManager.current

    // Each keystroke first updates the local state, then passes the same text to
    // loginUsernameUpdate, keeping the view model in step with the display. Transparent indicator
    // colors hide the underline so only the white rounded box shows, and the 32dp top padding
    // spaces it from the title.
    TextField(
        value = login.value,
        onValueChange = {
            login.value = it
            viewModel.loginUsernameUpdate(login.value)
        },
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
        ),
        placeholder = { Text(stringResource(R.string.review_placeholder_email)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        ),
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = 32.dp,
                end = 0.dp,
                bottom = 0.dp
            )
    )
}

@Composable
private fun PasswordTextField(viewModel: StartLoginViewModel) {
    // Seeded the same way as the email field: a null startLogin or a null password starts it
    // empty.
    val password = viewModel.startLogin.value?.password ?: ""
    // Saveable like the email text, so typed characters survive recreation.
    val passwordValue = rememberSaveable { mutableStateOf(password) }
    // Plain remember, not saveable: after recreation the field returns to masked even though the
    // typed text is kept.
    val passwordVisible = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current

    // Edits are mirrored to loginPasswordUpdate, as in the email field. The trailing IconButton
    // flips passwordVisible. When it is true, the icon shows Visibility and the text is drawn as
    // typed; when it is false, the icon shows VisibilityOff and PasswordVisualTransformation masks
    // each character. The 16dp bottom padding separates it from the forgot-password link.
    TextField(
        value = passwordValue.value,
        onValueChange = {
            passwordValue.value = it
            viewModel.loginPasswordUpdate(passwordValue.value)
        },
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
        ),
        placeholder = {
            Text(stringResource(R.string.title_input_password))
        },
        leadingIcon = {
            Icon(
                ImageVector.vectorResource(R.drawable.ic_lock),
                contentDescription = null,
                tint = Color(0xFF494949),
            )
        },
        trailingIcon = {
            val image = if (passwordVisible.value)
                Icons.Filled.Visibility
            else Icons.Filled.VisibilityOff
            IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                Icon(image, null)
            }
        },
        visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        ),
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = 12.dp,
                end = 0.dp,
                bottom = 16.dp
            )
    )
}

@Composable
private fun ForgotPassword(onClickForgotPassword: () -> Unit) {
    // wrapContentWidth(Alignment.Start) shrinks the text to its own width at the left, and
    // clickable comes after padding. Only the text itself responds to taps, not the rest of the
    // row or the 24dp below it.
    Text(
        text = stringResource(R.string.button_forgot_password),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.Start)
            .padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 24.dp
            )
            .clickable(
                onClick = { onClickForgotPassword() }
            ),
        color = colorResource(R.color.white),
        fontSize = 16.sp,
        fontStyle = FontStyle.Normal,
        fontWeight = FontWeight.W700,
        letterSpacing = 0.1.sp,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun ConfirmButton(onConfirmButton: () -> Unit, isBrisatiaKids: Boolean) {
    // The look is chosen by isBrisatiaKids, and both looks call onConfirmButton. Only the standard
    // button also clears focus afterwards, so with the kids style the focused field keeps focus.
    val focusManager = LocalFocusManager.current

    if (!isBrisatiaKids)
        // RoundedCornerShape(50) is a percentage, which gives fully rounded ends; the button spans
        // the full width with 32dp below it.
        Button(
            onClick = {
                onConfirmButton()
                focusManager.clearFocus()
            },
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(R.color.buttonPressedBackgroundColor)),
            contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 12.dp),
            modifier = Modifier
                .wrapContentWidth(Alignment.CenterHorizontally)
                .fillMaxWidth()
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 32.dp
                ),
            content = {
                Text(
                    text = stringResource(R.string.button_login),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.05.sp
                )
            }
        )
    else {
        // Vertical gradient from the first color at the top to the second at the bottom, painted
        // by the Box inside the button rather than by the button itself.
        val gradient = Brush.verticalGradient(
            listOf(
                Color(0xFFFFD76C),
                Color(0xFFFBBD07)
            )
        )
        // Zero contentPadding and a transparent background let the gradient Box fill the button
        // right up to its 2dp border. The Box then supplies its own inner padding of 16dp
        // horizontal by 10dp vertical.
        OutlinedButton(
            onClick = { onConfirmButton() },
            contentPadding = PaddingValues(),
            border = BorderStroke(2.dp, Color(0xFFDB9600)),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
            elevation = ButtonDefaults.elevation(
                defaultElevation = 4.dp,
                pressedElevation = 6.dp,
                disabledElevation = 0.dp
            ),
            shape = RoundedCornerShape(50),
            modifier = Modifier.padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 32.dp
            )
        ) {
            Box(
                modifier = Modifier
                    .background(brush = gradient)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                // The shadow draws a blurred outline of the stroke color around the white text,
                // offset by half a pixel right and down. As in the title, the explicit size and
                // weight override h4.
                Text(
                    text = stringResource(R.string.button_login),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W700,
                    letterSpacing = 0.05.sp,
                    style = MaterialTheme.typography.h4.copy(
                        shadow = Shadow(
                            color = Color(0xFFDB9600),
                            offset = Offset(.5f, .5f),
                            blurRadius = 8f
                        )
                    )
                )
            }
        }
    }
}

@Composable
private fun SocialLoginBlock(
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    hasFacebookLogin: Boolean,
    hasGoogleLogin: Boolean
) {
    // The Column is always emitted, so its 32dp bottom padding remains even when both providers
    // are off.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label appears if at least one provider flag is true.
        if (hasFacebookLogin || hasGoogleLogin)
            Text(
                text = stringResource(R.string.or_login_with),
                modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 14.dp),
                color = Color.White,
                letterSpacing = 0.1.sp
            )
        // spacedBy puts 18dp only between the buttons that are present. With both flags true there
        // is one 18dp gap; with only one flag there is a single icon and no gap.
        Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
            if (hasFacebookLogin)
                // Color.Unspecified keeps the drawable's own colors instead of tinting it with the
                // current content color; the same holds for the second icon.
                IconButton(
                    onClick = { onClickFacebookLogin() },
                    content = {
                        Icon(
                            ImageVector.vectorResource(R.drawable.ic_social_facebook),
                            contentDescription = null,
                            tint = Color.Unspecified
                        )
                    }
                )
            if (hasGoogleLogin)
                IconButton(
                    onClick = { onClickGoogleLogin() },
                    content = {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_google),
                            contentDescription = null,
                            tint = Color.Unspecified
                        )
                    }
                )
        }
    }
}

@Composable
private fun ActivateAccountButton(isTelcel: Boolean, onActivateAccountButton: () -> Unit) {
    // Shown for Telcel, Claro or Brisatia Jornais; in any other case nothing is emitted and no space
    // is taken.
    if (isTelcel || EnvironmentHelper.isClaro() || EnvironmentHelper.isBrisatiaJornais()) {
        // A transparent pill with a 2dp white border that spans the width, with 24dp below it.
        OutlinedButton(
            onClick = { onActivateAccountButton() },
            contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 12.dp),
            border = BorderStroke(2.dp, Color.White),
            colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(R.color.transparent)),
            shape = RoundedCornerShape(50),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 24.dp
                )
        ) {
            // isTelcel is tested first, so when it and isClaro() are both true, the
            // button_login_telcel label is used. Otherwise, the activate-account label covers the
            // two environment checks that let the button through.
            Text(
                text = when {
                    isTelcel -> stringResource(R.string.button_login_telcel)
                    EnvironmentHelper.isClaro() ||
                            EnvironmentHelper.isBrisatiaJornais() ->
                        stringResource(R.string.button_login_activate_account)
                    else -> ""
                },
                color = Color.White,
                fontSize = 16.sp,
                letterSpacing = 0.1.sp
            )
        }
    }
}

@Composable
private fun DontHaveAccount(hasSignup: Boolean) {
    // Paired with SignUp below: both read hasSignup, so the prompt and its link always appear or
    // disappear together.
    if (hasSignup)
        Text(
            text = stringResource(R.string.home_login_title_dont_have_account),
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 8.dp
                ),
            color = colorResource(R.color.white),
            fontSize = 14.sp,
            letterSpacing = 0.1.sp,
            textAlign = TextAlign.Center,
        )
}

@Composable
private fun SignUp(onClickSignUp: () -> Unit, hasSignup: Boolean) {
    // As in ForgotPassword, the width is wrapped and centered before padding and clickable. Only
    // the text itself is tappable, not the full row or the 8dp below it.
    if (hasSignup)
        Text(
            text = stringResource(R.string.title_activity_home_signup),
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 8.dp
                )
                .clickable(
                    onClick = { onClickSignUp() }
                ),
            color = colorResource(R.color.white),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.1.sp,
            textAlign = TextAlign.Center,
        )
}

@Preview(showBackground = true)
@Composable
private fun Preview() {
    AppCompatTheme {
    }
}
