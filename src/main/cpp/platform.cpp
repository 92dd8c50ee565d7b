#include "platform.hpp"

#include <map>
#include <mutex>

namespace brisatia {
namespace {

std::mutex gMutex;
jobject gStore = nullptr, gFiles = nullptr, gHttp = nullptr, gLog = nullptr;
std::map<std::string, std::string> gMemory;
int gLevel = 0;

void replace(JNIEnv* env, jobject& slot, jobject service) {
    std::lock_guard<std::mutex> lock(gMutex);
    if (slot != nullptr) env->DeleteGlobalRef(slot);
    slot = service == nullptr ? nullptr : env->NewGlobalRef(service);
}

jobject service(jobject& slot) {
    std::lock_guard<std::mutex> lock(gMutex);
    return slot;
}

jmethodID method(JNIEnv* env, jobject target, const char* name, const char* signature) {
    jclass cls = env->GetObjectClass(target);
    jmethodID id = env->GetMethodID(cls, name, signature);
    env->DeleteLocalRef(cls);
    return id;
}

bool fileCall(const char* name, const std::string& path) {
    jobject target = service(gFiles);
    if (target == nullptr) return false;
    JNIEnv* e = env();
    jstring value = jstr(e, path);
    bool result = e->CallBooleanMethod(target, method(e, target, name, "(Ljava/lang/String;)Z"), value);
    e->DeleteLocalRef(value);
    return result;
}

}  // namespace

void setStoreService(JNIEnv* env, jobject service) { replace(env, gStore, service); }
void setFileService(JNIEnv* env, jobject service) { replace(env, gFiles, service); }
void setHttpService(JNIEnv* env, jobject service) { replace(env, gHttp, service); }
void setLogService(JNIEnv* env, jobject service) { replace(env, gLog, service); }

namespace store {

std::string get(const std::string& key, const std::string& fallback) {
    jobject target = service(gStore);
    if (target == nullptr) {
        std::lock_guard<std::mutex> lock(gMutex);
        auto found = gMemory.find(key);
        return found == gMemory.end() ? fallback : found->second;
    }
    JNIEnv* e = env();
    jstring k = jstr(e, key), f = jstr(e, fallback);
    auto value = static_cast<jstring>(e->CallObjectMethod(
        target, method(e, target, "getString", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;"), k, f));
    std::string result = value == nullptr ? fallback : str(e, value);
    e->DeleteLocalRef(k);
    e->DeleteLocalRef(f);
    e->DeleteLocalRef(value);
    return result;
}

void set(const std::string& key, const std::string& value) {
    jobject target = service(gStore);
    if (target == nullptr) {
        std::lock_guard<std::mutex> lock(gMutex);
        gMemory[key] = value;
        return;
    }
    JNIEnv* e = env();
    jstring k = jstr(e, key), v = jstr(e, value);
    e->CallVoidMethod(target, method(e, target, "setString", "(Ljava/lang/String;Ljava/lang/String;)V"), k, v);
    e->DeleteLocalRef(k);
    e->DeleteLocalRef(v);
}

void remove(const std::string& key) {
    jobject target = service(gStore);
    if (target == nullptr) {
        std::lock_guard<std::mutex> lock(gMutex);
        gMemory.erase(key);
        return;
    }
    JNIEnv* e = env();
    jstring k = jstr(e, key);
    e->CallVoidMethod(target, method(e, target, "remove", "(Ljava/lang/String;)V"), k);
    e->DeleteLocalRef(k);
}

bool has(const std::string& key) {
    jobject target = service(gStore);
    if (target == nullptr) {
        std::lock_guard<std::mutex> lock(gMutex);
        return gMemory.count(key) > 0;
    }
    JNIEnv* e = env();
    jstring k = jstr(e, key);
    bool result = e->CallBooleanMethod(target, method(e, target, "has", "(Ljava/lang/String;)Z"), k);
    e->DeleteLocalRef(k);
    return result;
}

bool getBool(const std::string& key, bool fallback) {
    std::string value = get(key);
    return value.empty() ? fallback : value == "true";
}

void setBool(const std::string& key, bool value) { set(key, value ? "true" : "false"); }

json getJson(const std::string& key, const json& fallback) {
    json value = json::parse(get(key), nullptr, false);
    return value.is_discarded() ? fallback : value;
}

void setJson(const std::string& key, const json& value) { set(key, value.dump()); }

}  // namespace store

namespace files {
bool createDir(const std::string& path) { return fileCall("createDir", path); }
bool removeFile(const std::string& path) { return fileCall("removeFile", path); }
bool removeDir(const std::string& path) { return fileCall("removeDir", path); }
bool exists(const std::string& path) { return fileCall("fileExists", path); }
}  // namespace files

namespace http {

json request(const std::string& verb, const std::string& url, const json& headers, const std::string& body) {
    jobject target = service(gHttp);
    if (target == nullptr) return {{"code", 0}, {"url", url}, {"body", ""}, {"headers", json::object()}};
    JNIEnv* e = env();
    jobject request = toJava(e, "com/brisatia/net/http/HttpRequest", {{"method", verb}, {"url", url}, {"headers", headers}, {"body", body}});
    jobject response = e->CallObjectMethod(
        target, method(e, target, "doRequest", "(Lcom/brisatia/net/http/HttpRequest;)Lcom/brisatia/domain/HttpResponse;"), request);
    json result = toJson(e, response);
    e->DeleteLocalRef(request);
    e->DeleteLocalRef(response);
    return result;
}

}  // namespace http

namespace log {

void setLevel(int level) { gLevel = level; }

void write(int level, const std::string& message) {
    static const char* methods[] = {"v", "d", "i", "w", "e"};
    jobject target = service(gLog);
    if (level < gLevel || target == nullptr) return;
    JNIEnv* e = env();
    jstring text = jstr(e, message);
    e->CallVoidMethod(target, method(e, target, methods[level], "(Ljava/lang/String;)V"), text);
    e->DeleteLocalRef(text);
}

}  // namespace log
}  // namespace brisatia
