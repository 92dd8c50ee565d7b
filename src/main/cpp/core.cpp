#include "core.hpp"
#include "storage.hpp"

#include <chrono>
#include <cstdlib>
#include <mutex>

namespace brisatia::core {
namespace {

std::mutex gMutex;
json gInitialization = json::object(), gDevice = json::object(), gMarketplace = json::object();
jobject gExternalProductService = nullptr;
const char* kVersion = "1.0.0";

// The marketplace of this build's flavour: Brazil, with the featured tabs and contents it shows.
json marketplaceFor(const std::string& flavor) {
    bool news = flavor == "brisatiaNews" || flavor == "brisatiaJornais";
    return {{"marketplaceId", "br"}, {"remoteId", 1}, {"faqUrl", serverUrl() + "/faq"},
            {"imageResourceByLanguage", "pt"}, {"hasKidsMode", flavor == "brisatiaKids"},
            {"hasFacebookLogin", false}, {"hasGoogleLogin", false}, {"hasGoogleSubscription", true},
            {"hasVoucherSubscription", true}, {"hasNewsContent", news}, {"hasRadioContent", news},
            {"hasFeaturedHome", true}, {"hasFeaturedGeneral", true}, {"hasFeaturedAudiobook", true},
            {"hasFeaturedUplay", false}, {"hasFeaturedPodcast", true}, {"hasFeaturedAbridgment", false},
            {"hasFeaturedEbook", true}, {"hasFeaturedNewsstand", false}};
}

}  // namespace

const json& initialization() { return gInitialization; }
const json& device() { return gDevice; }
const json& marketplace() { return gMarketplace; }
std::string flavor() { return gInitialization.value("flavor", ""); }
std::string storePath() { return gInitialization.value("storagePath", ""); }

json customer() { return store::getJson("customer", json::object()); }
void setCustomer(const json& customer) { store::setJson("customer", customer); }
std::string token() { return customer().value("token", ""); }

std::string productDir(int64_t catalogId, bool preview) {
    return storePath() + (preview ? "/previews/" : "/products/") + std::to_string(catalogId);
}

std::string serverUrl() {
    const char* url = std::getenv("BRISATIA_SERVER_URL");
    std::string value = url == nullptr ? "" : url;
    while (!value.empty() && value.back() == '/') value.pop_back();
    return value;
}

int64_t now() {
    return std::chrono::duration_cast<std::chrono::milliseconds>(std::chrono::system_clock::now().time_since_epoch()).count();
}

}  // namespace brisatia::core

using namespace brisatia;

namespace {
jlong newHandle() { return reinterpret_cast<jlong>(new char(0)); }
void freeHandle(jlong handle) { delete reinterpret_cast<char*>(handle); }
}  // namespace

extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* vm, void*) {
    setVm(vm);
    return JNI_VERSION_1_6;
}

BRISATIA_JNI(void, djinni_JNILoader, nativeLoad) {
    guard(jni, [&] { loadRecords(jni); });
}

// ApplicationCore
BRISATIA_JNI(jobject, core_ApplicationCore, shared) {
    return guard(jni, [&] { return newProxy(jni, "com/brisatia/core/ApplicationCore$CppProxy", newHandle()); });
}
BRISATIA_JNI(void, core_ApplicationCore_00024CppProxy, nativeDestroy, jlong handle) { freeHandle(handle); }

BRISATIA_PROXY(void, core_ApplicationCore, native_1initialize, jobject initialization, jobject device) {
    guard(jni, [&] {
        std::lock_guard<std::mutex> lock(core::gMutex);
        core::gInitialization = toJson(jni, initialization);
        core::gDevice = toJson(jni, device);
        core::gMarketplace = core::marketplaceFor(core::flavor());
        db::close();
        log::write(2, "core initialized for " + core::flavor());
    });
}
BRISATIA_PROXY(void, core_ApplicationCore, native_1setExternalProductSystemService, jobject service) {
    std::lock_guard<std::mutex> lock(core::gMutex);
    if (core::gExternalProductService != nullptr) jni->DeleteGlobalRef(core::gExternalProductService);
    core::gExternalProductService = service == nullptr ? nullptr : jni->NewGlobalRef(service);
}
BRISATIA_PROXY(jobject, core_ApplicationCore, native_1getCustomer) {
    return guard(jni, [&] { return toJava(jni, "com/brisatia/domain/Customer", core::customer()); });
}
BRISATIA_PROXY(jobject, core_ApplicationCore, native_1getMarketplace) {
    return guard(jni, [&] { return toJava(jni, "com/brisatia/domain/Marketplace", core::marketplace()); });
}
BRISATIA_PROXY(jobject, core_ApplicationCore, native_1getDeviceData) {
    return guard(jni, [&] { return toJava(jni, "com/brisatia/domain/DeviceData", core::device()); });
}
BRISATIA_PROXY(jstring, core_ApplicationCore, native_1getVersion) { return jstr(jni, core::kVersion); }

// SharedData, FileHelper, HttpClient, Logger: singletons holding their platform service
BRISATIA_JNI(jobject, data_SharedData, shared) {
    return guard(jni, [&] { return newProxy(jni, "com/brisatia/data/SharedData$CppProxy", newHandle()); });
}
BRISATIA_JNI(void, data_SharedData_00024CppProxy, nativeDestroy, jlong handle) { freeHandle(handle); }
BRISATIA_PROXY(void, data_SharedData, native_1setPlatformService, jobject service) { setStoreService(jni, service); }

BRISATIA_JNI(jobject, io_FileHelper, shared) {
    return guard(jni, [&] { return newProxy(jni, "com/brisatia/io/FileHelper$CppProxy", newHandle()); });
}
BRISATIA_JNI(void, io_FileHelper_00024CppProxy, nativeDestroy, jlong handle) { freeHandle(handle); }
BRISATIA_PROXY(void, io_FileHelper, native_1setPlatformService, jobject service) { setFileService(jni, service); }

BRISATIA_JNI(jobject, net_http_HttpClient, shared) {
    return guard(jni, [&] { return newProxy(jni, "com/brisatia/net/http/HttpClient$CppProxy", newHandle()); });
}
BRISATIA_JNI(void, net_http_HttpClient_00024CppProxy, nativeDestroy, jlong handle) { freeHandle(handle); }
BRISATIA_PROXY(void, net_http_HttpClient, native_1setPlatformService, jobject service) { setHttpService(jni, service); }

BRISATIA_JNI(jobject, util_Logger, shared) {
    return guard(jni, [&] { return newProxy(jni, "com/brisatia/util/Logger$CppProxy", newHandle()); });
}
BRISATIA_JNI(void, util_Logger_00024CppProxy, nativeDestroy, jlong handle) { freeHandle(handle); }
BRISATIA_PROXY(void, util_Logger, native_1setPlatformService, jobject service) { setLogService(jni, service); }
BRISATIA_PROXY(void, util_Logger, native_1setLevel, jobject level) {
    guard(jni, [&] {
        static const char* levels[] = {"VERBOSE", "DEBUG", "INFO", "WARNING", "ERROR"};
        std::string name = toJson(jni, level).get<std::string>();
        for (int i = 0; i < 5; i++) if (name == levels[i]) log::setLevel(i);
    });
}
BRISATIA_JNI(void, util_Logger, v, jstring message) { log::write(0, str(jni, message)); }
BRISATIA_JNI(void, util_Logger, d, jstring message) { log::write(1, str(jni, message)); }
BRISATIA_JNI(void, util_Logger, i, jstring message) { log::write(2, str(jni, message)); }
BRISATIA_JNI(void, util_Logger, w, jstring message) { log::write(3, str(jni, message)); }
BRISATIA_JNI(void, util_Logger, e, jstring message) { log::write(4, str(jni, message)); }

// LocalStorage: downloads are removed with their records in part 2 of the core
BRISATIA_JNI(jobject, core_LocalStorage, defaultStorage) {
    return guard(jni, [&] { return newProxy(jni, "com/brisatia/core/LocalStorage$CppProxy", newHandle()); });
}
BRISATIA_JNI(void, core_LocalStorage_00024CppProxy, nativeDestroy, jlong handle) { freeHandle(handle); }
