// JNI support of the core: the Java VM, strings, and the record translators that carry records
// across the boundary as JSON objects (keys are the Java field names without their "m" prefix).
#pragma once

#include <jni.h>
#include <nlohmann/json.hpp>
#include <string>

namespace brisatia {

using json = nlohmann::json;

void setVm(JavaVM* vm);
// The current thread's JNIEnv; threads the core starts are attached on first use.
JNIEnv* env();

std::string str(JNIEnv* env, jstring value);
jstring jstr(JNIEnv* env, const std::string& value);
// A class cached as a global ref; name in JNI form ("com/brisatia/domain/Customer").
jclass findClass(JNIEnv* env, const char* name);
// Throws a RuntimeException into Java when a C++ call failed.
void throwJava(JNIEnv* env, const std::string& message);

// One translator per record class, built once from the class's fields, whose order is the
// order of its positional constructor. Records, enums, Date, HashMap and ArrayList cross this way.
json toJson(JNIEnv* env, jobject value);
jobject toJava(JNIEnv* env, const char* className, const json& value);
jobject toJavaList(JNIEnv* env, const char* elementClassName, const json& values);
// Caches the translators of the records named in JNILoader.load().
void loadRecords(JNIEnv* env);

// A CppProxy of a Java facade, holding a native handle that nativeDestroy frees.
jobject newProxy(JNIEnv* env, const char* proxyClassName, jlong handle);

}  // namespace brisatia
