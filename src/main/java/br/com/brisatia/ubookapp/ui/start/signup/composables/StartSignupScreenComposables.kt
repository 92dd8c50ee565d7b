/*
 * Builds the Jetpack Compose sign-up screen as one scrolling column: a logo, a title, four text
 * fields, a terms checkbox, two links, a confirm button, optional social and Telcel buttons, and a
 * link for existing customers. Each field composable seeds its own local state from a StartSignUp
 * value. On every keystroke it updates that state and pushes the text to the matching
 * StartSignUpViewModel update method. Every tap other than typing is passed to a callback supplied
 * by the caller. The isBrisatiaKids flag swaps the background color, the checkbox checkmark color
 * and the confirm button style.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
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
import androidx.core.text.HtmlCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.toComposableAnnotatedString
import br.com.brisatia.ubookapp.model.StartSignUp
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.signup.viewmodel.StartSignUpViewModel
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.helper.EnvironmentHelper

/**
 * Keeps no sign-up state of its own. startSignUp supplies only the starting text of the fields,
 * acceptance comes from the caller, and each button reports through its lambda, so the caller
 * decides what a tap does. hasFacebookLogin, hasGoogleLogin and isTelcel choose which optional
 * parts are drawn.
 */
@Composable
fun StartSignUpPage(
    viewModel: StartSignUpViewModel,
    startSignUp: StartSignUp,
    acceptance: Boolean,
    onToggleAcceptance: () -> Unit,
    onClickUseTerms: () -> Unit,
    onClickPrivacyPolicy: () -> Unit,
    onConfirmButton: () -> Unit,
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    hasFacebookLogin: Boolean,
    hasGoogleLogin: Boolean,
    isTelcel: Boolean,
    isBrisatiaKids: Boolean,
    onClickTelcelButton: () -> Unit,
    onClickAlreadyCustomerLogin: () -> Unit
) {
    // Starts at offset 0, the top of the form. It is remembered, so the scroll position is kept
    // across the recompositions caused by typing.
    val scrollState = rememberScrollState(0)
    // Used by the column's clickable below, so a tap on empty space drops focus and the soft
    // keyboard closes.
    val focusManager = LocalFocusManager.current
    CheckOrientationCompose()
    // Modifier order matters here. background comes before padding, so the color also fills the
    // 40dp border. clickable comes before padding, so taps in the border also clear focus.
    // verticalScroll comes before padding, so the padding scrolls along with the content.
    Column(
        Modifier
            .background(
                colorResource(
                    id = when {
                        // The kids flag picks kidsBackground; any other case falls through to
                        // homeBackground.
                        isBrisatiaKids -> R.color.kidsBackground
                        else -> R.color.homeBackground
                    }
                )
            )
            .fillMaxSize()
            .verticalScroll(scrollState)
            // Tapping outside the fields clears the keyboard focus
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = { focusManager.clearFocus() }
            )
            .padding(40.dp),
    ) {
        // Children are stacked top to bottom in call order. AppLogo and TelcelButton can draw
        // nothing, and then the items after them move up.
        AppLogo()
        TextTitleSignup()
        // Each field reads its startSignUp value only when first composed. Later changes to
        // startSignUp do not replace what the user typed; edits reach the view model through the
        // field's update call.
        NicknameTextField(startSignUp.nickname, viewModel)
        EmailTextField(startSignUp.username, viewModel)
        PasswordTextField(startSignUp.password, viewModel)
        ConfirmPasswordTextField(startSignUp.passwordConfirm, viewModel)
        // acceptance seeds the checkbox. Toggling it calls onToggleAcceptance, and the caller is
        // expected to track the new value.
        TermsAcceptance(acceptance, onToggleAcceptance, isBrisatiaKids)
        UseTerms(onClickUseTerms)
        PrivacyPolicy(onClickPrivacyPolicy)
        // onConfirmButton runs directly on tap. The button is not disabled here when acceptance is
        // false or fields are empty.
        ConfirmButton(onConfirmButton, isBrisatiaKids)
        // Draws nothing clickable when both has flags are false, but its bottom padding is still
        // applied.
        SocialLoginBlock(
            onClickFacebookLogin,
            onClickGoogleLogin,
            hasFacebookLogin,
            hasGoogleLogin,
        )
        TelcelButton(isTelcel, onClickTelcelButton)
        AlreadyCustomerLogin(onClickAlreadyCustomerLogin)
    }
}

@Composable
private fun AppLogo() {
    // Returns before drawing anything unless EnvironmentHelper.isClaro() is true, so those builds
    // also lose the 30dp gap below the logo.
    if (!EnvironmentHelper.isClaro()) return
    val image: Painter = painterResource(id = R.drawable.logo_home)
    val contentDescription = "contentDescription"
    // fillMaxWidth followed by wrapContentWidth centers the image in a full-width slot.
    Image(
        painter = image,
        contentDescription = contentDescription,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(bottom = 30.dp),
    )
}

@Composable
private fun TextTitleSignup() {
    // The explicit fontWeight and fontSize take precedence over the matching values in the h5
    // style; the rest of h5 still applies.
    Text(
        fontWeight = FontWeight.Bold,
        fontSize = 18.sp,
        text = stringResource(R.string.title_activity_home_signup),
        color = Color.White,
        style = MaterialTheme.typography.h5,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
    )
}

/**
 * Mirrors the nickname into local state and the view model, following the same pattern as the
 * other three fields.
 */
@Composable
private fun NicknameTextField(
    nickname: String,
    viewModel: StartSignUpViewModel
) {
    val focusManager = LocalFocusManager.current
    // rememberSaveable keeps the typed nickname through activity recreation, such as a rotation.
    // Its nickname argument is used only when no saved value exists.
    var nicknameRemember by rememberSaveable {
        mutableStateOf(nickname)
    }
    // Sets the local state first so the field redraws with the new text, then reports the same
    // string to the view model. The view model's copy is never read back here.
    TextField(
        value = nicknameRemember,
        onValueChange = { updated ->
            nicknameRemember = updated
            viewModel.signUpNicknameUpdate(updated)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(top = 12.dp),
        placeholder = { Text(text = "Nickname (obrigatório)") },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Email
        ),
        keyboardActions = KeyboardActions(onDone = {
            focusManager.clearFocus()
        }),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
        singleLine = true,
        maxLines = 1
    )
}

/**
 * Follows the same flow as the nickname field but sends the text to signUpUsernameUpdate.
 */
@Composable
private fun EmailTextField(
    email: String = "",
    viewModel: StartSignUpViewModel
) {
    val focusManager = LocalFocusManager.current
    // Uses plain remember, unlike the other three fields. After activity recreation the text
    // starts again from the email argument, which is startSignUp.username as passed in.
    var emailRemember by remember {
        mutableStateOf(email)
    }
    TextField(
        value = emailRemember,
        onValueChange = { updated ->
            emailRemember = updated
            viewModel.signUpUsernameUpdate(updated)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(top = 12.dp),
        placeholder = { Text(text = stringResource(R.string.edit_signup_email_hint)) },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Email
        ),
        keyboardActions = KeyboardActions(onDone = {
            focusManager.clearFocus()
        }),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
        singleLine = true,
        maxLines = 1
    )
}

/**
 * Adds a lock icon and a show/hide toggle to the shared field pattern, and reports each edit
 * through signUpPasswordUpdate.
 */
@Composable
private fun PasswordTextField(
    password: String = "",
    viewModel: StartSignUpViewModel
) {
    val focusManager = LocalFocusManager.current
    // Saved across recreation like the nickname, and seeded only once from password.
    var passwordRemember by rememberSaveable {
        mutableStateOf(password)
    }
    // Starts hidden. Plain remember means a recreated screen masks the password again.
    var passwordVisibility by remember { mutableStateOf(false) }
    // The visualTransformation below reads passwordVisibility. Flipping the flag recomposes the
    // field with either plain or bullet-masked text; the stored value is unchanged.
    TextField(
        value = passwordRemember,
        onValueChange = { updated ->
            passwordRemember = updated
            viewModel.signUpPasswordUpdate(updated)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(top = 12.dp),
        placeholder = { Text(text = stringResource(R.string.edit_signup_password_hint)) },
        leadingIcon = {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null
            )
        },
        trailingIcon = {
            val image = if (passwordVisibility)
                Icons.Filled.Visibility
            else
                Icons.Filled.VisibilityOff

            val description = ""

            IconButton(onClick = {
                passwordVisibility = !passwordVisibility
            }) {
                // Shows the Visibility icon while the text is readable and VisibilityOff while it
                // is masked.
                Icon(imageVector = image, description)
            }
        },
        visualTransformation = if (passwordVisibility) VisualTransformation.None else
            PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password
        ),
        keyboardActions = KeyboardActions(onDone = {
            focusManager.clearFocus()
        }),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
        singleLine = true,
        maxLines = 1
    )
}

/**
 * A copy of the password field that reports through signUpPasswordConfirmUpdate. It has no
 * comparison with the first password.
 */
@Composable
private fun ConfirmPasswordTextField(
    confirmPassword: String = "",
    viewModel: StartSignUpViewModel
) {
    val focusManager = LocalFocusManager.current
    // Saved across recreation and seeded once from confirmPassword.
    var confirmPasswordRemember by rememberSaveable {
        mutableStateOf(confirmPassword)
    }
    // This flag belongs to this field only. Revealing the first password leaves the confirmation
    // masked, and the reverse also holds.
    var passwordVisibility by remember { mutableStateOf(false) }
    TextField(
        value = confirmPasswordRemember,
        onValueChange = { updated ->
            confirmPasswordRemember = updated
            viewModel.signUpPasswordConfirmUpdate(updated)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(top = 12.dp),
        placeholder = { Text(text = stringResource(R.string.edit_signup_confirm_password_hint)) },
        leadingIcon = {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null
            )
        },
        trailingIcon = {
            val image = if (passwordVisibility)
                Icons.Filled.Visibility
            else
                Icons.Filled.VisibilityOff

            val description = ""

            IconButton(onClick = {
                passwordVisibility = !passwordVisibility
            }) {
                Icon(imageVector = image, description)
            }
        },
        visualTransformation = if (passwordVisibility) VisualTransformation.None else
            PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password
        ),
        keyboardActions = KeyboardActions(onDone = {
            focusManager.clearFocus()
        }),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
        singleLine = true,
        maxLines = 1
    )
}

/**
 * Draws a checkbox with the acceptance text beside it. Top alignment keeps the box level with the
 * first line if the text wraps.
 */
@Composable
private fun TermsAcceptance(acceptance: Boolean, onToggleAcceptance: () -> Unit, isBrisatiaKids: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, top = 18.dp, end = 0.dp, bottom = 12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // This positional call matches the private Checkbox below, whose second parameter takes no
        // argument. The material Checkbox expects a lambda that receives a Boolean.
        Checkbox(acceptance, onToggleAcceptance, isBrisatiaKids)
        Text(
            text = stringResource(id = R.string.accept_terms_and_privacy_policy),
            color = Color.White,
            fontSize = 12.sp,
            modifier = Modifier.padding(start = 4.dp),
            letterSpacing = 0.1.sp
        )
    }
}

/**
 * Wraps the material Checkbox to pick colors by the kids flag and to keep a local checked state.
 */
@Composable
private fun Checkbox(acceptance: Boolean, onToggleAcceptance: () -> Unit, isBrisatiaKids: Boolean) {
    // Seeded from acceptance only on first composition. After that the box shows this local value,
    // even if the caller later passes a different acceptance.
    val checkedState = remember { mutableStateOf(acceptance) }
    // The named arguments checked, onCheckedChange and colors match only the material Checkbox, so
    // this line calls that composable and does not recurse.
    Checkbox(
        checked = checkedState.value,
        onCheckedChange = {
            onToggleAcceptance()
            checkedState.value = it
        },
        colors = if (!isBrisatiaKids) {
            // For the default theme: white box with a black checkmark.
            CheckboxDefaults.colors(
                checkedColor = Color.White,
                checkmarkColor = Color.Black,
                uncheckedColor = Color.White
            )
        } else {
            // The kids theme keeps the white box and draws the checkmark in the kids background
            // color, so it matches the page behind it.
            CheckboxDefaults.colors(
                checkedColor = Color.White,
                checkmarkColor = colorResource(id = R.color.kidsBackground),
                uncheckedColor = Color.White
            )
        },
    )
}

/**
 * Centered bold text whose whole width responds to taps.
 */
@Composable
private fun UseTerms(onClickUseTerms: () -> Unit) {
    Text(
        text = stringResource(R.string.terms),
        fontWeight = FontWeight.Bold,
        fontSize = 12.sp,
        color = colorResource(id = R.color.white),
        textAlign = TextAlign.Center,
        letterSpacing = 0.1.sp,
        fontStyle = FontStyle.Normal,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(bottom = 8.dp)
            .clickable {
                // Tap handling is entirely the caller's. Here it only forwards the tap.
                onClickUseTerms()
            }
    )
}

/**
 * Same layout as UseTerms with a larger bottom gap, 16dp, before the confirm button.
 */
@Composable
private fun PrivacyPolicy(onClickPrivacyPolicy: () -> Unit) {
    Text(
        text = stringResource(R.string.privacy_policy),
        fontWeight = FontWeight.Bold,
        fontSize = 12.sp,
        color = colorResource(id = R.color.white),
        textAlign = TextAlign.Center,
        letterSpacing = 0.1.sp,
        fontStyle = FontStyle.Normal,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(bottom = 16.dp)
            .clickable {
                // Forwards the tap unchanged.
                onClickPrivacyPolicy()
            }
    )
}

/**
 * Both variants call onConfirmButton and show the same label; only the styling differs.
 */
@Composable
private fun ConfirmButton(
    onConfirmButton: () -> Unit,
    isBrisatiaKids: Boolean,
) {
    // A percent-based corner of 50 gives a pill shape at any height. For example, a 44dp-tall
    // button gets 22dp corner radii.
    val shape = RoundedCornerShape(50)
    // The default theme uses a filled button in buttonPressedBackgroundColor that spans the full
    // width.
    if (!isBrisatiaKids) {
        Button(
            onClick = onConfirmButton,
            modifier = Modifier
                .wrapContentWidth(Alignment.CenterHorizontally)
                .fillMaxWidth()
                .padding(bottom = 32.dp),
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(id = R.color.buttonPressedBackgroundColor)
            ),
            contentPadding = PaddingValues(
                start = 12.dp,
                top = 12.dp,
                end = 12.dp,
                bottom = 12.dp
            )
        ) {
            Text(
                text = stringResource(id = R.string.button_confirm),
                color = colorResource(id = R.color.white),
                fontSize = 16.sp,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.1.sp,
                textAlign = TextAlign.Center
            )
        }
    } else {
        // The kids variant is an outlined button with no padding and a transparent background, so
        // the gradient Box inside fills the whole pill.
        OutlinedButton (
            onClick = onConfirmButton,
            modifier = Modifier
                .padding(bottom = 32.dp),
            elevation = ButtonDefaults.elevation(
                defaultElevation = 4.dp,
                pressedElevation = 6.dp,
                disabledElevation = 0.dp
            ),
            shape = shape,
            border = BorderStroke(2.dp, Color(0xffdb9600)),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Transparent
            ),
            contentPadding = PaddingValues()
        ) {
            // The gradient runs vertically between the two colors listed. fillMaxWidth and
            // contentAlignment center the label, and the 16dp by 10dp padding sets the button's
            // height around it.
            Box(
                modifier = Modifier
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color(0xffffd76c),
                                Color(0xfffbbd07)
                            )
                        )
                    )
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The shadow offset is half a pixel on each axis. blurRadius takes 8.sp.value, the
                // raw number 8, as pixels, not a scaled sp size.
                Text(
                    text = stringResource(id = R.string.button_confirm),
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    color = Color.White,
                    letterSpacing = 0.05.sp,
                    style = MaterialTheme.typography.h4.copy(
                        shadow = Shadow(
                            color = Color(0xffdb9600),
                            offset = Offset(x = 0.5f, y = 0.5f),
                            blurRadius = 8.sp.value
                        )
                    )
                )
            }
        }
    }
}

/**
 * Each provider button appears only when its flag is true.
 */
@Composable
private fun SocialLoginBlock(
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    hasFacebookLogin: Boolean,
    hasGoogleLogin: Boolean,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The "ou cadastre com" heading is shown only when at least one provider button follows
        // it.
        if (hasFacebookLogin || hasGoogleLogin) {
            Text(
                text = "ou cadastre com",
                letterSpacing = 0.1.sp,
                color = Color.White,
                modifier = Modifier.padding(bottom = 14.dp)
            )
        }
        // spacedBy puts 18dp only between buttons, so a single provider has no extra gap.
        Row(
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The Image is 60dp wide inside an IconButton, which sizes itself to fit this content.
            if (hasFacebookLogin) {
                IconButton(
                    onClick = onClickFacebookLogin,
                ) {
                    Image(
                        modifier = Modifier.width(60.dp),
                        painter = painterResource(id = R.drawable.facebook_auth_button),
                        contentDescription = null
                    )
                }
            }
            if (hasGoogleLogin) {
                IconButton(
                    onClick = onClickGoogleLogin,
                ) {
                    Image(
                        modifier = Modifier.width(60.dp),
                        painter = painterResource(id = R.drawable.google_auth_button),
                        contentDescription = null
                    )
                }
            }
        }
    }
}

/**
 * Draws an outlined button with a white border when isTelcel is true.
 */
@Composable
private fun TelcelButton(
    isTelcel: Boolean,
    onClickTelcelButton: () -> Unit
) {
    // When isTelcel is false nothing is emitted, including the 24dp bottom gap.
    if (isTelcel) {
        OutlinedButton(
            onClick = onClickTelcelButton,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp),
            shape = RoundedCornerShape(50),
            border = BorderStroke(2.dp, Color.White),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(
                    id = R.color.transparent
                )
            ),
            contentPadding = PaddingValues(
                start = 12.dp,
                top = 12.dp,
                end = 12.dp,
                bottom = 12.dp
            )
        ) {
            Text(
                text = stringResource(id = R.string.telcel_login),
                letterSpacing = 0.1.sp,
                color = colorResource(
                    id = R.color.white
                )
            )
        }
    }
}

/**
 * Renders the already-customer string with markup and makes the whole line tappable.
 */
@Composable
private fun AlreadyCustomerLogin(
    onClickAlreadyCustomerLogin: () -> Unit
) {
    // HtmlCompat parses the string resource's HTML in compact mode into a Spanned.
    // toComposableAnnotatedString then converts it so Text can show the styled parts.
    Text(
        text = HtmlCompat.fromHtml(
            stringResource(id = R.string.button_already_customer), HtmlCompat.FROM_HTML_MODE_COMPACT
        ).toComposableAnnotatedString(),
        color = colorResource(id = R.color.white),
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)
            .clickable {
                // The tap applies to the whole text, not to a single styled span inside it.
                onClickAlreadyCustomerLogin()
            },
        textAlign = TextAlign.Center
    )
}

@Preview(showBackground = true)
@Composable
private fun Preview() {
    AppCompatTheme {
    }
}
