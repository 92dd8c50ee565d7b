#include "jni_support.hpp"

#include <map>
#include <memory>
#include <mutex>
#include <stdexcept>
#include <vector>

namespace brisatia {
namespace {

JavaVM* gVm = nullptr;
std::mutex gMutex;
std::map<std::string, jclass> gClasses;

// 'J' long, 'I' int, 'Z' boolean, 'F' float, 'D' double, 'S' String, 'T' Date, 'M' HashMap,
// 'L' ArrayList, 'E' enum, 'R' record.
struct Field {
    std::string key;
    std::string name;
    char kind;
    std::string type;     // JNI class name of 'E' and 'R' fields, element class of 'L' fields
    std::string signature;
    jfieldID id;
};

struct Record {
    jclass cls;
    bool isEnum = false;
    jmethodID constructor = nullptr;
    std::vector<Field> fields;
};

std::map<std::string, std::unique_ptr<Record>> gRecords;

std::string jniName(std::string javaName) {
    for (auto& c : javaName) if (c == '.') c = '/';
    return javaName;
}

std::string callString(JNIEnv* env, jobject target, const char* method) {
    jclass cls = env->GetObjectClass(target);
    jmethodID id = env->GetMethodID(cls, method, "()Ljava/lang/String;");
    env->DeleteLocalRef(cls);
    auto value = static_cast<jstring>(env->CallObjectMethod(target, id));
    std::string result = str(env, value);
    env->DeleteLocalRef(value);
    return result;
}

char kindOf(JNIEnv* env, const std::string& typeName) {
    if (typeName == "long") return 'J';
    if (typeName == "int") return 'I';
    if (typeName == "boolean") return 'Z';
    if (typeName == "float") return 'F';
    if (typeName == "double") return 'D';
    if (typeName == "java.lang.String") return 'S';
    if (typeName == "java.util.Date") return 'T';
    if (typeName == "java.util.HashMap") return 'M';
    if (typeName == "java.util.ArrayList") return 'L';
    jclass cls = findClass(env, jniName(typeName).c_str());
    jclass enumClass = findClass(env, "java/lang/Enum");
    return env->IsAssignableFrom(cls, enumClass) ? 'E' : 'R';
}

std::string signatureOf(char kind, const std::string& type) {
    switch (kind) {
        case 'J': case 'I': case 'Z': case 'F': case 'D': return std::string(1, kind);
        case 'S': return "Ljava/lang/String;";
        case 'T': return "Ljava/util/Date;";
        case 'M': return "Ljava/util/HashMap;";
        case 'L': return "Ljava/util/ArrayList;";
        default: return "L" + type + ";";
    }
}

Record& record(JNIEnv* env, const std::string& className) {
    {
        std::lock_guard<std::mutex> lock(gMutex);
        auto found = gRecords.find(className);
        if (found != gRecords.end()) return *found->second;
    }
    auto info = std::make_unique<Record>();
    info->cls = findClass(env, className.c_str());
    jclass classClass = findClass(env, "java/lang/Class");
    jmethodID isEnum = env->GetMethodID(classClass, "isEnum", "()Z");
    info->isEnum = env->CallBooleanMethod(info->cls, isEnum);
    if (!info->isEnum) {
        jclass fieldClass = findClass(env, "java/lang/reflect/Field");
        jclass modifierClass = findClass(env, "java/lang/reflect/Modifier");
        jmethodID getFields = env->GetMethodID(classClass, "getDeclaredFields", "()[Ljava/lang/reflect/Field;");
        jmethodID getModifiers = env->GetMethodID(fieldClass, "getModifiers", "()I");
        jmethodID getType = env->GetMethodID(fieldClass, "getType", "()Ljava/lang/Class;");
        jmethodID getGenericType = env->GetMethodID(fieldClass, "getGenericType", "()Ljava/lang/reflect/Type;");
        jmethodID isStatic = env->GetStaticMethodID(modifierClass, "isStatic", "(I)Z");
        auto fields = static_cast<jobjectArray>(env->CallObjectMethod(info->cls, getFields));
        std::string constructor = "(";
        for (jsize i = 0; i < env->GetArrayLength(fields); i++) {
            jobject field = env->GetObjectArrayElement(fields, i);
            jint modifiers = env->CallIntMethod(field, getModifiers);
            if (!env->CallStaticBooleanMethod(modifierClass, isStatic, modifiers)) {
                Field f;
                f.name = callString(env, field, "getName");
                f.key = f.name.size() > 1 && f.name[0] == 'm' ? f.name.substr(1) : f.name;
                f.key[0] = static_cast<char>(tolower(f.key[0]));
                jobject type = env->CallObjectMethod(field, getType);
                std::string typeName = callString(env, type, "getName");
                f.kind = kindOf(env, typeName);
                if (f.kind == 'E' || f.kind == 'R') f.type = jniName(typeName);
                if (f.kind == 'L') {
                    jobject generic = env->CallObjectMethod(field, getGenericType);
                    std::string name = callString(env, generic, "getTypeName");
                    auto open = name.find('<');
                    f.type = jniName(name.substr(open + 1, name.size() - open - 2));
                    env->DeleteLocalRef(generic);
                }
                f.signature = signatureOf(f.kind, f.type);
                f.id = env->GetFieldID(info->cls, f.name.c_str(), f.signature.c_str());
                constructor += f.signature;
                info->fields.push_back(f);
                env->DeleteLocalRef(type);
            }
            env->DeleteLocalRef(field);
        }
        env->DeleteLocalRef(fields);
        constructor += ")V";
        info->constructor = env->GetMethodID(info->cls, "<init>", constructor.c_str());
        if (info->constructor == nullptr) throw std::runtime_error("no positional constructor " + constructor + " in " + className);
    }
    std::lock_guard<std::mutex> lock(gMutex);
    auto& slot = gRecords[className];
    if (!slot) slot = std::move(info);
    return *slot;
}


json listToJson(JNIEnv* env, jobject list) {
    json values = json::array();
    if (list == nullptr) return values;
    jclass listClass = findClass(env, "java/util/ArrayList");
    jmethodID size = env->GetMethodID(listClass, "size", "()I");
    jmethodID get = env->GetMethodID(listClass, "get", "(I)Ljava/lang/Object;");
    jint count = env->CallIntMethod(list, size);
    for (jint i = 0; i < count; i++) {
        jobject item = env->CallObjectMethod(list, get, i);
        values.push_back(toJson(env, item));
        env->DeleteLocalRef(item);
    }
    return values;
}

json mapToJson(JNIEnv* env, jobject map) {
    json values = json::object();
    if (map == nullptr) return values;
    jclass mapClass = findClass(env, "java/util/HashMap");
    jclass setClass = findClass(env, "java/util/Set");
    jclass entryClass = findClass(env, "java/util/Map$Entry");
    jmethodID entrySet = env->GetMethodID(mapClass, "entrySet", "()Ljava/util/Set;");
    jmethodID toArray = env->GetMethodID(setClass, "toArray", "()[Ljava/lang/Object;");
    jmethodID getKey = env->GetMethodID(entryClass, "getKey", "()Ljava/lang/Object;");
    jmethodID getValue = env->GetMethodID(entryClass, "getValue", "()Ljava/lang/Object;");
    jobject set = env->CallObjectMethod(map, entrySet);
    auto entries = static_cast<jobjectArray>(env->CallObjectMethod(set, toArray));
    for (jsize i = 0; i < env->GetArrayLength(entries); i++) {
        jobject entry = env->GetObjectArrayElement(entries, i);
        auto key = static_cast<jstring>(env->CallObjectMethod(entry, getKey));
        auto value = static_cast<jstring>(env->CallObjectMethod(entry, getValue));
        values[str(env, key)] = str(env, value);
        env->DeleteLocalRef(key);
        env->DeleteLocalRef(value);
        env->DeleteLocalRef(entry);
    }
    env->DeleteLocalRef(entries);
    env->DeleteLocalRef(set);
    return values;
}

jobject valueToJava(JNIEnv* env, char kind, const std::string& type, const json& value);

}  // namespace

void setVm(JavaVM* vm) { gVm = vm; }

JNIEnv* env() {
    JNIEnv* result = nullptr;
    if (gVm->GetEnv(reinterpret_cast<void**>(&result), JNI_VERSION_1_6) != JNI_OK) {
        gVm->AttachCurrentThreadAsDaemon(reinterpret_cast<void**>(&result), nullptr);
    }
    return result;
}

std::string str(JNIEnv* env, jstring value) {
    if (value == nullptr) return "";
    const char* chars = env->GetStringUTFChars(value, nullptr);
    std::string result(chars);
    env->ReleaseStringUTFChars(value, chars);
    return result;
}

jstring jstr(JNIEnv* env, const std::string& value) { return env->NewStringUTF(value.c_str()); }

jclass findClass(JNIEnv* env, const char* name) {
    std::lock_guard<std::mutex> lock(gMutex);
    auto found = gClasses.find(name);
    if (found != gClasses.end()) return found->second;
    jclass local = env->FindClass(name);
    if (local == nullptr) throw std::runtime_error(std::string("class not found: ") + name);
    auto global = static_cast<jclass>(env->NewGlobalRef(local));
    env->DeleteLocalRef(local);
    gClasses[name] = global;
    return global;
}

void throwJava(JNIEnv* env, const std::string& message) {
    if (env->ExceptionCheck()) return;
    env->ThrowNew(findClass(env, "java/lang/RuntimeException"), message.c_str());
}

json toJson(JNIEnv* env, jobject value) {
    if (value == nullptr) return nullptr;
    jclass cls = env->GetObjectClass(value);
    jclass classClass = findClass(env, "java/lang/Class");
    jmethodID getName = env->GetMethodID(classClass, "getName", "()Ljava/lang/String;");
    auto nameValue = static_cast<jstring>(env->CallObjectMethod(cls, getName));
    std::string name = jniName(str(env, nameValue));
    env->DeleteLocalRef(nameValue);
    env->DeleteLocalRef(cls);
    if (name == "java/lang/String") return str(env, static_cast<jstring>(value));
    if (name == "java/lang/Long") {
        jmethodID longValue = env->GetMethodID(findClass(env, "java/lang/Long"), "longValue", "()J");
        return static_cast<int64_t>(env->CallLongMethod(value, longValue));
    }
    if (name == "java/util/Date") {
        jmethodID getTime = env->GetMethodID(findClass(env, "java/util/Date"), "getTime", "()J");
        return static_cast<int64_t>(env->CallLongMethod(value, getTime));
    }
    if (name == "java/util/HashMap") return mapToJson(env, value);
    if (name == "java/util/ArrayList") return listToJson(env, value);
    Record& info = record(env, name);
    if (info.isEnum) return callString(env, value, "name");
    json object = json::object();
    for (const Field& f : info.fields) {
        switch (f.kind) {
            case 'J': object[f.key] = static_cast<int64_t>(env->GetLongField(value, f.id)); break;
            case 'I': object[f.key] = env->GetIntField(value, f.id); break;
            case 'Z': object[f.key] = static_cast<bool>(env->GetBooleanField(value, f.id)); break;
            case 'F': object[f.key] = env->GetFloatField(value, f.id); break;
            case 'D': object[f.key] = env->GetDoubleField(value, f.id); break;
            default: {
                jobject field = env->GetObjectField(value, f.id);
                json v = f.kind == 'L' ? listToJson(env, field) : f.kind == 'M' ? mapToJson(env, field) : toJson(env, field);
                // a null String, Date or record reads as the empty value, as the core never keeps nulls
                if (v.is_null()) v = f.kind == 'S' || f.kind == 'E' ? json("") : f.kind == 'T' ? json(0) : json::object();
                object[f.key] = v;
                env->DeleteLocalRef(field);
            }
        }
    }
    return object;
}

jobject toJavaList(JNIEnv* env, const char* elementClassName, const json& values) {
    jclass listClass = findClass(env, "java/util/ArrayList");
    jobject list = env->NewObject(listClass, env->GetMethodID(listClass, "<init>", "()V"));
    jmethodID add = env->GetMethodID(listClass, "add", "(Ljava/lang/Object;)Z");
    if (!values.is_array()) return list;
    std::string type = elementClassName;
    char kind = type == "java/lang/Long" ? 'l' : type == "java/lang/String" ? 'S' : 'R';
    if (kind == 'R' && record(env, type).isEnum) kind = 'E';
    for (const json& value : values) {
        jobject item;
        if (kind == 'l') {
            jclass longClass = findClass(env, "java/lang/Long");
            item = env->CallStaticObjectMethod(longClass, env->GetStaticMethodID(longClass, "valueOf", "(J)Ljava/lang/Long;"),
                                               static_cast<jlong>(value.get<int64_t>()));
        } else {
            item = valueToJava(env, kind, type, value);
        }
        env->CallBooleanMethod(list, add, item);
        env->DeleteLocalRef(item);
    }
    return list;
}

jobject toJava(JNIEnv* env, const char* className, const json& value) {
    Record& info = record(env, className);
    if (info.isEnum) return valueToJava(env, 'E', className, value);
    const json& object = value.is_object() ? value : json::object();
    std::vector<jvalue> args(info.fields.size());
    std::vector<jobject> locals;
    for (size_t i = 0; i < info.fields.size(); i++) {
        const Field& f = info.fields[i];
        const json& v = object.contains(f.key) ? object[f.key] : json();
        switch (f.kind) {
            case 'J': args[i].j = v.is_number() ? v.get<int64_t>() : 0; break;
            case 'I': args[i].i = v.is_number() ? v.get<int32_t>() : 0; break;
            case 'Z': args[i].z = v.is_boolean() && v.get<bool>(); break;
            case 'F': args[i].f = v.is_number() ? v.get<float>() : 0; break;
            case 'D': args[i].d = v.is_number() ? v.get<double>() : 0; break;
            default:
                // an absent key gives the empty value; an explicit null stays null
                args[i].l = object.contains(f.key) && v.is_null() ? nullptr : valueToJava(env, f.kind, f.type, v);
                locals.push_back(args[i].l);
        }
    }
    jobject result = env->NewObjectA(info.cls, info.constructor, args.data());
    for (jobject local : locals) if (local) env->DeleteLocalRef(local);
    return result;
}

void loadRecords(JNIEnv* env) {
    for (const char* name : {"com/brisatia/domain/Customer", "com/brisatia/domain/Product",
                             "com/brisatia/domain/ProductChapter", "com/brisatia/domain/Marketplace",
                             "com/brisatia/domain/DeviceData", "com/brisatia/domain/InitializationData",
                             "com/brisatia/domain/Response", "com/brisatia/domain/Event",
                             "com/brisatia/enumerator/DownloadStateEnum", "com/brisatia/util/LoggerLevel"}) {
        record(env, name);
    }
}

jobject newProxy(JNIEnv* env, const char* proxyClassName, jlong handle) {
    jclass cls = findClass(env, proxyClassName);
    return env->NewObject(cls, env->GetMethodID(cls, "<init>", "(J)V"), handle);
}

namespace {

jobject valueToJava(JNIEnv* env, char kind, const std::string& type, const json& value) {
    switch (kind) {
        case 'S': return jstr(env, value.is_string() ? value.get<std::string>() : value.is_null() ? "" : value.dump());
        case 'T': {
            jclass dateClass = findClass(env, "java/util/Date");
            return env->NewObject(dateClass, env->GetMethodID(dateClass, "<init>", "(J)V"),
                                  static_cast<jlong>(value.is_number() ? value.get<int64_t>() : 0));
        }
        case 'M': {
            jclass mapClass = findClass(env, "java/util/HashMap");
            jobject map = env->NewObject(mapClass, env->GetMethodID(mapClass, "<init>", "()V"));
            jmethodID put = env->GetMethodID(mapClass, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
            if (value.is_object()) {
                for (auto& [k, v] : value.items()) {
                    jstring key = jstr(env, k);
                    jstring text = jstr(env, v.is_string() ? v.get<std::string>() : v.dump());
                    jobject old = env->CallObjectMethod(map, put, key, text);
                    env->DeleteLocalRef(old);
                    env->DeleteLocalRef(key);
                    env->DeleteLocalRef(text);
                }
            }
            return map;
        }
        case 'L': return toJavaList(env, type.c_str(), value);
        case 'E': {
            Record& info = record(env, type);
            std::string name = value.is_string() ? value.get<std::string>() : "";
            jclass cls = info.cls;
            std::string signature = "L" + type + ";";
            jfieldID id = name.empty() ? nullptr : env->GetStaticFieldID(cls, name.c_str(), signature.c_str());
            if (id == nullptr) {
                env->ExceptionClear();
                jmethodID values = env->GetStaticMethodID(cls, "values", ("()[" + signature).c_str());
                auto all = static_cast<jobjectArray>(env->CallStaticObjectMethod(cls, values));
                jobject first = env->GetObjectArrayElement(all, 0);
                env->DeleteLocalRef(all);
                return first;
            }
            return env->GetStaticObjectField(cls, id);
        }
        default: return toJava(env, type.c_str(), value);
    }
}

}  // namespace
}  // namespace brisatia
