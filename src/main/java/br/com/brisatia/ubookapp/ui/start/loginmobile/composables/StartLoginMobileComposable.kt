package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel

import com.google.accompanist.appcompattheme.AppCompatTheme

/**
 * Main Composable function for the StartLoginMobilePage.
 *
 * This page is used for mobile login via SMS and requires users to enter their phone number
 * and an activation code received via SMS to complete the login process.
 *
 * @param viewModel The ViewModel that contains the logic and data for this page.
 * @param isStep1 Boolean indicating the current step of the login process (true if it's step 1).
 * @param onLoginClick Function to use for login click (defaults to an empty function).
 * @param onLoginSMSValidate Function to use for validating the SMS code (defaults to an empty function).
 * @param onCancelClick Function to use for cancel click (defaults to an empty function).
 * @param fullTimeUntilSmsReach Full time until the SMS message reaches the user.
 * @param timeUntilSmsReach Remaining time until the SMS message reaches the user.
 * @param showTime Boolean indicating whether to show the time until the SMS reaches.
 */
@Composable
fun StartLoginMobilePage(
    viewModel: StartLoginMobileViewModel,
    isStep1: Boolean,
    onLoginClick: () -> Unit = {},
    onLoginSMSValidate: () -> Unit = {},
    onCancelClick: () -> Unit = {},
    fullTimeUntilSmsReach: String,
    timeUntilSmsReach: String,
    showTime: Boolean,
) {
    // The background colour comes from a resource so it follows the app theme.
    Surface(
        color = colorResource(id = R.color.homeBackground)
    ) {
        // Shared with the column's click handler so a tap on empty space hides the keyboard by
        // clearing focus.
        val focusManager = LocalFocusManager.current
        // Called on every composition of the page before any content is laid out.
        CheckOrientationCompose()
        // Remembered so the same source survives recomposition; paired with a null indication the
        // clickable column shows no ripple.
        val interactionSource = remember { MutableInteractionSource() }

        // The main column that wraps all elements in the interface
        Column(
            modifier = Modifier.clickable(
                // Prevents ripple effect on the click
                interactionSource = interactionSource,
                indication = null,
                // Handles click to clear focus
                onClick = { focusManager.clearFocus() },
            ).padding(horizontal = 40.dp, vertical = 0.dp),
        ) {
            // Title for the login screen
            TextTitleLogin()

            // Container for the first step of login (phone number input)
            ContainerForStep1(
                isVisible = isStep1,
                ddd = viewModel.loginPhoneDDD.collectAsState().value.toString(),
                cellPhone = viewModel.loginPhoneNumber.collectAsState().value.toString(),
                // Update area code input
                updateDDD = { viewModel.loginPhoneDDD.value = it },
                // Update phone number input
                updateCellPhone = { viewModel.loginPhoneNumber.value = it },
                // Handles next login step with SMS
                onLoginClick = onLoginClick,
            )

            // Container for the second step of login (SMS code input)
            ContainerForStep2(
                isVisible = !isStep1,
                code = viewModel.activationCode.collectAsState().value.toString(),
                // Update the activation code input
                updateCode = { viewModel.activationCode.value = it },
                fullTimeUntilSmsReach = fullTimeUntilSmsReach,
                timeUntilSmsReach = timeUntilSmsReach,
                // Validates the code received by SMS
                onLoginSMSValidate = onLoginSMSValidate,
                // Cancels the SMS login step
                onCancelClick = onCancelClick,
                showTime = showTime,
            )
        }
    }
}

/**
 * Composable function for displaying the login title.
 */
@Composable
private fun TextTitleLogin() {
    // Resolved from resources on each composition so it follows the current locale.
    val title = stringResource(id = R.string.title_activity_home_login)
    Text(
        text = title,
        modifier =
            Modifier.fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(
                    start = 0.dp,
                    top = 20.dp,
                    end = 0.dp,
                    bottom = 38.dp,
                ),
        color = Color.White,
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.h5,
    )
}

/**
 * Composable function for the phone number input in step 1.
 *
 * @param isVisible Boolean indicating whether this step is shown.
 * @param ddd The current area code input value.
 * @param cellPhone The current phone number input value.
 * @param updateDDD Callback to update the area code input.
 * @param updateCellPhone Callback to update the phone number input.
 * @param onLoginClick Function called when clicking the login button.
 */
@Composable
private fun ContainerForStep1(
    isVisible: Boolean,
    ddd: String,
    cellPhone: String,
    updateDDD: (String) -> Unit,
    updateCellPhone: (String) -> Unit,
    onLoginClick: () -> Unit,
) {
    val focusManager = LocalFocusManager.current
    // Created anew on every recomposition without remember; it is attached to the phone field but
    // never asked to request focus here, so movement between the fields relies on the focus
    // manager.
    val objFocus = FocusRequester()

    // rememberSaveable seeds the field text from ddd only on first composition and keeps it across
    // recreation; later changes to the view model value do not flow back into the field, so both
    // copies are updated together in onValueChange.
    var dddRemember by rememberSaveable { mutableStateOf(ddd) }
    var cellPhoneRemember by rememberSaveable { mutableStateOf(cellPhone) }

    // The state above is declared before this check so it stays in the composition, and keeps the
    // typed values, while step 2 is shown.
    if (isVisible) {
        Column(
            modifier =
                Modifier.padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 40.dp,
                ),
        ) {
            // Sits above the row of the area code and phone fields.
            Text(
                text = stringResource(R.string.enterCellphone),
                color = Color.White,
                fontSize = 15.sp,
            )
            Row(
                modifier =
                    Modifier.padding(
                        start = 0.dp,
                        top = 10.dp,
                        end = 0.dp,
                        bottom = 50.dp,
                    ),
            ) {
                // Input longer than these limits is dropped whole rather than cut, so a paste of 3
                // digits into the area code leaves the previous text unchanged.
                val maxCharsDDD = 2
                val maxCharsCel = 9
                // Takes a quarter of the row width; the phone field fills what is left after its
                // 10 dp start padding.
                TextField(
                    value = dddRemember,
                    onValueChange = { updated ->
                        if (updated.length <= maxCharsDDD) {
                            // Local state and view model are updated together only when the length
                            // check passes, so the view model never holds more than 2 area code
                            // digits or 9 phone digits.
                            dddRemember = updated
                            updateDDD(updated)
                            // Jumps to the phone number once the area code is complete
                            if (updated.length == maxCharsDDD) focusManager.moveFocus(FocusDirection.Next)
                        }
                    },
                    modifier =
                        Modifier.wrapContentHeight()
                            .fillMaxWidth(0.25f)
                            .padding(
                                start = 0.dp,
                                top = 0.dp,
                                end = 0.dp,
                                bottom = 0.dp,
                            ),
                    textStyle =
                        TextStyle(
                            color = Color(0xFF555555),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Center,
                        ),
                    placeholder = ComposableSingletonsStartLoginMobileComposableKt.lambda1,
                    keyboardOptions =
                        KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Next,
                        ),
                    keyboardActions =
                        KeyboardActions(
                            onGo = {
                                // Clears focus on go
                                focusManager.clearFocus()
                            },
                            onNext = {
                                // Moves focus to the next field
                                focusManager.moveFocus(FocusDirection.Next)
                            },
                        ),
                    singleLine = true,
                    maxLines = 1,
                    shape = RoundedCornerShape(8.dp),
                    colors =
                        TextFieldDefaults.textFieldColors(
                            backgroundColor = Color.White,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                        ),
                )
                // Gets focus from the area code field through moveFocus(Next) when its 2 digits
                // are complete, then Done closes the keyboard.
                TextField(
                    value = cellPhoneRemember,
                    onValueChange = { updated ->
                        if (updated.length <= maxCharsCel) {
                            cellPhoneRemember = updated
                            updateCellPhone(updated)
                        }
                    },
                    modifier =
                        Modifier.wrapContentHeight()
                            .focusRequester(objFocus)
                            .padding(start = 10.dp),
                    textStyle =
                        TextStyle(
                            color = Color(0xFF555555),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Center,
                        ),
                    placeholder = ComposableSingletonsStartLoginMobileComposableKt.lambda2,
                    keyboardOptions =
                        KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done,
                        ),
                    keyboardActions =
                        KeyboardActions(
                            onDone = {
                                focusManager.clearFocus()
                            },
                        ),
                    singleLine = true,
                    maxLines = 1,
                    shape = RoundedCornerShape(8.dp),
                    colors =
                        TextFieldDefaults.textFieldColors(
                            backgroundColor = Color.White,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                        ),
                )
            }

            // Calls onLoginClick with whatever the view model holds; no length check on the area
            // code or phone is made here.
            OutlinedButton(
                onClick = { onLoginClick() },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(50),
                border = BorderStroke(1.dp, Color.White),
                colors =
                    ButtonDefaults.buttonColors(
                        backgroundColor = colorResource(id = R.color.transparent),
                    ),
                contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
                content = ComposableSingletonsStartLoginMobileComposableKt.lambda3,
            )
        }
    }
}

/**
 * Composable function for the activation code input in step 2.
 *
 * @param isVisible Boolean indicating whether this step is shown.
 * @param code The current activation code input value.
 * @param updateCode Callback to update the activation code input.
 * @param fullTimeUntilSmsReach Full time until the SMS message reaches the user.
 * @param timeUntilSmsReach Remaining time until the SMS message reaches the user.
 * @param onLoginSMSValidate Function called when clicking the button to validate the SMS code.
 * @param onCancelClick Function called when clicking the cancel button.
 * @param showTime Boolean indicating whether to show the time until the SMS reaches.
 */
@Composable
private fun ContainerForStep2(
    isVisible: Boolean,
    code: String,
    updateCode: (String) -> Unit,
    fullTimeUntilSmsReach: String,
    timeUntilSmsReach: String,
    onLoginSMSValidate: () -> Unit,
    onCancelClick: () -> Unit,
    showTime: Boolean,
) {
    val focusManager = LocalFocusManager.current
    // Seeded from code only once; afterwards this local copy is what the field shows, so clearing
    // it on cancel is needed for the field to empty even if the view model keeps its value.
    var codeRemember by rememberSaveable { mutableStateOf(code) }
    // State is declared outside the visibility check so the typed code survives switching between
    // steps.
    if (isVisible) {
        // Only the label is inside this column; the fields and buttons below are placed straight
        // into the parent column.
        Column {
            Text(
                text = stringResource(R.string.type_code),
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                // Align text to center
                textAlign = TextAlign.Center,
                fontSize = 15.sp,
            )
        }
        // This field has no length limit and no explicit IME action, unlike the step 1 fields.
        TextField(
            value = codeRemember,
            onValueChange = { updated ->
                codeRemember = updated
                updateCode(updated)
            },
            modifier =
                Modifier.wrapContentHeight()
                    .padding(
                        start = 20.dp,
                        top = 10.dp,
                        end = 20.dp,
                        bottom = 12.dp,
                    ),
            textStyle =
                TextStyle(
                    color = Color(0xFF555555),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                ),
            placeholder = ComposableSingletonsStartLoginMobileComposableKt.lambda4,
            keyboardOptions =
                KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                ),
            keyboardActions =
                KeyboardActions(
                    onDone = {
                        // Clears focus when done
                        focusManager.clearFocus()
                    },
                ),
            singleLine = true,
            maxLines = 1,
            shape = RoundedCornerShape(8.dp),
            colors =
                TextFieldDefaults.textFieldColors(
                    backgroundColor = Color.White,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                ),
        )
        // SpaceBetween pushes the full time to the start edge and the remaining time to the end
        // edge.
        Row(
            modifier = Modifier.wrapContentHeight().fillMaxWidth()
                .padding(
                    start = 20.dp,
                    top = 0.dp,
                    end = 20.dp,
                    bottom = 20.dp,
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // Both time texts share showTime, so they appear or hide together.
            FullTimeUntilSmsReach(fullTime = fullTimeUntilSmsReach, isVisible = showTime)
            TimeUntilSmsReach(timeUntil = timeUntilSmsReach, isVisible = showTime)
        }

        // Calls onLoginSMSValidate with the view model value; the code is not checked here.
        OutlinedButton(
            onClick = { onLoginSMSValidate() },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(50),
            border = BorderStroke(1.dp, Color.White),
            colors =
                ButtonDefaults.buttonColors(
                    backgroundColor = colorResource(id = R.color.transparent),
                ),
            contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
            content = ComposableSingletonsStartLoginMobileComposableKt.lambda5,
        )

        // The callback runs before the local code is cleared, so onCancelClick still sees the
        // typed code in the view model.
        OutlinedButton(
            onClick = {
                onCancelClick()
                // Clears the typed activation code
                codeRemember = ""
            },
            modifier =
                Modifier.fillMaxWidth()
                    .padding(
                        start = 0.dp,
                        top = 40.dp,
                        end = 0.dp,
                        bottom = 40.dp,
                    ),
            shape = RoundedCornerShape(50),
            border = BorderStroke(1.dp, Color.White),
            colors =
                ButtonDefaults.buttonColors(
                    backgroundColor = colorResource(id = R.color.transparent),
                ),
            contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
            content = ComposableSingletonsStartLoginMobileComposableKt.lambda6,
        )
    }
}

/**
 * Shows the text as passed; no formatting of the time is done here.
 */
@Composable
private fun FullTimeUntilSmsReach(
    fullTime: String,
    isVisible: Boolean,
) {
    // Nothing is emitted when hidden, so the row keeps no space for this text.
    if (isVisible) {
        Text(
            text = fullTime,
            color = Color.White,
            fontSize = 12.sp,
        )
    }
}

/**
 * Shows the text as passed; no formatting of the time is done here.
 */
@Composable
private fun TimeUntilSmsReach(
    timeUntil: String,
    isVisible: Boolean,
) {
    // Nothing is emitted when hidden, so the row keeps no space for this text.
    if (isVisible) {
        Text(
            text = timeUntil,
            color = Color.White,
            fontSize = 12.sp,
        )
    }
}

// Preview functions
@Preview
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModel::class) viewModel: StartLoginMobileViewModel,
) {
    // Wraps the page in AppCompatTheme so MaterialTheme typography resolves in the preview.
    AppCompatTheme {
        // Renders step 1 only; set isStep1 to false to preview the code step with both time texts.
        StartLoginMobilePage(
            viewModel = viewModel,
            isStep1 = true,
            onLoginClick = {},
            onLoginSMSValidate = {},
            onCancelClick = {},
            fullTimeUntilSmsReach = "1.0",
            timeUntilSmsReach = "1.0",
            showTime = true,
        )
    }
}
