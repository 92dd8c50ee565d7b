/*
 * Draws the account profile screen in Jetpack Compose: a themed top bar, then one scrolling column
 * with the profile picture, nickname, email, subscription caption, an optional subscribe button,
 * an optional associate-accounts row and the list of account options. AccountProfileScreen
 * collects the option list from AccountProfileViewModel. It passes that list, with the caller's
 * values and callbacks, down through TopAccountScreen to the smaller composables. Colors come from
 * the BaseTheme read from Application.instance.appData and are resolved with colorResource, so
 * each theme field used here is a color resource id. A tapped option goes first to the view
 * model's itemSelected and then to the caller's onOptionClick.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import coil.compose.rememberAsyncImagePainter
import com.cioccarellia.kite.Kite

/**
 * Every displayed value and every click handler comes from the caller, except the option list,
 * which is read from the view model.
 */
@Composable
fun AccountProfileScreen(
    viewModel: AccountProfileViewModel,
    showBackButton: Boolean,
    onBackPressed: () -> Unit,
    onSettingsClick: () -> Unit,
    isBrisatiaKids: Boolean,
    hasToolbarLogo: Boolean,
    profilePictureUrl: String,
    textNick: String,
    email: String,
    subscriptionCaption: String,
    isSubscribeVisible: Boolean,
    showAssociateButton: Boolean,
    hasPlanChange: Boolean,
    onSubscribeClick: () -> Unit,
    onAssociateAccountsClick: () -> Unit,
    onOptionClick: (AccountOptionItem) -> Unit,
) {
    // The no-argument collectAsState subscribes to the view model's StateFlow, so each new
    // emission recomposes the screen; toList turns the current value into the List that
    // OptionsList walks in order.
    val listItemsData = viewModel.listItemsData.collectAsState().value.toList()
    // Read once per composition of this function and handed to every child, so all parts of the
    // screen draw with the same theme object.
    val currentTheme = Application.instance.appData.currentTheme
    CheckOrientationCompose()

    // Scaffold places the app bar above the body and fills the background with the theme's account
    // background color.
    Scaffold(
        topBar = {
            AppBarProfile(
                showBackButton = showBackButton,
                hasToolbarLogo = hasToolbarLogo,
                onBackPressed = onBackPressed,
                onClickSettings = onSettingsClick,
                currentTheme = currentTheme
            )

        },
        backgroundColor = colorResource(currentTheme.accountBackgroundColor)
    ) {
        // The view model is passed only so option taps can reach itemSelected; everything else
        // shown comes through parameters.
        TopAccountScreen(
            viewModel = viewModel,
            listItemsData = listItemsData,
            currentTheme = currentTheme,
            isBrisatiaKids = isBrisatiaKids,
            profilePicture = profilePictureUrl,
            textNick = textNick,
            email = email,
            subscriptionCaption = subscriptionCaption,
            isSubscribeVisible = isSubscribeVisible,
            showAssociateButton = showAssociateButton,
            hasPlanChange = hasPlanChange,
            onSubscribeClick = onSubscribeClick,
            onClickAssociateAccounts = onAssociateAccountsClick,
            onClickItem = onOptionClick
        )
    }
}


/**
 * Lays out the profile header and the option list in a single vertically scrolling column, so the
 * header scrolls away together with the options instead of staying pinned.
 */
@Composable
fun TopAccountScreen(
    viewModel: AccountProfileViewModel,
    currentTheme: BaseTheme,
    isBrisatiaKids: Boolean,
    listItemsData: List<AccountOptionItem>,
    profilePicture: String,
    textNick: String,
    email: String,
    subscriptionCaption: String,
    isSubscribeVisible: Boolean,
    showAssociateButton: Boolean,
    hasPlanChange: Boolean,
    onSubscribeClick: () -> Unit,
    onClickAssociateAccounts: () -> Unit,
    onClickItem: (AccountOptionItem) -> Unit
) {

    // remember keeps the scroll offset across recompositions, for example when the list flow emits
    // again.
    val state = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(state),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // Children appear top to bottom in call order; the subscribe and associate blocks emit
        // nothing when their flags are false, so later items move up to close the gap.
        ProfilePicture(textNick, profilePicture)

        Nickname(textNick, currentTheme)

        AccountEmail(email, currentTheme)

        SubscriptionCaption(subscriptionCaption, currentTheme)

        SubscribeButton(
            isVisible = isSubscribeVisible,
            hasPlanChange = hasPlanChange,
            onButtonClick = onSubscribeClick,
            currentTheme = currentTheme
        )

        AssociateAccountButton(
            onClickAssociateAccounts = onClickAssociateAccounts,
            currentTheme = currentTheme,
            isBrisatiaKids = isBrisatiaKids,
            showAssociateButton = showAssociateButton
        )

        // Wrapping the view model call in a lambda keeps the option composables free of the view
        // model; they call it before onClickItem.
        OptionsList(
            itemChoose = { viewModel.itemSelected(it) },
            currentTheme = currentTheme,
            listItemsData = listItemsData,
            onClickItem = onClickItem
        )
    }
}

/**
 * A 50dp toolbar with up to three children stacked in one Box: a back arrow at the start, a logo
 * or title, and a settings icon at the end.
 */
@Composable
fun AppBarProfile(
    showBackButton: Boolean,
    hasToolbarLogo: Boolean,
    onBackPressed: () -> Unit, onClickSettings: () -> Unit,
    currentTheme: BaseTheme
) {

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(colorResource(currentTheme.toolbarBackgroundColor)),
    ) {

        // With showBackButton false nothing is placed at the start edge. Because clickable comes
        // before padding, the 12dp start padding is part of the tap area.
        if (showBackButton)
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_back),
                contentDescription = stringResource(R.string.accessibility_back_button),
                modifier = Modifier
                    .clickable(onClick = onBackPressed)
                    .align(Alignment.CenterStart)
                    .padding(start = 12.dp),
                tint = colorResource(currentTheme.toolbarIconColor)
            )

        // When hasToolbarLogo is true, the theme's vector logo is centered, and paintToolbarLogo
        // decides whether it is tinted with the toolbar text color or drawn in its own colors.
        if (hasToolbarLogo) {
            if (currentTheme.paintToolbarLogo)
                Image(
                    imageVector = ImageVector.vectorResource(currentTheme.toolbarLogo),
                    contentDescription = stringResource(R.string.accessibility_toolbar_account_settings_button),
                    modifier = Modifier.align(Alignment.Center),
                    colorFilter = ColorFilter.tint(
                        colorResource(currentTheme.toolbarTextColor)
                    )
                ) else
                Image(
                    imageVector = ImageVector.vectorResource(currentTheme.toolbarLogo),
                    contentDescription = stringResource(R.string.accessibility_toolbar_account_settings_button),
                    modifier = Modifier.align(Alignment.Center)
                )
        } else {
            // Without a logo, the account title is shown; it has no align modifier, so it sits at
            // the Box's default top-start position.
            Text(
                text = stringResource(R.string.title_account),
                color = colorResource(currentTheme.toolbarTextColor),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.1.sp
            )
        }

        // The settings icon is always shown. Its modifier order keeps the 12dp end padding inside
        // the clickable area and limits the drawn icon to 23dp wide, for a 35dp element in total.
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_settings),
            contentDescription = stringResource(R.string.accessibility_toolbar_account_settings_button),
            modifier = Modifier
                .clickable(onClick = onClickSettings)
                .padding(end = 12.dp)
                .align(Alignment.CenterEnd)
                .width(23.dp),
            tint = colorResource(currentTheme.toolbarIconColor)
        )
    }
}

/**
 * A circular 80dp avatar with a 2dp white border, placed 20dp below the top of the column.
 */
@Composable
fun ProfilePicture(customerName: String, profilePictureUrl: String) {

    Box(
        modifier = Modifier.padding(top = 20.dp)
    ) {
        val shape = CircleShape
        val stroke = BorderStroke(2.dp, Color.White)

        Card(
            modifier = Modifier.size(80.dp),
            shape = shape,
            border = stroke
        ) {

            // A blank URL, whether empty or only whitespace, uses the bundled placeholder. Any
            // other value is loaded asynchronously by Coil's rememberAsyncImagePainter, and the
            // picture appears once that request finishes.
            val painter = if (profilePictureUrl.isBlank() == true)
                painterResource(id = R.drawable.profile_placeholder)
            else
                rememberAsyncImagePainter(
                    model = profilePictureUrl
                )

            // The text is read through Kite rather than stringResource and is then used as a
            // format pattern, so customerName fills its placeholder. If the pattern has no
            // placeholder, String.format ignores the extra argument and the name is dropped.
            val accessibilityText = Kite.string.get(
                R.string.accessibility_account_fragment_profile_picture
            )
            // ContentScale.Crop scales the image to cover the whole 80dp square and crops the
            // overflow, so non-square photos still fill the circle without distortion.
            Image(
                painter = painter,
                contentDescription = String.format(
                    accessibilityText,
                    customerName,
                ),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}

/**
 * A bold 18sp line with the nickname, 10dp below the picture, in the theme's view text color.
 */
@Composable
fun Nickname(textNick: String, currentTheme: BaseTheme) {
    Text(
        text = textNick,
        modifier = Modifier.padding(top = 10.dp),
        color = colorResource(currentTheme.viewTextColor),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.1.sp
    )
}

/**
 * A smaller 12sp line under the nickname that shows the given string unchanged, in the same text
 * color as the nickname.
 */
@Composable
fun AccountEmail(email: String, currentTheme: BaseTheme) {
    Text(
        text = email,
        modifier = Modifier.padding(top = 10.dp),
        color = colorResource(currentTheme.viewTextColor),
        fontSize = 12.sp,
        letterSpacing = 0.1.sp
    )
}

/**
 * A pill-shaped label. The Box background uses a 12dp rounded shape, and the text's 18dp
 * horizontal and 2dp vertical padding set the pill's size, while the transparent Surface only adds
 * the 12dp top gap. With an empty caption the pill still renders, 36dp wide from the padding
 * alone.
 */
@Composable
fun SubscriptionCaption(subscriptionCaption: String, currentTheme: BaseTheme) {
    Surface(
        modifier = Modifier.padding(top = 12.dp),
        color = Color.Transparent
    ) {
        // The background reuses the theme's associate-button background color, while the text
        // color comes from its own caption field.
        Box(
            modifier = Modifier.background(
                colorResource(currentTheme.accountButtonAssociateBackgroundColor),
                RoundedCornerShape(12.dp)
            )
        ) {
            Text(
                text = subscriptionCaption,
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 2.dp),
                color = colorResource(currentTheme.accountSubscriptionCaptionTextColor),
                fontSize = 14.sp,
            )
        }
    }
}

/**
 * Draws nothing when isVisible is false, so no space is reserved for the button.
 */
@Composable
fun SubscribeButton(
    isVisible: Boolean,
    hasPlanChange: Boolean,
    onButtonClick: () -> Unit,
    currentTheme: BaseTheme
) {
    if (isVisible) {
        // The button stays centered, and fillMaxWidth(0.6f) makes it 60% of the available width,
        // for example 216dp in a 360dp-wide column. RoundedCornerShape(50) means 50 percent of the
        // height, which gives fully rounded ends.
        Button(
            onClick = onButtonClick,
            modifier = Modifier
                .wrapContentWidth(Alignment.CenterHorizontally)
                .fillMaxWidth(0.6f)
                .padding(top = 18.dp),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(currentTheme.buttonBackgroundColor)
            ),
            contentPadding = PaddingValues(12.dp)
        ) {
            // hasPlanChange true picks the change-plan label; otherwise the plain subscribe label
            // is shown.
            val buttonText = if (hasPlanChange)
                stringResource(R.string.account_logged_in_subscribe_button_change_plan)
            else
                stringResource(R.string.account_logged_in_subscribe_button)

            Text(
                text = buttonText,
                color = colorResource(currentTheme.buttonTextColor),
                fontSize = 16.sp,
                letterSpacing = 0.1.sp
            )
        }
    }
}

/**
 * Emits nothing unless showAssociateButton is true. When it is shown, the whole column, dividers
 * included, is one tap target that calls onClickAssociateAccounts, placed 32dp below the previous
 * item.
 */
@Composable
fun AssociateAccountButton(
    onClickAssociateAccounts: () -> Unit,
    currentTheme: BaseTheme,
    isBrisatiaKids: Boolean,
    showAssociateButton : Boolean
) {
    if (showAssociateButton) {
        Column(
            modifier = Modifier
                .padding(top = 32.dp)
                .clickable(onClick = onClickAssociateAccounts),
            horizontalAlignment = Alignment.Start
        ) {
            // The dividers above and below the content follow the same rule: isBrisatiaKids false
            // uses the lineDivider color resource, and true uses white at 30% alpha. Neither
            // depends on currentTheme.
            if (isBrisatiaKids.not()) {
                Divider(
                    color = colorResource(id = R.color.lineDivider),
                    thickness = 1.dp
                )
            } else {
                Divider(
                    color = Color.White.copy(alpha = 0.3f),
                    thickness = 1.dp
                )
            }

            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = colorResource(currentTheme.accountAssociateBackgroundColor)
            ) {
                // The row's content is drawn by associateAccountContent on a full-width background
                // in the theme's associate color.
                associateAccountContent()
            }

            if (isBrisatiaKids.not()) {
                Divider(
                    color = colorResource(id = R.color.lineDivider),
                    thickness = 1.dp
                )
            } else {
                Divider(
                    color = Color.White.copy(alpha = 0.3f),
                    thickness = 1.dp
                )
            }
        }
    }
}

/**
 * Walks listItemsData in list order and picks a composable for each item's type. Taps are
 * forwarded only from DEFAULT and ITEM_APPS items; TITLE_APPS headings are not clickable.
 */
@Composable
fun OptionsList(
    itemChoose: (AccountOptionItem) -> Unit,
    currentTheme: BaseTheme,
    listItemsData: List<AccountOptionItem>,
    onClickItem: (AccountOptionItem) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .padding(top = 20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        for (item in listItemsData) {
            // DEFAULT becomes an icon-and-text row, TITLE_APPS a large heading and ITEM_APPS a
            // card; any other type draws nothing, and an empty list draws no rows.
            when (item.type) {
                AccountOptionItem.Type.DEFAULT -> ItemOption(
                    currentTheme = currentTheme,
                    accountOptionItem = item,
                    itemChoose = itemChoose,
                    onClickItem = onClickItem
                )

                AccountOptionItem.Type.TITLE_APPS -> ItemTitle(
                    currentTheme = currentTheme,
                    accountOptionItem = item,
                )

                AccountOptionItem.Type.ITEM_APPS -> ItemApp(
                    currentTheme = currentTheme,
                    accountOptionItem = item,
                    itemChoose = itemChoose,
                    onClickItem = onClickItem
                )

                else -> {}
            }
        }
    }
}

/**
 * A row for a DEFAULT option, with a 22dp icon followed by the title; the title also serves as the
 * icon's content description.
 */
@Composable
fun ItemOption(
    currentTheme: BaseTheme,
    accountOptionItem: AccountOptionItem,
    itemChoose: (AccountOptionItem) -> Unit,
    onClickItem: (AccountOptionItem) -> Unit
) {
    Surface(
        color = Color.Transparent,
        modifier = Modifier.fillMaxWidth()
    ) {
        // Padding is applied before clickable and the Row only wraps its content, so taps register
        // on the icon and text but not on the padding or the rest of the full-width Surface. On a
        // tap, itemChoose runs before onClickItem.
        Row(
            modifier = Modifier
                .padding(start = 12.dp, end = 12.dp, top = 20.dp, bottom = 8.dp)
                .clickable(
                    onClick = {
                        itemChoose(accountOptionItem)
                        onClickItem(accountOptionItem)
                    }
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            // The go-to-kids icon is drawn in its own colors. Every other icon is tinted with the
            // theme's option icon color; tint uses SrcIn blending, so only the icon's shape is
            // kept and its own colors are replaced.
            if (accountOptionItem.icon == R.drawable.ic_account_option_go_to_kids) {
                Image(
                    painter = painterResource(id = accountOptionItem.icon),
                    contentDescription = accountOptionItem.title,
                    modifier = Modifier.size(22.dp)
                )
            } else {
                Image(
                    painter = painterResource(id = accountOptionItem.icon),
                    contentDescription = accountOptionItem.title,
                    modifier = Modifier.size(22.dp),
                    colorFilter = ColorFilter.tint(
                        colorResource(currentTheme.accountOptionItemIconColor)
                    )
                )
            }

            // The title sits 12dp after the icon in 13sp text using the theme's option text color.
            Text(
                text = accountOptionItem.title,
                modifier = Modifier.padding(start = 12.dp),
                color = colorResource(currentTheme.accountOptionItemTextColor),
                fontSize = 13.sp,
                letterSpacing = 0.1.sp
            )
        }
    }
}


/**
 * A heading for TITLE_APPS items: bold 24sp title text with 24dp padding on every side and no
 * click handling.
 */
@Composable
fun ItemTitle(
    currentTheme: BaseTheme,
    accountOptionItem: AccountOptionItem
) {
    Surface(
        color = Color.Transparent,
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(
            text = accountOptionItem.title,
            modifier = Modifier.padding(24.dp),
            color = colorResource(currentTheme.accountOptionItemTextColor),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.1.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * A card for ITEM_APPS items, with the item's image at 68dp on the left. To its right is a column
 * holding the title and the item's icon at opposite ends of one row, with the subtitle beneath
 * them.
 */
@Composable
fun ItemApp(
    currentTheme: BaseTheme,
    accountOptionItem: AccountOptionItem,
    itemChoose: (AccountOptionItem) -> Unit,
    onClickItem: (AccountOptionItem) -> Unit
) {
    // The card color comes from the theme's app card background field, resolved once and passed to
    // the Surface.
    val color = colorResource(currentTheme.accountAppCardBackgroundColor)
    // Padding comes before clickable, so the 8dp side margins and the 4dp top and bottom margins
    // are outside the tap area. Surface applies its shape and color after this modifier, so those
    // margins also stay outside the drawn card.
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = color,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 8.dp,
                end = 8.dp,
                top = 4.dp,
                bottom = 4.dp
            )
            .clickable(
                onClick = {
                    itemChoose(accountOptionItem)
                    onClickItem(accountOptionItem)
                }
            ),
    ) {
        Row(
            modifier = Modifier
                .padding(
                    start = 20.dp, end = 20.dp, top = 12.dp, bottom = 12.dp
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Image(
                painter = painterResource(
                    id = accountOptionItem.image
                ),
                contentDescription = accountOptionItem.title,
                modifier = Modifier.size(68.dp)
            )

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // SpaceBetween pushes the title to the start and the icon to the end of the
                // full-width row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {

                    Text(
                        text = accountOptionItem.title,
                        modifier = Modifier.padding(start = 4.dp),
                        color = colorResource(currentTheme.accountOptionItemTextColor),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.1.sp
                    )

                    // This icon is tinted with the theme's general icon color, not the option icon
                    // color used in ItemOption.
                    Icon(
                        painter = painterResource(id = accountOptionItem.icon),
                        contentDescription = accountOptionItem.title,
                        modifier = Modifier.size(24.dp),
                        tint = colorResource(currentTheme.iconColor)
                    )
                }

                // The subtitle sets no fontSize, so it uses the default text size, unlike the 20sp
                // title above it.
                Text(
                    text = accountOptionItem.subTitle,
                    modifier = Modifier.padding(
                        start = 4.dp,
                        end = 4.dp,
                        top = 8.dp,
                        bottom = 0.dp
                    ),
                    color = colorResource(currentTheme.accountOptionItemTextColor),
                    letterSpacing = 0.1.sp
                )
            }
        }
    }
}

/**
 * A Compose preview whose view model instances come from the provider class given to
 * PreviewParameter. The empty profilePictureUrl makes the avatar use the placeholder, and
 * hasPlanChange false gives the plain subscribe label.
 */
@Preview(showBackground = true)
@Composable
fun PreviewAccountProfile(
    @PreviewParameter(FakeViewModel::class) viewModel: AccountProfileViewModel
) {
    AccountProfileScreen(
        viewModel = viewModel,
        showBackButton = true,
        onBackPressed = {},
        onSettingsClick = {},
        isBrisatiaKids = false,
        hasToolbarLogo = true,
        profilePictureUrl = "",
        textNick = "Nickname",
        email = "user@mail.example",
        subscriptionCaption = "premium",
        isSubscribeVisible = true,
        showAssociateButton = true,
        hasPlanChange = false,
        onSubscribeClick = {},
        onAssociateAccountsClick = {},
        onOptionClick = {}
    )
}
