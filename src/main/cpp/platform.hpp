// The Java platform services the core calls back into: key-value store, files, HTTP and log.
#pragma once

#include "jni_support.hpp"

namespace brisatia {

// Keeps a global ref to the Java service; the previous one, if any, is released.
void setStoreService(JNIEnv* env, jobject service);
void setFileService(JNIEnv* env, jobject service);
void setHttpService(JNIEnv* env, jobject service);
void setLogService(JNIEnv* env, jobject service);

// Key-value store (SharedDataPlatformService). Without a service the values live in memory only.
namespace store {
std::string get(const std::string& key, const std::string& fallback = "");
void set(const std::string& key, const std::string& value);
void remove(const std::string& key);
bool has(const std::string& key);
bool getBool(const std::string& key, bool fallback);
void setBool(const std::string& key, bool value);
json getJson(const std::string& key, const json& fallback);
void setJson(const std::string& key, const json& value);
}  // namespace store

// Files (FileHelperPlatformService).
namespace files {
bool createDir(const std::string& path);
bool removeFile(const std::string& path);
bool removeDir(const std::string& path);
bool exists(const std::string& path);
}  // namespace files

// HTTP (HttpClientPlatformService): the HttpResponse record {code, url, body, headers}; code 0
// when the request could not be made.
namespace http {
json request(const std::string& verb, const std::string& url, const json& headers, const std::string& body);
}  // namespace http

// Log (LoggerPlatformService) with the level filter of Logger.setLevel: 0 verbose .. 4 error.
namespace log {
void setLevel(int level);
void write(int level, const std::string& message);
}  // namespace log

}  // namespace brisatia
