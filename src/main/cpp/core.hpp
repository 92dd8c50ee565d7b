// The process-wide state of the core (ApplicationCore) and the JNI entry-point helpers.
#pragma once

#include "jni_support.hpp"
#include "platform.hpp"

#include <exception>

// JNI entry point of com.brisatia.<cls>.<name>; a C++ exception becomes a Java RuntimeException.
#define BRISATIA_JNI(ret, cls, name, ...) extern "C" JNIEXPORT ret JNICALL Java_com_brisatia_##cls##_##name(JNIEnv* jni, jclass, ##__VA_ARGS__)
#define BRISATIA_PROXY(ret, cls, name, ...) extern "C" JNIEXPORT ret JNICALL Java_com_brisatia_##cls##_00024CppProxy_##name(JNIEnv* jni, jobject, jlong, ##__VA_ARGS__)

namespace brisatia {

template <typename F>
auto guard(JNIEnv* env, F body) -> decltype(body()) {
    try {
        return body();
    } catch (const std::exception& error) {
        throwJava(env, error.what());
        return decltype(body())();
    }
}

namespace core {
const json& initialization();
const json& device();
const json& marketplace();
std::string flavor();
std::string storePath();
// The stored customer, or the guest (customerId 0, no token) when nobody is logged in.
json customer();
void setCustomer(const json& customer);
// The stored customer's token; empty for the guest.
std::string token();
// Where a product's downloaded files live: <store path>/products/<id> (previews: /previews/<id>).
std::string productDir(int64_t catalogId, bool preview);
// Base URL of the backend: the BRISATIA_SERVER_URL setting; empty when unset (requests fail).
std::string serverUrl();
int64_t now();
}  // namespace core

}  // namespace brisatia
