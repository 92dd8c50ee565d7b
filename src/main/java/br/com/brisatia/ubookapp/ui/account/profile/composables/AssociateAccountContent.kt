/*
 * Draws the label of the associate-accounts row as a full-width text with fixed padding and size.
 * Its colour is the option-item text colour of the current theme, read from the shared app data.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application

/**
 * The content of the "associate accounts" row of the account page (AssociateAccountButton).
 */
@Composable
fun associateAccountContent() {
    // The colour comes from whichever theme setCurrentTheme last stored.
    Text(
        text = stringResource(R.string.account_associate_accounts),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
        color = colorResource(Application.instance.appData.currentTheme.accountOptionItemTextColor),
        fontSize = 16.sp,
    )
}
