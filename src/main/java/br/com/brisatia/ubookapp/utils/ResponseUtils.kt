/*
 * Turns a backend Response into one user-facing string. getResponseMessage checks the HTTP status
 * first, then the response's own error object, then the server's message key. The key is looked up
 * in a table chosen by the request source, and a generic fallback string covers anything that is
 * not matched. Each private table builder feeds getSpecificMessage, whose empty-string result
 * tells the caller to keep falling through to the generic messages.
 */
package br.com.brisatia.ubookapp.utils

import android.text.TextUtils

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Response

import kotlin.jvm.JvmStatic

object ResponseUtils {

    const val NOT_FOUND = "notFound"

    /**
     * These keys are matched by exact, case-sensitive string equality against response.message, so
     * a server key that differs in any character maps to nothing.
     */
    private const val MAX_DEVICES = "maxDevices"
    private const val AUTH_FAIL = "authFail"
    private const val ACCESS_DENIED = "accessDenied"
    private const val LOGIN_INVALID = "loginInvalid"
    private const val FAIL_TO_ADD = "failToAdd"
    private const val BOOK_MARK_FAILED = "bookmarkFailed"
    private const val USER_NOT_FOUND = "userNotFound"
    private const val EMAIL_NOT_SET = "emailNotSet"
    private const val CREATE_FROM_FACEBOOK_FAIL = "createFromFacebookFail"
    private const val ASSOCIATED_TO_OTHER_USER = "associatedToOtherUser"
    private const val USED_IN_OTHER_ACCOUNT = "usedInOtherAccount"
    private const val ACCESS_TOKEN_INVALID = "accessTokenInvalid"
    private const val FACEBOOK_ERROR_ASSOCIATED = "associatedToOtherUser"
    private const val GOOGLE_NO_ASSOCIATION = "noAssociation"
    private const val LOGIN_FAIL = "loginFail"
    private const val INVALID_PURCHASE = "invalidPurchase"
    private const val INVALID_PAYMENT = "invalidPayment"
    private const val INVALID_PLAN = "invalidPlan"
    private const val SUBSCRIPTION_FAIL = "subscriptionFail"
    private const val LOGIN_NOT_ALLOWED_IN_THIS_SITE = "loginNotAllowedInThisSite"

    @JvmStatic
    fun getResponseMessage(response: Response?): String {
        // NORMAL is not one of the sources listed in the when below, so this overload always uses
        // the default table.
        return getResponseMessage(response, ResponseSourceEnum.NORMAL)
    }

    @JvmStatic
    fun getResponseMessage(response: Response?, source: ResponseSourceEnum?): String {
        // Thanks to the safe call, a null response and a non-null response with a null
        // httpResponse both end here. After this check the compiler treats response as non-null
        // for the rest of the method.
        if (response?.httpResponse == null) {
            return Kite.string.get(R.string.error_generic_request)
        } else if (response.httpResponse.code > 0) {
            if (response.httpResponse.code < 200
                    || response.httpResponse.code > 299) {
                AppEvents.onApiError(response.httpResponse.url, response.httpResponse.code)
                return Kite.string.get(R.string.error_generic_request)
            }
        }
        // An error object takes priority over any message key, and its text is returned as it
        // stands.
        if (response.hasError) {
            return response.error.message
        } else if (!TextUtils.isEmpty(response.message)) {

            val message = response.message

            // A null source also falls to the else branch and uses the default table. For example,
            // LOGIN with "maxDevices" yields R.string.max_devices, while LOGIN with "notFound"
            // matches nothing and yields "".
            val messageDefault = when (source) {
                ResponseSourceEnum.LOGIN -> getMessageForAuth(message)
                ResponseSourceEnum.GOOGLE_LOGIN -> getMessageForGoogleLogin(message)
                ResponseSourceEnum.FACEBOOK_LOGIN -> getMessageForFacebookLogin(message)
                ResponseSourceEnum.SEARCH -> getMessageForSearch(message)
                ResponseSourceEnum.ADD_GOOGLE_IAB_PURCHASE -> getMessageForAddGoogleIABPurchase(message)
                else -> getMessageDefault(message)
            }

            // An empty result means the key was not in the chosen table, so control falls through
            // to the status-based fallbacks below.
            if (!TextUtils.isEmpty(messageDefault)) {
                return messageDefault
            }
        }
        // This is reached with no error, and with either no message or an unmatched one. A 200
        // with success false gives the request error; anything else, such as code 0 or a 200 with
        // success true, gives the connection error.
        if (response.httpResponse.code == 200 && !response.success) {
            return Kite.string.get(R.string.error_generic_request)
        }
        return Kite.string.get(R.string.error_generic_connection)
    }

    /**
     * The map is rebuilt on every call. Only keys in this table get a specific text; any other key
     * falls through.
     */
    private fun getMessageForAuth(message: String): String {
        val errors = HashMap<String, Int>()
        errors[ACCESS_TOKEN_INVALID] = R.string.access_token_invalid
        errors[USER_NOT_FOUND] = R.string.user_not_found
        errors[MAX_DEVICES] = R.string.max_devices
        errors[AUTH_FAIL] = R.string.auth_fail
        errors[USED_IN_OTHER_ACCOUNT] = R.string.user_in_other_account
        errors[CREATE_FROM_FACEBOOK_FAIL] = R.string.create_from_facebook_fail
        errors[EMAIL_NOT_SET] = R.string.email_not_set
        errors[ASSOCIATED_TO_OTHER_USER] = R.string.associated_to_other_user
        errors[LOGIN_FAIL] = R.string.login_fail
        // The login table points this key at the Facebook-variant string, as the Facebook table
        // does, not at the plain one used by the default table.
        errors[LOGIN_NOT_ALLOWED_IN_THIS_SITE] = R.string.login_not_allowed_in_this_site_facebook

        return getSpecificMessage(errors, null, message)
    }

    private fun getMessageForGoogleLogin(message: String): String {
        val errors = HashMap<String, Int>()
        errors[ACCESS_TOKEN_INVALID] = R.string.access_token_invalid_google
        errors[USER_NOT_FOUND] = R.string.user_not_found_google
        errors[MAX_DEVICES] = R.string.max_devices
        errors[AUTH_FAIL] = R.string.auth_fail
        errors[USED_IN_OTHER_ACCOUNT] = R.string.user_in_other_account_google
        errors[ASSOCIATED_TO_OTHER_USER] = R.string.associated_to_other_user_google
        errors[LOGIN_FAIL] = R.string.login_fail_google
        errors[GOOGLE_NO_ASSOCIATION] = R.string.google_no_association

        return getSpecificMessage(errors, null, message)
    }

    private fun getMessageForAddGoogleIABPurchase(message: String): String {
        val errors = HashMap<String, Int>()
        errors[INVALID_PURCHASE] = R.string.error_google_iab_invalid_purchase
        errors[AUTH_FAIL] = R.string.auth_fail
        errors[INVALID_PAYMENT] = R.string.error_google_iab_invalid_payment
        errors[INVALID_PLAN] = R.string.error_google_iab_invalid_plan
        errors[SUBSCRIPTION_FAIL] = R.string.error_google_iab_subscription_fail

        return getSpecificMessage(errors, null, message)
    }

    private fun getMessageForFacebookLogin(message: String): String {
        val errors = HashMap<String, Int>()
        errors[ACCESS_TOKEN_INVALID] = R.string.access_token_invalid
        errors[USER_NOT_FOUND] = R.string.user_not_found
        errors[MAX_DEVICES] = R.string.max_devices
        errors[AUTH_FAIL] = R.string.auth_fail
        errors[USED_IN_OTHER_ACCOUNT] = R.string.user_in_other_account
        errors[CREATE_FROM_FACEBOOK_FAIL] = R.string.create_from_facebook_fail
        // Unlike the login table, EMAIL_NOT_SET maps to error_email_not_set here.
        errors[EMAIL_NOT_SET] = R.string.error_email_not_set
        errors[ASSOCIATED_TO_OTHER_USER] = R.string.associated_to_other_user
        errors[LOGIN_FAIL] = R.string.login_fail
        errors[LOGIN_NOT_ALLOWED_IN_THIS_SITE] = R.string.login_not_allowed_in_this_site_facebook

        return getSpecificMessage(errors, null, message)
    }

    private fun getMessageForSearch(message: String): String {
        val errors = HashMap<String, Int>()
        // Only "notFound" is recognized for searches, so any other search message gets the generic
        // fallback.
        errors[NOT_FOUND] = R.string.error_search_empty_result

        return getSpecificMessage(errors, null, message)
    }

    private fun getMessageDefault(message: String): String {
        val errors = HashMap<String, Int>()
        errors[MAX_DEVICES] = R.string.error_max_devices
        errors[AUTH_FAIL] = R.string.error_auth_fail
        errors[NOT_FOUND] = R.string.error_product_not_found
        errors[ACCESS_DENIED] = R.string.error_access_denied
        errors[LOGIN_INVALID] = R.string.error_login_invalid
        errors[FAIL_TO_ADD] = R.string.error_fail_to_add_favorite
        errors[BOOK_MARK_FAILED] = R.string.error_bookmark_failed
        errors[CREATE_FROM_FACEBOOK_FAIL] = R.string.error_create_from_facebook_fail
        errors[EMAIL_NOT_SET] = R.string.error_email_not_set
        errors[USER_NOT_FOUND] = R.string.error_user_not_found
        errors[ASSOCIATED_TO_OTHER_USER] = R.string.error_association_facebook
        errors[ACCESS_TOKEN_INVALID] = R.string.error_token_invalid
        errors[LOGIN_NOT_ALLOWED_IN_THIS_SITE] = R.string.login_not_allowed_in_this_site

        return getSpecificMessage(errors, null, message)
    }

    // A matching error key overrides the fallback message; no match and no fallback gives ""
    private fun getSpecificMessage(errorsList: HashMap<String, Int>, genericMessage: String?, message: String?): String {
        // Every caller in this object passes null, so an unmatched key always yields "".
        var result = genericMessage
        // The scan compares each entry with message and stops at the first hit. Map keys are
        // unique, so at most one entry can match, and the result does not depend on iteration
        // order.
        for (entry in errorsList.entries) {
            if (message != null && message == entry.key) {
                result = Kite.string.get(entry.value)
                break
            }
        }
        return result ?: ""
    }
}
