// The core's calls on the customer's own data on the backend, kept in step with the local tables:
// my list, bookmarks, pauses, events and consumption, news, radio, push, vouchers, purchases and
// the audio-engine licences.
#include "api.hpp"
#include "storage.hpp"

using namespace brisatia;

namespace {

const std::string kCatalogAndList = db::field("catalogId") + " = ? AND " + db::field("listId") + " = ?";

// Stores the product in the customer's list with its chapters; a stored one keeps its download state.
void keepProduct(int64_t listId, const json& product, const json& chapters) {
    int64_t catalogId = product.value("catalogId", int64_t(0));
    json stored = db::first("my_products", kCatalogAndList, {catalogId, listId});
    db::remove("my_products", kCatalogAndList, {catalogId, listId});
    db::insert("my_products", {{"catalogId", catalogId}, {"listId", listId}, {"downloaded", stored.value("downloaded", false)},
                               {"downloadedPartial", stored.value("downloadedPartial", false)}, {"source", "remote"},
                               {"product", product}, {"removed", false}, {"createdAt", stored.value("createdAt", core::now())}});
    if (!chapters.is_array()) return;
    for (const json& chapter : chapters) {
        int64_t chapterId = chapter.value("chapterId", int64_t(0));
        json mine = db::first("my_product_chapters", db::field("chapterId") + " = ?", {chapterId});
        db::remove("my_product_chapters", db::field("chapterId") + " = ?", {chapterId});
        db::insert("my_product_chapters", {{"chapterId", chapterId}, {"catalogId", catalogId}, {"downloaded", mine.value("downloaded", false)},
                                           {"productChapter", chapter}, {"createdAt", core::now()}});
    }
}

// The product and its chapters from the server, into the customer's list.
bool fetchProduct(int64_t catalogId, int64_t listId, const std::string& customerToken) {
    api::Reply reply = api::call("GET", "/v1/products/" + std::to_string(catalogId), nullptr, customerToken);
    if (reply.ok()) keepProduct(listId, reply.body.value("product", json::object()), reply.body.value("chapters", json::array()));
    return reply.ok();
}

int64_t listIdOf(int64_t catalogId) {
    return db::first("my_products", db::field("catalogId") + " = ?", {catalogId}).value("listId", int64_t(0));
}

}  // namespace

// MyProductSystemService: the trailing String is the customer's token
BRISATIA_JNI(jobject, systemservice_MyProductSystemService, updateList, jlong listId, jstring customerToken) {
    return guard(jni, [&] {
        api::Reply reply = api::call("GET", "/v1/my-products?" + api::query({{"listId", std::to_string(listId)}}), nullptr, str(jni, customerToken));
        if (reply.ok()) {
            std::vector<int64_t> kept;
            for (const json& item : reply.body.value("list", json::array())) {
                keepProduct(listId, item.value("product", json::object()), nullptr);
                kept.push_back(item.value("catalogId", int64_t(0)));
            }
            for (const json& local : db::query("my_products", db::field("listId") + " = ?", {listId})) {
                int64_t catalogId = local.value("catalogId", int64_t(0));
                if (std::find(kept.begin(), kept.end(), catalogId) == kept.end()) db::remove("my_products", kCatalogAndList, {catalogId, listId});
            }
        }
        return api::holder(jni, "com/brisatia/systemservice/MyProductSystemServiceUpdateListData", reply);
    });
}
BRISATIA_JNI(jobject, systemservice_MyProductSystemService, add, jlong catalogId, jlong listId, jstring customerToken) {
    return guard(jni, [&] {
        std::string customer = str(jni, customerToken);
        api::Reply reply = api::call("POST", "/v1/my-products", {{"catalogId", catalogId}, {"listId", listId}}, customer);
        if (reply.ok()) fetchProduct(catalogId, listId, customer);
        return api::holder(jni, "com/brisatia/systemservice/MyProductSystemServiceAddData", reply);
    });
}
BRISATIA_JNI(jobject, systemservice_MyProductSystemService, remove, jlong catalogId, jlong listId, jstring customerToken) {
    return guard(jni, [&] {
        api::Reply reply = api::call("DELETE", "/v1/my-products/" + std::to_string(catalogId) + "?" + api::query({{"listId", std::to_string(listId)}}),
                                     nullptr, str(jni, customerToken));
        if (reply.ok()) db::remove("my_products", kCatalogAndList, {catalogId, listId});
        return api::holder(jni, "com/brisatia/systemservice/MyProductSystemServiceRemoveData", reply);
    });
}
// Called with the item's id, its type and the token: the stored product and chapters are refreshed.
BRISATIA_JNI(jobject, systemservice_MyProductSystemService, updateFromRemote, jlong catalogId, jstring, jstring customerToken) {
    return guard(jni, [&] {
        api::Reply reply = api::call("GET", "/v1/products/" + std::to_string(catalogId), nullptr, str(jni, customerToken));
        if (reply.ok()) keepProduct(listIdOf(catalogId), reply.body.value("product", json::object()), reply.body.value("chapters", json::array()));
        return api::holder(jni, "com/brisatia/systemservice/MyProductSystemServiceUpdateFromRemoteData", reply, {{"updated", reply.ok()}});
    });
}

// BookmarkSystemService: local bookmarks sent up, the server's brought down
BRISATIA_JNI(void, systemservice_BookmarkSystemService, add, jobject bookmark) {
    guard(jni, [&] {
        json local = toJson(jni, bookmark);
        api::Reply reply = api::call("POST", "/v1/bookmarks", local, core::token());
        if (!reply.ok()) return;
        int64_t remoteId = reply.body.value("bookmark", json::object()).value("remoteId", int64_t(0));
        db::set("bookmarks", "id = ?", {local.value("id", int64_t(0))}, "remoteId", remoteId);
        db::set("bookmarks", "id = ?", {local.value("id", int64_t(0))}, "uploaded", true);
    });
}
BRISATIA_JNI(jobject, systemservice_BookmarkSystemService, remove, jobject bookmark) {
    return guard(jni, [&] {
        json local = toJson(jni, bookmark);
        api::Reply reply = api::call("DELETE", "/v1/bookmarks/" + std::to_string(local.value("remoteId", int64_t(0))), nullptr, core::token());
        return api::holder(jni, "com/brisatia/systemservice/BookmarkSystemServiceRemoveData", reply);
    });
}
BRISATIA_JNI(void, systemservice_BookmarkSystemService, updateAll, jlong catalogId, jstring, jstring customerToken) {
    guard(jni, [&] {
        api::Reply reply = api::call("GET", "/v1/bookmarks?" + api::query({{"catalogId", std::to_string(catalogId)}}), nullptr, str(jni, customerToken));
        for (json remote : reply.body.value("list", json::array())) {
            if (!reply.ok()) break;
            int64_t remoteId = remote.value("remoteId", int64_t(0));
            if (!db::first("bookmarks", db::field("remoteId") + " = ?", {remoteId}).empty()) continue;
            remote.erase("id");
            remote["uploaded"] = true;
            db::insert("bookmarks", remote);
        }
    });
}

// PauseSystemService, EventSystemService, consumption
BRISATIA_JNI(jobject, systemservice_PauseSystemService, save, jobject pause) {
    return guard(jni, [&] {
        json local = toJson(jni, pause);
        api::Reply reply = api::call("POST", "/v1/pauses", local, local.value("token", "").empty() ? core::token() : local.value("token", ""));
        if (reply.ok()) db::set("pauses", db::field("catalogId") + " = ?", {local.value("catalogId", int64_t(0))}, "uploaded", true);
        return api::holder(jni, "com/brisatia/systemservice/PauseSystemServiceSaveData", reply);
    });
}
BRISATIA_JNI(void, systemservice_EventSystemService, process, jobject event) {
    guard(jni, [&] {
        json local = toJson(jni, event);
        if (api::call("POST", "/v1/events", {{"list", json::array({local})}}, core::token()).ok()) {
            db::set("events", "id = ?", {local.value("id", int64_t(0))}, "processed", true);
        }
    });
}
static jobject consumption(JNIEnv* jni, jobject events, const char* holderClass) {
    json list = toJson(jni, events);
    api::Reply reply = api::call("POST", "/v1/consumption", {{"list", list}}, core::token());
    if (reply.ok()) for (const json& event : list) db::set("events", "id = ?", {event.value("id", int64_t(0))}, "processed", true);
    return api::holder(jni, holderClass, reply);
}
BRISATIA_JNI(jobject, systemservice_CustomerSystemService, registerConsumption, jobject events) {
    return guard(jni, [&] { return consumption(jni, events, "com/brisatia/systemservice/CustomerSystemServiceRegisterConsumptionData"); });
}
BRISATIA_JNI(jobject, systemservice_CustomerSystemService, registerContentConsumption, jobject events) {
    return guard(jni, [&] { return consumption(jni, events, "com/brisatia/systemservice/CustomerSystemServiceRegisterContentConsumptionData"); });
}

// NewsSystemService and MyNewsSystemService
BRISATIA_JNI(jobject, systemservice_NewsSystemService, get, jlong newsItemId, jstring customerToken) {
    return guard(jni, [&] {
        return api::holder(jni, "com/brisatia/systemservice/NewsSystemServiceGetData",
                           api::call("GET", "/v1/news/" + std::to_string(newsItemId), nullptr, str(jni, customerToken)));
    });
}
// The news of a channel, newest first (the backend's order).
BRISATIA_JNI(jobject, systemservice_NewsSystemService, getListByChannel, jlong newsChannelId, jstring customerToken) {
    return guard(jni, [&] {
        return api::holder(jni, "com/brisatia/systemservice/NewsSystemServiceGetListByChannelData",
                           api::call("GET", "/v1/news?" + api::query({{"channelId", std::to_string(newsChannelId)}}), nullptr, str(jni, customerToken)));
    });
}
// The news whose title or text holds the query, newest first.
BRISATIA_JNI(jobject, systemservice_NewsSystemService, search, jstring query, jstring customerToken) {
    return guard(jni, [&] {
        return api::holder(jni, "com/brisatia/systemservice/NewsSystemServiceSearchData",
                           api::call("GET", "/v1/news?" + api::query({{"query", str(jni, query)}}), nullptr, str(jni, customerToken)));
    });
}
static void keepNewsItem(const json& item) {
    int64_t newsItemId = item.value("newsItemId", int64_t(0));
    json stored = db::first("my_news_items", db::field("newsItemId") + " = ?", {newsItemId});
    db::remove("my_news_items", db::field("newsItemId") + " = ?", {newsItemId});
    db::insert("my_news_items", {{"newsItemId", newsItemId}, {"downloaded", stored.value("downloaded", false)}, {"newsItem", item.value("newsItem", json::object())},
                                 {"createdAt", item.value("createdAt", core::now())}});
}
// The customer's saved news and the channels, whose follow and notify choices and order stay local.
BRISATIA_JNI(void, systemservice_MyNewsSystemService, updateList, jstring customerToken) {
    guard(jni, [&] {
        api::Reply reply = api::call("GET", "/v1/my-news", nullptr, str(jni, customerToken));
        if (reply.ok()) {
            db::remove("my_news_items", db::field("downloaded") + " = 0", {});
            for (const json& item : reply.body.value("list", json::array())) keepNewsItem(item);
        }
        api::Reply channels = api::call("GET", "/v1/news-channels");
        for (json channel : channels.body.value("list", json::array())) {
            if (!channels.ok()) break;
            std::string where = db::field("newsChannelId") + " = ?";
            json stored = db::first("news_channels", where, {channel.value("newsChannelId", int64_t(0))});
            if (!stored.empty()) {
                channel["following"] = stored.value("following", false);
                channel["notify"] = stored.value("notify", false);
                channel["weight"] = stored.value("weight", channel.value("weight", 0));
            }
            db::remove("news_channels", where, {channel.value("newsChannelId", int64_t(0))});
            channel.erase("id");
            db::insert("news_channels", channel);
        }
    });
}
BRISATIA_JNI(jobject, systemservice_MyNewsSystemService, add, jlong newsItemId, jstring customerToken) {
    return guard(jni, [&] {
        std::string customer = str(jni, customerToken);
        api::Reply reply = api::call("POST", "/v1/my-news", {{"newsItemId", newsItemId}}, customer);
        if (reply.ok()) {
            api::Reply item = api::call("GET", "/v1/news/" + std::to_string(newsItemId), nullptr, customer);
            if (item.ok()) keepNewsItem({{"newsItemId", newsItemId}, {"newsItem", item.body.value("newsItem", json::object())}});
        }
        return api::holder(jni, "com/brisatia/systemservice/MyNewsSystemServiceAddData", reply);
    });
}

// Out of the list on the backend, then here, with the item's downloaded audio.
BRISATIA_JNI(jobject, systemservice_MyNewsSystemService, remove, jlong newsItemId, jstring customerToken) {
    return guard(jni, [&] {
        api::Reply reply = api::call("DELETE", "/v1/my-news/" + std::to_string(newsItemId), nullptr, str(jni, customerToken));
        if (reply.ok()) {
            db::remove("my_news_items", db::field("newsItemId") + " = ?", {newsItemId});
            files::removeDir(core::storePath() + "/news/" + std::to_string(newsItemId));
        }
        return api::holder(jni, "com/brisatia/systemservice/MyNewsSystemServiceRemoveData", reply);
    });
}

// RadioSystemService
BRISATIA_JNI(jobject, systemservice_RadioSystemService, getChannelsByCategory, jlong categoryId) {
    return guard(jni, [&] {
        return api::holder(jni, "com/brisatia/systemservice/RadioSystemServiceGetChannelsByCategoryData",
                           api::call("GET", "/v1/radio/categories/" + std::to_string(categoryId) + "/channels", nullptr, core::token()));
    });
}
BRISATIA_JNI(jobject, systemservice_RadioSystemService, getCategories) {
    return guard(jni, [&] {
        return api::holder(jni, "com/brisatia/systemservice/RadioSystemServiceGetCategoriesData",
                           api::call("GET", "/v1/radio/categories", nullptr, core::token()));
    });
}
BRISATIA_JNI(jobject, systemservice_RadioSystemService, getCategory, jlong categoryId, jstring customerToken) {
    return guard(jni, [&] {
        return api::holder(jni, "com/brisatia/systemservice/RadioSystemServiceGetCategoryData",
                           api::call("GET", "/v1/radio/categories/" + std::to_string(categoryId), nullptr, str(jni, customerToken)));
    });
}

// PushSystemService
BRISATIA_JNI(void, systemservice_PushSystemService, registerToken, jstring pushToken, jstring customerToken) {
    guard(jni, [&] {
        if (api::call("POST", "/v1/push-token", {{"pushToken", str(jni, pushToken)}}, str(jni, customerToken)).ok()) {
            store::setBool("push-token-sent", true);
        }
    });
}

// VoucherSystemService
BRISATIA_JNI(jobject, systemservice_VoucherSystemService, check, jstring code) {
    return guard(jni, [&] {
        return api::holder(jni, "com/brisatia/systemservice/VoucherSystemServiceCheckData",
                           api::call("GET", "/v1/vouchers/" + api::query({{"", str(jni, code)}}).substr(1), nullptr, core::token()));
    });
}
BRISATIA_JNI(jobject, systemservice_VoucherSystemService, use, jstring code, jlong planId, jlong customerId) {
    return guard(jni, [&] {
        api::Reply reply = api::call("POST", "/v1/vouchers/" + api::query({{"", str(jni, code)}}).substr(1) + "/use",
                                     {{"subscriptionPlanId", planId}, {"customerId", customerId}}, core::token());
        return api::holder(jni, "com/brisatia/systemservice/VoucherSystemServiceUseData", reply);
    });
}

// SubscriptionSystemService: purchases made in the app store, confirmed by the backend
BRISATIA_JNI(jobject, systemservice_SubscriptionSystemService, addGoogleIabPurchase, jobject purchase, jboolean acknowledge) {
    return guard(jni, [&] {
        api::Reply reply = api::call("POST", "/v1/subscriptions/google-iab",
                                     {{"list", json::array({toJson(jni, purchase)})}, {"acknowledge", static_cast<bool>(acknowledge)}}, core::token());
        return api::holder(jni, "com/brisatia/systemservice/SubscriptionSystemServiceAddGoogleIabPurchaseData", reply);
    });
}
BRISATIA_JNI(jobject, systemservice_SubscriptionSystemService, recoveryGoogleIabPurchaseList, jobject purchases, jboolean acknowledge,
             jstring customerToken) {
    return guard(jni, [&] {
        api::Reply reply = api::call("POST", "/v1/subscriptions/google-iab",
                                     {{"list", toJson(jni, purchases)}, {"acknowledge", static_cast<bool>(acknowledge)}}, str(jni, customerToken));
        return api::holder(jni, "com/brisatia/systemservice/SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData", reply);
    });
}

// FindawaySystemService: the audio engine's session and licences, kept when the server grants them
BRISATIA_JNI(jobject, systemservice_FindawaySystemService, getSession, jboolean, jstring customerToken, jboolean keep) {
    return guard(jni, [&] {
        api::Reply reply = api::call("POST", "/v1/findaway/session", json::object(), str(jni, customerToken));
        if (reply.ok() && keep) store::set("findaway-session", reply.body.value("session", ""));
        return api::holder(jni, "com/brisatia/systemservice/FindawaySystemServiceGetSessionData", reply);
    });
}
BRISATIA_JNI(jobject, systemservice_FindawaySystemService, getLicence, jlong catalogId, jstring customerToken, jboolean keep) {
    return guard(jni, [&] {
        api::Reply reply = api::call("POST", "/v1/findaway/licence", {{"catalogId", catalogId}}, str(jni, customerToken));
        if (reply.ok() && keep) {
            json licence = reply.body.value("licence", json::object());
            licence.erase("id");
            licence["catalogId"] = catalogId;
            db::remove("findaway_licences", db::field("catalogId") + " = ?", {catalogId});
            db::insert("findaway_licences", licence);
        }
        return api::holder(jni, "com/brisatia/systemservice/FindawaySystemServiceGetLicenceData", reply);
    });
}
