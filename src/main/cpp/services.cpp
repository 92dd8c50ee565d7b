// The core's calls that reach the backend: customer session, catalogue, categories and featured pages.
#include "api.hpp"
#include "storage.hpp"

using namespace brisatia;

namespace {

// A customer the server sends back becomes the stored, current one.
void storeCustomer(const api::Reply& reply) {
    if (reply.ok() && reply.body.contains("customer")) core::setCustomer(reply.body["customer"]);
}

// The chapters of a product are kept in the local chapter table.
void cacheChapters(int64_t catalogId, const json& chapters) {
    if (!chapters.is_array()) return;
    db::remove("product_chapters", db::field("catalogId") + " = ?", {catalogId});
    for (json chapter : chapters) {
        chapter.erase("id");
        db::insert("product_chapters", chapter);
    }
}

}  // namespace

// CustomerSystemService
BRISATIA_JNI(jobject, systemservice_CustomerSystemService, login, jstring email, jstring password, jstring platform) {
    return guard(jni, [&] {
        api::Reply reply = api::call("POST", "/v1/customer/login",
                                     {{"email", str(jni, email)}, {"password", str(jni, password)}, {"platform", str(jni, platform)}});
        storeCustomer(reply);
        return api::holder(jni, "com/brisatia/systemservice/CustomerSystemServiceLoginData", reply);
    });
}
BRISATIA_JNI(jobject, systemservice_CustomerSystemService, loginWithSmsStart, jstring phone, jstring countryCode, jstring platform) {
    return guard(jni, [&] {
        api::Reply reply = api::call("POST", "/v1/customer/login/sms/start",
                                     {{"phone", str(jni, phone)}, {"countryCode", str(jni, countryCode)}, {"platform", str(jni, platform)}});
        return api::holder(jni, "com/brisatia/systemservice/CustomerSystemServiceLoginWithSmsStartData", reply);
    });
}
BRISATIA_JNI(jobject, systemservice_CustomerSystemService, loginWithSmsValidate, jstring phone, jstring countryCode, jstring code,
             jstring platform) {
    return guard(jni, [&] {
        api::Reply reply = api::call("POST", "/v1/customer/login/sms/validate",
                                     {{"phone", str(jni, phone)}, {"countryCode", str(jni, countryCode)}, {"code", str(jni, code)},
                                      {"platform", str(jni, platform)}});
        storeCustomer(reply);
        return api::holder(jni, "com/brisatia/systemservice/CustomerSystemServiceLoginWithSmsValidateData", reply);
    });
}
BRISATIA_JNI(jobject, systemservice_CustomerSystemService, signup, jstring name, jstring email, jstring password, jstring language,
             jstring birthDate, jboolean newsletter) {
    return guard(jni, [&] {
        api::Reply reply = api::call("POST", "/v1/customer/signup",
                                     {{"name", str(jni, name)}, {"email", str(jni, email)}, {"password", str(jni, password)},
                                      {"language", str(jni, language)}, {"birthDate", str(jni, birthDate)}, {"newsletter", static_cast<bool>(newsletter)}});
        return api::holder(jni, "com/brisatia/systemservice/CustomerSystemServiceSignupData", reply);
    });
}
// The callers pass the customer's token.
BRISATIA_JNI(jobject, systemservice_CustomerSystemService, getData, jstring customerToken) {
    return guard(jni, [&] {
        api::Reply reply = api::call("GET", "/v1/customer", nullptr, str(jni, customerToken));
        storeCustomer(reply);
        return api::holder(jni, "com/brisatia/systemservice/CustomerSystemServiceGetData", reply);
    });
}
// The session ends on the server and here: the guest is the current customer again.
BRISATIA_JNI(jobject, systemservice_CustomerSystemService, logout, jstring) {
    return guard(jni, [&] {
        api::Reply reply = api::call("POST", "/v1/customer/logout", json::object(), core::token());
        store::remove("customer");
        return api::holder(jni, "com/brisatia/systemservice/CustomerSystemServiceLogoutData", reply);
    });
}

// The customer's digital licences: a page of them (of the products of the given libraries, all
// when none is given; searchField is words of the title, searchOrdering true for the nearest expiry first).
BRISATIA_JNI(jobject, systemservice_CustomerSystemService, getMyLicenses, jobject libraryIds, jint offset, jint limit, jstring searchField,
             jboolean searchOrdering) {
    return guard(jni, [&] {
        std::string libraries;
        for (const json& id : toJson(jni, libraryIds)) libraries += (libraries.empty() ? "" : ",") + id.get<std::string>();
        api::Reply reply = api::call("GET", "/v1/licenses?" + api::query({{"libraryIds", libraries}, {"offset", std::to_string(offset)},
                                                                         {"limit", std::to_string(limit)}, {"search", str(jni, searchField)},
                                                                         {"ascending", searchOrdering ? "true" : "false"}}),
                                     nullptr, core::token());
        return api::holder(jni, "com/brisatia/systemservice/CustomerSystemServiceGetMyLicensesData", reply);
    });
}
// An exchange gives the licence to the other product; the customer sent back becomes the current one.
BRISATIA_JNI(jobject, systemservice_CustomerSystemService, exchangeLicense, jlong licenseId, jlong catalogId) {
    return guard(jni, [&] {
        api::Reply reply = api::call("POST", "/v1/licenses/" + std::to_string(licenseId) + "/exchange", {{"catalogId", catalogId}}, core::token());
        storeCustomer(reply);
        return api::holder(jni, "com/brisatia/systemservice/CustomerSystemServiceExchangeLicenseData", reply);
    });
}

// ProductSystemService: the trailing String of these calls is the customer's token
BRISATIA_JNI(jobject, systemservice_ProductSystemService, get, jlong catalogId, jboolean, jstring customerToken) {
    return guard(jni, [&] {
        api::Reply reply = api::call("GET", "/v1/products/" + std::to_string(catalogId), nullptr, str(jni, customerToken));
        if (reply.ok()) cacheChapters(catalogId, reply.body.value("chapters", json()));
        return api::holder(jni, "com/brisatia/systemservice/ProductSystemServiceGetData", reply);
    });
}
BRISATIA_JNI(jobject, systemservice_ProductSystemService, getChapters, jlong catalogId, jstring customerToken) {
    return guard(jni, [&] {
        api::Reply reply = api::call("GET", "/v1/products/" + std::to_string(catalogId) + "/chapters", nullptr, str(jni, customerToken));
        if (reply.ok()) cacheChapters(catalogId, reply.body.value("list", json()));
        return api::holder(jni, "com/brisatia/systemservice/ProductSystemServiceGetChaptersData", reply);
    });
}
// Called with the chapter's id and the token.
BRISATIA_JNI(jobject, systemservice_ProductSystemService, getChapter, jlong chapterId, jstring customerToken) {
    return guard(jni, [&] {
        api::Reply reply = api::call("GET", "/v1/chapters/" + std::to_string(chapterId), nullptr, str(jni, customerToken));
        return api::holder(jni, "com/brisatia/systemservice/ProductSystemServiceGetChapter", reply);
    });
}
BRISATIA_JNI(jobject, systemservice_ProductSystemService, getPodcastInfoByCatalogId, jlong catalogId) {
    return guard(jni, [&] {
        api::Reply reply = api::call("GET", "/v1/products/" + std::to_string(catalogId) + "/podcast-info");
        return api::holder(jni, "com/brisatia/systemservice/ProductSystemServiceGetPodcastInfoByCatalogIdData", reply);
    });
}
// The first argument names the criterion (e.g. "bySubscriberAudience").
BRISATIA_JNI(jobject, systemservice_ProductSystemService, getListByFilterCriteria, jstring criteria, jlong categoryId, jlong budId,
             jint offset, jint limit) {
    return guard(jni, [&] {
        std::string q = api::query({{"criteria", str(jni, criteria)}, {"categoryId", std::to_string(categoryId)},
                                    {"budId", std::to_string(budId)}, {"offset", std::to_string(offset)}, {"limit", std::to_string(limit)}});
        api::Reply reply = api::call("GET", "/v1/products?" + q, nullptr, core::token());
        return api::holder(jni, "com/brisatia/systemservice/ProductSystemServiceGetListByFilterCriteriaData", reply);
    });
}

// The products of a category, of a featured carousel and of a series, a page at a time (the
// category's order is the server's).
BRISATIA_JNI(jobject, systemservice_ProductSystemService, getListByCategory, jlong categoryId, jlong, jint offset, jint limit) {
    return guard(jni, [&] {
        std::string q = api::query({{"categoryId", std::to_string(categoryId)}, {"offset", std::to_string(offset)}, {"limit", std::to_string(limit)}});
        api::Reply reply = api::call("GET", "/v1/products?" + q, nullptr, core::token());
        return api::holder(jni, "com/brisatia/systemservice/ProductSystemServiceGetListByCategoryData", reply);
    });
}
BRISATIA_JNI(jobject, systemservice_ProductSystemService, getListByCarrouselId, jlong carrouselId, jint offset, jint limit) {
    return guard(jni, [&] {
        std::string q = api::query({{"offset", std::to_string(offset)}, {"limit", std::to_string(limit)}});
        api::Reply reply = api::call("GET", "/v1/carousels/" + std::to_string(carrouselId) + "?" + q, nullptr, core::token());
        return api::holder(jni, "com/brisatia/systemservice/ProductSystemServiceGetListByCarrouselIdData", reply);
    });
}
BRISATIA_JNI(jobject, systemservice_ProductSystemService, getListBySerieId, jlong serieId, jint offset, jint limit) {
    return guard(jni, [&] {
        std::string q = api::query({{"serieId", std::to_string(serieId)}, {"offset", std::to_string(offset)}, {"limit", std::to_string(limit)}});
        api::Reply reply = api::call("GET", "/v1/products?" + q, nullptr, core::token());
        return api::holder(jni, "com/brisatia/systemservice/ProductSystemServiceGetListBySerieIdData", reply);
    });
}
// CategorySystemService and FeaturedSystemService
BRISATIA_JNI(jobject, systemservice_CategorySystemService, getList) {
    return guard(jni, [&] {
        return api::holder(jni, "com/brisatia/systemservice/CategorySystemServiceGetListData", api::call("GET", "/v1/categories"));
    });
}
BRISATIA_JNI(jobject, systemservice_FeaturedSystemService, getDataById, jlong pageLayoutId, jstring remoteConfigValue) {
    return guard(jni, [&] {
        api::Reply reply = api::call("GET", "/v1/featured/" + std::to_string(pageLayoutId) + "?" + api::query({{"config", str(jni, remoteConfigValue)}}),
                                     nullptr, core::token());
        return api::holder(jni, "com/brisatia/systemservice/FeaturedSystemServiceGetDataByIdData", reply);
    });
}
