// The core's helpers: stored settings, customer state and access rules, environment and paths,
// marketplace URLs, product and chapter rules, dates, strings, references, events and searches.
#include "core.hpp"

#include <ctime>
#include <sstream>

using namespace brisatia;

namespace {

// Settings kept in the store under these keys, as text.
template <typename T>
T stored(const char* key, T fallback) {
    std::string value = store::get(key);
    if (value.empty()) return fallback;
    std::istringstream in(value);
    T result = fallback;
    in >> result;
    return result;
}

template <typename T>
void store_(const char* key, T value) {
    std::ostringstream out;
    out << value;
    store::set(key, out.str());
}

bool isLogged() { return !core::token().empty(); }

bool subscriptionActive() {
    json customer = core::customer();
    json subscription = customer.value("subscription", json::object());
    return customer.value("hasSubscription", false) && subscription.value("expireDate", int64_t(0)) > core::now();
}

// A purchased licence of the item, or a digital licence of it that has not expired.
bool hasLicence(const json& product) {
    json customer = core::customer();
    json licences = customer.value("purchasedLicenses", json::array());
    int64_t catalogId = product.value("catalogId", int64_t(0));
    for (const json& id : licences) if (id == catalogId) return true;
    for (const json& licence : customer.value("licenses", json::array()))
        if (licence.value("productId", int64_t(0)) == catalogId && licence.value("expireDate", int64_t(0)) > core::now()) return true;
    return false;
}

// Free items and podcasts are open to any logged customer; premium items need an active
// subscription or a licence of the item.
bool premiumAllowed(const json& product) {
    return product.value("freeContent", false) || product.value("catalogType", "") == "podcast" ||
           subscriptionActive() || hasLicence(product);
}

std::pair<bool, std::string> canAccess(const json& product) {
    if (!isLogged()) return {false, "not-logged"};
    if (!premiumAllowed(product)) return {false, "unauthorized"};
    return {true, ""};
}

jobject holder(JNIEnv* jni, const char* className, const json& payload) {
    json value = payload;
    value["response"] = {{"success", true}, {"hasError", false}, {"message", ""}, {"httpResponse", nullptr}};
    return toJava(jni, className, value);
}

std::string join(std::string first, const std::string& second) {
    if (first.empty()) return second;
    if (first.back() != '/') first += '/';
    return first + (second.size() && second[0] == '/' ? second.substr(1) : second);
}

std::string decodeUri(const std::string& value) {
    std::string result;
    for (size_t i = 0; i < value.size(); i++) {
        if (value[i] == '%' && i + 2 < value.size() && isxdigit(value[i + 1]) && isxdigit(value[i + 2])) {
            result += static_cast<char>(std::stoi(value.substr(i + 1, 2), nullptr, 16));
            i += 2;
        } else {
            result += value[i] == '+' ? ' ' : value[i];
        }
    }
    return result;
}

// The value of a query parameter of a URL, decoded; empty when absent.
std::string queryParameter(const std::string& url, const std::string& name) {
    auto start = url.find('?');
    if (start == std::string::npos) return "";
    std::string query = url.substr(start + 1, url.find('#') == std::string::npos ? std::string::npos : url.find('#') - start - 1);
    std::istringstream in(query);
    std::string pair;
    while (std::getline(in, pair, '&')) {
        auto equals = pair.find('=');
        if (decodeUri(pair.substr(0, equals)) == name) return equals == std::string::npos ? "" : decodeUri(pair.substr(equals + 1));
    }
    return "";
}


}  // namespace

// SharedDataHelper: the settings the app reads and writes
BRISATIA_JNI(jstring, helper_SharedDataHelper, getTheme) { return jstr(jni, store::get("theme")); }
BRISATIA_JNI(void, helper_SharedDataHelper, setTheme, jstring theme) { store::set("theme", str(jni, theme)); }
BRISATIA_JNI(jboolean, helper_SharedDataHelper, getAutoPlayOnlyOnWifi) { return store::getBool("auto-play-only-on-wifi", false); }
BRISATIA_JNI(void, helper_SharedDataHelper, setAutoPlayOnlyOnWifi, jboolean value) { store::setBool("auto-play-only-on-wifi", value); }
BRISATIA_JNI(jboolean, helper_SharedDataHelper, getDownloadOnlyOnWifi) { return store::getBool("download-only-on-wifi", true); }
BRISATIA_JNI(void, helper_SharedDataHelper, setDownloadOnlyOnWifi, jboolean value) { store::setBool("download-only-on-wifi", value); }
BRISATIA_JNI(jfloat, helper_SharedDataHelper, getPlayerSpeedValue) { return stored("player-speed", 1.0f); }
BRISATIA_JNI(void, helper_SharedDataHelper, setPlayerSpeedValue, jfloat value) { store_("player-speed", value); }
BRISATIA_JNI(jint, helper_SharedDataHelper, getPlayerRewindTime) { return stored("player-rewind-time", 15); }
BRISATIA_JNI(void, helper_SharedDataHelper, setPlayerRewindTime, jint value) { store_("player-rewind-time", value); }
BRISATIA_JNI(jint, helper_SharedDataHelper, getPlayerFowardTime) { return stored("player-forward-time", 15); }
BRISATIA_JNI(void, helper_SharedDataHelper, setPlayerFowardTime, jint value) { store_("player-forward-time", value); }
BRISATIA_JNI(jfloat, helper_SharedDataHelper, getNewsDetailsFontSize) { return stored("news-details-font-size", 16.0f); }
BRISATIA_JNI(void, helper_SharedDataHelper, setNewsDetailsFontSize, jfloat value) { store_("news-details-font-size", value); }
BRISATIA_JNI(jboolean, helper_SharedDataHelper, getCollectedInstallReferrer) { return store::getBool("collected-install-referrer", false); }
BRISATIA_JNI(void, helper_SharedDataHelper, setCollectedInstallReferrer, jboolean value) { store::setBool("collected-install-referrer", value); }
BRISATIA_JNI(jstring, helper_SharedDataHelper, getFirebasePushNotificationToken) { return jstr(jni, store::get("firebase-push-token")); }
BRISATIA_JNI(void, helper_SharedDataHelper, setFirebasePushNotificationToken, jstring value) { store::set("firebase-push-token", str(jni, value)); }
BRISATIA_JNI(jstring, helper_SharedDataHelper, getPushNotificationToken) { return jstr(jni, store::get("push-token")); }
BRISATIA_JNI(void, helper_SharedDataHelper, setPushNotificationToken, jstring value) { store::set("push-token", str(jni, value)); }
BRISATIA_JNI(void, helper_SharedDataHelper, setPushNotificationSent, jboolean value) { store::setBool("push-token-sent", value); }
BRISATIA_JNI(jboolean, helper_SharedDataHelper, getStartOnKidsMode) { return store::getBool("start-on-kids-mode", false); }
BRISATIA_JNI(void, helper_SharedDataHelper, setStartOnKidsMode, jboolean value) { store::setBool("start-on-kids-mode", value); }
BRISATIA_JNI(jstring, helper_SharedDataHelper, getReaderSettings) { return jstr(jni, store::get("reader-settings")); }
BRISATIA_JNI(void, helper_SharedDataHelper, setReaderSettings, jstring value) { store::set("reader-settings", str(jni, value)); }
BRISATIA_JNI(jstring, helper_SharedDataHelper, getFindawaySession) { return jstr(jni, store::get("findaway-session")); }

// An event expiry: the moment until which the named event stays blocked.
BRISATIA_JNI(void, helper_SharedDataHelper, setEventExpireSecondsByName, jstring name, jint seconds) {
    store_(("event-expire:" + str(jni, name)).c_str(), core::now() + int64_t(seconds) * 1000);
}
BRISATIA_JNI(jboolean, helper_SharedDataHelper, hasEventExpireByName, jstring name) {
    return stored(("event-expire:" + str(jni, name)).c_str(), int64_t(0)) > 0;
}
// True once the named event's expiry has passed (an event with none has not expired).
BRISATIA_JNI(jboolean, helper_SharedDataHelper, getEventExpireHasExpiredByName, jstring name) {
    int64_t at = stored(("event-expire:" + str(jni, name)).c_str(), int64_t(0));
    return at > 0 && at <= core::now();
}

// True when the named event was recorded less than pSeconds ago; otherwise it is recorded now.
// With pCheckIfNotExpired, an event whose expiry has not passed counts as recorded too.
BRISATIA_JNI(jboolean, helper_SharedDataHelper, getEventCheckExists, jstring name, jint seconds, jboolean, jboolean, jboolean checkIfNotExpired) {
    std::string event = str(jni, name);
    int64_t now = core::now();
    int64_t at = stored(("event-check:" + event).c_str(), int64_t(0));
    bool exists = at > 0 && now - at < int64_t(seconds) * 1000;
    if (checkIfNotExpired && stored(("event-expire:" + event).c_str(), int64_t(0)) > now) exists = true;
    if (!exists) store_(("event-check:" + event).c_str(), now);
    return exists;
}

// CustomerHelper: the stored customer's state
BRISATIA_JNI(jstring, helper_CustomerHelper, getToken) { return jstr(jni, core::token()); }
BRISATIA_JNI(jboolean, helper_CustomerHelper, isLogged) { return isLogged(); }
BRISATIA_JNI(jboolean, helper_CustomerHelper, hasSubscription) { return core::customer().value("hasSubscription", false); }
BRISATIA_JNI(jlong, helper_CustomerHelper, getSubscriptionId) {
    return core::customer().value("subscription", json::object()).value("id", int64_t(0));
}
BRISATIA_JNI(jboolean, helper_CustomerHelper, subscriptionActive) { return subscriptionActive(); }
BRISATIA_JNI(jboolean, helper_CustomerHelper, subscriptionExpired) {
    json subscription = core::customer().value("subscription", json::object());
    return subscription.value("id", int64_t(0)) != 0 && subscription.value("expireDate", int64_t(0)) <= core::now();
}
BRISATIA_JNI(jboolean, helper_CustomerHelper, subscriptionCanceled) {
    return core::customer().value("subscription", json::object()).value("lifecycle", "") == "canceled";
}
// A customer who may not open the product gets its preview.
BRISATIA_JNI(jboolean, helper_CustomerHelper, needUsePreview, jobject product) {
    return guard(jni, [&] { return static_cast<jboolean>(!canAccess(toJson(jni, product)).first); });
}
BRISATIA_JNI(jboolean, helper_CustomerHelper, canAccessRadioChannel, jobject) { return isLogged() && subscriptionActive(); }

// CustomerSystemService: access rules answered from the stored customer, without the network
BRISATIA_JNI(jobject, systemservice_CustomerSystemService, canAccessProduct, jobject product) {
    return guard(jni, [&] {
        auto [allowed, reason] = canAccess(toJson(jni, product));
        return holder(jni, "com/brisatia/systemservice/CustomerSystemServiceCanAccessProductData", {{"canAccess", allowed}, {"reason", reason}});
    });
}
// News audio is for logged customers with an active subscription
BRISATIA_JNI(jobject, systemservice_CustomerSystemService, canAccessNewsItem, jobject) {
    return guard(jni, [&] {
        return holder(jni, "com/brisatia/systemservice/CustomerSystemServiceCanAccessNewsItemData", {{"canAccess", isLogged() && subscriptionActive()}});
    });
}
BRISATIA_JNI(jobject, systemservice_CustomerSystemService, canDownloadProduct, jobject product) {
    return guard(jni, [&] {
        return holder(jni, "com/brisatia/systemservice/CustomerSystemServiceCanDownloadProductData",
                      {{"canDownload", canAccess(toJson(jni, product)).first}});
    });
}
// The lock shows on premium items the customer (guest or not) has no right to.
BRISATIA_JNI(jboolean, systemservice_CustomerSystemService, showProductLocked, jobject product) {
    return guard(jni, [&] { return static_cast<jboolean>(!premiumAllowed(toJson(jni, product))); });
}
// A logged customer with digital licences to spend may exchange one for an item not yet open to them.
BRISATIA_JNI(jboolean, systemservice_CustomerSystemService, canExchangeProduct, jobject product) {
    return guard(jni, [&] {
        json licences = core::customer().value("bundleDigitalLicenses", json::array());
        return static_cast<jboolean>(isLogged() && !licences.empty() && !premiumAllowed(toJson(jni, product)));
    });
}

// EnvironmentHelper: brand flags from the flavour of InitializationData, paths under its store path
BRISATIA_JNI(jboolean, helper_EnvironmentHelper, isBrisatia) { return core::flavor() == "brisatia"; }
BRISATIA_JNI(jboolean, helper_EnvironmentHelper, isVolkswagen) { return core::flavor() == "volkswagen"; }
BRISATIA_JNI(jboolean, helper_EnvironmentHelper, isUreader) { return core::flavor() == "ureader"; }
BRISATIA_JNI(jboolean, helper_EnvironmentHelper, isClaro) { return core::flavor().rfind("claro", 0) == 0; }
BRISATIA_JNI(jboolean, helper_EnvironmentHelper, isClaroEbooks) { return core::flavor() == "claroEbooks"; }
BRISATIA_JNI(jboolean, helper_EnvironmentHelper, isBrisatiaGo) { return core::flavor() == "brisatiaGo"; }
BRISATIA_JNI(jboolean, helper_EnvironmentHelper, isBrisatiaNews) { return core::flavor() == "brisatiaNews"; }
BRISATIA_JNI(jboolean, helper_EnvironmentHelper, isBrisatiaJornais) { return core::flavor() == "brisatiaJornais"; }
BRISATIA_JNI(jboolean, helper_EnvironmentHelper, isBrisatiaKids) { return core::flavor() == "brisatiaKids"; }
BRISATIA_JNI(jboolean, helper_EnvironmentHelper, isBrisatiaMusic) { return core::flavor() == "brisatiaMusic"; }
BRISATIA_JNI(jstring, helper_EnvironmentHelper, getTempFilePath, jstring name) {
    return jstr(jni, join(join(core::storePath(), "temp"), str(jni, name)));
}
BRISATIA_JNI(jstring, helper_EnvironmentHelper, getEpubDownloadFilePath, jlong id, jboolean preview) {
    return jstr(jni, join(core::productDir(id, preview), "book.epub"));
}
BRISATIA_JNI(jstring, helper_EnvironmentHelper, getAudioDir, jlong id, jboolean preview) { return jstr(jni, join(core::productDir(id, preview), "audio")); }
BRISATIA_JNI(jstring, helper_EnvironmentHelper, getNewsAudioDir, jlong newsItemId) {
    return jstr(jni, join(join(join(core::storePath(), "news"), std::to_string(newsItemId)), "audio"));
}

// MarketplaceHelper: the site and media addresses of the marketplace, on the backend server
BRISATIA_JNI(jstring, helper_MarketplaceHelper, getMarketplaceUrl) { return jstr(jni, core::serverUrl()); }
BRISATIA_JNI(jstring, helper_MarketplaceHelper, getMarketplaceMediaUrl) { return jstr(jni, join(core::serverUrl(), "media")); }

// ProductHelper and ProductChapterHelper
BRISATIA_JNI(jboolean, helper_ProductHelper, isPodcastType, jobject product) {
    return guard(jni, [&] { return static_cast<jboolean>(toJson(jni, product).value("catalogType", "") == "podcast"); });
}
BRISATIA_JNI(jboolean, helper_ProductHelper, isActionsType, jobject product) {
    return guard(jni, [&] { return static_cast<jboolean>(toJson(jni, product).value("catalogType", "") == "actions"); });
}
// The content type of a catalogue type: books are audiobooks, magazines are newsstand, the others
// keep their name.
static std::string contentType(const std::string& catalogType) {
    if (catalogType == "book") return "audiobook";
    return catalogType == "ebook-magazine" ? "newsstand" : catalogType;
}
BRISATIA_JNI(jstring, helper_ProductHelper, getContentTypeFromCatalogType, jstring catalogType) {
    return jstr(jni, contentType(str(jni, catalogType)));
}
BRISATIA_JNI(jstring, helper_ProductHelper, getProductMediaType, jobject product) {
    return guard(jni, [&] {
        std::string type = contentType(toJson(jni, product).value("catalogType", ""));
        return jstr(jni, type == "ebook" || type == "newsstand" ? "read" : "listen");
    });
}
BRISATIA_JNI(jint, helper_ProductChapterHelper, getIndexByChapterIdAndList, jlong chapterId, jobject chapters) {
    return guard(jni, [&] {
        json list = toJson(jni, chapters);
        for (size_t i = 0; i < list.size(); i++) if (list[i].value("chapterId", int64_t(0)) == chapterId) return static_cast<jint>(i);
        return static_cast<jint>(-1);
    });
}
// A Findaway chapter's audio field holds "<part>.<chapter>"; without it the part is 0 and the
// chapter is its sequence.
BRISATIA_JNI(jstring, helper_FindawayHelper, getPartNumber, jobject chapter) {
    return guard(jni, [&] {
        std::string audio = toJson(jni, chapter).value("audio", "");
        auto dot = audio.find('.');
        return jstr(jni, dot == std::string::npos ? "0" : audio.substr(0, dot));
    });
}
BRISATIA_JNI(jstring, helper_FindawayHelper, getChapterNumber, jobject chapter) {
    return guard(jni, [&] {
        json value = toJson(jni, chapter);
        std::string audio = value.value("audio", "");
        auto dot = audio.find('.');
        return jstr(jni, dot == std::string::npos ? std::to_string(value.value("sequence", 0)) : audio.substr(dot + 1));
    });
}
BRISATIA_JNI(jboolean, helper_ApplicationDataHelper, isKidsMode) { return store::getBool("start-on-kids-mode", false); }

// FileHelper: paths, and files through the platform service
BRISATIA_JNI(void, io_FileHelper, createDir, jstring path) { files::createDir(str(jni, path)); }
BRISATIA_JNI(void, io_FileHelper, removeFile, jstring path) { files::removeFile(str(jni, path)); }
BRISATIA_JNI(jstring, io_FileHelper, join, jstring first, jstring second) { return jstr(jni, join(str(jni, first), str(jni, second))); }
static std::string filename(std::string path) {
    path = path.substr(0, path.find_first_of("?#"));
    return path.substr(path.find_last_of('/') + 1);
}
BRISATIA_JNI(jstring, io_FileHelper, getFilename, jstring path) { return jstr(jni, filename(str(jni, path))); }
BRISATIA_JNI(jstring, io_FileHelper, getFilenameFromUrl, jstring url) { return jstr(jni, decodeUri(filename(str(jni, url)))); }
// A downloaded chapter's file: the product's audio folder and the name of the url it was saved from
BRISATIA_JNI(jstring, helper_EnvironmentHelper, getAudioFilePath, jlong id, jobject download, jboolean preview) {
    return guard(jni, [&] {
        std::string url = toJson(jni, download).value("data", json::object()).value("file-url", "");
        return jstr(jni, url.empty() ? std::string() : join(join(core::productDir(id, preview), "audio"), decodeUri(filename(url))));
    });
}
BRISATIA_JNI(jstring, io_FileHelper, getExtension, jstring path) {
    std::string name = filename(str(jni, path));
    auto dot = name.find_last_of('.');
    return jstr(jni, dot == std::string::npos ? "" : name.substr(dot));
}

// DateTime and StringHelper
BRISATIA_JNI(jobject, time_DateTime, getCurrentDateTime) {
    return guard(jni, [&] {
        jclass dateClass = findClass(jni, "java/util/Date");
        return jni->NewObject(dateClass, jni->GetMethodID(dateClass, "<init>", "(J)V"), static_cast<jlong>(core::now()));
    });
}
BRISATIA_JNI(jstring, time_DateTime, getCurrentTimestampInSecondsAsString) { return jstr(jni, std::to_string(core::now() / 1000)); }
BRISATIA_JNI(jstring, time_DateTime, getCurrentTimestampInMillisecondsAsString) { return jstr(jni, std::to_string(core::now())); }
// UTC, "yyyy-MM-dd HH:mm:ss"
BRISATIA_JNI(jstring, time_DateTime, getStringFromDateTime, jobject date) {
    return guard(jni, [&] {
        std::time_t seconds = toJson(jni, date).get<int64_t>() / 1000;
        std::tm utc{};
        gmtime_r(&seconds, &utc);
        char text[32];
        std::strftime(text, sizeof text, "%Y-%m-%d %H:%M:%S", &utc);
        return jstr(jni, text);
    });
}
BRISATIA_JNI(jstring, text_StringHelper, decodeUri, jstring value) { return jstr(jni, decodeUri(str(jni, value))); }

// ReferenceHelper: the action and UTM of an app link or install referrer, empty when absent
BRISATIA_JNI(jobject, helper_ReferenceHelper, getReferenceActionByUrl, jstring url) {
    return guard(jni, [&] {
        std::string link = str(jni, url);
        return toJava(jni, "com/brisatia/domain/ReferenceAction",
                      {{"refAction", queryParameter(link, "ref_action")}, {"name", queryParameter(link, "ref_name")}});
    });
}
BRISATIA_JNI(jobject, helper_ReferenceHelper, getReferenceUtmByUrl, jstring url) {
    return guard(jni, [&] {
        std::string link = str(jni, url);
        json utm = json::object();
        for (const char* name : {"source", "medium", "campaign", "term", "content"}) {
            std::string key = std::string("utm") + static_cast<char>(toupper(name[0])) + (name + 1);
            utm[key] = queryParameter(link, std::string("utm_") + name);
        }
        return toJava(jni, "com/brisatia/domain/ReferenceUtm", utm);
    });
}

// EventHelper and SearchItemHelper: new records, not yet stored (id 0)
BRISATIA_JNI(jobject, helper_EventHelper, createWithData, jstring name, jobject data) {
    return guard(jni, [&] {
        return toJava(jni, "com/brisatia/domain/Event",
                      {{"id", 0}, {"name", str(jni, name)}, {"data", toJson(jni, data)}, {"processed", false}, {"createdAt", core::now()}});
    });
}
BRISATIA_JNI(jobject, helper_EventHelper, changeId, jobject event, jlong id) {
    return guard(jni, [&] {
        json value = toJson(jni, event);
        value["id"] = id;
        return toJava(jni, "com/brisatia/domain/Event", value);
    });
}
BRISATIA_JNI(jobject, helper_SearchItemHelper, createWithData, jstring type, jstring text) {
    return guard(jni, [&] {
        return toJava(jni, "com/brisatia/domain/SearchItem", {{"id", 0}, {"type", str(jni, type)}, {"text", str(jni, text)}, {"createdAt", core::now()}});
    });
}

// Login, logout and refreshed data: the core keeps the customer in the store.
BRISATIA_JNI(void, helper_CustomerHelper, onCustomerLogin, jobject customer) {
    guard(jni, [&] { core::setCustomer(toJson(jni, customer)); });
}
