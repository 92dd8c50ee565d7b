// The core's local tables as the app reads and writes them: bookmarks, chapters, my products and
// their chapters, downloads and the download queue, events, licences, news, pauses, purchases and
// searches; and the removal of downloaded files.
#include "core.hpp"
#include "storage.hpp"

using namespace brisatia;

namespace {

const std::string kCatalogId = db::field("catalogId") + " = ?";
const std::string kChapterId = db::field("chapterId") + " = ?";
const std::string kNewsItemId = db::field("newsItemId") + " = ?";

jobject record(JNIEnv* jni, const char* name, const json& value) {
    return toJava(jni, (std::string("com/brisatia/domain/") + name).c_str(), value);
}

jobject list(JNIEnv* jni, const char* name, const std::vector<json>& values) {
    return toJavaList(jni, (std::string("com/brisatia/domain/") + name).c_str(), json(values));
}

int64_t insertNew(JNIEnv* jni, const char* table, jobject value) {
    json doc = toJson(jni, value);
    doc.erase("id");
    return db::insert(table, doc);
}

// The queue item with the id, or the empty item (itemId 0, NOT_ON_QUEUE).
json queueItem(const std::string& id) {
    json item = db::first("download_queue", db::field("id") + " = ?", {id});
    return item.empty() ? json{{"id", ""}, {"state", "NOT_ON_QUEUE"}} : item;
}

void updateQueueItem(const std::string& id, const std::string& key, const json& value) {
    db::set("download_queue", db::field("id") + " = ?", {id}, key, value);
}

std::string catalogQueueId(jlong catalogId, jlong chapterId, jlong listId) {
    return "catalog-" + std::to_string(catalogId) + "-" + std::to_string(chapterId) + "-" + std::to_string(listId);
}

std::string newsQueueId(jlong newsItemId, jlong listId) { return "news-" + std::to_string(newsItemId) + "-" + std::to_string(listId); }

void setProductDownloaded(int64_t catalogId, bool downloaded, bool partial) {
    db::set("my_products", kCatalogId, {catalogId}, "downloaded", downloaded);
    db::set("my_products", kCatalogId, {catalogId}, "downloadedPartial", partial);
}

}  // namespace

// BookmarkRepository
BRISATIA_JNI(jlong, repository_BookmarkRepository, insert, jobject bookmark) {
    return guard(jni, [&] { return static_cast<jlong>(insertNew(jni, "bookmarks", bookmark)); });
}
BRISATIA_JNI(jobject, repository_BookmarkRepository, findById, jlong id) {
    return guard(jni, [&] { return record(jni, "LocalBookmark", db::first("bookmarks", "id = ?", {id})); });
}
BRISATIA_JNI(jobject, repository_BookmarkRepository, findFirstNotUploaded) {
    return guard(jni, [&] { return record(jni, "LocalBookmark", db::first("bookmarks", db::field("uploaded") + " = 0", {})); });
}
BRISATIA_JNI(jobject, repository_BookmarkRepository, findAllByCatalogIdOrderByBookmarkedAtDesc, jlong catalogId) {
    return guard(jni, [&] {
        return list(jni, "LocalBookmark", db::query("bookmarks", kCatalogId + " AND " + db::field("removed") + " = 0", {catalogId},
                                                    db::field("bookmarkedAt") + " DESC"));
    });
}
BRISATIA_JNI(void, repository_BookmarkRepository, removeById, jlong id) {
    guard(jni, [&] { db::remove("bookmarks", "id = ?", {id}); });
}
// A bookmark whose notes change is sent to the server again
BRISATIA_JNI(void, repository_BookmarkRepository, setNotesById, jlong id, jstring notes) {
    guard(jni, [&] {
        db::set("bookmarks", "id = ?", {id}, "notes", str(jni, notes));
        db::set("bookmarks", "id = ?", {id}, "uploaded", false);
    });
}

// ProductChapterRepository and MyProductChapterRepository
BRISATIA_JNI(jobject, repository_ProductChapterRepository, findAllByCatalogIdOrderBySequence, jlong catalogId, jboolean ascending) {
    return guard(jni, [&] {
        return list(jni, "ProductChapter", db::query("product_chapters", kCatalogId, {catalogId}, db::field("sequence") + (ascending ? " ASC" : " DESC")));
    });
}
BRISATIA_JNI(jobject, repository_MyProductChapterRepository, findByChapterId, jlong chapterId) {
    return guard(jni, [&] { return record(jni, "MyProductChapter", db::first("my_product_chapters", kChapterId, {chapterId})); });
}
BRISATIA_JNI(jobject, repository_MyProductChapterRepository, findFirstByCatalogIdAndDownloadedOrderBySequence, jlong catalogId,
             jboolean downloaded, jboolean ascending) {
    return guard(jni, [&] {
        return record(jni, "MyProductChapter",
                      db::first("my_product_chapters", kCatalogId + " AND " + db::field("downloaded") + " = ?", {catalogId, static_cast<bool>(downloaded)},
                                db::field("productChapter.sequence") + (ascending ? " ASC" : " DESC")));
    });
}
BRISATIA_JNI(void, repository_MyProductChapterRepository, setDownloadedByChapterId, jlong chapterId, jboolean downloaded) {
    guard(jni, [&] { db::set("my_product_chapters", kChapterId, {chapterId}, "downloaded", static_cast<bool>(downloaded)); });
}

// DownloadRepository
BRISATIA_JNI(jlong, repository_DownloadRepository, insert, jobject download) {
    return guard(jni, [&] { return static_cast<jlong>(insertNew(jni, "downloads", download)); });
}
BRISATIA_JNI(jobject, repository_DownloadRepository, findByCatalogIdAndChapterId, jlong catalogId, jlong chapterId) {
    return guard(jni, [&] { return record(jni, "Download", db::first("downloads", kCatalogId + " AND " + kChapterId, {catalogId, chapterId})); });
}
BRISATIA_JNI(jobject, repository_DownloadRepository, findByNewsItemId, jlong newsItemId) {
    return guard(jni, [&] { return record(jni, "Download", db::first("downloads", kNewsItemId, {newsItemId})); });
}

// EventRepository, EventHelper.setEventProcessingAsDone, SearchItemRepository
BRISATIA_JNI(jlong, repository_EventRepository, insert, jobject event) {
    return guard(jni, [&] { return static_cast<jlong>(insertNew(jni, "events", event)); });
}
// The events the uploaders still have to send, oldest first.
BRISATIA_JNI(jobject, repository_EventRepository, findAllNotProcessed) {
    return guard(jni, [&] { return list(jni, "Event", db::query("events", db::field("processed") + " = 0", {})); });
}
BRISATIA_JNI(void, helper_EventHelper, setEventProcessingAsDone, jobject event) {
    guard(jni, [&] { db::set("events", "id = ?", {toJson(jni, event).value("id", int64_t(0))}, "processed", true); });
}
BRISATIA_JNI(jlong, repository_SearchItemRepository, insert, jobject item) {
    return guard(jni, [&] { return static_cast<jlong>(insertNew(jni, "search_items", item)); });
}

// FindawayLicenceRepository
BRISATIA_JNI(jobject, repository_FindawayLicenceRepository, findByCatalogId, jlong catalogId) {
    return guard(jni, [&] { return record(jni, "FindawayLicence", db::first("findaway_licences", kCatalogId, {catalogId})); });
}

// MyNewsItemRepository and NewsChannelRepository
BRISATIA_JNI(jobject, repository_MyNewsItemRepository, findAllOrderByCreatedAtDesc) {
    return guard(jni, [&] { return list(jni, "MyNewsItem", db::query("my_news_items", "1", {}, db::field("createdAt") + " DESC")); });
}
BRISATIA_JNI(jobject, repository_MyNewsItemRepository, findByNewsItemId, jlong newsItemId) {
    return guard(jni, [&] { return record(jni, "MyNewsItem", db::first("my_news_items", kNewsItemId, {newsItemId})); });
}
BRISATIA_JNI(jboolean, repository_MyNewsItemRepository, hasByNewsItemId, jlong newsItemId) {
    return guard(jni, [&] { return static_cast<jboolean>(!db::first("my_news_items", kNewsItemId, {newsItemId}).empty()); });
}
BRISATIA_JNI(void, repository_MyNewsItemRepository, setDownloadedByNewsItemId, jlong newsItemId, jboolean downloaded) {
    guard(jni, [&] { db::set("my_news_items", kNewsItemId, {newsItemId}, "downloaded", static_cast<bool>(downloaded)); });
}
BRISATIA_JNI(jobject, repository_NewsChannelRepository, findByNewsChannelId, jlong channelId) {
    return guard(jni, [&] { return record(jni, "NewsChannel", db::first("news_channels", db::field("newsChannelId") + " = ?", {channelId})); });
}
// The channels the customer follows, in their order (weight): the tabs of the news screen.
BRISATIA_JNI(jobject, repository_NewsChannelRepository, findAllFollowingOrderByWeight) {
    return guard(jni, [&] { return list(jni, "NewsChannel", db::query("news_channels", db::field("following") + " = 1", {}, db::field("weight"))); });
}
// Every channel in the customer's order (the channel-management screen).
BRISATIA_JNI(jobject, repository_NewsChannelRepository, findAllOrderByWeight) {
    return guard(jni, [&] { return list(jni, "NewsChannel", db::query("news_channels", "1", {}, db::field("weight"))); });
}
// The order (weight) and notify choice the channel-management screen gives each followed channel.
BRISATIA_JNI(void, repository_NewsChannelRepository, updateForChannels, jobject channels) {
    guard(jni, [&] {
        for (const json& channel : toJson(jni, channels)) {
            json id = channel.value("newsChannelId", int64_t(0));
            db::set("news_channels", db::field("newsChannelId") + " = ?", {id}, "weight", channel.value("weight", 0));
            db::set("news_channels", db::field("newsChannelId") + " = ?", {id}, "notify", channel.value("notify", false));
        }
    });
}
BRISATIA_JNI(void, repository_NewsChannelRepository, setFollowingByNewsChannelId, jlong channelId, jboolean following) {
    guard(jni, [&] { db::set("news_channels", db::field("newsChannelId") + " = ?", {channelId}, "following", static_cast<bool>(following)); });
}
BRISATIA_JNI(void, repository_NewsChannelRepository, setNotifyByNewsChannelId, jlong channelId, jboolean notify) {
    guard(jni, [&] { db::set("news_channels", db::field("newsChannelId") + " = ?", {channelId}, "notify", static_cast<bool>(notify)); });
}

// MyProductRepository
BRISATIA_JNI(jobject, repository_MyProductRepository, findWithProductByCatalogIdAndListId, jlong catalogId, jlong listId) {
    return guard(jni, [&] {
        return record(jni, "MyProduct", db::first("my_products", kCatalogId + " AND " + db::field("listId") + " = ?", {catalogId, listId}));
    });
}
BRISATIA_JNI(jboolean, repository_MyProductRepository, hasByCatalogIdAndListId, jlong catalogId, jlong listId) {
    return guard(jni, [&] {
        return static_cast<jboolean>(!db::first("my_products", kCatalogId + " AND " + db::field("listId") + " = ?", {catalogId, listId}).empty());
    });
}
// The list's products whose title or author holds the text, of the chosen content types, downloaded
// only when asked, by latest addition, title or author.
BRISATIA_JNI(jobject, repository_MyProductRepository, search, jobject options) {
    return guard(jni, [&] {
        json o = toJson(jni, options);
        std::string where = db::field("listId") + " = ? AND " + db::field("removed") + " = 0";
        std::vector<json> values{o.value("listId", int64_t(0))};
        std::string text = o.value("text", "");
        if (!text.empty()) {
            where += " AND (" + db::field("product.title") + " LIKE ? OR " + db::field("product.author") + " LIKE ?)";
            values.push_back("%" + text + "%");
            values.push_back("%" + text + "%");
        }
        json types = o.value("catalogTypeList", json::array());
        if (!types.empty()) {
            std::string marks;
            for (const json& type : types) {
                marks += marks.empty() ? "?" : ",?";
                values.push_back(type);
            }
            where += " AND " + db::field("product.catalogType") + " IN (" + marks + ")";
        }
        if (o.value("downloaded", "") == "DOWNLOADED") where += " AND " + db::field("downloaded") + " = 1";
        std::string sort = o.value("orderField", "latest");
        std::string order = sort == "title" ? db::field("product.title") : sort == "author" ? db::field("product.author") : db::field("createdAt");
        order += o.value("orderAscensing", "") == "ASCENDING" ? " ASC" : " DESC";
        return list(jni, "MyProduct", db::query("my_products", where, values, order));
    });
}

// PauseRepository and PurchaseRepository
BRISATIA_JNI(jobject, repository_PauseRepository, findByCatalogId, jlong catalogId) {
    return guard(jni, [&] { return record(jni, "LocalPause", db::first("pauses", kCatalogId, {catalogId})); });
}
// One pause per item: a new one replaces the item's earlier pause.
BRISATIA_JNI(void, repository_PauseRepository, add, jobject pause) {
    guard(jni, [&] {
        json doc = toJson(jni, pause);
        db::remove("pauses", kCatalogId, {doc.value("catalogId", int64_t(0))});
        doc.erase("id");
        db::insert("pauses", doc);
    });
}
BRISATIA_JNI(jobject, repository_PauseRepository, findAllNotUploaded) {
    return guard(jni, [&] { return list(jni, "LocalPause", db::query("pauses", db::field("uploaded") + " = 0", {})); });
}
BRISATIA_JNI(void, repository_PurchaseRepository, truncate) {
    guard(jni, [&] { db::remove("purchases", "1", {}); });
}
BRISATIA_JNI(jlong, repository_PurchaseRepository, insert, jobject purchase) {
    return guard(jni, [&] { return static_cast<jlong>(insertNew(jni, "purchases", purchase)); });
}
BRISATIA_JNI(jobject, repository_PurchaseRepository, findAllNotUploaded) {
    return guard(jni, [&] { return list(jni, "Purchase", db::query("purchases", db::field("uploaded") + " = 0", {})); });
}
BRISATIA_JNI(jobject, repository_PurchaseRepository, findByOrderId, jstring orderId) {
    return guard(jni, [&] { return record(jni, "Purchase", db::first("purchases", db::field("orderId") + " = ?", {str(jni, orderId)})); });
}
BRISATIA_JNI(void, repository_PurchaseRepository, setUploadedById, jlong id, jboolean uploaded) {
    guard(jni, [&] { db::set("purchases", "id = ?", {id}, "uploaded", static_cast<bool>(uploaded)); });
}

// DownloadQueueSystemService: the queue, in the order items were added
BRISATIA_JNI(void, systemservice_DownloadQueueSystemService, addCatalogItem, jlong catalogId, jstring catalogType, jlong chapterId,
             jlong listId, jstring engine) {
    guard(jni, [&] {
        std::string id = catalogQueueId(catalogId, chapterId, listId);
        if (!queueItem(id)["id"].get<std::string>().empty()) return;
        db::insert("download_queue", {{"id", id}, {"downloadItemType", "catalog"}, {"state", "ON_QUEUE"}, {"itemId", catalogId},
                                      {"itemType", str(jni, catalogType)}, {"subItemId", chapterId}, {"currentSubItemId", chapterId},
                                      {"progress", 0}, {"latestProgressUpdate", 0}, {"extData", {{"list-id", std::to_string(listId)}}},
                                      {"engine", str(jni, engine)}});
    });
}
BRISATIA_JNI(void, systemservice_DownloadQueueSystemService, addNewsItem, jlong newsItemId, jlong listId) {
    guard(jni, [&] {
        std::string id = newsQueueId(newsItemId, listId);
        if (!queueItem(id)["id"].get<std::string>().empty()) return;
        db::insert("download_queue", {{"id", id}, {"downloadItemType", "news"}, {"state", "ON_QUEUE"}, {"itemId", newsItemId},
                                      {"itemType", "news"}, {"subItemsTotal", 1}, {"extData", {{"list-id", std::to_string(listId)}}}});
    });
}
BRISATIA_JNI(jobject, systemservice_DownloadQueueSystemService, getAll) {
    return guard(jni, [&] { return list(jni, "DownloadQueueItem", db::query("download_queue", "1", {})); });
}
// A chapter queued with its whole product reads as the product's item while it is the one downloading.
BRISATIA_JNI(jobject, systemservice_DownloadQueueSystemService, getByCatalogItem, jlong catalogId, jstring, jlong chapterId, jlong listId, jstring) {
    return guard(jni, [&] {
        json item = queueItem(catalogQueueId(catalogId, chapterId, listId));
        if (item["id"].get<std::string>().empty() && chapterId != 0) {
            json whole = queueItem(catalogQueueId(catalogId, 0, listId));
            if (whole.value("currentSubItemId", int64_t(0)) == chapterId) item = whole;
        }
        return record(jni, "DownloadQueueItem", item);
    });
}
BRISATIA_JNI(jobject, systemservice_DownloadQueueSystemService, getByNewsItem, jlong newsItemId, jlong listId) {
    return guard(jni, [&] { return record(jni, "DownloadQueueItem", queueItem(newsQueueId(newsItemId, listId))); });
}
BRISATIA_JNI(jobject, systemservice_DownloadQueueSystemService, getByQueueItemId, jstring id) {
    return guard(jni, [&] { return record(jni, "DownloadQueueItem", queueItem(str(jni, id))); });
}
// The oldest item still waiting or in progress; the empty item when there is none.
BRISATIA_JNI(jobject, systemservice_DownloadQueueSystemService, getFirstAvailableItem) {
    return guard(jni, [&] {
        json item = db::first("download_queue", db::field("state") + " IN ('ON_QUEUE', 'PROCESSING', 'DOWNLOADING')", {});
        return record(jni, "DownloadQueueItem", item.empty() ? queueItem("") : item);
    });
}
BRISATIA_JNI(jboolean, systemservice_DownloadQueueSystemService, isEmpty) {
    return guard(jni, [&] { return static_cast<jboolean>(db::query("download_queue", "1", {}).empty()); });
}
// Progress is stored at most once a second.
BRISATIA_JNI(jboolean, systemservice_DownloadQueueSystemService, isLatestProgressUpdateExpired, jstring id) {
    return guard(jni, [&] { return static_cast<jboolean>(core::now() - queueItem(str(jni, id)).value("latestProgressUpdate", int64_t(0)) >= 1000); });
}
BRISATIA_JNI(void, systemservice_DownloadQueueSystemService, remove, jstring id) {
    guard(jni, [&] { db::remove("download_queue", db::field("id") + " = ?", {str(jni, id)}); });
}
// Recounts the item's chapters; it is DOWNLOADED once every one of them is.
BRISATIA_JNI(jobject, systemservice_DownloadQueueSystemService, updateCounter, jstring queueItemId) {
    return guard(jni, [&] {
        std::string id = str(jni, queueItemId);
        json item = queueItem(id);
        int64_t total = 0, downloaded = 0;
        if (item.value("downloadItemType", "") == "news") {
            total = 1;
            downloaded = db::first("my_news_items", kNewsItemId, {item.value("itemId", int64_t(0))}).value("downloaded", false) ? 1 : 0;
        } else {
            int64_t chapterId = item.value("subItemId", int64_t(0));
            std::string where = chapterId != 0 ? kChapterId : kCatalogId;
            for (const json& chapter : db::query("my_product_chapters", where, {chapterId != 0 ? chapterId : item.value("itemId", int64_t(0))})) {
                total++;
                if (chapter.value("downloaded", false)) downloaded++;
            }
        }
        if (!item["id"].get<std::string>().empty()) {
            item["subItemsTotal"] = total;
            item["subItemsTotalDownloaded"] = downloaded;
            if (total > 0 && downloaded >= total) item["state"] = "DOWNLOADED";
            updateQueueItem(id, "subItemsTotal", total);
            updateQueueItem(id, "subItemsTotalDownloaded", downloaded);
            updateQueueItem(id, "state", item["state"]);
        }
        return record(jni, "DownloadQueueItem", item);
    });
}
BRISATIA_JNI(void, systemservice_DownloadQueueSystemService, updateCurrentSubItemId, jstring id, jlong subItemId) {
    guard(jni, [&] { updateQueueItem(str(jni, id), "currentSubItemId", subItemId); });
}
BRISATIA_JNI(void, systemservice_DownloadQueueSystemService, updateErrorMessage, jstring id, jstring message) {
    guard(jni, [&] { updateQueueItem(str(jni, id), "errorMessage", str(jni, message)); });
}
BRISATIA_JNI(void, systemservice_DownloadQueueSystemService, updateProgress, jstring id, jint progress) {
    guard(jni, [&] {
        updateQueueItem(str(jni, id), "progress", progress);
        updateQueueItem(str(jni, id), "latestProgressUpdate", core::now());
    });
}
BRISATIA_JNI(void, systemservice_DownloadQueueSystemService, updateState, jstring id, jobject state) {
    guard(jni, [&] { updateQueueItem(str(jni, id), "state", toJson(jni, state)); });
}

// MyProductSystemService: downloaded flags and the removal of downloaded files
BRISATIA_JNI(void, systemservice_MyProductSystemService, setProductDownloadedIfAllChaptersWasDownloadedByCatalogId, jlong catalogId) {
    guard(jni, [&] {
        std::vector<json> chapters = db::query("my_product_chapters", kCatalogId, {catalogId});
        size_t downloaded = 0;
        for (const json& chapter : chapters) if (chapter.value("downloaded", false)) downloaded++;
        setProductDownloaded(catalogId, !chapters.empty() && downloaded == chapters.size(), downloaded > 0 && downloaded < chapters.size());
    });
}
BRISATIA_JNI(void, systemservice_MyProductSystemService, removeFilesByProduct, jobject product) {
    guard(jni, [&] {
        int64_t catalogId = toJson(jni, product).value("catalogId", int64_t(0));
        files::removeDir(core::productDir(catalogId, false));
        files::removeDir(core::productDir(catalogId, true));
        db::remove("downloads", kCatalogId, {catalogId});
        db::set("my_product_chapters", kCatalogId, {catalogId}, "downloaded", false);
        setProductDownloaded(catalogId, false, false);
    });
}
BRISATIA_JNI(void, systemservice_MyProductSystemService, removeFilesByProductAndChapter, jobject product, jobject chapter) {
    guard(jni, [&] {
        int64_t catalogId = toJson(jni, product).value("catalogId", int64_t(0));
        int64_t chapterId = toJson(jni, chapter).value("chapterId", int64_t(0));
        json download = db::first("downloads", kCatalogId + " AND " + kChapterId, {catalogId, chapterId});
        std::string url = download.value("data", json::object()).value("file-url", "");
        std::string name = url.substr(url.find_last_of('/') + 1);
        if (!name.empty()) files::removeFile(core::productDir(catalogId, false) + "/audio/" + name);
        db::remove("downloads", kCatalogId + " AND " + kChapterId, {catalogId, chapterId});
        db::set("my_product_chapters", kChapterId, {chapterId}, "downloaded", false);
        bool anyLeft = !db::query("my_product_chapters", kCatalogId + " AND " + db::field("downloaded") + " = 1", {catalogId}).empty();
        setProductDownloaded(catalogId, false, anyLeft);
    });
}

// LocalStorage: every downloaded file and the records of downloads
BRISATIA_PROXY(void, core_LocalStorage, native_1removeAllDownloads) {
    guard(jni, [&] {
        files::removeDir(core::storePath() + "/products");
        files::removeDir(core::storePath() + "/previews");
        files::removeDir(core::storePath() + "/news");
        db::remove("downloads", "1", {});
        db::remove("download_queue", "1", {});
        db::set("my_product_chapters", "1", {}, "downloaded", false);
        db::set("my_news_items", "1", {}, "downloaded", false);
        db::set("my_products", "1", {}, "downloaded", false);
        db::set("my_products", "1", {}, "downloadedPartial", false);
    });
}
