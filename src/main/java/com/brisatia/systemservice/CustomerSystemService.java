/*
 * Declares customer account operations, all static and implemented in native code reached through
 * JNI. These cover sign-in by password, Facebook, Google, Apple or SMS, signup and logout, profile
 * and email updates, linking and unlinking social accounts, licence queries and exchange, access
 * checks on products and news items, audience and consumption reporting, and ratings. Calls that
 * return data use a holder class of their own; CustomerSystemServiceLoginData, for example, pairs
 * a Response with a Customer. The yes-or-no checks return a plain boolean instead.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Event;
import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductLibrary;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CustomerSystemService {

    /**
     * Returns a bare boolean rather than a holder, so no Response comes back with the answer.
     */
    public static native boolean showProductLocked(Product product);

    /**
     * Email and password sign-in. The platform string travels with the credentials here, as it
     * also does for both SMS calls and for rate.
     */
    public static native CustomerSystemServiceLoginData login(String email,
                                                              String password,
                                                              String platform);

    public static native CustomerSystemServiceLoginWithFacebookData loginWithFacebook(String facebookId,
                                                                                      String accessToken,
                                                                                      boolean newsletter);

    public static native CustomerSystemServiceLoginWithGoogleData loginWithGoogle(String idToken);

    public static native CustomerSystemServiceLoginWithAppleData loginWithApple(String userId,
                                                                                 String email,
                                                                                 String name);

    public static native CustomerSystemServiceLoginWithSmsStartData loginWithSmsStart(String phone,
                                                                                       String countryCode,
                                                                                       String platform);

    /**
     * Takes the same phone, countryCode and platform as loginWithSmsStart plus a security string,
     * so a caller has to keep the first three values in order to pass them again.
     */
    public static native CustomerSystemServiceLoginWithSmsValidateData loginWithSmsValidate(String phone,
                                                                                             String countryCode,
                                                                                             String security,
                                                                                             String platform);

    public static native CustomerSystemServiceGetAutoLoginTokenData getAutoLoginToken(String password);

    public static native CustomerSystemServiceLogoutData logout(String userId);

    /**
     * birthDate and language are plain strings, so their accepted format is decided on the native
     * side; newsletter is the only boolean.
     */
    public static native CustomerSystemServiceSignupData signup(String nameFull,
                                                                 String email,
                                                                 String password,
                                                                 String language,
                                                                 String birthDate,
                                                                 boolean newsletter);

    /**
     * The four access and download checks take a Product or a NewsItem and each return a separate
     * holder type, while canExchangeProduct just below returns a bare boolean.
     */
    public static native CustomerSystemServiceCanAccessProductData canAccessProduct(Product product);

    public static native CustomerSystemServiceCanAccessNewsItemData canAccessNewsItem(NewsItem newsItem);

    public static native CustomerSystemServiceCanDownloadNewsItemData canDownloadNewsItem(NewsItem newsItem);

    public static native CustomerSystemServiceCanDownloadProductData canDownloadProduct(Product product);

    public static native boolean canExchangeProduct(Product product);

    public static native CustomerSystemServiceAccountAssociationData accountAssociation(String email,
                                                                                         String phone,
                                                                                         String password);

    public static native CustomerSystemServiceGetData getData(String customerId);

    /**
     * Sends the whole editable profile in one call. Both documents and the three opt-ins
     * newsletter, sms and push are required arguments, so a caller changing a single field still
     * has to supply a value for each of the others.
     */
    public static native CustomerSystemServiceUpdateData update(String nameFull,
                                                                 String email,
                                                                 String documentMain,
                                                                 String documentSecondary,
                                                                 boolean newsletter,
                                                                 boolean sms,
                                                                 boolean push);

    /**
     * Facebook and Google linking take an id and a name, while appleAddAssociation also takes an
     * email and an authorizationCode; each remove call takes only an email.
     */
    public static native CustomerSystemServiceFacebookAddAssociationData facebookAddAssociation(String facebookId,
                                                                                                 String name);

    public static native CustomerSystemServiceFacebookRemoveAssociationData facebookRemoveAssociation(String email);

    public static native CustomerSystemServiceGoogleAddAssociationData googleAddAssociation(String googleId,
                                                                                             String name);

    public static native CustomerSystemServiceGoogleRemoveAssociationData googleRemoveAssociation(String email);

    public static native CustomerSystemServiceAppleAddAssociationData appleAddAssociation(String appleId,
                                                                                           String email,
                                                                                           String name,
                                                                                           String authorizationCode);

    public static native CustomerSystemServiceAppleRemoveAssociationData appleRemoveAssociation(String email);

    public static native CustomerSystemServiceGetFacebookScopeData getFacebookScope();

    /**
     * The four audience registrations share channelId, audienceId and source; registerNewsAudience
     * is the only one that adds a channelType string.
     */
    public static native CustomerSystemServiceRegisterAudienceData registerAudience(long channelId,
                                                                                     long audienceId,
                                                                                     String source);

    public static native CustomerSystemServiceRegisterNewsChannelAudienceData registerNewsChannelAudience(long channelId,
                                                                                                           long audienceId,
                                                                                                           String source);

    public static native CustomerSystemServiceRegisterNewsAudienceData registerNewsAudience(long channelId,
                                                                                             String channelType,
                                                                                             long audienceId,
                                                                                             String source);

    public static native CustomerSystemServiceRegisterRadioChannelAudienceData registerRadioChannelAudience(long channelId,
                                                                                                               long audienceId,
                                                                                                               String source);

    /**
     * Four boolean licence checks follow. Two compare a list of ProductLibrary values, and two
     * take a single id (bundleId or productId); none of them returns a Response.
     */
    public static native boolean librariesMatchWithProductLibraries(java.util.ArrayList<ProductLibrary> productLibraries);

    public static native boolean matchWithBundleDigitalLicenses(long bundleId);

    public static native boolean digitalLicenseLibrariesMatchWithProductLibraries(java.util.ArrayList<ProductLibrary> productLibraries);

    public static native boolean matchWithLicenses(long productId);

    /**
     * A paged query in which offset and limit choose the window: offset 20 with limit 10 asks for
     * the third page of ten. libraryIds are strings here, although other calls use long ids.
     */
    public static native CustomerSystemServiceGetMyLicensesData getMyLicenses(java.util.ArrayList<String> libraryIds,
                                                                                int offset,
                                                                                int limit,
                                                                                String searchField,
                                                                                boolean searchOrdering);

    /**
     * Gives up one of the customer's digital licences (licenseId) for another product of its
     * bundle (catalogId); the customer the server sends back becomes the current one.
     */
    public static native CustomerSystemServiceExchangeLicenseData exchangeLicense(long licenseId,
                                                                                  long catalogId);

    /**
     * Takes the password and a removeAssociation flag alongside the new email, together with the
     * newsletter opt-in.
     */
    public static native CustomerSystemServiceUpdateEmailData updateEmail(String email,
                                                                           boolean removeAssociation,
                                                                           String password,
                                                                           boolean newsletter);

    public static native CustomerSystemServiceGetGoogleIabObfuscatedAccountData getGoogleIabObfuscatedAccount(String customerId);

    public static native CustomerSystemServiceGetGuestData getGuestData();

    /**
     * Both consumption calls take the same ArrayList of Event values and differ only in name and
     * holder type.
     */
    public static native CustomerSystemServiceRegisterConsumptionData registerConsumption(java.util.ArrayList<Event> eventList);

    public static native CustomerSystemServiceRegisterContentConsumptionData registerContentConsumption(java.util.ArrayList<Event> eventList);

    /**
     * rate and rateNps are easy to mix up. The first int of rate is named nps and rate takes an
     * email, while the first int of rateNps is named rate and rateNps takes a catalogId instead of
     * an email.
     */
    public static native CustomerSystemServiceRateData rate(int nps,
                                                             String comment,
                                                             String platform,
                                                             String email);

    public static native CustomerSystemServiceRateNpsData rateNps(int rate,
                                                                   long catalogId,
                                                                   String comment,
                                                                   String platform);

    public static final class CppProxy extends CustomerSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero handle is rejected with a RuntimeException before it is stored or registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
